/*
 * Blocking error dialog for a failed auto login. The title and message come from the fragment
 * arguments. The host activity must implement OnDialogClickListener, and OK sends LOGIN_ERROR to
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
 * Auto login failed; the button sends LOGIN_ERROR, which logs out and goes back to the start.
 */
public class OkrAutoLoginErrorDialog extends DialogFragment {
    public static final String TAG = OkrAutoLoginErrorDialog.class.getSimpleName();
    /**
     * Argument keys for the title and message; both must be put in the Bundle passed to
     * setArguments before showing.
     */
    public static final String KEY_ARGUMENT_TITLE = "key.arguments.dialog.title";
    public static final String KEY_ARGUMENT_VAL = "key.arguments.dialog.val";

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

        // A host that cannot receive LOGIN_ERROR is rejected here, when the fragment attaches.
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
        // getArguments() is used without a null check, so showing the dialog without arguments
        // throws; a missing key only gives an empty title or message.
        builder.setMessage(getArguments().getString(KEY_ARGUMENT_VAL))
                .setTitle(getArguments().getString(KEY_ARGUMENT_TITLE))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The only outgoing event; the activity decides what follows.
                        mListener.onDialogClick(DialogEvent.LOGIN_ERROR);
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
        // Pausing closes the dialog without sending LOGIN_ERROR, even though it cannot be
        // cancelled.
        dismiss();
        super.onPause();
    }
}
