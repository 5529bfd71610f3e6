/*
 * Review request dialog after a positive answer. Attaching fails unless the host activity
 * implements OnDialogClickListener. Yes sends PORTAL_REVIEW_OK to the activity, and cancel only
 * closes the dialog.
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
 * Follow-up to a "yes" on the review request: offers the store review page, which is opened by
 * PORTAL_REVIEW_OK.
 */
public class OkrAppiraterPositiveDialog extends DialogFragment {

    private Activity mActivity;
    private OnDialogClickListener mListener;

    public static final String TAG = OkrAppiraterPositiveDialog.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog cannot be cancelled, so one of its two buttons must close it.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time makes a host without the listener fail at once rather than on the
        // first click.
        if (activity instanceof OnDialogClickListener) {
            mListener = (OnDialogClickListener)activity;
            mActivity = activity;
        } else {
            throw new UnsupportedOperationException("OnDialogClickListener is not implementation.");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("ありがとうございます。\nよろしければストアでレビューをお願いします。")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The activity handles this event; the dialog does nothing else.
                        mListener.onDialogClick(DialogEvent.PORTAL_REVIEW_OK);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Empty handler: the button only closes the dialog, and nothing is sent or
                    // recorded.
                    @Override public void onClick(DialogInterface dialog, int which) {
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
        // Dismissed on pause, so after the user returns the dialog is gone with neither event
        // sent.
        dismiss();
        super.onPause();
    }

}
