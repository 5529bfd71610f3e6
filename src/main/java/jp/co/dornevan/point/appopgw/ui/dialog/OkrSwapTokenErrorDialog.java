/*
 * Shows a cancelable alert with the system-error title and the timeout message from resources. Its
 * one button, labelled with the forlogin string, sends DialogEvent.BACK_HOME to the host activity.
 * The host must implement OnDialogClickListener, which onAttach checks, and it serves as the
 * builder context until onDetach clears it. Closing by back press, by a touch outside or by a
 * pause sends no event.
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

public class OkrSwapTokenErrorDialog extends DialogFragment {
    public static final String TAG = OkrSwapTokenErrorDialog.class.getSimpleName();

    private OnDialogClickListener mListener;
    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching fails with UnsupportedOperationException for hosts without
        // OnDialogClickListener, so the click handler can call mListener without a null check.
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
        builder.setMessage(getString(R.string.dialog_val_timeout_error))
                .setTitle(getString(R.string.dialog_title_system_error))
                .setPositiveButton(getString(R.string.forlogin), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The host's onDialogClick decides what BACK_HOME leads to; this dialog
                        // only reports the click.
                        mListener.onDialogClick(DialogEvent.BACK_HOME);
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
        // Dismissing on pause drops the dialog without sending BACK_HOME.
        dismiss();
        super.onPause();
    }
}
