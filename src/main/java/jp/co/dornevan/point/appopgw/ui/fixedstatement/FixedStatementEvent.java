/*
 * Turns each screen action and each cache-API error outcome of the fixed-statement screen into an
 * action on the hosting Activity through the abstract execute method. The navigation constants
 * open OkrWebViewFragment in R.id.container with a back-stack entry and log a tap event. The error
 * constants build a Bundle from the titleStr and popLevel fields and show a dialog or an error
 * fragment; all but the dialog constant act only while App reports the app in the foreground. Each
 * enum constant is a single shared instance, so setErrorArgs changes state that every caller of
 * that constant sees, and it has to run before execute on an error constant.
 */
package jp.co.dornevan.point.appopgw.ui.fixedstatement;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiStateNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiAmountymMismatchErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiInvalidTokenErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiNetworkErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRealmErrorFragment;
import jp.co.dornevan.point.appopgw.ui.init.OkrInitFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum FixedStatementEvent {

    /**
     * Delegates to the Activity's own back handling instead of touching the FragmentManager
     * directly.
     */
    BACK {
        @Override
        public void execute(Activity activity) {
            activity.onBackPressed();
        }
    },
    /**
     * Opens a member page in the in-app web view, passing its address under the "url" key of the
     * fragment arguments.
     */
    CHECK_AMOUNT {
        @Override
        public void execute(Activity activity) {
            Bundle args = new Bundle();
            args.putString("url", "https://my.cardservice.example/member/KAL1B10000.do");
            OkrWebViewFragment webViewFragment = new OkrWebViewFragment();
            webViewFragment.setArguments(args);
            // replace swaps out whatever fragment is in R.id.container, and addToBackStack(null)
            // lets a back-stack pop restore the previous fragment.
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webViewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();

            // google analytics send
            App.logEvent(activity.getString(R.string.ga_event_fixed_details_inquiry),
                    activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_detail_revo));
        }
    },
    /**
     * Uses the same web-view navigation as CHECK_AMOUNT with a different page and analytics label.
     * It is the only navigation constant that also reports a screen to RtoasterManager.
     */
    ATO_REVO_1 {
        @Override
        public void execute(Activity activity) {
            Bundle args = new Bundle();
            args.putString("url", "https://my.cardservice.example/member/KAL1CG0000A.do?banner_id=opap0120");
            OkrWebViewFragment webViewFragment = new OkrWebViewFragment();
            webViewFragment.setArguments(args);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webViewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
            // commit only queues the transaction, so this tracking call runs before the web view
            // is actually attached.
            RtoasterManager.INSTANCE.trackScreen("fixedcontract_after_revo");

            // google analytics send
            App.logEvent(activity.getString(R.string.ga_event_fixed_details_inquiry),
                    activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_change_revo));
        }
    },
    /**
     * Uses the same web-view navigation pattern with its own page and analytics label, and adds no
     * screen tracking.
     */
    ATO_REVO_2 {
        @Override
        public void execute(Activity activity) {
            Bundle args = new Bundle();
            args.putString("url", "https://my.cardservice.example/member/KAL1CI0000A.do");
            OkrWebViewFragment webViewFragment = new OkrWebViewFragment();
            webViewFragment.setArguments(args);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webViewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();

            // google analytics send
            App.logEvent(activity.getString(R.string.ga_event_fixed_details_inquiry),
                    activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_after_revo_state));
        }
    },
    /**
     * Uses the same web-view navigation pattern with its own page and analytics label, and adds no
     * screen tracking.
     */
    ATO_REVO_3 {
        @Override
        public void execute(Activity activity) {
            Bundle args = new Bundle();
            args.putString("url", "https://www.cardservice.example/creditcard/service/atorevo/");
            OkrWebViewFragment webViewFragment = new OkrWebViewFragment();
            webViewFragment.setArguments(args);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webViewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();

            // google analytics send
            App.logEvent(activity.getString(R.string.ga_event_fixed_details_inquiry),
                    activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_what_after_revo));
        }
    },

    /**
     * Shows a dialog over the current screen instead of replacing the container. Unlike the other
     * error constants, it does not check isForeground.
     */
    CACHE_API_NETWORK_CONGESTION_ERROR() {
        @Override
        public void execute(Activity activity) {

            Bundle args = new Bundle();
            // titleStr and popLevel come from the last setErrorArgs call on this constant; if none
            // was made, they keep their field defaults.
            args.putString("key.arguments.error.title", titleStr);
            args.putInt("key.arguments.error.pop_level", popLevel);

            OkrApiStateNetworkCongestionDialog dialog = new OkrApiStateNetworkCongestionDialog();
            dialog.setArguments(args);
            dialog.show(activity.getFragmentManager(), OkrApiStateNetworkCongestionDialog.TAG);
        }
    },
    /**
     * Replaces the container with the invalid-token error screen without adding a back-stack
     * entry, so a back-stack pop cannot undo this replacement. Nothing happens while the app is
     * not in the foreground.
     */
    CACHE_API_TOKEN_ERROR() {
        @Override
        public void execute(Activity activity) {
            if (App.getInstance().isForeground) {
                Bundle args = new Bundle();

                args.putString("key.arguments.error.title", titleStr);
                args.putInt("key.arguments.error.pop_level", popLevel);

                FragmentManager fm = activity.getFragmentManager();
                OkrApiInvalidTokenErrorFragment fragment = new OkrApiInvalidTokenErrorFragment();
                fragment.setArguments(args);
                Utility.beginFragmentTransaction(fm)
                        .replace(R.id.container, fragment, OkrApiInvalidTokenErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
    },
    /**
     * Chooses a restart path based on auto-login. Without auto-login, the user is logged out, the
     * passcode is disabled and OkrInitFragment is shown. With auto-login, the in-memory session
     * fields are cleared and OkrTopFragment is opened with the auto-login launch type.
     */
    CACHE_API_TOKEN_ERROR_STAT() {
        @Override
        public void execute(Activity activity) {
            if (App.getInstance().isForeground) {
                if (!LoginManager.INSTANCE.isAutoLoginEnabled(activity)) {
                    LoginManager.INSTANCE.logout(activity);
                    PasscodeManager.INSTANCE.disablePasscode(activity);

                    FragmentManager fm = activity.getFragmentManager();
                    // Popping the whole back stack before the replace leaves the new fragment with
                    // no earlier entries, so back cannot return to screens built on the old
                    // session.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Utility.beginFragmentTransaction(fm)
                            .replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG)
                            .commit();
                } else {
                    // Only the App fields and AppControlManager are reset on this branch;
                    // LoginManager.logout is not called here, unlike the branch above.
                    App.getInstance().userInfo = null;
                    App.getInstance().banner = null;
                    App.getInstance().tid = null;
                    App.getInstance().accessToken = null;
                    App.getInstance().isLogin = false;
                    AppControlManager.INSTANCE.reset();

                    FragmentManager fm = activity.getFragmentManager();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    OkrTopFragment fragment = new OkrTopFragment();
                    Bundle args = new Bundle();
                    args.putString("key.arguments.launch.type", "val.arguments.launch.auto.login");
                    fragment.setArguments(args);
                    Utility.beginFragmentTransaction(fm)
                            .replace(R.id.container, fragment, OkrTopFragment.TAG)
                            .commit();
                }
            }
        }
    },
    /**
     * Auto-login is disabled before the foreground check, so it happens even in the background; in
     * that case the activity is finished instead of showing the error screen.
     */
    CACHE_API_AMOUNTYM_MISMATCH() {
        @Override
        public void execute(Activity activity) {
            LoginManager.INSTANCE.disableAutoLogin(activity);

            if (App.getInstance().isForeground) {
                Bundle args = new Bundle();
                args.putString("key.arguments.error.title", titleStr);
                args.putInt("key.arguments.error.pop_level", popLevel);

                FragmentManager fm = activity.getFragmentManager();
                OkrApiAmountymMismatchErrorFragment fragment = new OkrApiAmountymMismatchErrorFragment();
                fragment.setArguments(args);
                Utility.beginFragmentTransaction(fm)
                        .replace(R.id.container, fragment, OkrApiAmountymMismatchErrorFragment.TAG)
                        .addToBackStack(null)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            } else {
                activity.finish();
            }
        }
    },
    /**
     * Only the title is put into the arguments for this screen; popLevel is not passed.
     */
    CACHE_API_REALM_ERROR() {
        @Override
        public void execute(Activity activity) {

            if (App.getInstance().isForeground) {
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
    /**
     * Follows the same pattern as CACHE_API_TOKEN_ERROR but adds a back-stack entry, so a pop can
     * leave the network error screen.
     */
    CACHE_API_NETWORK_ERROR_ADD() {
        @Override
        public void execute(Activity activity) {
            if (App.getInstance().isForeground) {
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
    }
    ;

    /**
     * These values are public and mutable per constant, and they persist across execute calls
     * until the next setErrorArgs on the same constant replaces them.
     */
    public String titleStr = "";
    public int popLevel = 0;
    public String url = null;

    /**
     * Each constant supplies its own body. Callers pass the Activity whose FragmentManager holds
     * R.id.container.
     */
    public abstract void execute(Activity activity);

    /**
     * Call this before execute on the error constants that read these fields; BACK and the
     * web-view constants ignore them.
     */
    public void setErrorArgs(String titleStr, int popLevel) {
        this.titleStr = titleStr;
        this.popLevel = popLevel;
    }
}
