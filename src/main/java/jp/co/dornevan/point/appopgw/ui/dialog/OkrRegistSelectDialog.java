/*
 * Shows a cancelable list dialog built from the regist_list string array, with a custom padded
 * title view holding fixed Japanese text instead of a standard title. Picking a row sends an event
 * to the host activity by its position, so the order of entries in regist_list decides which event
 * each row triggers. The host must implement OnDialogClickListener. It is kept from onAttach for
 * the builder and the callbacks, and onDetach drops it.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;

public class OkrRegistSelectDialog extends DialogFragment {
    public static final String TAG = OkrRegistSelectDialog.class.getSimpleName();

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

        String[] list = getResources().getStringArray(R.array.regist_list);

        // A TextView serves as the custom title so the text can use 12 sp, the body font color and
        // margin_16 padding on all four sides.
        TextView titleTextView = new TextView(mActivity);
        titleTextView.setTextSize(12.f);
        titleTextView.setTextColor(getResources().getColor(R.color.font_color_body1));
        titleTextView.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin_16),
                getResources().getDimensionPixelOffset(R.dimen.margin_16),
                getResources().getDimensionPixelOffset(R.dimen.margin_16),
                getResources().getDimensionPixelOffset(R.dimen.margin_16));
        titleTextView.setText("eアオバサービスとアオバポイントゲートウェイの両サービスに利用登録する必要があります。");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCustomTitle(titleTextView);
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 sends REGIST_BOTH and position 1 sends REGIST_EORICO. Any further
                // rows in regist_list close the dialog with no event, since setItems closes the
                // dialog after every pick.
                switch (which){
                    case 0:
                        mListener.onDialogClick(DialogEvent.REGIST_BOTH);
                        break;
                    case 1:
                        mListener.onDialogClick(DialogEvent.REGIST_EORICO);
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
        // The dialog is dismissed on every pause, so the choice has to be made while the activity
        // is in the foreground.
        dismiss();
        super.onPause();
    }
}
