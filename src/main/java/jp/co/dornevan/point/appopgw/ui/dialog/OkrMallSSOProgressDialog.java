/*
 * Shows a full-window, title-less progress dialog from the dialog_mall_sso_progress layout. It
 * reports to the host when the dialog is cancelled or cut short by a pause, but only if the host
 * implements OnDialogCancelListener. Each report passes this class's TAG, so one listener can tell
 * dialogs apart. The isDismissing flag is set once the dialog has been dismissed, and it keeps
 * onPause from dismissing it again or sending a second cancellation report.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogCancelListener;

public class OkrMallSSOProgressDialog extends DialogFragment {
    public static final String TAG = OkrMallSSOProgressDialog.class.getSimpleName();

    private OnDialogCancelListener mListener;
    private Activity mActivity;
    private boolean isDismissing = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
        // The listener is optional here: a host without OnDialogCancelListener simply gets no
        // callbacks, which is why each call below checks for null.
        if (activity instanceof OnDialogCancelListener) {
            mListener = (OnDialogCancelListener) activity;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (null != mListener) {
            mListener.onDialogCancel(TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mActivity);
        // The feature has to be requested before setContentView adds content, because the window
        // rejects feature requests after that.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_mall_sso_progress);

        // A fully transparent color (0) replaces the default window background, so only the layout
        // itself is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        isDismissing = true;
    }

    @Override
    public void onPause() {
        // Once onDismiss has run the dialog is already gone, so a later pause neither dismisses
        // nor reports. Otherwise a pause while the dialog is showing counts as a cancellation.
        if(!isDismissing) {
            dismiss();

            if (null != mListener) {
                mListener.onDialogCancel(TAG);
            }
        }
        super.onPause();
    }
}
