/*
 * Update notice that cannot be cancelled, built only from the optional Bundle keys force_title,
 * force_description, force_buttonflg, force_buttontitle and force_url. Without arguments it shows
 * no title, message or button. A click writes the URL into the shared FORCE_VERSION_UP constant,
 * sends it, and shows a fresh copy with the same arguments.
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

import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;

/**
 * Alert shown when the app must be updated. The host activity must implement
 * OnDialogClickListener. It cannot be cancelled, and the button shows it again after each click.
 */
public class OkrForceUpdateDialog extends DialogFragment {
    public static final String TAG = OkrForceUpdateDialog.class.getSimpleName();

    private OnDialogClickListener mListener;
    private Activity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is required because the button sends FORCE_VERSION_UP to the host.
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
        // Each part is added only when its key is present, so missing keys leave that part out
        // rather than failing.
        if(null != getArguments()) {
            if (null != getArguments().getString("force_title")) {
                builder.setTitle(getArguments().getString("force_title"));
            }
            if (null != getArguments().getString("force_description")) {
                builder.setMessage(getArguments().getString("force_description"));
            }
            // The button appears only when the flag is set and a button title is present.
            if (getArguments().getBoolean("force_buttonflg") && null != getArguments().getString("force_buttontitle")) {
                builder.setPositiveButton(getArguments().getString("force_buttontitle"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!TextUtils.isEmpty(getArguments().getString("force_url"))) {
                            // The URL is stored on the enum constant, which is shared state. When
                            // force_url is empty, the value from an earlier click stays.
                            DialogEvent.FORCE_VERSION_UP.url = getArguments().getString("force_url");
                        }

                        // The URL is set before this call so the listener can read it from the
                        // event.
                        mListener.onDialogClick(DialogEvent.FORCE_VERSION_UP);

                        // Shown again after the click, so the app cannot be used without updating.
                        OkrForceUpdateDialog forceUpdateDialog = new OkrForceUpdateDialog();
                        // The new dialog is given the same Bundle instance rather than a copy.
                        forceUpdateDialog.setArguments(getArguments());
                        // mActivity is used here, so this relies on the click happening while the
                        // fragment is attached.
                        forceUpdateDialog.show(mActivity.getFragmentManager(), TAG);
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
        dismiss();
        // Pausing dismisses the dialog, and nothing in this class shows it again on resume.
        super.onPause();
    }
}
