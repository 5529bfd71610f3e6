/*
 * Each enum constant is one action, either a tap on a menu, tab, button or banner or an error
 * outcome, and performAction(activity) carries it out against the activity it is given. Most tap
 * actions build a fragment, often a web view given a "url" argument, swap it into R.id.container
 * through Utility.beginFragmentTransaction with an open transition and a back-stack entry, then
 * log a tap through App.logEvent. Error actions instead clear the back stack before replacing the
 * container, or show a dialog, and several act only while App.getInstance().isForeground is true.
 * Enum constants are single shared instances, so the fields targetFragment, errorCode and url keep
 * their values between calls: a caller sets them before performAction, and they stay until set
 * again. The contract actions read app-wide flags on App and AppControlManager at call time to
 * choose between a web view and a native screen.
 */
package jp.co.dornevan.point.appopgw.ui.top;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.mallsso.MallSSOManager;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.ui.cardframe.OkrCardFrameFragment;
import jp.co.dornevan.point.appopgw.ui.cashing.OkrCashingFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiTopNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAutoLoginErrorDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAutoLoginNetworkErrorDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrRegistDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrSwapErrorDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrTradeDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiInvalidTokenErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiTopNetworkErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiTopRealmErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrBodyErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrInvalidTokenErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrNetworkErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrUnificationErrorFragment;
import jp.co.dornevan.point.appopgw.ui.fixedcontract.OkrFixedContractFragment;
import jp.co.dornevan.point.appopgw.ui.init.OkrInitFragment;
import jp.co.dornevan.point.appopgw.ui.main.OkrMainActivity;
import jp.co.dornevan.point.appopgw.ui.messagelist.OkrMessageListFragment;
import jp.co.dornevan.point.appopgw.ui.pointstatement.OkrPointStatementFragment;
import jp.co.dornevan.point.appopgw.ui.setting.OkrSettingFragment;
import jp.co.dornevan.point.appopgw.ui.swap.OkrSwapInputFragment;
import jp.co.dornevan.point.appopgw.ui.unfixedcontract.OkrUnFixedContractFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * Callers pick a constant and call performAction on it; the constant decides every screen change,
 * dialog and log call itself, so callers need no knowledge of the fragments involved.
 */
public enum TopEvent {

