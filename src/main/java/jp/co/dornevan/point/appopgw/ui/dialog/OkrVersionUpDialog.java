/*
 * A confirmation dialog that tells the user a newer app version is available and asks whether to
 * go to the store. On "yes" it copies an optional "url" argument into the shared
 * DialogEvent.VERSION_UP constant and then hands that constant to the host activity, which must
 * implement OnDialogClickListener. The cancel button does nothing beyond the AlertDialog's own
 * dismiss. The dialog dismisses itself on pause and logs an analytics event on every start.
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

public class OkrVersionUpDialog extends DialogFragment {
    public static final String TAG = "OkrVersionUpDialog";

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

        // Fails at attach time if the activity cannot receive the click.
        if (!(activity instanceof OnDialogClickListener)) {
            throw new UnsupportedOperationException("OnDialogClickListener is not implementation.");
        }

        mListener = (OnDialogClickListener) activity;
        mActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage("アプリの最新版が\nストアにアップされました\nストアに遷移しますか？");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // VERSION_UP is an enum constant, so its url field is shared. If no "url"
                    // argument is passed, the value set by an earlier dialog is kept.
                    if(getArguments() != null) {
                        if(getArguments().getString("url") != null) {
                            DialogEvent.VERSION_UP.url = getArguments().getString("url");
                        }
                    }
                    // The listener receives the constant itself and reads the url from it.
                    mListener.onDialogClick(DialogEvent.VERSION_UP);
                }
            }
        );
        // An empty listener is enough, because AlertDialog dismisses itself when a button is
        // tapped.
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
        // Dismissing on pause means the dialog is not shown again after the host resumes.
        dismiss();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        App.logEvent(getString(R.string.ga_event_version_up), getString(R.string.ga_event_action_dialog), null);
    }
}
