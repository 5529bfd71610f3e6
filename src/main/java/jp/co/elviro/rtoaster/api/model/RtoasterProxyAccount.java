/*
 * Holds a validated account ID and basic-auth credentials, and manages the member and non-member
 * IDs kept in RtoasterPreference. Reads prefer the plain stored value. When that is absent, an
 * older encrypted value is decrypted with AES/CBC, saved as plain, and its encrypted entry
 * removed, so the migration runs once per ID. The Context comes from the Application passed to the
 * constructor, and every preference call depends on it.
 */
package jp.co.elviro.rtoaster.api.model;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.elviro.rtoaster.api.jniwrapper.JniWrapper;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;

public class RtoasterProxyAccount {

    /**
     * Three uppercase letters, four lowercase hex digits and twelve lowercase hex digits, joined
     * by hyphens, e.g. ABC-0f1e-0123456789ab.
     */
    private static final Pattern RTOASTER_ACCOUNT_ID_PATTERN = Pattern
            .compile("^[A-Z]{3}\\-[0-9a-f]{4}\\-[0-9a-f]{12}$");
    private String rtoasterAccountId = null;

    private String basicUsername = null;

    private String basicPassword = null;
    private Context context = null;

    public RtoasterProxyAccount(Application application, String rtoasterAccountId, String basicUsername,
            String basicPassword) throws RtoasterInvalidParameterException {
        if (TextUtils.isEmpty(rtoasterAccountId)) {
            throw new RtoasterInvalidParameterException(
                    "An account id must not be empty",
                    RtoasterInvalidParameterErrorCode.EMPTY_ACCOUNT_ID);
        }

        // An ID passes if it matches the pattern or starts with PHM-, so any PHM- ID skips the
        // format check.
        if (!RTOASTER_ACCOUNT_ID_PATTERN.matcher(rtoasterAccountId)
                .matches() & !rtoasterAccountId.startsWith("PHM-")) {
            throw new RtoasterInvalidParameterException(
                    "Invalid account id",
                    RtoasterInvalidParameterErrorCode.INVALID_ACCOUNT_ID);
        }
        this.rtoasterAccountId = rtoasterAccountId;

        if (TextUtils.isEmpty(basicUsername)) {
            throw new RtoasterInvalidParameterException(
                    "A user name must not be empty",
                    RtoasterInvalidParameterErrorCode.EMPTY_USER_NAME);
        }
        this.basicUsername = basicUsername;

        if (TextUtils.isEmpty(basicPassword)) {
            throw new RtoasterInvalidParameterException(
                    "A password must not be empty",
                    RtoasterInvalidParameterErrorCode.EMPTY_PASSWORD);
        }
        this.basicPassword = basicPassword;

        // The context is assigned only after all checks pass; the ID accessors below need it.
        this.context = application;
    }

