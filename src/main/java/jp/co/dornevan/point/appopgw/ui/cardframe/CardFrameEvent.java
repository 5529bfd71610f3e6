/*
 * Actions for the card frame screen, one enum constant per action, each implementing
 * perform(Activity). The actions go back, open a web view fragment with a fixed address, show a
 * server-congestion dialog, or replace the container with one of three error fragments. Callers
 * set the title, pop level and error code through the setters before calling perform. Because each
 * constant is a single instance, those values are shared by every caller of that constant and stay
 * until set again. The three error pages are shown only while App reports the app in the
 * foreground; otherwise perform does nothing.
 */
package jp.co.dornevan.point.appopgw.ui.cardframe;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiGotoHomeErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiNetworkErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRealmErrorFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * カード枠画面のイベント
 */
public enum CardFrameEvent {

    /* バックを処理する */
    BACK {
        @Override

        public void perform(final Activity activity) {

            // Hands back handling to the activity, so it follows the activity's own back behavior.
            activity.onBackPressed();
        }
    },

  /* ご利用可能枠へ変更申請 */
    CHANGE_USE_FRAME {
        @Override

        public void perform(final Activity activity) {

            Bundle args = new Bundle();
            // The page address is passed to the web view fragment under the "url" argument key.
            args.putString("url", "https://my.cardservice.example/member/KAL1C70000A.do");

            OkrWebViewFragment fragment = new OkrWebViewFragment();
            fragment.setArguments(args);

            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction transaction =
                    Utility.beginFragmentTransaction(fm);

            // Replacing the container and adding the transaction to the back stack means a back
            // press reverses it and returns to the card frame screen.
            transaction.replace(R.id.container, fragment, OkrWebViewFragment.TAG);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
            transaction.commit();
            // Records the screen name with RtoasterManager after the transaction is committed.
            RtoasterManager.INSTANCE.trackScreen("cardframe_change");
        }
    },

    /* キャッシング申請  */
    ADVANCE_CASH {
        @Override

        public void perform(final Activity activity) {

            Bundle args = new Bundle();
            // Same flow as CHANGE_USE_FRAME, but with a different address and a different tracked
            // screen name.
            args.putString("url", "https://my.cardservice.example/member/KAL1C10000.do");

            OkrWebViewFragment fragment = new OkrWebViewFragment();
            fragment.setArguments(args);

            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction transaction =
                    Utility.beginFragmentTransaction(fm);

            transaction.replace(R.id.container, fragment, OkrWebViewFragment.TAG);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
            transaction.commit();
            RtoasterManager.INSTANCE.trackScreen("cardframe_cashing");
        }
    },

    /* API通信系ダイアログ
    　　・サーバー混雑ダイアログ */
    CACHE_API_NETWORK_CONGESTION_ERROR {
        @Override

        public void perform(final Activity activity) {

            Bundle args = new Bundle();

            // These values come from the fields last set through setErrorCode and
            // setTitleAndPopLevel on this constant.
            args.putString("key.arguments.error.400", errorCode);
            args.putString("key.arguments.error.title", titleStr);
            args.putInt("key.arguments.error.pop_level", popLevel);

            // エラーダイアログを表示(サーバー混雑)
            OkrApiNetworkCongestionDialog okrApiNetworkCongestionDialog = new OkrApiNetworkCongestionDialog();
            okrApiNetworkCongestionDialog.setArguments(args);
            // Shown as a dialog over the current screen, without replacing the container or adding
            // a back stack entry.
            okrApiNetworkCongestionDialog.show(activity.getFragmentManager(), OkrApiNetworkCongestionDialog.TAG);
        }
    },

    /* API通信系エラーページ遷移する
    　　・HOMEへ戻る */
    CACHE_API_TOKEN_ERROR {
        @Override

        public void perform(final Activity activity) {

            // When the app is not in the foreground, no page is shown and the stored values are
            // left unused.
            if (App.getInstance().isForeground) {

                Bundle args = new Bundle();

                // The error code, title and pop level stored on this constant are passed to the
                // home-return error page.
                args.putString("key.arguments.error.code", errorCode);
                args.putString("key.arguments.error.title", titleStr);
                args.putInt("key.arguments.error.pop_level", popLevel);

                // エラーページ遷移（ホームへ戻る）
                FragmentManager fm = activity.getFragmentManager();
                OkrApiGotoHomeErrorFragment fragment = new OkrApiGotoHomeErrorFragment();
                fragment.setArguments(args);

                FragmentTransaction transaction =
                        Utility.beginFragmentTransaction(fm);

                transaction.replace(R.id.container, fragment, OkrApiGotoHomeErrorFragment.TAG);
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        }
    },

    /* API通信系エラーページ遷移する(Realmエラー) */
    CACHE_API_REALM_ERROR {
        @Override

        public void perform(final Activity activity) {

            if (App.getInstance().isForeground) {

                Bundle args = new Bundle();

                // The Realm error page receives only the title.
                args.putString("key.arguments.error.title", titleStr);

                FragmentManager fm = activity.getFragmentManager();
                OkrApiRealmErrorFragment fragment = new OkrApiRealmErrorFragment();
                fragment.setArguments(args);
                FragmentTransaction transaction =
                        Utility.beginFragmentTransaction(fm);

                transaction.replace(R.id.container, fragment, OkrApiRealmErrorFragment.TAG);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    },

    /* API通信系エラーページ遷移する(OkrApiNetworkErrorFragment) */
    CACHE_API_NETWORK_ERROR_ADD {
        @Override

        public void perform(final Activity activity) {

            if (App.getInstance().isForeground) {

                Bundle args = new Bundle();

                // The network error page receives the title and pop level but no error code.
                args.putString("key.arguments.error.title", titleStr);
                args.putInt("key.arguments.error.pop_level", popLevel);

                FragmentManager fm = activity.getFragmentManager();
                OkrApiNetworkErrorFragment fragment = new OkrApiNetworkErrorFragment();
                fragment.setArguments(args);
                FragmentTransaction transaction =
                        Utility.beginFragmentTransaction(fm);

                transaction.replace(R.id.container, fragment, OkrApiNetworkErrorFragment.TAG);
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            }
        }
    };

    /* ポップアップのタイトル */
    public String titleStr = "";
    /* PopLevel */
    public int popLevel = 0;
    /*　ErrorCode */
    public String errorCode = "";

    /* URL */
    public String url = null;

    /* 機能メソッドの定義 */
    public abstract void perform(Activity activity);


    /**
     * ErrorCodeセット
     *
     * @param errorCode ErrorCode
     */
    public void setErrorCode(final String errorCode) {

        // Overwrites the value stored on this shared constant. Any later perform call on it reads
        // the new value, whoever made the call.
        this.errorCode = errorCode;

    }

    /**
     * TitleとPopLevelセット
     *
     * @param titleStr　Title
     * @param popLevel PopLevel
     */
    public void setTitleAndPopLevel(final String titleStr, final int popLevel) {

        // The title and pop level are always set together, so a caller cannot change one without
        // the other.
        this.titleStr = titleStr;
        this.popLevel = popLevel;
    }

}
