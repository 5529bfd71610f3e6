/*
 * Static access to one private SharedPreferences file. It holds device-token registration state,
 * member and non-member IDs in both plain and encrypted form, authorization status, a queued
 * push-tracking JSON string and the IV. String setters share putPreference, where a null value
 * removes the key. Every write uses commit, so it reaches storage before the call returns. Getters
 * return null for an absent key, except the registered time.
 */
package jp.co.elviro.rtoaster.api.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import jp.co.elviro.rtoaster.api.Rtoaster;

public class RtoasterPreference {
    private static final String DEVICE_REGISTERED_TIME_KEY = "deviceRegisteredTime";

    private static final String REGISTERED_DEVICE_TOKEN_KEY = "registeredDeviceToken";

    private static final String UNREGISTERED_DEVICE_TOKEN_KEY = "unregisteredDeviceToken";

    private static final String MEMBER_ID = "member";

    private static final String NON_MEMBER_ID = "nonMember";

    private static final String PLAIN_MEMBER_ID = "memberPlain";

    private static final String PLAIN_NON_MEMBER_ID = "nonMemberPlain";

    private static final String AUTHORIZATION_STATUS = "authorizationStatus";

    private static final String SETTINGS_FILE = "_rtoaster.settings.pref";

    private static final String PUSH_TRACK_QUEUE_KEY = "PushTrackQueue";

    private static final String IV = "iv";

    // 初期化抑止
    private RtoasterPreference() {

    }

    /**
     * Only read in this class. The value is Base64 text that RtoasterProxyAccount decodes and uses
     * as the IV for decryption.
     */
    @Nullable
    public static String getIv(Context context) {
            return getPreferences(context).getString(IV, null);
    }

    /**
     * Writes straight through the editor instead of putPreference, so the value is stored as a
     * primitive long and no null-context check applies.
     */
    public static void setDeviceRegisteredTime(Context context,
            Long deviceRegisteredTime) {
        getPreferences(context).edit()
                .putLong(DEVICE_REGISTERED_TIME_KEY, deviceRegisteredTime)
                .commit();
    }

    public static void setMemberId(Context context, String memberId) {
        putPreference(context, MEMBER_ID, memberId);
    }

    /**
     * 引数で渡されてきた key と value の組みで SharedPreferences への保存を行う。
     *
     * @param context context
     * @param key 保存キー
     * @param value 値
     */
    private static void putPreference(Context context, final String key,
            final String value) {
        // A null context makes the write a silent no-op.
        if (context == null) {
            return;
        }

        final SharedPreferences.Editor editor = getPreferences(context).edit();
        // Null means delete, so calling a setter with null clears that entry and its getter then
        // returns null.
        if (value != null) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * RTP認証状態保存メソッド
     *
     * @param context
     *            context
     * @param status
     *            AuthorizationStatus
     */
    public static void setAuthorizationStatus(Context context,
            final Rtoaster.AuthorizationStatus status) {
        // The enum's name() is stored so that getAuthorizationStatus can rebuild the value with
        // valueOf.
        putPreference(context, AUTHORIZATION_STATUS, status.name());
    }

    @Nullable
    public static String getMemberId(Context context) {
        return getPreferences(context).getString(MEMBER_ID, null);
    }

    public static void setPlainMemberId(Context context, String memberId) {
        putPreference(context, PLAIN_MEMBER_ID, memberId);
    }

    @Nullable
    public static String getPlainMemberId(Context context) {
        return getPreferences(context).getString(PLAIN_MEMBER_ID, null);
    }

    public static void setNonMemberId(Context context, String nonMemberId) {
        putPreference(context, NON_MEMBER_ID, nonMemberId);
    }

    @Nullable
    static String getNonMemberId(Context context) {
            return getPreferences(context).getString(NON_MEMBER_ID, null);
    }

    public static void setPlainNonMemberId(Context context,
            String nonMemberId) {
        putPreference(context, PLAIN_NON_MEMBER_ID, nonMemberId);
    }

    @Nullable
    static String getPlainNonMemberId(Context context) {
        return getPreferences(context).getString(PLAIN_NON_MEMBER_ID, null);
    }

    public static void setRegisteredDeviceToken(Context context,
            String deviceToken) {
        putPreference(context, REGISTERED_DEVICE_TOKEN_KEY, deviceToken);
    }

    public static Rtoaster.AuthorizationStatus getAuthorizationStatus(Context context) {
        final String authorizationStatus = getPreferences(context).getString(AUTHORIZATION_STATUS,
                null);
        if (authorizationStatus != null) {
            // valueOf throws IllegalArgumentException if the stored text matches no
            // AuthorizationStatus constant.
            return Rtoaster.AuthorizationStatus.valueOf(authorizationStatus);
        }
        return null;
    }

    public static void setUnregisteredDeviceToken(Context context,
            String deviceToken) {
        putPreference(context, UNREGISTERED_DEVICE_TOKEN_KEY, deviceToken);
    }

    @Nullable
    public static String getRegisteredDeviceToken(Context context) {
        return getPreferences(context).getString(REGISTERED_DEVICE_TOKEN_KEY, null);
    }

    public static void setPushTrackQueue(Context context, String queueJson) {
        putPreference(context, PUSH_TRACK_QUEUE_KEY, queueJson);
    }

    @Nullable
    public static String getUnregisteredDeviceToken(Context context) {
        return getPreferences(context).getString(UNREGISTERED_DEVICE_TOKEN_KEY, null);
    }

    @Nullable
    public static String getPushTrackQueue(Context context) {
        return getPreferences(context).getString(PUSH_TRACK_QUEUE_KEY, null);
    }

    @Nullable
    public static Long getDeviceRegisteredTime(Context context) {
        // When no time has been stored, -1 is returned boxed, so callers see -1 rather than null.
        return getPreferences(context).getLong(DEVICE_REGISTERED_TIME_KEY, -1);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every accessor reopens the same named file in private mode through the Context; all keys
        // above live in it.
        return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }

}
