/*
 * Builds a non-cancelable alert whose title, message and optional single button all come from the
 * fragment arguments, and tells the host activity when that button is pressed. The host is taken
 * in onAttach as both the listener and the builder context, and onDetach releases it. Pressing the
 * button does three things in order. It may store a browser URL on DialogEvent.MAINTENANCE, then
 * it passes that event to the host, then it calls MaintenanceManager.showMaintenanceDialog with
 * the same activity. Every pause dismisses the dialog.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import jp.co.dornevan.point.appopgw.managers.maintenance.MaintenanceManager;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;

public class OkrMaintenanceDialog extends DialogFragment {
    public static final String TAG = OkrMaintenanceDialog.class.getSimpleName();

    private OnDialogClickListener mListener;
    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With false, the back key and touches outside do not close the dialog, so it closes only
        // through its button, if there is one, or through onPause.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnDialogClickListener; any other host fails here at
        // attach time, so the click handler can call mListener without a null check.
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
        // Without arguments the dialog has no title, message or button. The button is added only
        // when the "button" flag is true and "buttonTitle" is present; for example, button=true
        // with no buttonTitle gives a dialog with no button at all.
        if(null != getArguments()) {
            if (null != getArguments().getString("title")) {
                builder.setTitle(getArguments().getString("title"));
            }
            if (null != getArguments().getString("description")) {
                builder.setMessage(getArguments().getString("description"));
            }
            if (getArguments().getBoolean("button") && null != getArguments().getString("buttonTitle")) {
                builder.setPositiveButton(getArguments().getString("buttonTitle"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // WEBブラウザを起動するフラグが立っていれば、URLを設定
                        if (getArguments().getBoolean("webBrowser")) {
                            if (!TextUtils.isEmpty(getArguments().getString("webBrowserUrl"))) {
                                // The URL is written onto the shared event value rather than
                                // passed on its own; an empty or missing webBrowserUrl leaves
                                // whatever url the event already holds.
                                DialogEvent.MAINTENANCE.url = getArguments().getString("webBrowserUrl");
                            }
                        }

                        mListener.onDialogClick(DialogEvent.MAINTENANCE);

                        // This runs after the listener has handled the event and receives the same
                        // activity reference.
                        MaintenanceManager.showMaintenanceDialog(mActivity);
                    }
                });
            }
        }

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        // Dismissing on every pause means the dialog does not stay on screen across a pause and
        // resume.
        dismiss();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
