/*
 * Lists the outcomes OkrWebViewFragment reports to its activity; each constant's handle either
 * pops the screen through onBackPressed or clears the cached user info so it is fetched again.
 */
package jp.co.dornevan.point.appopgw.ui.webview;

import android.app.Activity;

import jp.co.dornevan.point.appopgw.app.App;

public enum WebViewEvent {

    /**
     * 戻るを選択した(ActionBarの戻る/アプリのバックボタン)
     */
    DEFAULT {
        @Override
        public void handle(Activity activity) {

            activity.onBackPressed();
        }
    },

    /**
     * 戻らない(リロード)
     */
    REFRESH {
        @Override
        public void handle(Activity activity) {
            App.getInstance().userInfo = null; // 再取得
        }
    },

    /**
     * ウィンドウを閉じる
     */
    CLOSE {
        @Override
        public void handle(Activity activity) {
            activity.onBackPressed();
        }
    },
    ;

    public abstract void handle(Activity activity);
}
