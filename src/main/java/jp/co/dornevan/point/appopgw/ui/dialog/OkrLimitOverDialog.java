/*
 * Cancellable notice with a fixed message, telling the user that the passcode and auto login were
 * turned off after too many failures. It needs no listener, and its button only closes it.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import jp.co.dornevan.point.appopgw.R;

/**
 * Tells the user that the passcode was wrong too many times, so the passcode and auto login were
 * turned off. The button only closes it; the screen change is sent separately by the passcode
 * screen.
 */
public class OkrLimitOverDialog extends DialogFragment {
    public static final String TAG = OkrLimitOverDialog.class.getSimpleName();

    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cancelling is allowed because closing has no effect beyond hiding the notice.
        setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // There is no instanceof check, because any activity can host this dialog.
        mActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("パスコードの入力に規定回数失敗しました。\nパスコードと自動ログインの設定を解除しました。\n再度ログインしてください。")
                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    // Empty handler: the button just dismisses.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        // Dismissed on pause like the other dialogs, so the notice is lost if the user leaves.
        dismiss();
        super.onPause();
    }
}
