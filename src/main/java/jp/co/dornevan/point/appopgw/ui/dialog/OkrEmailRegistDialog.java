/*
 * Cancellable prompt whose message comes from an optional argument. The host must implement
 * OnDialogClickListener. Register sends REGIST_EMAIL, while close, back and outside taps send
 * nothing.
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
 * Registration prompt for an e-mail member; the positive button sends REGIST_EMAIL.
 */
public class OkrEmailRegistDialog extends DialogFragment {
    public static final String TAG = OkrEmailRegistDialog.class.getSimpleName();

    /**
     * Same key string as OkrAutoLoginErrorDialog.KEY_ARGUMENT_VAL, but it is declared separately
     * here.
     */
    public static final String KEY_ARGUMENT_VAL = "key.arguments.dialog.val";

    private OnDialogClickListener mListener;
    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cancelling is allowed because declining needs no event.
        setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching fails unless the host can receive REGIST_EMAIL.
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

        // Falls back to an empty message when there are no arguments or no value, so showing the
        // dialog without arguments does not throw.
        String val = "";
        if (null != getArguments() && null != getArguments().getString(KEY_ARGUMENT_VAL)) {
            val = getArguments().getString(KEY_ARGUMENT_VAL);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(val)
                .setPositiveButton(getString(R.string.regist), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This is the only event the dialog sends.
                        mListener.onDialogClick(DialogEvent.REGIST_EMAIL);
                    }
                })
                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    // Empty handler: close just dismisses.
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
        // Dismissed on pause, so the prompt is not restored when the activity comes back.
        dismiss();
        super.onPause();
    }
}
