/*
 * Maps each dialog button outcome to one action run against the hosting Activity. Most constants
 * change the fragment in R.id.container: some push a web view onto the back stack, and others
 * clear the stack and install a root screen. The rest open an external URL, log out, or do
 * nothing. A caller picks a constant, may fill its public fields (url, error code, title, pop
 * level), then calls execute. Each enum constant is one process-wide instance, so stored field
 * values stay until overwritten and must be set right before the execute that reads them.
 */
package jp.co.dornevan.point.appopgw.ui.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.managers.review.ReviewData;
import jp.co.dornevan.point.appopgw.managers.review.ReviewManager;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRetryErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiTopRetryErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrBodyErrorFragment;
import jp.co.dornevan.point.appopgw.ui.init.OkrInitFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Appirater;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum DialogEvent {

    /**
     * ログイン画面に戻るダイアログを押下した時の動作
     */
    LOGIN_ERROR {
        // Logs out first, then empties the whole back stack, then installs the init screen without
        // adding it to the back stack, so Back cannot return to any screen seen while logged in.
        // Passing null with POP_BACK_STACK_INCLUSIVE removes every entry. The pop is queued, and
        // the replace committed after it runs after it in the same queue.
        @Override public void execute(Activity activity) {
            LoginManager.INSTANCE.logout(activity);
            final FragmentManager fm = activity.getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(fm).replace(R.id.container, new OkrInitFragment(),
                    OkrInitFragment.TAG).commit();
        }
    },
    /**
     * トップ画面にログインし直すダイアログを押下した時の動作
     */
    LOGIN_RESTART {
        @Override public void execute(Activity activity) {
            final FragmentManager fm = activity.getFragmentManager();
            // Acts only when a fragment tagged OkrTopFragment.TAG is present and is an
            // OkrTopFragment; otherwise the press does nothing. The lookup is repeated for the
            // cast.
            if (fm.findFragmentByTag(OkrTopFragment.TAG) != null &&
                    fm.findFragmentByTag(OkrTopFragment.TAG) instanceof OkrTopFragment) {
                OkrTopFragment okrTopFragment = (OkrTopFragment) fm.findFragmentByTag(OkrTopFragment.TAG);
                okrTopFragment.forceLogout();
            }
        }
    },
    /**
     * ログイン画面でユーザ名・パスワードを忘れた時の動作
     */
    LOGIN_FORGET_CARD_ID_PASS {
        @Override public void execute(Activity activity) {
            // ユーザ名・パスワードわすれた画面へ
            Bundle bundle = new Bundle();
            // The web view fragment takes the page to load from the "url" argument. The
            // transaction is added to the back stack, so Back returns to the screen underneath.
            bundle.putString("url", "https://members.example/portal/KAL1310008.do" +
                    "?banner_id=opap0203");
            OkrWebViewFragment okrWebViewFragment = new OkrWebViewFragment();
            okrWebViewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(
                    R.id.container, okrWebViewFragment, OkrWebViewFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    /**
     * ログイン画面でクレジットIDを忘れた時の動作
     */
    LOGIN_FORGET_CREDIT_ID {
        @Override public void execute(Activity activity) {
            // クレジットID(ユーザコード)わすれた画面へ
            Bundle bundle = new Bundle();
            // Same push as LOGIN_FORGET_CARD_ID_PASS; only the page URL differs.
            bundle.putString("url", "https://members.example/portal/KAL1310009.do" +
                    "?banner_id=opap0204");
            OkrWebViewFragment okrWebViewFragment = new OkrWebViewFragment();
            okrWebViewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(
                    R.id.container, okrWebViewFragment, OkrWebViewFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    /**
     * ログイン画面でクレジットパスワードを忘れた時の動作
     */
    LOGIN_FORGET_CREDIT_PASS {
        @Override public void execute(Activity activity) {
            // クレジットパスワードわすれた画面へ
            Bundle bundle = new Bundle();
            // Same push as LOGIN_FORGET_CARD_ID_PASS; only the page URL differs.
            bundle.putString("url", "https://members.example/portal/KAL1310010.do" +
                    "?banner_id=opap0205");
            OkrWebViewFragment okrWebViewFragment = new OkrWebViewFragment();
            okrWebViewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(
                    R.id.container, okrWebViewFragment, OkrWebViewFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    LOGIN_FORGET_CANCEL {
        // The cancel choice runs no action of its own.
        @Override public void execute(Activity activity) {
            // 何もしない
        }
    },
    /**
     * 交換商品選択画面でスマイルを選択した時の動作
     */
    TRADE_SMILE {
        @Override public void execute(Activity activity) {
            // ギフトスマイル交換画面へ
            Bundle bundle = new Bundle();
            // Same web view push as the login help entries, with the exchange page as its URL.
            bundle.putString("url", "https://members.example/portal/KAL1A10001.do" +
                    "?banner_id=opap0003");
            OkrWebViewFragment okrWebViewFragment = new OkrWebViewFragment();
            okrWebViewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(
                    R.id.container, okrWebViewFragment, OkrWebViewFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    /**
     * 交換商品選択画面で商品券を選択した時の動作
     */
    TRADE_DORNEVAN {
        @Override public void execute(Activity activity) {
            // 商品券交換画面へ
            Bundle bundle = new Bundle();
            // The "#online" fragment is concatenated after the query string, so it ends up as the
            // last part of the loaded URL.
            bundle.putString("url", "https://points.example/id/script/menu/usepoint" +
                    "?banner_id=opap0002" + "#online");
            OkrWebViewFragment okrWebViewFragment = new OkrWebViewFragment();
            okrWebViewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(
                    R.id.container, okrWebViewFragment, OkrWebViewFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    /**
     * 交換商品選択画面で選択をキャンセルする時の動作
     */
    TRADE_CANCEL {
        // The cancel choice runs no action of its own.
        @Override public void execute(Activity activity) {
            // 何もしない
        }
    },
    /**
     * スワップ完了時にホーム画面に戻る時の動作
     */
    SWAP_REQUEST_OK {
        @Override public void execute(Activity activity) {
            Bundle bundle = new Bundle();
            // Passes the swap launch type to the new top screen as an argument. The stack is
            // cleared first, so that screen becomes the only entry and Back cannot reach the swap
            // flow.
            bundle.putString("key.arguments.launch.type", "val.arguments.launch.swap");
            OkrTopFragment okrTopFragment = new OkrTopFragment();
            okrTopFragment.setArguments(bundle);
            final FragmentManager fm = activity.getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(fm).replace(
                    R.id.container, okrTopFragment, OkrTopFragment.TAG).commit();
        }
    },
    /**
     * メンテナンスが行われている旨とメンテナンス情報ページに遷移するダイアログでOKを押下した時の動作
     */
    MAINTENANCE {
        @Override public void execute(Activity activity) {
            // url is not assigned here, so whoever shows the dialog must set it first. When it is
            // null the press does nothing. A value left from an earlier use of this constant is
            // reused as is.
            if (url != null) {
                Uri uri = Uri.parse(url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    },

    VERSION_UP {
        @Override public void execute(Activity activity) {
            // Same external-browser path as MAINTENANCE, reading this constant's own url field.
            if (url != null) {
                Uri uri = Uri.parse(url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    },

    FORCE_VERSION_UP {
        @Override public void execute(Activity activity) {
            // Same external-browser path as MAINTENANCE, reading this constant's own url field.
            if (url != null) {
                Uri uri = Uri.parse(url);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    },

    /**
     * 会員登録選択画面で両方の会員登録を選択した時の動作
     */
    REGIST_BOTH {
        @Override public void execute(Activity activity) {
            Bundle bundle = new Bundle();
            // REGIST_BOTH and REGIST_EORICO load the same page. They differ only in the banner
            // query value and in the "#regist" versus "#login" fragment.
            bundle.putString("url",
                    "https://points.example" + "/id/script/newmember/memberConfirm" +
                            "?banner_id=opap0201" + "#regist");
            OkrWebViewFragment okrWebViewFragment = new OkrWebViewFragment();
            okrWebViewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(
                    R.id.container, okrWebViewFragment, OkrWebViewFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    /**
     * 会員登録選択画面ですでに会員の時の動作
     */
    REGIST_EORICO {
        @Override public void execute(Activity activity) {
            Bundle bundle = new Bundle();
            bundle.putString("url",
                    "https://points.example" +  "/id/script/newmember/memberConfirm" +
                            "?banner_id=opap0202" + "#login");
            OkrWebViewFragment okrWebViewFragment = new OkrWebViewFragment();
            okrWebViewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(
                    R.id.container, okrWebViewFragment, OkrWebViewFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    /**
     * 会員登録選択画面でメール会員の時の動作
     */
    REGIST_EMAIL {
        @Override public void execute(Activity activity) {
            Bundle bundle = new Bundle();
            // Unlike the other registration entries, this URL carries no query or fragment.
            bundle.putString("url",
                    "https://points.example" +  "/id/script/menu/gotologin");
            OkrWebViewFragment okrWebViewFragment = new OkrWebViewFragment();
            okrWebViewFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(
                    R.id.container, okrWebViewFragment, OkrWebViewFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    /**
     * ダイアログでログアウトを押下した時の動作
     */
    LOGOUT {
        @Override public void execute(Activity activity) {
            // Runs the same steps as LOGIN_ERROR but also disables the passcode before the stack
            // is cleared.
            LoginManager.INSTANCE.logout(activity);
            PasscodeManager.INSTANCE.disablePasscode(activity);
            final FragmentManager fm = activity.getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(fm).replace(R.id.container, new OkrInitFragment(),
                    OkrInitFragment.TAG).commit();
        }
    },
    RELOAD {
        @Override public void execute(Activity activity) {
            final FragmentManager fm = activity.getFragmentManager();
            // Clears the stack, then shows the body error screen as the only entry. Its error code
            // argument is an empty string, so no specific code is passed on.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Bundle bundle = new Bundle();
            bundle.putString("key.arguments.error.code", "");
            OkrBodyErrorFragment okrBodyErrorFragment = new OkrBodyErrorFragment();
            okrBodyErrorFragment.setArguments(bundle);
            Utility.beginFragmentTransaction(fm).replace(
                    R.id.container, okrBodyErrorFragment, OkrBodyErrorFragment.TAG).commit();
        }
    },
    BACK_HOME {
        @Override public void execute(Activity activity) {
            final FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction transaction = null;
            OkrBaseFragment fragment = null;
            String tag = null;
            // Backstackをすべてクリア
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Both branches end with the same replace on the already cleared stack; only the
            // target screen and the session cleanup differ.
            if (LoginManager.INSTANCE.isAutoLoginEnabled(activity)) {
                // 自動ログイン設定有の場合、アプリメニュー遷移
                App.getInstance().userInfo = null;
                transaction = Utility.beginFragmentTransaction(fm);
                fragment = new OkrTopFragment();
                tag = OkrTopFragment.TAG;
            } else {
                // 自動ログイン設定無の場合、ログイン画面遷移
                LoginManager.INSTANCE.logout(activity);
                // Together with the logout just above, this is the same cleanup as LOGOUT before
                // the init screen is shown.
                PasscodeManager.INSTANCE.disablePasscode(activity);
                transaction = Utility.beginFragmentTransaction(fm);
                fragment = new OkrInitFragment();
                tag = OkrInitFragment.TAG;
            }
            // Each branch assigns transaction, fragment and tag, so none of them is null here.
            transaction.replace(R.id.container, fragment, tag).commit();
        }
    },
    REVIEW_OK {
        @Override public void execute(Activity activity) {
            // The store page opens through an ACTION_VIEW intent. The rating is marked complete as
            // soon as the intent is started, whatever the user then does on the page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                    ".com/store/apps/details?id=YOUR_APP_ID")));
            // 評価済みとして記録
            Appirater.markRatingComplete(activity);
        }
    },
    PORTAL_REVIEW_OK {
        @Override public void execute(final Activity activity) {
            // When the review data from ReviewManager has a null reviewUrl, nothing opens and the
            // rating is not marked complete.
            ReviewData data = ReviewManager.getReviewData();
            if (data.reviewUrl != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.reviewUrl)));
                // 評価済みとして記録
                Appirater.markRatingComplete(activity);
            }
        }
    },
    /**
     * API時リトライ
     */
    RELOAD_API {
        @Override public void execute(Activity activity) {
            // Reads the three values that OkrApiNetworkCongestionDialog writes through
            // setErrorCode and setTitleAndPopLevel just before dispatching. If nothing was set,
            // they are "", "" and 0. The retry screen is pushed onto the back stack, keeping the
            // screens beneath it.
            Bundle bundle = new Bundle();
            bundle.putString("key.arguments.error.code", errorCode);
            bundle.putString("key.arguments.error.title", titleStr);
            bundle.putInt("key.arguments.error.pop_level", popLevel);
            OkrApiRetryErrorFragment fragment = new OkrApiRetryErrorFragment();
            fragment.setArguments(bundle);
            Utility.beginFragmentTransaction(activity.getFragmentManager()).replace(R.id.container,
                    fragment, OkrApiRetryErrorFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
        }
    },
    /**
     * ネットワーク混雑エラーダイアログ表示時の動作
     */
    CLOSE_DIALOG_API {
        // The close press runs no action of its own.
        @Override public void execute(Activity activity) {
            // Nothing
        }
    },
    /**
     * API時トップ画面リトライ
     */
    RELOAD_API_TOP {
        @Override public void execute(Activity activity) {
            // Only the error code is passed; title and pop level are not used here. Unlike
            // RELOAD_API, the stack is cleared and the retry screen is not added to it, so it
            // becomes the root.
            Bundle bundle = new Bundle();
            bundle.putString("key.arguments.error.code", errorCode);
            OkrApiTopRetryErrorFragment fragment = new OkrApiTopRetryErrorFragment();
            fragment.setArguments(bundle);
            final FragmentManager fm = activity.getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(fm).replace(R.id.container, fragment,
                    OkrApiTopRetryErrorFragment.TAG).setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    };

    /**
     * Target for MAINTENANCE, VERSION_UP and FORCE_VERSION_UP; while null, their press does
     * nothing.
     */
    public String url;
    /**
     * Arguments for the API retry screens. They start as "", 0 and "" and keep their last value on
     * the constant between uses.
     */
    public String titleStr = "";
    public int popLevel = 0;
    public String errorCode = "";

    /**
     * Constants that change screens commit through the given Activity's FragmentManager, so
     * execute must be called while that activity can still commit transactions.
     */
    public abstract void execute(Activity activity);

    /**
     * Writes onto the shared constant; a later execute of RELOAD_API or RELOAD_API_TOP reads it.
     */
    public void setErrorCode(String errorCode){
        this.errorCode = errorCode;
    }

    /**
     * Only RELOAD_API reads these two values.
     */
    public void setTitleAndPopLevel(String title, int level){
        titleStr = title;
        popLevel = level;
    }
}
