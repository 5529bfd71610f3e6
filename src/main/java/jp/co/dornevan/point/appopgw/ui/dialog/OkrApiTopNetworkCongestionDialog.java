/*
 * Congestion dialog whose close button dispatches RELOAD_API_TOP, clearing the back stack and
 * showing the top retry screen with the stored error code.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

/**
 * ホーム画面表示用ネットワークエラーダイアログ
 */
public class OkrApiTopNetworkCongestionDialog extends OkrApiNetworkCongestionDialog {

    public static final String TAG = OkrApiNetworkCongestionDialog.class.getSimpleName();

    @Override
    protected DialogEvent getDialogEvent() {
        return DialogEvent.RELOAD_API_TOP;
    }

}
