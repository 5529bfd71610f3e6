/*
 * Cancellable list dialog whose items come from R.array.login_forget_list. The host activity must
 * implement OnDialogClickListener. Tapping an item sends the event for its position.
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
 * Item picker for a forgotten ID or password; the host activity must implement
 * OnDialogClickListener or attaching fails.
 */
public class OkrLoginForgetDialog extends DialogFragment {
    public static final String TAG = OkrLoginForgetDialog.class.getSimpleName();

    private OnDialogClickListener mListener;
    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back and outside taps close the list without sending any event, including
        // LOGIN_FORGET_CANCEL.
        setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The check comes before the fields are set, so a failed attach leaves both fields null.
        if (!(activity instanceof OnDialogClickListener)) {
            throw new UnsupportedOperationException("OnDialogClickListener is not implementation.");
        }

        mListener = (OnDialogClickListener) activity;
        mActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Indexes 0 to 3 map to the events in the switch.
        String[] forgetItems = getResources().getStringArray(R.array.login_forget_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.login_forget);
        // A tap on a list item closes the dialog and passes the item position as which.
        builder.setItems(forgetItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order of the string array must match these cases. An array with more than
                // four items leaves the extra ones without an action through default.
                switch (which) {
                    case 0:
                        mListener.onDialogClick(DialogEvent.LOGIN_FORGET_CARD_ID_PASS);
                        break;
                    case 1:
                        mListener.onDialogClick(DialogEvent.LOGIN_FORGET_CREDIT_ID);
                        break;
                    case 2:
                        mListener.onDialogClick(DialogEvent.LOGIN_FORGET_CREDIT_PASS);
                        break;
                    case 3:
                        // Picking the fourth item still sends an event, unlike a back or outside
                        // tap.
                        mListener.onDialogClick(DialogEvent.LOGIN_FORGET_CANCEL);
                        break;
                    default:
                        break;
                }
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
        // Pausing closes the list with no event sent.
        dismiss();
        super.onPause();
    }
}
