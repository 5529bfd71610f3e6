package jp.co.dornevan.point.appopgw.models.listeners;

/**
 * Dialog Cancel Listener
 */
public interface OnDialogCancelListener {
    /**
     * Called with the TAG of the dialog that was cancelled.
     */
    void onDialogCancel(String tag);
}
