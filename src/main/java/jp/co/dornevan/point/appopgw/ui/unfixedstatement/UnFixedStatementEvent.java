/*
 * Maps each action on the unfixed-statement screen, and each cached-API failure, to a constant
 * whose execute(Activity) carries it out through the activity's fragment manager. The three
 * web-link constants push an OkrWebViewFragment with a fixed address into R.id.container, add it
 * to the back stack and log a tap event. The error constants show a dialog or push an error
 * fragment built from the titleStr, popLevel and errorCode fields. Enum constants are single
 * shared instances, so callers must call setTitleAndPopLevel, and setErrorCode where it is read,
 * on the same constant before execute. Those values stay set for every later call until
 * overwritten.
 */
package jp.co.dornevan.point.appopgw.ui.unfixedstatement;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiExpireCacheErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiGotoHomeErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiNetworkErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRealmErrorFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum UnFixedStatementEvent {

    /**
     * 戻る
     */
    BACK {
        // Leaves the result to the activity's own back handling, so whatever that activity does on
        // back (pop a fragment or finish) decides what happens.
        @Override
        public void execute(Activity activity) {
            activity.onBackPressed();
        }
    },

    /**
     * リボキャンペーンバナー
     */
    ATO_REVO_1 {
        @Override
        public void execute(Activity activity) {
            // The address travels as a fragment argument under ARGUMENT_KEY_URL, and
            // OkrWebViewFragment loads it in onActivityCreated only when arguments are present.
            Bundle args = new Bundle();
            args.putString(OkrWebViewFragment.ARGUMENT_KEY_URL, "https://my.dornevan.co.jp/eorico/KAL1CG0000A.do?banner_id=opap0120");
            OkrWebViewFragment fragment = new OkrWebViewFragment();
            fragment.setArguments(args);
            // replace swaps out whatever fragment sits in R.id.container, and addToBackStack(null)
            // lets back restore it. TRANSIT_FRAGMENT_OPEN makes OkrWebViewFragment's
            // onCreateAnimator slide the new screen in from the right.
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, fragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();

            // トラッキング
            RtoasterManager.INSTANCE.trackScreen("unfixedcontract_after_revo");
            // Category, action and label all come from string resources. The three web links share
            // the category and action, so only the label tells them apart in analytics.
            App.logEvent(activity.getString(R.string.ga_event_unfixed_details_inquiry),
                    activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_change_revo));
        }
    },

    /**
     * リボキャンペーン
     */
    ATO_REVO_2 {
        @Override
        public void execute(Activity activity) {
            // Same push-and-log steps as ATO_REVO_1 with a different fixed address, but no
            // RtoasterManager screen call is made here.
            Bundle args = new Bundle();
            args.putString(OkrWebViewFragment.ARGUMENT_KEY_URL, "https://my.dornevan.co.jp/eorico/KAL1CI0000A.do");
            OkrWebViewFragment fragment = new OkrWebViewFragment();
            fragment.setArguments(args);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, fragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();

            // トラッキング
            App.logEvent(activity.getString(R.string.ga_event_unfixed_details_inquiry),
                    activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_after_revo_state));
        }
    },

    /**
     * Revolving払いとは
     */
    ATO_REVO_3 {
        @Override
        public void execute(Activity activity) {
            // Same push-and-log steps again; only the address and the label differ, so a change to
            // how these pages open must be made in all three constants.
            Bundle args = new Bundle();
            args.putString(OkrWebViewFragment.ARGUMENT_KEY_URL, "https://www.dornevan.co.jp/creditcard/service/atorevo/");
            OkrWebViewFragment fragment = new OkrWebViewFragment();
            fragment.setArguments(args);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, fragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();

            // トラッキング
            App.logEvent(activity.getString(R.string.ga_event_unfixed_details_inquiry),
                    activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_what_after_revo));
        }
    },

    /** API通信時のネットワーク混雑エラー/途中解約の留意事項 */
    CACHE_API_NETWORK_CONGESTION_ERROR {

        @Override
        public void execute(Activity activity) {

            // ダイアログ用Fargmentの起動
            Bundle args = new Bundle();
            // Passes whatever was last given to setErrorCode under the dialog's 400 key. If
            // setErrorCode was never called on this constant, the empty-string default is sent.
            args.putString("key.arguments.error.400", errorCode);
            args.putString("key.arguments.error.title", titleStr);
            args.putInt("key.arguments.error.pop_level", popLevel);
            OkrApiNetworkCongestionDialog dialog = new OkrApiNetworkCongestionDialog();
            dialog.setArguments(args);
            // The dialog is shown without a back stack entry, so the fragment currently in
            // R.id.container stays in place underneath it.
            dialog.show(activity.getFragmentManager(),OkrApiNetworkCongestionDialog.TAG);
        }
    },

    /** API通信時のネットワーク混雑エラー */
    CACHE_API_NETWORK_CONGESTION_ERROR400 {

        @Override
        public void execute(Activity activity) {

            // ダイアログ用Fargmentの起動
            Bundle args = new Bundle();
            // 400エラーを擬似的に作り出し、パラメータをセット
            args.putString("key.arguments.error.400", "invalid_request");
            // Unlike CACHE_API_NETWORK_CONGESTION_ERROR, the code here is the fixed value set
            // above, so any errorCode stored on this constant is ignored; title and pop level
            // still come from the shared fields.
            args.putString("key.arguments.error.title", titleStr);
            args.putInt("key.arguments.error.pop_level", popLevel);
            OkrApiNetworkCongestionDialog dialog = new OkrApiNetworkCongestionDialog();
            dialog.setArguments(args);
            dialog.show(activity.getFragmentManager(),OkrApiNetworkCongestionDialog.TAG);
        }
    },

    /** Tokenエラー画面遷移 */
    CACHE_API_TOKEN_ERROR {
        @Override
        public void execute(Activity activity) {

            // When App's isForeground flag is false nothing is shown, and the event is dropped
            // with no later retry; the three error-screen constants below follow the same rule.
            if (App.getInstance().isForeground) {
                Bundle args = new Bundle();
                // The code goes under a different key from the one the congestion dialogs use, so
                // each target reads its code under its own name.
                args.putString("key.arguments.error.code", errorCode);
                args.putString("key.arguments.error.title", titleStr);
                args.putInt("key.arguments.error.pop_level", popLevel);
                FragmentManager fm = activity.getFragmentManager();
                OkrApiGotoHomeErrorFragment fragment = new OkrApiGotoHomeErrorFragment();
                fragment.setArguments(args);
                // The order of addToBackStack and setTransition in this chain does not matter,
                // because both take effect at commit.
                Utility.beginFragmentTransaction(fm)
                        .replace(R.id.container, fragment, OkrApiGotoHomeErrorFragment.TAG)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
    },

    /** Realmエラー画面遷移 */
    CACHE_API_REALM_ERROR {

        @Override
        public void execute(Activity activity) {

            if (App.getInstance().isForeground) {
                // Only the title is forwarded; popLevel and errorCode stored on this constant do
                // not reach this error fragment.
                Bundle args = new Bundle();
                args.putString("key.arguments.error.title", titleStr);
                FragmentManager fm = activity.getFragmentManager();
                OkrApiRealmErrorFragment fragment = new OkrApiRealmErrorFragment();
                fragment.setArguments(args);
                Utility.beginFragmentTransaction(fm)
                        .replace(R.id.container, fragment, OkrApiRealmErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        }
    },

    /** キャッシュ期限切れエラー画面遷移 */
    CACHE_API_EXPIRE_CAHCE_ERROR {
        @Override
        public void execute(Activity activity) {

            if (App.getInstance().isForeground) {
                Bundle args = new Bundle();
                // As with CACHE_API_REALM_ERROR, only the title is forwarded to the fragment.
                args.putString("key.arguments.error.title", titleStr);
                FragmentManager fm = activity.getFragmentManager();
                OkrApiExpireCacheErrorFragment fragment = new OkrApiExpireCacheErrorFragment();
                fragment.setArguments(args);
                Utility.beginFragmentTransaction(fm)
                        .replace(R.id.container, fragment, OkrApiExpireCacheErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null)
                        .commit();
            }
        }
    },

    /** ネットワーク切断エラー画面遷移 */
    CACHE_API_NETWORK_ERROR_ADD {
        @Override
        public void execute(Activity activity) {

            if (App.getInstance().isForeground) {
                // Forwards the title and pop level but no error code.
                Bundle args = new Bundle();
                args.putString("key.arguments.error.title", titleStr);
                args.putInt("key.arguments.error.pop_level", popLevel);
                FragmentManager fm = activity.getFragmentManager();
                OkrApiNetworkErrorFragment fragment = new OkrApiNetworkErrorFragment();
                fragment.setArguments(args);
                Utility.beginFragmentTransaction(fm)
                        .replace(R.id.container, fragment, OkrApiNetworkErrorFragment.TAG)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
    };

    /**
     * Each constant supplies its own action. The push-style constants assume the activity hosts
     * its fragments in R.id.container.
     */
    public abstract void execute(Activity activity);

    /** Fragment用タイトル */
    public String titleStr = "";
    /**
     * Pop level forwarded to the congestion dialogs and to the token and network error fragments;
     * it stays 0 until setTitleAndPopLevel is called.
     */
    public int popLevel = 0;
    /**
     * Read only by CACHE_API_NETWORK_CONGESTION_ERROR and CACHE_API_TOKEN_ERROR; empty string by
     * default.
     */
    public String errorCode = "";
    public String url = null;

    /**
     * Writes both fields on this one shared constant, so interleaved callers overwrite each
     * other's values; set them right before execute.
     */
    public void setTitleAndPopLevel(String title, int popLevel) {

        this.titleStr = title;
        this.popLevel = popLevel;

    }

    /**
     * Stores the code for the next execute on this constant. Nothing clears it afterwards, so a
     * later execute without a new call reuses the old code.
     */
    public void setErrorCode(String code) {

        this.errorCode = code;
    }
}
