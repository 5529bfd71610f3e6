/*
 * Holds the actions of the swap screens as enum constants, each carrying out its own step on a
 * given activity. Between them they go back, open the confirm screen with an amount, start a
 * transfer, show the invalid-input dialog, or replace the flow with the error screen. The amount
 * travels in the mutable inputNum field of each constant, so it must be set before perform reads
 * it.
 */
package jp.co.dornevan.point.appopgw.ui.swap;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.PointTransferRequestManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrSingleButtonDialog;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum SwapEvent {
    BACK {
        @Override
        public void perform( Activity activity ) {
            // Leaves navigation to the activity's normal back handling, which pops the last back
            // stack entry if there is one.
            activity.onBackPressed();
        }
    },
    CONFIRM {
        @Override
        public void perform( Activity activity ) {

            //入力値をfragmentに投げる
            Bundle bundle = new Bundle();
            // Carries the amount from setInputNum into the confirm screen's arguments.
            bundle.putInt(OkrSwapConfirmFragment.KEY_ARGUMENT_INPUT,inputNum);

            OkrSwapConfirmFragment fragment = new OkrSwapConfirmFragment();
            fragment.setArguments(bundle);

            // Adds a back stack entry with an open transition, so the confirm screen slides in and
            // going back reverses it.
            Utility.beginFragmentTransaction(activity)
                    .replace(R.id.container, fragment, OkrSwapConfirmFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    },
    REGIST {
        @Override
        public void perform( Activity activity ) {
            // Uses REGIST's own inputNum, which is independent of CONFIRM's value.
            PointTransferRequestManager.INSTANCE.startTransfer(activity, App.getInstance().accessToken, String.valueOf(inputNum));
        }
    },
    //入力値が不正なときにエラーダイアログを表示する
    ERROR {
        @Override
            public void perform( Activity activity ) {
            //ダイアログ表示
            OkrSingleButtonDialog okrSingleButtonDialog = new OkrSingleButtonDialog();
            Bundle bundle = new Bundle();
            // The dialog reads its message from this argument key; the text is the string resource
            // about the usable smile balance.
            bundle.putString("key.arguments.dialog.val",activity.getString(R.string.dialog_val_enable_smile));
            okrSingleButtonDialog.setArguments(bundle);
            okrSingleButtonDialog.show(activity.getFragmentManager(),OkrSingleButtonDialog.TAG);
            }
    },
    //交換ダイアログ表示中に画面が中断されダイアログが消されたときに呼ばれる
    CANCELFRAGMENT{
        @Override
        public void perform(Activity activity ) {
            OkrSwapPointChangeErrorFragment fragment = new OkrSwapPointChangeErrorFragment();

            FragmentManager fragmentManager = activity.getFragmentManager();
            // Clears the whole back stack before showing the error screen, so back cannot reach
            // the interrupted confirm screen.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Utility.beginFragmentTransaction(fragmentManager)
                    .replace(R.id.container, fragment, OkrSwapPointChangeErrorFragment.TAG)
                    .commit();
        }
    };

    /**
     * Each constant keeps its own copy; being enum state, the value persists for the whole process
     * until it is set again. It starts at 0.
     */
    public int inputNum = 0;

    public abstract void perform( Activity activity );
    public void setInputNum(int i){
        inputNum = i;
    }
}
