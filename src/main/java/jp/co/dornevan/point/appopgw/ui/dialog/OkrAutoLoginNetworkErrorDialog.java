/*
 * Blocking dialog for a network failure during auto login, built from fixed string resources so it
 * needs no arguments. The host must implement OnDialogClickListener, and OK sends LOGIN_RESTART to
 * it.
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
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;

/**
 * Auto login met a network error; the button sends LOGIN_RESTART, which has the top screen log
 * out and start again.
 */
public class OkrAutoLoginNetworkErrorDialog extends DialogFragment {
    public static final String TAG = OkrAutoLoginNetworkErrorDialog.class.getSimpleName();

    private OnDialogClickListener mListener;
    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button is the only way on from here.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checked at attach so that a host without the listener fails immediately.
        if (activity instanceof OnDialogClickListener) {
            mListener = (OnDialogClickListener) activity;
            mActivity = activity;
        } else {
            throw new UnsupportedOperationException("OnDialogClickListener is not implementation.");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Both texts come from resources, unlike OkrAutoLoginErrorDialog, which reads them from
        // arguments.
        builder.setMessage(getString(R.string.dialog_val_network_error))
                .setTitle(getString(R.string.dialog_title_auto_login_error))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sent only from this button; back and outside taps are disabled.
                        mListener.onDialogClick(DialogEvent.LOGIN_RESTART);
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
        // If the activity pauses, the dialog is dismissed and LOGIN_RESTART is never sent.
        dismiss();
        super.onPause();
    }
}
