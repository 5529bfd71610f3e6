/*
 * Shows a cancelable alert whose title, message and button label all come from the fragment
 * arguments, with one button that only closes it. The label falls back to the yes string when
 * KEY_ARGUMENT_BUTTON is absent. The host must implement OnDialogClickListener, which onAttach
 * checks, and the activity serves as the builder context until onDetach. Every pause dismisses the
 * dialog.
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

public class OkrTitleWithTextDialog extends DialogFragment {
    public static final String TAG = OkrTitleWithTextDialog.class.getSimpleName();
    /**
     * Argument keys read in onCreateDialog, for the title, the message text and the optional
     * button label.
     */
    public static final String KEY_ARGUMENT_TITLE = "key.arguments.dialog.title";
    public static final String KEY_ARGUMENT_VAL = "key.arguments.dialog.val";
    public static final String KEY_ARGUMENT_BUTTON = "key.arguments.dialog.button";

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

        String buttonTitle = getString(R.string.yes);
        // Arguments must be set before the dialog is shown, since getArguments() is used without a
        // null check. Example: with no label passed, the button reads getString(R.string.yes);
        // with a label passed, the button uses that text instead.
        if(null != getArguments().getString(KEY_ARGUMENT_BUTTON)){
            buttonTitle = getArguments().getString(KEY_ARGUMENT_BUTTON);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(getArguments().getString(KEY_ARGUMENT_VAL))
                .setTitle(getArguments().getString(KEY_ARGUMENT_TITLE))
                .setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                    // Empty handler: AlertDialog closes after the click, and no event goes to the
                    // host.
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
        // Dismissed on every pause, so the dialog is gone when the activity resumes.
        dismiss();
        super.onPause();
    }
}
