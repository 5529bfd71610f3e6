/*
 * Asks the user to review the app, and either button opens a follow-up dialog through the host
 * Activity's FragmentManager. The positive button shows OkrAppiraterNegativeDialog and the
 * negative button shows OkrAppiraterPositiveDialog. The host must implement OnDialogClickListener
 * or attaching fails. Each start logs a screen view, and the dialog is non-cancelable and
 * dismissed on pause.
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
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;

public class OkrAppiraterDialog extends DialogFragment {

    private Activity mActivity;
    private OnDialogClickListener mListener;

    public static final String TAG = OkrAppiraterDialog.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDialogClickListener) {
            mListener = (OnDialogClickListener)activity;
            mActivity = activity;
        } else {
            // Thrown during attach, so showing this dialog from an activity without the listener
            // fails at once.
            throw new UnsupportedOperationException("OnDialogClickListener is not implementation.");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(getString(R.string.review_dialog_request_review))
                .setTitle(getString(R.string.review_dialog_request_review_title))
                .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        OkrAppiraterNegativeDialog negativeDialog = new OkrAppiraterNegativeDialog();
                        // Uses mActivity, which is set while the fragment is attached. The
                        // follow-up is shown on the activity's manager, not on this fragment's
                        // child manager.
                        negativeDialog.show(mActivity.getFragmentManager(), OkrAppiraterNegativeDialog.TAG);
                    }
                })
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        OkrAppiraterPositiveDialog positiveDialog = new OkrAppiraterPositiveDialog();
                        // The follow-up dialog is a separate fragment, so it stays after this one
                        // is dismissed on the button press.
                        positiveDialog.show(mActivity.getFragmentManager(), OkrAppiraterPositiveDialog.TAG);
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
        // Dismissed on every pause, so the prompt is not shown again when the host returns.
        dismiss();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment starts, logging one screen view per start.
        App.logScreenView(getString(R.string.ga_screen_review));
    }

}
