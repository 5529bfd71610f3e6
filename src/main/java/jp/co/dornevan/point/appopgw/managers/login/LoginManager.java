/*
 * Keeps the auto-login refresh token and two flags in one private preferences file. The token is
 * encrypted with the Crypto class under the NAME_REFRESH entity, Base64-encoded and stored;
 * getToken reverses these steps with the same entity. KEY_ENABLE says whether auto-login is
 * active, while KEY_SETTING_ENABLE holds the setting flag; enableAutoLogin sets both, logout
 * clears the token and KEY_ENABLE only, and disableAutoLogin touches only KEY_ENABLE. Crypto or
 * storage failures show a toast and are reported to Crashlytics instead of being thrown.
 */
package jp.co.dornevan.point.appopgw.managers.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import java.io.IOException;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * ログイン情報を管理します。
 */
public enum LoginManager {
    INSTANCE;

    private static final String FILE_AUTO_LOGIN_NAME = "file.auto.login.info";
    private static final String KEY_ID_TOKEN = "key.auto.login.id.token";
    /**
     * Entity name bound into encryption; loadToken uses the same name as saveEncryptedToken to
     * decrypt the stored token.
     */
    public static final String NAME_REFRESH = "login.refresh.entity.name";
    private static final String KEY_ENABLE = "key.auto.login.enable";
    private static final String KEY_SETTING_ENABLE = "key.auto.login.setting_enable";

    private void setAutoLoginEnabled(final Context ctx, boolean enable) {
        final SharedPreferences pref = getPreferences(ctx);
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(KEY_ENABLE, enable);
            editor.apply();
        }
    }

    private void saveToken(final SharedPreferences pref, byte[] encryptedRefresh, boolean enableValue) {
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            // Encrypted bytes are stored as Base64 text because preferences hold strings, not byte
            // arrays.
            editor.putString(KEY_ID_TOKEN, Base64.encodeToString(encryptedRefresh, Base64.DEFAULT));
            editor.putBoolean(KEY_ENABLE, enableValue);
            editor.putBoolean(KEY_SETTING_ENABLE, enableValue);
            editor.apply();
        }
    }

    private void saveEncryptedToken(final Context ctx, final String refreshToken, boolean enableValue) {
        // A null token leaves the stored token and both flags unchanged.
        if (refreshToken == null) {
            return;
        }

        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(ctx);
        Crypto crypto = new Crypto(keyChain, new SystemNativeCryptoLibrary());

        // Check for whether the crypto functionality is available
        if (!crypto.isAvailable()) {
            // Without native crypto support nothing is written, not even the flags, and no message
            // is shown.
            return;
        }

        try {
            byte[] encryptedRefresh;
            // The token is turned into UTF-8 bytes before encryption; loadToken decodes with the
            // same charset.
            encryptedRefresh = crypto.encrypt(refreshToken.getBytes("utf-8"), new Entity(NAME_REFRESH));

            // 暗号化したトークンをBase64にエンコードして保存
            final SharedPreferences pref = getPreferences(ctx);
            saveToken(pref, encryptedRefresh, enableValue);
        } catch (KeyChainException | CryptoInitializationException | IOException e) {
            // Failure is reported with a toast and logged, and the method returns normally, so
            // callers cannot tell that the save failed.
            Toast.makeText(ctx, "ログイン情報の保存に失敗しました。", Toast.LENGTH_SHORT).show();

            Crashlytics.logException(e);
        }
    }

    private SharedPreferences getPreferences(final Context ctx) {
        return ctx.getSharedPreferences(FILE_AUTO_LOGIN_NAME, Context.MODE_PRIVATE);
    }

    private void setAutoLoginSettingEnabled(final Context ctx, boolean enable) {
        final SharedPreferences pref = getPreferences(ctx);
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            // Writes both flags together, which keeps KEY_ENABLE in step with the setting;
            // setAutoLoginEnabled changes KEY_ENABLE alone.
            editor.putBoolean(KEY_ENABLE, enable);
            editor.putBoolean(KEY_SETTING_ENABLE, enable);
            editor.apply();
        }
    }

    private String loadToken(final Context ctx) {
        if (ctx == null) {
            return null;
        }

        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(ctx);
        Crypto crypto = new Crypto(keyChain, new SystemNativeCryptoLibrary());

        // Check for whether the crypto functionality is available
        if (!crypto.isAvailable()) {
            return null;
        }

        try {
            final SharedPreferences pref = getPreferences(ctx);
            final String id64 = pref.getString(KEY_ID_TOKEN, "");
            // Base64 decoding undoes the encoding done in saveToken before the bytes are
            // decrypted.
            byte[] encrypted = Base64.decode(id64, Base64.DEFAULT);
            // 復号化
            byte[] decrypted = crypto.decrypt(encrypted, new Entity(NAME_REFRESH));
            return new String(decrypted, "utf-8");
        } catch (KeyChainException | CryptoInitializationException | IOException e) {
            Toast.makeText(ctx, "ログイン情報の読込に失敗しました。", Toast.LENGTH_SHORT).show();

            Crashlytics.logException(e);
        }

        // Reached when reading or decryption fails; callers get null, as they do for a null
        // context or missing crypto support.
        return null;
    }

    private void clearAutoLogin(final Context ctx) {
        final SharedPreferences pref = getPreferences(ctx);
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(KEY_ENABLE, false);
            // Only the token and KEY_ENABLE change; KEY_SETTING_ENABLE keeps its value across
            // logout.
            editor.putString(KEY_ID_TOKEN, null);
            editor.apply();
        }
    }

    /**
     * 自動ログインを無効にします。
     */
    public void disableAutoLogin(final Context ctx) {
        setAutoLoginEnabled(ctx, false);
    }

    /**
     * トークンを暗号化して保存し、自動ログインの有効/無効を設定します。
     */
    public void enableAutoLogin(final Context ctx, String token, boolean enableValue) {
        saveEncryptedToken(ctx, token, enableValue);
    }

    /**
     * 保存しているトークンを消去し、自動ログインを無効にします。
     */
    public void logout(final Context ctx) {
        clearAutoLogin(ctx);

        // バッジカウントをクリアする
        ShortcutBadger.removeCount(ctx);
    }

    /**
     * 保存しているトークンを取得します。
     *
     * @return トークン。取得できない場合は null がかえります。
     */
    public String getToken(final Context ctx) {
        return loadToken(ctx);
    }

    /**
     * 自動ログインが有効かどうかを返します。
     *
     * @return 有効な場合 true
     */
    public boolean isAutoLoginEnabled(final Context ctx) {
        final SharedPreferences pref = getPreferences(ctx);
        // Defaults to false, so auto-login stays off until a token save or setting change writes
        // the flag.
        return pref != null && pref.getBoolean(KEY_ENABLE, false);
    }

    /**
     * 自動ログイン設定が有効かどうかを返します。
     *
     * @return 有効な場合 true
     */
    public boolean isAutoLoginSettingEnabled(final Context ctx) {
        final SharedPreferences pref = getPreferences(ctx);
        // Defaults to true, unlike isAutoLoginEnabled, so the setting reads as on until something
        // writes false.
        return pref != null && pref.getBoolean(KEY_SETTING_ENABLE, true);
    }

    /**
     * 自動ログイン設定を有効にします。
     */
    public void enableAutoLoginSetting(final Context ctx) {
        setAutoLoginSettingEnabled(ctx, true);
    }

    /**
     * 自動ログイン設定を無効にします。
     */
    public void disableAutoLoginSetting(final Context ctx) {
        setAutoLoginSettingEnabled(ctx, false);
    }
}
