/*
 * Shows a cancelable alert with the network-crowded title and message from resources and one close
 * button, which sends DialogEvent.RELOAD to the host activity. The host must implement
 * OnDialogClickListener. It is taken in onAttach for both the listener and the builder context,
 * and onDetach releases it. A back press, a touch outside or a pause closes the dialog without
 * sending any event.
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

public class OkrNetworkCongestionDialog extends DialogFragment {
    public static final String TAG = OkrNetworkCongestionDialog.class.getSimpleName();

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

        // Hosts that do not implement OnDialogClickListener are rejected with
        // UnsupportedOperationException as soon as the fragment attaches.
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

        builder.setMessage(getString(R.string.dialog_val_network_crowded))
                .setTitle(getString(R.string.dialog_title_network_crowded))
                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The close button still reports to the host; the host's onDialogClick
                        // decides what RELOAD leads to.
                        mListener.onDialogClick(DialogEvent.RELOAD);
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
        // The dialog is dismissed on pause, so it does not remain after the activity comes back.
        dismiss();
        super.onPause();
    }
}
