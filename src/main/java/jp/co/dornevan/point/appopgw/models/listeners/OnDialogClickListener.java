package jp.co.dornevan.point.appopgw.models.listeners;

import jp.co.dornevan.point.appopgw.ui.dialog.DialogEvent;

/**
 * Dialog Click Listener
 */
public interface OnDialogClickListener {
    /**
     * Implemented by the hosting activity; dialogs with buttons require it at attach time.
     */
    void onDialogClick(DialogEvent event);
}
