/*
 * Shows a button-less, title-less dialog with a transparent background from the
 * dialog_api_progress layout. It stays until code dismisses it or the host pauses. It captures the
 * activity on attach, is made non-cancelable, and tells an OnDialogCancelListener host of a
 * cancel.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogCancelListener;

public class OkrApiProgressDialog extends DialogFragment {

    private Activity mActivity;
    private OnDialogCancelListener mListener;

    public static final String TAG = OkrApiProgressDialog.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        if (mActivity instanceof OnDialogCancelListener) {
            mListener = (OnDialogCancelListener)activity;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            // getTag() is the tag given to show, so a host can tell apart progress dialogs shown
            // under different tags; it is null if none was given.
            mListener.onDialogCancel(getTag());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // requestFeature above has to precede this setContentView call.
        dialog.setContentView(R.layout.dialog_api_progress);
        // ダイアログの背景を透明に
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        // Dismissed on every pause, so the spinner never remains after the host returns.
        dismiss();
        super.onPause();
    }
}
