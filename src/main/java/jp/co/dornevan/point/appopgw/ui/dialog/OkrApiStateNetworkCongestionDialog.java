/*
 * Congestion dialog whose close button dispatches CLOSE_DIALOG_API, which has no action, so the
 * press only notifies the host.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

/**
 * 閉じるだけのネットワークエラーダイアログ
 */
public class OkrApiStateNetworkCongestionDialog extends OkrApiNetworkCongestionDialog {

    public static final String TAG = OkrApiNetworkCongestionDialog.class.getSimpleName();

    @Override
    protected DialogEvent getDialogEvent() {
        return DialogEvent.CLOSE_DIALOG_API;
    }

}
