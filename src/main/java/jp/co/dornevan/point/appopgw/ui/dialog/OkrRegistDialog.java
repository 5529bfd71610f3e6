/*
 * Shows a cancelable alert whose message comes from the KEY_ARGUMENT_VAL argument, with a register
 * button and a close button. The register button maps the message back to an event by comparing it
 * with two string resources, sending REGIST_BOTH or REGIST_EORICO to the host. The caller must
 * therefore pass one of those exact resource strings for the button to do anything beyond closing.
 * The host activity supplies both the listener and the builder context and must implement
 * OnDialogClickListener.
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

public class OkrRegistDialog extends DialogFragment {
    public static final String TAG = OkrRegistDialog.class.getSimpleName();

    /**
     * Argument key for the message text; the register button reads it again when clicked, to pick
     * the event.
     */
    public static final String KEY_ARGUMENT_VAL = "key.arguments.dialog.val";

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

        // If the arguments or the value are missing, the message falls back to an empty string
        // instead of null.
        String val = "";
        if (null != getArguments() && null != getArguments().getString(KEY_ARGUMENT_VAL)) {
            val = getArguments().getString(KEY_ARGUMENT_VAL);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(val)
                .setPositiveButton(getString(R.string.regist), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Example: a message equal to getString(R.string.dialog_val_login_error)
                        // sends REGIST_BOTH, and one equal to dialog_val_gateway_error sends
                        // REGIST_EORICO. Any other text, including the empty default, sends
                        // nothing and the dialog just closes.
                        if (null != getArguments() && null != getArguments().getString(KEY_ARGUMENT_VAL)
                                && getArguments().getString(KEY_ARGUMENT_VAL).equals(getString(R.string.dialog_val_login_error))) {
                            mListener.onDialogClick(DialogEvent.REGIST_BOTH);
                        } else if (null != getArguments() && null != getArguments().getString(KEY_ARGUMENT_VAL)
                                && getArguments().getString(KEY_ARGUMENT_VAL).equals(getString(R.string.dialog_val_gateway_error))) {
                            mListener.onDialogClick(DialogEvent.REGIST_EORICO);
                        }

                    }
                })
                .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    // Nothing more is needed, because AlertDialog closes itself after any of its
                    // buttons is clicked.
                    public void onClick(DialogInterface dialog, int id) {
                        // REMOVE THE DIALOG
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
        // Pausing dismisses the dialog without sending any event.
        dismiss();
        super.onPause();
    }
}
