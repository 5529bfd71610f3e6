/*
 * A DialogFragment that shows a list of point-trade choices from a string array and reports the
 * tapped choice to the host activity as a DialogEvent. onAttach requires the activity to implement
 * OnDialogClickListener. While the dialog is resumed it sets an app-wide popup-suppression flag on
 * App, and on pause it clears that flag and dismisses itself. It also logs a screen view each time
 * it starts.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;

public class OkrTradeDialog extends DialogFragment {
    public static final String TAG = "OkrTradeDialog";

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

        // Fails at attach time, not at the first tap, if the host activity cannot receive dialog
        // clicks.
        if (!(activity instanceof OnDialogClickListener)) {
            throw new UnsupportedOperationException("OnDialogClickListener is not implementation.");
        }

        mListener = (OnDialogClickListener) activity;
        mActivity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mActivity);
        // タイトル無し
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // フルスクリーン
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // 背景透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The order of this array is what maps to the switch below: item 0, 1 and 2 each send
        // their own DialogEvent.
        String[] tradeItems = getResources().getStringArray(R.array.trade_point_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("ポイント交換");
        builder.setItems(tradeItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index past 2, for example when the array holds more entries, is ignored, and
                // the dialog still closes.
                switch (which) {
                    case 0:
                        mListener.onDialogClick(DialogEvent.TRADE_SMILE);
                        break;
                    case 1:
                        mListener.onDialogClick(DialogEvent.TRADE_DORNEVAN);
                        break;
                    case 2:
                        mListener.onDialogClick(DialogEvent.TRADE_CANCEL);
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
        // The dialog is dismissed whenever its host pauses, so it does not come back when the
        // screen resumes.
        dismiss();
        super.onPause();
        // Cleared only after pause, so the flag stays true for as long as the dialog is in the
        // foreground.
        App.getInstance().isDisableRtoasterPopup = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so it is restored after the pause above has cleared it.
        App.getInstance().isDisableRtoasterPopup = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so one screen view is logged each time the dialog becomes
        // visible.
        App.logScreenView(getString(R.string.ga_screen_exchange_point));
    }

}
