/*
 * Shows a cancelable success alert with title and message from resources and makes sure the host
 * activity hears DialogEvent.SWAP_REQUEST_OK whether or not the yes button is pressed. The button
 * sends the event directly and sets isClicked. onPause sends the event only when isClicked is
 * still false, so a back press or leaving the screen still reaches the host. Each start logs a
 * screen view through App.logScreenView with the ga_screen_swap_comp name.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;

public class OkrSwapRequestSuccessDialog extends DialogFragment {
    public static final String TAG = OkrSwapRequestSuccessDialog.class.getSimpleName();

    private OnDialogClickListener mListener;
    private Activity mActivity;
    /**
     * Becomes true on the yes click and is never reset, which keeps onPause from sending
     * SWAP_REQUEST_OK a second time.
     */
    private boolean isClicked = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCancelable(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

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
        Dialog dialog = new Dialog(mActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setMessage(getString(R.string.dialog_val_subscript_ok))
               .setTitle(getString(R.string.dialog_title_subscript_ok))
               .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       isClicked = true;
                       mListener.onDialogClick(DialogEvent.SWAP_REQUEST_OK);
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
        dismiss();
        // Example: if the user taps yes, isClicked is true and this send is skipped. If the user
        // presses back instead, isClicked stays false and the event is sent here when this
        // fragment pauses.
        if (!isClicked) mListener.onDialogClick(DialogEvent.SWAP_REQUEST_OK);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the completion screen each time the fragment starts, including the first time it is
        // shown.
        App.logScreenView(getString(R.string.ga_screen_swap_comp));
    }
}
