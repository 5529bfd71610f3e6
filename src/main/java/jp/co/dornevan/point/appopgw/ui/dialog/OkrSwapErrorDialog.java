/*
 * Shows a cancelable alert with a fixed Japanese title and message and a yes button that only
 * closes it. Nothing is sent to the host, but the host activity must still implement
 * OnDialogClickListener or onAttach throws UnsupportedOperationException. The activity reference
 * is used as the builder context and cleared in onDetach. A pause dismisses the dialog.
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

public class OkrSwapErrorDialog extends DialogFragment {
    public static final String TAG = OkrSwapErrorDialog.class.getSimpleName();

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
            // Attaching fails immediately for a host without OnDialogClickListener, even though
            // this dialog's button sends no event.
            throw new UnsupportedOperationException("OnDialogClickListener is not implementation.");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("アオバポイント移行でエラーが発生しました。\nお手数ですが再度申込みをお願いします")
                .setTitle("アオバポイント移行エラー")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // Empty handler: the click only closes the dialog, which AlertDialog does by
                    // itself.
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
        // A pause dismisses the dialog, so the error is gone when the activity resumes.
        dismiss();
        super.onPause();
    }
}
