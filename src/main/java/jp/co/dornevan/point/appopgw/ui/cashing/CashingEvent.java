/*
 * Enumerates the actions the cashing screen can ask its activity to perform, each carried out by
 * the constant's own launch override. BACK hands off to the activity's back handling. Every other
 * constant opens a URL through showWebPage, which puts a new OkrWebViewFragment into
 * R.id.container on the back stack. The four apply constants also record a screen name with
 * RtoasterManager and log a tap event under the shared apply category, with a label string that
 * differs for each constant.
 */
package jp.co.dornevan.point.appopgw.ui.cashing;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;

public enum CashingEvent {
    /**
     * Defers to the activity's own back handling, which can pop a web page that showWebPage put on
     * the back stack.
     */
    BACK {
        @Override
        public void launch(Activity activity) {
            activity.onBackPressed();
        }
    },
    SAME_DAY_APPLY {
        @Override
        public void launch(Activity activity) {
            showWebPage(activity, "https://my.cardservice.example/emember/KAL1C10000.do");
            // The screen name is recorded and the tap event logged only after the page transaction
            // is queued. INCREASE_APPLY, REPAYMENT_APPLY and APPLY_LOAN_APPLY repeat this same
            // order with their own screen names and labels.
            RtoasterManager.INSTANCE.trackScreen("cashing_cashing");
            App.logEvent(activity.getString(R.string.ga_event_category_cashing_apply), activity.getString(R.string.ga_event_action_tap), activity.getString(R.string.ga_event_category_cashing_same_day));
        }
    },
    SAME_DAY_LINK_TAP{
        @Override
        public void launch(Activity activity) {
            // Only opens a page, with no screen tracking or event logging.
            showWebPage(activity, "https://my.cardservice.example/emember/KAL1420003.do");
        }
    },
    INCREASE_APPLY{
        @Override
        public void launch(Activity activity) {
            showWebPage(activity, "https://my.cardservice.example/emember/KAL1C70000A.do");
            RtoasterManager.INSTANCE.trackScreen("cashing_frame_setting");
            App.logEvent(activity.getString(R.string.ga_event_category_cashing_apply), activity.getString(R.string.ga_event_action_tap), activity.getString(R.string.ga_event_category_cashing_increase));
        }
    },
    REPAYMENT_APPLY{
        @Override
        public void launch(Activity activity) {
            showWebPage(activity, "https://my.cardservice.example/emember/KAL1CG0000C.do");
            RtoasterManager.INSTANCE.trackScreen("cashing_pay_back");
            App.logEvent(activity.getString(R.string.ga_event_category_cashing_apply), activity.getString(R.string.ga_event_action_tap), activity.getString(R.string.ga_event_category_cashing_repayment));
        }
    },
    APPLY_LOAN_APPLY{
        @Override
        public void launch(Activity activity) {
            showWebPage(activity, "https://www.cardservice.example/loan/cardloan/crest/");
            RtoasterManager.INSTANCE.trackScreen("cashing_card_loan");
            App.logEvent(activity.getString(R.string.ga_event_category_cashing_apply), activity.getString(R.string.ga_event_action_tap), activity.getString(R.string.ga_event_category_cashing_card_loan));
        }
    };

    public String url             = null;

    /**
     * Base behaviour for a constant that does not override launch: open a fixed page through
     * showWebPage.
     */
    public void launch(Activity activity){
        showWebPage(activity, "https://my.cardservice.example/emember/menu.do?banner_id=opap0103");
    }

    /**
     * Wraps the URL in an arguments bundle under the key url and replaces whatever is in
     * R.id.container with a new OkrWebViewFragment tagged OkrWebViewFragment.TAG.
     */
    void showWebPage(Activity activity, String url){
        Bundle args = new Bundle();
        args.putString("url", url);

        OkrWebViewFragment f = new OkrWebViewFragment();
        f.setArguments(args);

        FragmentTransaction transaction = jp.co.dornevan.point.appopgw.utils.Utility.beginFragmentTransaction(activity.getFragmentManager());
        // addToBackStack lets Back restore the fragment that was replaced. commit only schedules
        // the transaction, so the page appears after the current call returns.
        transaction.replace(R.id.container, f, OkrWebViewFragment.TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();    }
}
