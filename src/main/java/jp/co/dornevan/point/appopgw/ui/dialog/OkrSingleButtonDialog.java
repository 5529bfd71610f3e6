/*
 * Shows a cancelable alert whose message is the KEY_ARGUMENT_VAL argument, with one yes button
 * that only closes the dialog. The host activity must implement OnDialogClickListener or attaching
 * throws UnsupportedOperationException. The activity is kept as the builder context until
 * onDetach. Every pause dismisses the dialog.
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

public class OkrSingleButtonDialog extends DialogFragment {
    public static final String TAG = OkrSingleButtonDialog.class.getSimpleName();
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

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The arguments are read without a null check, so the caller must set them before showing
        // the dialog.
        builder.setMessage(getArguments().getString(KEY_ARGUMENT_VAL))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // The empty handler still gives the button its label; AlertDialog closes the
                    // dialog after the click on its own.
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
        dismiss();
        super.onPause();
    }
}