	private byte[] bytesFromBase64(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    /**
     * Used by decrypt with the mode flag. Each listed crypto exception is printed and turns into a
     * null result rather than being thrown.
     */
    private byte[] cipher(int mode, byte[] source, byte[] keyBytes,
                          byte[] ivBytes) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKey, iv);
            byte[] ret = cipher.doFinal(source);
            return ret;

        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return null;
    }

    private byte[] decrypt(byte[] source, byte[] keyBytes, byte[] ivBytes) {
        return cipher(Cipher.DECRYPT_MODE, source, keyBytes, ivBytes);
    }

    private String decryptText(String str) {
        // The bytes from JniWrapper.a(this) are passed as the AES key and the stored Base64 IV as
        // the IV. The input string is Base64 text.
        byte[] key = JniWrapper.a(this);
        byte[] encrypted = bytesFromBase64(str);
        byte[] decrypted = decrypt(encrypted, key, iv());
        // Bytes are decoded with the platform default charset; a failed decryption gives null.
        return (decrypted != null) ? new String(decrypted) : null;
    }

    private static Pattern uuidPattern = Pattern
            .compile("^[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}$");

    public static boolean isUUIDFormat(String uuid) {
        // find together with the ^ and $ anchors requires the whole string to match, and hex
        // digits may be either case, e.g. 123e4567-e89b-12d3-a456-426614174000 passes.
        return (uuid != null) && uuidPattern.matcher(uuid).find();
    }

    private byte[] iv() {
        // Returns null when no IV has been stored.
        String iv = RtoasterPreference.getIv(context);
        if (iv != null) {
            return bytesFromBase64(iv);
        } else {
            return null;
        }
    }

    public void clearMemberId() {
        // Only the plain entry is removed; an encrypted entry still present would be decrypted and
        // restored by the next getMemberId.
        RtoasterPreference.setPlainMemberId(context, null);
    }

    public void clearNonMemberId() {
        RtoasterPreference.setPlainNonMemberId(context, null);
    }

    public String generateNonMemberId() {
        // A fresh random UUID replaces any stored plain non-member ID and is returned in its
        // canonical text form.
        String uuid = UUID.randomUUID().toString();
        RtoasterPreference.setPlainNonMemberId(context, uuid);
        return uuid;
    }

    public String getBasicPassword() {
        return basicPassword;
    }

    public String getBasicUsername() {
        return basicUsername;
    }

    public String getMemberId() {
        String plain = RtoasterPreference.getPlainMemberId(context);

        // The plain value wins; the encrypted entry is read only when the plain one is absent.
        if (plain == null) {
            String memberId = RtoasterPreference.getMemberId(context);
            if (memberId == null) {
                return null;
            }
            // If decryption fails, memberId is null, so the next line removes the plain entry and
            // the method returns null.
            memberId = decryptText(memberId);
            RtoasterPreference.setPlainMemberId(context, memberId);
            // Removing the encrypted entry after saving the plain one makes the migration happen
            // only once. After a failed decryption, both entries are gone.
            RtoasterPreference.setMemberId(context, (String) null);

            plain = memberId;
        }

        return plain;
    }

    public String getNonMemberId() {
        String plain = RtoasterPreference.getPlainNonMemberId(context);

        if (plain == null) {
            String nonMemberId = RtoasterPreference.getNonMemberId(context);
            if (nonMemberId == null) {
                return null;
            }

            // The same one-time migration as getMemberId, applied to the non-member entries.
            nonMemberId = decryptText(nonMemberId);
            RtoasterPreference.setPlainNonMemberId(context, nonMemberId);
            RtoasterPreference.setNonMemberId(context, null);

            plain = nonMemberId;
        }

        return plain;
    }

    public String getRtoasterAccountId() {
        return rtoasterAccountId;
    }

    public boolean isProbanceAccount() {
        // True only for IDs with the PHM- prefix, which the constructor accepts without the
        // pattern check.
        if (this.rtoasterAccountId.startsWith("PHM-")) {
            return true;
        }
        return false;
    }

    public void setMemberId(String memberId)
            throws RtoasterInvalidParameterException {

        // Checks run in order: empty, then the literal strings null and undefined, then length
        // over 250 chars. A 251-character ID therefore fails only at the last step.
        if (TextUtils.isEmpty(memberId)) {
            throw new RtoasterInvalidParameterException(
                    "An member id must not be empty",
                    RtoasterInvalidParameterErrorCode.EMPTY_MEMBER_ID);
        }

        if (memberId.equals("null") || memberId.equals("undefined")) {
            throw new RtoasterInvalidParameterException(
                    "Invalid member id",
                    RtoasterInvalidParameterErrorCode.INVALID_MEMBER_ID);
        }

        if (memberId.length() > 250) {
            throw new RtoasterInvalidParameterException(
                    "An member id must be less than or equal to 250 bytes",
                    RtoasterInvalidParameterErrorCode.MEMBER_ID_LENGTH_EXCEEDED_MAXIMUM);
        }

        // Stored as plain text only; any encrypted entry is left untouched.
        RtoasterPreference.setPlainMemberId(context, memberId);
    }

    public void setNonMemberId(String nonMemberId) {
        // No validation here; passing null removes the stored plain value.
        RtoasterPreference.setPlainNonMemberId(context, nonMemberId);
    }

    public boolean testNonMemberId() {
        // Round-trip self-check of non-member storage: clear, expect null, generate, read back an
        // equal value, clear, expect null again. It discards any stored plain non-member ID.
        clearNonMemberId();
        // A non-null value here means an encrypted entry was still present and was migrated, so
        // the check fails.
        String nonMemberId = getNonMemberId();
        if (nonMemberId != null) {
            return false;
        }

        String uuid = generateNonMemberId();
        if (uuid == null) {
            return false;
        }

        nonMemberId = getNonMemberId();
        // The value read back must equal the generated UUID exactly.
        if (uuid.compareTo(nonMemberId) != 0) {
            return false;
        }

        clearNonMemberId();
        nonMemberId = getNonMemberId();
        if (nonMemberId != null) {
            return false;
        }

        return true;
    }
}
