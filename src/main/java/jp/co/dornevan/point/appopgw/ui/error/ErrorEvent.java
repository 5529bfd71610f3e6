/*
 * Recovery actions for error screens: each constant's perform changes the given activity's
 * fragments and, for token errors, login state. Most constants clear the whole back stack and then
 * replace R.id.container with a fresh top or init fragment, without adding that step to the back
 * stack. The two web-page constants instead push an OkrWebViewFragment onto the back stack with an
 * open transition, so going back returns to the previous screen. API_INVALID_TOKEN branches on the
 * auto-login setting: it either logs out fully or only drops session state and restarts with
 * auto-login.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.ui.init.OkrInitFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * Error Dialog Event
 */
public enum ErrorEvent {
    /**
     * The init screen is shown whether auto-login is enabled or not. Logout and passcode removal
     * happen only when it is disabled, which is unlike API_INVALID_TOKEN.
     */
    INVALID_TOKEN {
        @Override
        public void perform(Activity activity) {
            if (!LoginManager.INSTANCE.isAutoLoginEnabled(activity)) {
                // ログアウト処理
                LoginManager.INSTANCE.logout(activity);
                // パスコード解除
                PasscodeManager.INSTANCE.disablePasscode(activity);
            }
            // バックスタック消す
            FragmentManager fragmentManager = activity.getFragmentManager();
            // The pop and the replace below are both queued on the same FragmentManager and run in
            // that order, so the new fragment ends up on an empty back stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Transaction
            Utility.beginFragmentTransaction(fragmentManager)
                    .replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG)
                    .commit();
        }
    },
    /**
     * Does the same thing as API_RELOAD_TOP and API_TOP_RETRY: an empty back stack with a new top
     * fragment.
     */
    RELOAD {
        @Override
        public void perform(Activity activity) {
            // バックスタック消す
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Transaction
            Utility.beginFragmentTransaction(fragmentManager)
                    .replace(R.id.container, new OkrTopFragment(), OkrTopFragment.TAG)
                    .commit();
        }
    },
    /**
     * Opens a fixed web page in a new web view fragment. Because it is added to the back stack,
     * back returns to the screen underneath.
     */
    E_DORNEVAN {
        @Override
        public void perform(Activity activity) {
            // 引数取得
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://my.cardco.example/portal/menu.do?banner_id=opap0103");
            // Transaction
            OkrWebViewFragment fragment = new OkrWebViewFragment();
            fragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, fragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    },
    /**
     * Removes only the topmost back stack entry. API_RELOAD does the same.
     */
    BACK_PRESSED {
        @Override
        public void perform(Activity activity) {
            activity.getFragmentManager().popBackStack();
        }
    },
    //  API系エラー
    API_RELOAD {
        @Override
        public void perform(Activity activity) {
            // ポップ
            activity.getFragmentManager().popBackStack();
        }
    },
    API_RELOAD_TOP {
        @Override
        public void perform(Activity activity) {
            // ポップ
            FragmentManager fragmentManager = activity.getFragmentManager();
            // バックスタック消す
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // Transaction
            Utility.beginFragmentTransaction(fragmentManager)
                    .replace(R.id.container, new OkrTopFragment(), OkrTopFragment.TAG)
                    .commit();
        }
    },
    API_TOP_RETRY {
        @Override
        public void perform(Activity activity) {
            // ポップ
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // Transaction
            Utility.beginFragmentTransaction(fragmentManager)
                    .replace(R.id.container, new OkrTopFragment(), OkrTopFragment.TAG)
                    .commit();
        }
    },
    /**
     * Differs from API_TOP_RETRY only in dropping the cached user info first, so the new top
     * fragment does not find the old userInfo.
     */
    API_TOP_CLEAR_USER {
        @Override
        public void perform(Activity activity) {
            // ユーザ情報破棄
            App.getInstance().userInfo = null;

            // ポップ
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // Transaction
            Utility.beginFragmentTransaction(fragmentManager)
                    .replace(R.id.container, new OkrTopFragment(), OkrTopFragment.TAG)
                    .commit();
        }
    },
    /**
     * The navigation for this case is done by OkrApiCfGotoHomeErrorFragment before it returns this
     * constant, so there is nothing left to do here.
     */
    API_CF_NONE {
        @Override
        public void perform(Activity activity) {
            // 何もしない
        }
    },
    /**
     * With auto-login off, this logs out, removes the passcode and starts over at the init screen.
     * With it on, it drops only the in-memory session so the top screen can log in again.
     */
    API_INVALID_TOKEN {
        @Override
        public void perform(Activity activity) {
            if (!LoginManager.INSTANCE.isAutoLoginEnabled(activity)) {
                // ログアウト処理
                LoginManager.INSTANCE.logout(activity);
                // パスコード解除
                PasscodeManager.INSTANCE.disablePasscode(activity);

                // バックスタック消す
                FragmentManager fragmentManager = activity.getFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // Transaction
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG)
                        .commit();
            } else {
                // ログイン破棄
                App.getInstance().userInfo = null;
                // Every session field on App is cleared, so nothing from the rejected token is
                // reused by the next screen.
                App.getInstance().banner = null;
                App.getInstance().tid = null;
                App.getInstance().accessToken = null;
                App.getInstance().isLogin = false;
                // アプリコントロール破棄
                AppControlManager.INSTANCE.reset();

                // バックスタック消す
                FragmentManager fragmentManager = activity.getFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                // 自動ログイン
                OkrTopFragment fragment = new OkrTopFragment();
                Bundle bundle = new Bundle();
                // This launch-type argument tells the new OkrTopFragment to start an automatic
                // login instead of a normal display.
                bundle.putString("key.arguments.launch.type", "val.arguments.launch.auto.login");
                fragment.setArguments(bundle);

                // Transaction
                Utility.beginFragmentTransaction(fragmentManager)
                        .replace(R.id.container, fragment, OkrTopFragment.TAG)
                        .commit();
            }
        }
    },
   /**
    * Like the other web-page constant it pushes a web view with a different fixed page, and it
    * also logs a tap event after the commit.
    */
   E_DORNEVAN_6CONTRACT {
        @Override
        public void perform(Activity activity) {
            // 引数取得
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://my.cardco.example/portal/KAL1B50000.do");
            // Transaction
            OkrWebViewFragment fragment = new OkrWebViewFragment();
            fragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager())
                    .replace(R.id.container, fragment, OkrWebViewFragment.TAG)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
            //Event
            App.logEvent(
                    R.string.ga_event_card_frame,
                    R.string.ga_event_action_tap,
                    R.string.ga_event_label_http_timeout_eorico_btn);
        }
    };


    /**
     * Called with the activity hosting the error screen; each constant uses its fragment manager
     * and, for some, App and manager singletons.
     */
    public abstract void perform(Activity activity);
}
