/*
 * Shows a congestion alert whose one close button hands a DialogEvent to the host's
 * OnDialogClickListener. Title, error code and pop level arrive as arguments and are copied into
 * fields when the dialog is built. They are written onto the event just before dispatch, which is
 * how RELOAD_API receives them. Subclasses only change which event getDialogEvent returns.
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

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;

/**
 * APIの通信が混雑している場合のダイアログ
 */
public class OkrApiNetworkCongestionDialog extends DialogFragment {

    private Activity mActivity;
    private OnDialogClickListener mListener;

    public static final String TAG = OkrApiNetworkCongestionDialog.class.getSimpleName();

    public static final String KEY_ARGUMENTS_TITLE_STR = "key.arguments.error.title";
    public static final String KEY_ARGUMENTS_400 = "key.arguments.error.400";
    public static final String KEY_ARGUMENTS_POP_LEVEL = "key.arguments.error.pop_level";

    /**
     * mPopLevel's -1 is replaced with 0 or the argument value before any use.
     */
    public String mErrorCode = "";
    public String mTitleStr = "";
    public int mPopLevel = -1;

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
        // Title and pop level are reset each time the dialog is built, but mErrorCode is not, so a value
        // from an earlier build can remain when the argument is empty.
        mTitleStr = "";
        mPopLevel = 0;
        if (getArguments() !=  null) {
            String titleStr = getArguments().getString(KEY_ARGUMENTS_TITLE_STR);
            if (!TextUtils.isEmpty(titleStr)) {
                mTitleStr = titleStr;
            }
            String errorCode = getArguments().getString(KEY_ARGUMENTS_400);
            if (!TextUtils.isEmpty(errorCode)) {
                mErrorCode = errorCode;
            }
            // getInt yields 0 when the key is missing, matching the reset above.
            mPopLevel = getArguments().getInt(KEY_ARGUMENTS_POP_LEVEL);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(getString(R.string.dialog_val_network_crowded))
                .setTitle(getString(R.string.dialog_title_network_crowded))
        .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Each getDialogEvent call returns the same enum constant, so both setters
                        // and the dispatch act on one object. The values stay on that constant
                        // after the click.
                        getDialogEvent().setErrorCode(mErrorCode);
                        getDialogEvent().setTitleAndPopLevel(mTitleStr, mPopLevel);
                        mListener.onDialogClick(getDialogEvent());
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
        super.onPause();
    }

    /**
     * Override point: a subclass returns another constant to change what the close button does.
     */
    protected DialogEvent getDialogEvent() {
        return DialogEvent.RELOAD_API;
    }

}
