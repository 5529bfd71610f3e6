package jp.co.dornevan.point.appopgw.models.listeners;

/**
 * Passcode Auth Listener
 */
public interface OnAuthErrorListener {
    /**
     * The passcode matched.
     */
    void onAuthSuccess();

    /**
     * The passcode did not match; notSaved is true when no stored passcode could be read.
     */
    void onAuthError(boolean notSaved);

    /**
     * The passcode was wrong too many times.
     */
    void onLimitOver();
}
