/*
 * Thank-you dialog after a negative answer to the review prompt, and the host activity does not
 * have to implement a listener. Its only button calls Appirater.recordDeclined with the attached
 * activity.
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
import jp.co.dornevan.point.appopgw.utils.Appirater;

/**
 * Follow-up to a "no" on the review request; closing it records the decline, which delays the
 * next request.
 */
public class OkrAppiraterNegativeDialog extends DialogFragment {

    private Activity mActivity;

    public static final String TAG = OkrAppiraterNegativeDialog.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back and outside taps cannot close it, so the button is the only way the decline gets
        // recorded.
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("ご回答ありがとうございました。\n今後の改善に役立てさせていただきます。")
                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // mActivity is still set here because the dialog is visible only while the
                        // fragment is attached.
                        Appirater.recordDeclined(mActivity);
                    }
                });
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding a detached activity.
        mActivity = null;
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the dialog without recording the decline.
        dismiss();
        super.onPause();
    }

}
