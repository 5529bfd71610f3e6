/*
 * Runs a mall single sign-on in a hidden WebView and hands the resulting URL to the external
 * browser. startSso builds the start URL from the request URL, loads it, shows a progress dialog
 * and turns on popup suppression. The WebView client then watches navigation; on a browser SSO URL
 * or the first finished page it opens that URL externally, dismisses the dialog and clears the
 * activity. The activity field doubles as the one-shot flag for that handoff, and close() tears
 * down the dialog, the suppression and the WebView of the current session.
 */
package jp.co.dornevan.point.appopgw.managers.mallsso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.net.URL;
import java.net.URLEncoder;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrMallSSOProgressDialog;

/**
 * モール連携URLをWebViewでSSO処理し、結果のURLをブラウザで開く
 */
public class MallSSOManager {
    /**
     * Shared instance holding a single SSO session; starting a new one closes the previous one
     * and replaces its activity and WebView references.
     */
    public static final MallSSOManager INSTANCE = new MallSSOManager();

    private final String MALL_CHANGE_PATH_FROM = "/login/request";
    private final String MALL_CHANGE_PATH_TO = "/sp/app_sso/";
    /**
     * The URL passed to startSso, and also the URL opened directly in the browser when building or
     * loading the SSO URL throws.
     */
    private String mRequestUrl;
    private Activity mActivity;
    /**
     * Encoded path and query for the goto parameter; reset to empty on each start that takes the
     * goto branch.
     */
    private String mEncodePath = "";
    /**
     * Non-null only while a session's dialog is showing; every path that hands off or closes
     * dismisses it and sets it back to null.
     */
    private OkrMallSSOProgressDialog mProgress;
    /**
     * Kept so that close() can destroy the WebView of the previous session before a new one is
     * created.
     */
    private WebView mWebView;

    public MallSSOManager() {
    }

    /**
     * Can be called repeatedly: every step checks for null first, so a second call does nothing.
     */
    public void close() {
        if (mActivity != null) {
            // Lifts the popup suppression that startSso turns on while SSO is running.
            App.getInstance().isDisableRtoasterPopup = false;
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
            mActivity = null;
        }
        // Also after a completed handoff, which has already cleared mActivity.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * requestUrl is read without a null check, and the same activity is used for the WebView, the
     * dialog and the browser intent.
     */
    public void startSso(Activity activity, String requestUrl) {
        // A session held from an earlier start is closed first, destroying its WebView.
        close();

        // Stays false if the try block throws before suppression is switched on, so the fallback
        // path never suppresses popups.
        App.getInstance().isDisableRtoasterPopup = false;

        mActivity = activity;
        mRequestUrl = requestUrl;

        // The WebView is never attached to a layout; it only runs the SSO redirects in the
        // background.
        mWebView = new WebView(mActivity);
        mWebView.setWebViewClient(new MallSSOWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A null activity means the result was already handed off, so later navigation is
                // blocked.
                if (mActivity == null) {
                    return true;
                }

                // Once this browser SSO URL is reached it is opened in the external browser and
                // the WebView stops loading.
                if (url.contains("shop.example/sp/browser_sso/")) {
                    App.getInstance().isDisableRtoasterPopup = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);

                    if (mProgress != null) {
                        mProgress.dismiss();
                        mProgress = null;
                    }

                    // Clearing the activity ensures the result is handed off once, even if
                    // onPageFinished fires later.
                    mActivity = null;
                    return true;
                }

                // Returning false lets the hidden WebView follow the URL itself, so the
                // intermediate SSO redirects keep running.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (mActivity == null) {
                    return;
                }

                App.getInstance().isDisableRtoasterPopup = false;

                // The first finished page is opened externally, whatever its URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(intent);

                if (mProgress != null) {
                    mProgress.dismiss();
                    mProgress = null;
                }

                mActivity = null;
            }

        });

        try {
            // A login request URL is rewritten to the app SSO path, for example
            // ".../login/request?x=1" becomes ".../sp/app_sso/?x=1".
            if (mRequestUrl.contains(MALL_CHANGE_PATH_FROM)) {
                String replacedUrl = mRequestUrl;
                replacedUrl = replacedUrl.replace(MALL_CHANGE_PATH_FROM, MALL_CHANGE_PATH_TO);
                mWebView.loadUrl(replacedUrl);
            } else {
                // new URL throws MalformedURLException for text without a known protocol, and the
                // catch below turns that into the browser fallback.
                URL url = new URL(mRequestUrl);
                mEncodePath = "";
                // The path and query are URL-encoded into goto; for "/a?b=1" goto becomes
                // "%2Fa%3Fb%3D1". An empty path or "/" gives an empty goto.
                if (!url.getFile().isEmpty() && !"/".equals(url.getFile())) {
                    mEncodePath = URLEncoder.encode(url.getFile(), "UTF-8");
                }

                mWebView.loadUrl(String.format("https://www.shop.example/sp/app_sso/?goto=%s", mEncodePath));
            }

            // The dialog exists only after a load was started; an exception thrown before this
            // point leaves no dialog to dismiss.
            mProgress = new OkrMallSSOProgressDialog();
            // The progress dialog is shown after loadUrl; it is dismissed by the handoff callbacks
            // or by close().
            mProgress.show(mActivity.getFragmentManager(), OkrMallSSOProgressDialog.TAG);

            // SSO処理中はポップアップを抑制する
            App.getInstance().isDisableRtoasterPopup = true;

        } catch (Exception e) {
            // Any failure, such as a malformed URL, falls back to opening the original URL
            // directly in the browser.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRequestUrl));
            mActivity.startActivity(intent);
            // Clearing the activity makes any later WebView callback of this session return early.
            mActivity = null;
        }
    }

}