    // ハンバーガーメニュー
    MENU_STATE_CHANGE {
        @Override
        public void performAction(Activity activity) {
            // On any other activity type only the tap below is logged and no menu opens, since
            // showMenu exists only on OkrMainActivity.
            if (activity instanceof OkrMainActivity) {
                ((OkrMainActivity) activity).showMenu();
            }
            // The tap is logged whether or not the menu could be shown.
            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_menu));
        }
    },
    SWAP_BTN_CLICKED {
        @Override
        public void performAction(Activity activity) {
            // A new fragment instance is made on each tap, so repeated taps stack separate
            // entries, each one undone by one Back press.
            OkrSwapInputFragment fragment = new OkrSwapInputFragment();
            // replace removes the current container fragment's view, and the back-stack entry lets
            // Back restore it.
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, fragment, OkrSwapInputFragment.TAG)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
            App.logEvent(activity.getString(R.string.ga_event_home_screen),activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_pt_migration));
        }
    },
    MESSAGE_BTN_CLICKED {
        @Override
        public void performAction(Activity activity) {
            OkrMessageListFragment fragment = new OkrMessageListFragment();
            // The target comes from the shared enum field, so it is whatever fragment was last
            // assigned to MESSAGE_BTN_CLICKED.targetFragment; if nothing was ever assigned, null
            // is passed.
            fragment.setTargetFragment(targetFragment, 0);
            FragmentManager manager = activity.getFragmentManager();
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
            // entry, so the list always opens one level above the root screen, however deep the
            // user was.
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Unlike the other taps this uses add, not replace, so the root fragment stays in the
            // container underneath, and one Back press pops the list to reveal it again.
            Utility.beginFragmentTransaction(manager)
                    .add(R.id.container, fragment, OkrMessageListFragment.TAG)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();

            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_message));
        }
    },
    HELP {
        @Override
        public void performAction(Activity activity) {
            // The help pages go over the home screen with a back-stack entry, so Back closes them.
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .add(R.id.container, new OkrTopHintFragment(), OkrTopHintFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
        }
    },
    DORNEVAN_BTN_CLICKED {
        @Override
        public void performAction(Activity activity) {
            // Web view actions pass their page under the key "url"; each tap builds a new Bundle
            // and fragment, so no arguments are shared between taps.
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://points.example/id/script/menu/pointhist?banner_id=opap0005");
            OkrWebViewFragment webviewFragment = new OkrWebViewFragment();
            webviewFragment.setArguments(bundle);
            // No tap event is logged for this button, unlike most other buttons here.
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
        }
    },
    SMILE_BTN_CLICKED {
        @Override
        public void performAction(Activity activity) {
            Bundle bundle = new Bundle();
            bundle.putString("url","https://mypage.example/emember/KAL1A10000.do?banner_id=opap0104");
            OkrWebViewFragment webviewFragment = new OkrWebViewFragment();
            webviewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();

            App.logEvent(activity.getString(R.string.ga_event_home_screen),activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_smile_inquiry));
        }
    },
    DORNEVAN_MALL_TAB{
        @Override
        public void performAction(Activity activity){
            // The mall page opens through MallSSOManager.startSso instead of a web view fragment,
            // so no fragment transaction or back-stack entry is made here.
            MallSSOManager.INSTANCE.startSso(activity, "https://www.shoppingmall.example/sp/?utm_source=142&utm_medium=1");
            // The tracking event is sent after the sign-on call starts, and only while user info
            // is present.
            sendRtoasterEvent("home_dornevan_mall");
            App.logEvent(activity.getString(R.string.ga_event_home_screen),activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_dornevan_mall));
        }
    },
    CAMPAIGN_TAB{
        @Override
        public void performAction(Activity activity){
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://mypage.example/emember/KAL1A40000.do?banner_id=opap0001");
            OkrWebViewFragment webviewFragment = new OkrWebViewFragment();
            webviewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_campaign));
        }
    },
    TRADE_TAB{
        @Override
        public void performAction(Activity activity){
            // A dialog shows over the current screen; show adds no back-stack entry, so dismissing
            // it leaves the container unchanged.
            new OkrTradeDialog().show(activity.getFragmentManager(), OkrTradeDialog.TAG);
            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_pt_change));
        }
    },
    SETTING_TAB_CLICKED {
        @Override
        public void performAction(Activity activity) {
            OkrSettingFragment fragment = new OkrSettingFragment();
            // This overload takes the activity itself instead of its FragmentManager, as CASHING
            // does; the other actions pass activity.getFragmentManager().
            Utility.beginFragmentTransaction(activity)
                    .replace(R.id.container, fragment, OkrSettingFragment.TAG)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_setting));
        }
    },
    NETWORK_ERROR {
        @Override
        public void performAction(Activity activity) {
            // User info is cleared before the foreground check, so it is dropped even when nothing
            // is shown; sendRtoasterEvent then sends nothing until userInfo is set again.
            App.getInstance().userInfo = null;
            // In the background the screen is left as it is; only the cleared user info remains as
            // a trace of the error.
            if(App.getInstance().isForeground){
                OkrNetworkErrorFragment fragment = new OkrNetworkErrorFragment();
                FragmentManager manager = activity.getFragmentManager();
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);


                // No addToBackStack here: once the stack is emptied the error screen becomes the
                // root, so Back cannot return to any popped screen.
                Utility.beginFragmentTransaction(manager)
                        .replace(R.id.container, fragment, OkrNetworkErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();}
        }
    },
    TOKEN_ERROR {
        @Override
        public void performAction(Activity activity) {
            // Unlike NETWORK_ERROR, this runs without a foreground check and leaves userInfo in
            // place.
            OkrInvalidTokenErrorFragment fragment = new OkrInvalidTokenErrorFragment();
            FragmentManager manager = activity.getFragmentManager();
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(manager)
                    .replace(R.id.container, fragment, OkrInvalidTokenErrorFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    },
    BODY_ERROR {
        @Override
        public void performAction(Activity activity) {
            // Same steps as TOKEN_ERROR with a different error fragment: clear the whole stack,
            // then make the error screen the root.
            OkrBodyErrorFragment fragment = new OkrBodyErrorFragment();
            FragmentManager manager = activity.getFragmentManager();
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(manager)
                    .replace(R.id.container, fragment, OkrBodyErrorFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    },
    BODY_ERROR_ICHIGEN {
        @Override
        public void performAction(Activity activity) {
            // The only difference from BODY_ERROR is this argument under
            // "key.arguments.error.code"; the fragment class, tag and stack handling are the same.
            Bundle bundle = new Bundle();
            bundle.putString("key.arguments.error.code", "");
            OkrBodyErrorFragment fragment = new OkrBodyErrorFragment();
            fragment.setArguments(bundle);
            FragmentManager manager = activity.getFragmentManager();
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(manager)
                    .replace(R.id.container, fragment, OkrBodyErrorFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    },
    UNIFICATION_ERROR {
        @Override
        public void performAction(Activity activity) {
            // Same clear-then-replace steps as the other full-screen errors, so the unification
            // error screen becomes the root with nothing behind it.
            OkrUnificationErrorFragment fragment = new OkrUnificationErrorFragment();
            FragmentManager manager = activity.getFragmentManager();
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(manager)
                    .replace(R.id.container, fragment, OkrUnificationErrorFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    },
    LOGIN_NETWORK_ERROR {
        @Override
        public void performAction(Activity activity) {
            // In the foreground a dialog reports the failed auto-login; in the background the
            // activity is finished instead of shown anything.
            if (App.getInstance().isForeground) {
                new OkrAutoLoginNetworkErrorDialog().show(activity.getFragmentManager(), OkrAutoLoginNetworkErrorDialog.TAG);
            } else {
                activity.finish();
            }
        }
    },
    LOGIN_ERROR {
        @Override
        public void performAction(Activity activity) {
            // LOGIN_ERROR and GATEWAY_ERROR share this dialog class and differ only in the string
            // resource passed as its message.
            OkrRegistDialog dialog = new OkrRegistDialog();
            Bundle bundle = new Bundle();
            // The message is resolved from resources here, so the dialog receives finished text
            // under "key.arguments.dialog.val".
            bundle.putString("key.arguments.dialog.val", activity.getString(R.string.dialog_val_login_error));
            dialog.setArguments(bundle);
            dialog.show(activity.getFragmentManager(), OkrRegistDialog.TAG);
        }
    },
    GATEWAY_ERROR {
        @Override
        public void performAction(Activity activity) {
            OkrRegistDialog dialog = new OkrRegistDialog();
            Bundle bundle = new Bundle();
            bundle.putString("key.arguments.dialog.val", activity.getString(R.string.dialog_val_gateway_error));
            dialog.setArguments(bundle);
            dialog.show(activity.getFragmentManager(), OkrRegistDialog.TAG);
        }
    },
    SYSTEM_ERROR {
        @Override
        public void performAction(Activity activity) {
            // In the foreground only the dialog is shown. In the background the user is logged
            // out, the passcode is disabled, and the init screen replaces everything without a
            // transition, or the activity is closed once it has saved its state.
            if (App.getInstance().isForeground) {
                // The title and the message are both passed as arguments, each read from a string
                // resource at call time.
                OkrAutoLoginErrorDialog dialog = new OkrAutoLoginErrorDialog();
                Bundle bundle = new Bundle();
                bundle.putString("key.arguments.dialog.title",
                        activity.getString(R.string.dialog_title_auto_login_error));
                bundle.putString("key.arguments.dialog.val",
                        activity.getString(R.string.dialog_val_system_error));
                dialog.setArguments(bundle);
                dialog.show(activity.getFragmentManager(), OkrAutoLoginErrorDialog.TAG);
            } else {
                // Logout and passcode disabling run before the state-saved check, so they take
                // effect even when the activity is finished instead of redrawn.
                LoginManager.INSTANCE.logout(activity);
                PasscodeManager.INSTANCE.disablePasscode(activity);
                FragmentManager manager = activity.getFragmentManager();
                // Once the activity has saved its state no screen can change, so it is closed
                // instead, and the next start shows the login screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isStateSaved()) {
                    activity.finish();
                    return;
                }
                // After the stack is emptied the init screen replaces the container with no
                // transition and no back-stack entry, so Back cannot reach the logged-out screens.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Utility.beginFragmentTransaction(manager)
                        .replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG)
                        .commit();
            }
        }
    },
    BANNER_SELECTED{
        @Override
        public void performAction(Activity activity){
            // The URL is the shared field, so it keeps its value after the action: a later call
            // with no new assignment opens the same page again, and while it is null nothing
            // happens and nothing is logged.
            if(url != null){
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                OkrWebViewFragment webviewFragment = new OkrWebViewFragment();
                webviewFragment.setArguments(bundle);
                Utility.beginFragmentTransaction(activity.getFragmentManager())
                        .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(null).commit();
            }
        }
    },
    SWAP_ERROR {
        @Override
        public void performAction(Activity activity) {
            // The swap error dialog is shown only in the foreground; a background failure leaves
            // no trace.
            if (App.getInstance().isForeground) {
                new OkrSwapErrorDialog().show(activity.getFragmentManager(), OkrSwapErrorDialog.TAG);
            }
        }
    },
    NETWORK_CONGESTION_ERROR {
        @Override
        public void performAction(Activity activity) {
            // Like SWAP_ERROR, the dialog is shown only in the foreground; in the background the
            // error is dropped.
            if (App.getInstance().isForeground) {
                new OkrNetworkCongestionDialog().show(activity.getFragmentManager(), OkrNetworkCongestionDialog.TAG);
            }
        }
    },

    CONTACT {
        @Override
        public void performAction(Activity activity) {
            // Same web view steps as the other link actions, followed by a tap log.
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://www.company.example/support/?banner_id=opap0004");
            OkrWebViewFragment webviewFragment = new OkrWebViewFragment();
            webviewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_contact));
        }
    },
    REVOLVING {
        @Override
        public void performAction(Activity activity) {
            Bundle bundle = new Bundle();
            // After the page is committed, the tracking event and the tap log are both sent, in
            // that order.
            bundle.putString("url", "https://mypage.example/emember/KAL1CG0000A.do?banner_id=opap0009");
            OkrWebViewFragment webviewFragment = new OkrWebViewFragment();
            webviewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
            // Sent only while user info is present; the tap log on the next line runs either way.
            sendRtoasterEvent("home_after_revo");
            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_after_revo));
        }
    },
    WEB_INQUIRY {
        @Override
        public void performAction(Activity activity) {
            Bundle bundle = new Bundle();
            // Same steps as REVOLVING with a different page, tracking event name and log label.
            bundle.putString("url", "https://mypage.example/emember/KAL19D0000.do?banner_id=opap0010");
            OkrWebViewFragment webviewFragment = new OkrWebViewFragment();
            webviewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
            sendRtoasterEvent("home_web_statement");
            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_web_details));
        }
    },
    CASHING {
        @Override
        public void performAction(Activity activity) {
            // The cashing screen is a native fragment, so no "url" argument is needed.
            OkrCashingFragment fragment = new OkrCashingFragment();
            Utility.beginFragmentTransaction(activity)
                    .replace(R.id.container, fragment, OkrCashingFragment.TAG)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
            App.logEvent(activity.getString(R.string.ga_event_home_screen), activity.getString(R.string.ga_event_action_tap),
                    activity.getString(R.string.ga_event_label_caching_subscription));
        }
    },

    API_FIXED_CONTRACT {
        @Override
        public void performAction(Activity activity) {
            // Both flags are read from the App instance at tap time, so a change on App takes
            // effect on the next tap without any reset here.
            boolean rushJsonMode  = App.getInstance().rushJsonMode;
            int rushFixedMode = App.getInstance().rushFixedMode;
            // 3 means the native screen is used even in rush mode
            boolean shouldUseRush = AppControlManager.INSTANCE.isSuccess()&&
                    rushJsonMode && rushFixedMode != 3;

            // Each branch only builds the replace step, and the shared tail below adds the same
            // transition and back-stack entry, so every path undoes the same way on Back.
            FragmentTransaction transaction;

            // Worked cases: isSuccess true, rushJsonMode true and mode 2 give the first web view;
            // the same with mode 1 or 0, or any value other than 2 and 3, give the second web
            // view; mode 3, or isSuccess false, or rushJsonMode false give the native screen
            // whatever the mode.
            if(shouldUseRush){
                Bundle bundle;
                OkrWebViewFragment webviewFragment;
                if(rushFixedMode == 2){
                    // This logEvent overload takes resource ids instead of resolved strings, and
                    // each branch logs its own label before any screen changes.
                    App.logEvent(R.string.ga_event_home_screen, R.string.ga_event_action_tap,
                            R.string.ga_event_label_fix_gateway);
                    bundle = new Bundle();
                    bundle.putString("url", "https://points.example/id/script/menu/fixedContract");
                    webviewFragment = new OkrWebViewFragment();
                }else{
                    App.logEvent(R.string.ga_event_home_screen, R.string.ga_event_action_tap,
                            R.string.ga_event_label_fix_eorico);
                    bundle = new Bundle();
                    bundle.putString("url", "https://mypage.example/emember/KAL1B10000.do");
                    webviewFragment = new OkrWebViewFragment();
                }
                // Arguments are set once after the branch, since both branches only differ in the
                // URL they put in the bundle.
                webviewFragment.setArguments(bundle);
                transaction = Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG);
            }else{
                App.logEvent(R.string.ga_event_home_screen, R.string.ga_event_action_tap,
                        R.string.ga_event_label_fix_native);
                // In the native branch the fragment's TAG is read through the instance, and the
                // rush flags play no further part.
                OkrFixedContractFragment fragment = new OkrFixedContractFragment();
                transaction = Utility.beginFragmentTransaction(activity.getFragmentManager())
                        .replace(R.id.container, fragment, fragment.TAG);
            }
            // Nothing is shown until this commit, which runs for the web view and the native path
            // alike.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
        }
    },

    /**
     * This follows the same rules as API_FIXED_CONTRACT, but reads rushUnfixedMode and uses
     * the unfixed-contract screens and labels.
     */
    API_UNFIXED_CONTRACT {
        @Override
        public void performAction(Activity activity) {
            boolean rushJsonMode  = App.getInstance().rushJsonMode;
            int rushUnfixedMode = App.getInstance().rushUnfixedMode;
            // 3 means the native screen is used even in rush mode
            boolean shouldUseRush = AppControlManager.INSTANCE.isSuccess()&&
                    rushJsonMode && rushUnfixedMode != 3;

            FragmentTransaction transaction;

            if(shouldUseRush){
                Bundle bundle;
                OkrWebViewFragment webviewFragment;
                // With the same flag values the choice matches API_FIXED_CONTRACT, for example
                // mode 2 picks the gateway web view and mode 3 the native screen.
                if(rushUnfixedMode == 2){
                    App.logEvent(R.string.ga_event_home_screen, R.string.ga_event_action_tap,
                            R.string.ga_event_label_unfix_gateway);
                    bundle = new Bundle();
                    bundle.putString("url", "https://points.example/id/script/menu/unfixedContract");
                    webviewFragment = new OkrWebViewFragment();
                }else{
                    App.logEvent(R.string.ga_event_home_screen, R.string.ga_event_action_tap,
                            R.string.ga_event_label_unfix_eorico);
                    bundle = new Bundle();
                    bundle.putString("url", "https://mypage.example/emember/KAL1B40000.do");
                    webviewFragment = new OkrWebViewFragment();
                }
                webviewFragment.setArguments(bundle);
                transaction = Utility.beginFragmentTransaction(activity.getFragmentManager())
                        .replace(R.id.container, webviewFragment, OkrWebViewFragment.TAG);
            }else{
                App.logEvent(R.string.ga_event_home_screen, R.string.ga_event_action_tap,
                        R.string.ga_event_label_unfix_native);
                OkrUnFixedContractFragment fragment = new OkrUnFixedContractFragment();
                transaction = Utility.beginFragmentTransaction(activity.getFragmentManager())
                        .replace(R.id.container, fragment, fragment.TAG);
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
        }
    },

    API_CARD_FRAME {
        @Override
        public void performAction(Activity activity) {
            // Opens the card frame screen with a back-stack entry; no tap event is logged here,
            // and the same holds for API_DORNEVAN_POINT.
            OkrCardFrameFragment fragment = new OkrCardFrameFragment();
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, fragment, fragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();

        }
    },

    API_DORNEVAN_POINT {
        @Override
        public void performAction(Activity activity) {
            // Same steps as API_CARD_FRAME, with the point statement fragment.
            OkrPointStatementFragment fragment = new OkrPointStatementFragment();
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, fragment, fragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null).commit();
        }
    },

    CACHE_API_NETWORK_CONGESTION_ERROR {
        @Override
        public void performAction(Activity activity) {
            Bundle bundle = new Bundle();
            // The code passed is the shared errorCode field, that is whatever setErrorCode last
            // stored on this constant, or its initial value if it was never called.
            bundle.putString("key.arguments.error.400", errorCode);
            // Unlike the other cache-API errors, this dialog is shown without a foreground check
            // and leaves the back stack untouched.
            OkrApiTopNetworkCongestionDialog errorDialog =
                    new OkrApiTopNetworkCongestionDialog();
            errorDialog.setArguments(bundle);
            errorDialog.show(activity.getFragmentManager(), OkrApiTopNetworkCongestionDialog.TAG);
             }
    },

    CACHE_API_TOKEN_ERROR {
        @Override
        public void performAction(Activity activity) {
            // Same clear-then-replace steps as NETWORK_ERROR, but userInfo is kept and nothing
            // happens in the background.
            if(App.getInstance().isForeground){
                OkrApiInvalidTokenErrorFragment fragment = new OkrApiInvalidTokenErrorFragment();
                FragmentManager manager = activity.getFragmentManager();
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Utility.beginFragmentTransaction(manager)
                        .replace(R.id.container, fragment, OkrApiInvalidTokenErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();}
        }
    },

    CACHE_API_REALM_ERROR {
        @Override
        public void performAction(Activity activity) {
            // Only in the foreground: empty the stack, then make the realm error screen the root
            // with no back-stack entry.
            if(App.getInstance().isForeground){
                OkrApiTopRealmErrorFragment fragment = new OkrApiTopRealmErrorFragment();
                FragmentManager manager = activity.getFragmentManager();
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Utility.beginFragmentTransaction(manager)
                        .replace(R.id.container, fragment, OkrApiTopRealmErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();}
        }
    },

    CACHE_API_NETWORK_ERROR {
        @Override
        public void performAction(Activity activity) {
            // Only in the foreground: empty the stack, then make the cache-API network error
            // screen the root.
            if(App.getInstance().isForeground){
                OkrApiTopNetworkErrorFragment fragment = new OkrApiTopNetworkErrorFragment();
                FragmentManager manager = activity.getFragmentManager();
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Utility.beginFragmentTransaction(manager)
                        .replace(R.id.container, fragment, OkrApiTopNetworkErrorFragment.TAG)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();}
        }
    },

    FORCE_LOGOUT {
        @Override
        public void performAction(Activity activity) {
            // Same steps as the background branch of SYSTEM_ERROR, but with no foreground check
            // and no state-saved check before the transaction.
            LoginManager.INSTANCE.logout(activity);
            PasscodeManager.INSTANCE.disablePasscode(activity);
            FragmentManager manager = activity.getFragmentManager();
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(manager)
                    .replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG)
                    .commit();
        }
    };

    /**
     * Each constant supplies its own body; the transactions need a view with id R.id.container in
     * the given activity's layout.
     */
    public abstract void performAction(Activity activity);

    /**
     * Read only by MESSAGE_BTN_CLICKED in this enum; being a field of a single shared constant, an
     * assigned fragment stays referenced until it is replaced.
     */
    public Fragment targetFragment;

    /**
     * Read only by CACHE_API_NETWORK_CONGESTION_ERROR; each constant has its own copy, so setting
     * it on one constant does not change another.
     */
    public String errorCode = "";

    /**
     * Read only by BANNER_SELECTED, where null means the action does nothing.
     */
    public String url = null;

    /**
     * Stores the code on the constant it is called on, for example
     * CACHE_API_NETWORK_CONGESTION_ERROR.setErrorCode(code) followed by performAction on the same
     * constant.
     */
    public void setErrorCode(String errorCode){
        this.errorCode = errorCode;
    }


    /**
     * Called by DORNEVAN_MALL_TAB, REVOLVING and WEB_INQUIRY with a fixed screen name, which is
     * passed unchanged to RtoasterManager.trackScreen.
     */
    public void sendRtoasterEvent(String event){
        if(App.getInstance().userInfo != null){
            //ログイン済みのときのみ送信
            RtoasterManager.INSTANCE.trackScreen(event);
        }
    }
}
