/*
 * Shows a title-less dialog with a transparent background from the dialog_api_done layout, closed
 * by its close button. The host Activity is captured on attach and used to build the dialog. If
 * the host implements OnDialogCancelListener, it is told of a cancel with this class's TAG. The
 * dialog is made non-cancelable once the activity exists and is dismissed on every pause.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogCancelListener;

public class OkrApiDoneDialog extends DialogFragment {

    private Activity mActivity;
    private OnDialogCancelListener mListener;

    public static final String TAG = OkrApiDoneDialog.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With cancelable false, Back and outside touches do not close the dialog, which leaves
        // the close button as the way out.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The listener is optional; an activity without it gets no cancel callback.
        if (mActivity instanceof OnDialogCancelListener) {
            mListener = (OnDialogCancelListener)activity;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onDialogCancel(TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(mActivity);
        // requestFeature must run before setContentView, so the window is configured first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_api_done);
        // ダイアログの背景を透明に
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //  閉じるボタン
        View closeBtn = dialog.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismissing the Dialog directly does not count as a cancel, so onCancel and its
                // listener are not triggered by this button.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        mActivity = null;
    }

    @Override
    public void onPause() {
        // Dismissed before the superclass runs, so the dialog closes whenever the host pauses and
        // is gone on return.
        dismiss();
        super.onPause();
    }
}
