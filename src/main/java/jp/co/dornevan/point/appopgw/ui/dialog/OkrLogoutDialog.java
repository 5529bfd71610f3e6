/*
 * Builds a yes/cancel alert on the host activity. The host must implement OnDialogClickListener,
 * or attaching fails. onAttach stores the activity both as the listener and as the builder's
 * context, and onCreateDialog relies on that having run first. onDetach clears only the context
 * reference. The dialog dismisses itself whenever it pauses, so it never outlives the screen it
 * was shown on.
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
 * Asks whether to log out; a yes sends LOGOUT to the host activity's listener.
 */
public class OkrLogoutDialog extends DialogFragment {
    public static final String TAG = OkrLogoutDialog.class.getSimpleName();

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

        if (!(activity instanceof OnDialogClickListener)) {
            // Failing here means the yes button can call mListener with no null check.
            throw new UnsupportedOperationException("OnDialogClickListener is not implementation.");
        }

        mListener = (OnDialogClickListener) activity;
        mActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("ログアウトしますか？");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The host runs DialogEvent.LOGOUT itself; this dialog does no logout work.
                    mListener.onDialogClick(DialogEvent.LOGOUT);
                }
            }
        );
        // Cancel only closes the dialog; no event reaches the listener.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }
        );
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        // Dismissing before super.onPause means the question is gone when the app returns and must
        // be asked again. No event reaches the listener in that case.
        dismiss();
        super.onPause();
    }
}
