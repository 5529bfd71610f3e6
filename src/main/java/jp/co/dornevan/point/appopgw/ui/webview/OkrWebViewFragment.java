/*
 * Hosts a WebView screen that loads the address given in its arguments, adds the app version to
 * the user agent, and reports outcomes to its activity through OkrWebViewFragmentListener. The
 * activity must implement that listener, and the reference is held from onAttach until onDetach.
 * After each page finishes loading, injected JavaScript sends the page's whole HTML back through
 * the HTMLOUT bridge, where certain completion texts raise REFRESH or DEFAULT. Listed statement
 * page names in the URL also raise REFRESH. Links to the mall host go to MallSSOManager instead,
 * or are deferred through a static flag to onResume when the app is in the background.
 */
package jp.co.dornevan.point.appopgw.ui.webview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.mallsso.MallSSOManager;
import jp.co.dornevan.point.appopgw.models.listeners.OnBackButtonListener;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;
import jp.co.dornevan.point.appopgw.ui.messagedetail.OkrMessageDetailFragment;

/**
 * Back handling through OnBackButtonListener first walks the WebView's own page history, and
 * leaves the screen only when none remains.
 */
public class OkrWebViewFragment extends OkrBaseFragment implements OnBackButtonListener {

    public static final String TAG = "OkrWebViewFragment";

    /**
     * Argument key read in onActivityCreated; UnFixedStatementEvent sets it to a full address.
     */
    public static final String ARGUMENT_KEY_URL = "url";

    /** ContainerのWidth(アニメーション用) */
    private int containerWidth = 0;

    /** 依存するActivity */
    private Activity mActivity = null;

    private TextView mTitleView;

    private View mView;

    /** WebView */
    private WebView mWebView;

    /* WebViewフラグメントイベントリスナー */
    private OkrWebViewFragmentListener mFragmentListener = null;

    /**
     * Static, so a pending mall redirect outlives this instance and is shared by every
     * OkrWebViewFragment. It is set when a mall link is caught in the background and consumed by
     * the next onResume of any instance.
     */
    private static Boolean mMallFlg = false;

    /**
     * WebView設定
     *
     * @param webSettings WebView Setting.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(final WebSettings webSettings) {
        // A null settings object is skipped rather than failing.
        if (webSettings != null) {
            webSettings.setSupportZoom(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setJavaScriptEnabled(true);
            // Saved passwords and saved form data are both turned off, so the WebView does not
            // store what the user types into pages.
            webSettings.setSavePassword(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSaveFormData(false);
        }
    }

    // A page can finish loading after the user has left this screen, when the listener is gone.
    private void notifyRefresh() {
        // Called both from onPageFinished on the UI thread and from processHTML on the JavaScript
        // bridge thread. Unlike notifyDefault it does not switch threads, so the listener runs on
        // whichever thread calls it.
        if (mFragmentListener != null) {
            mFragmentListener.onWebViewEvent(WebViewEvent.REFRESH);
        }
    }

    private void notifyDefault() {
        // Posts to the UI thread because the only caller, processHTML, runs on the WebView's
        // JavaScript bridge thread. The listener is checked again inside the runnable because the
        // fragment may detach before it runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFragmentListener != null) {
                    mFragmentListener.onWebViewEvent(WebViewEvent.DEFAULT);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // WebViewの状態に従わせる
        if (mWebView == null || !mWebView.canGoBack()) {
            mFragmentListener.onWebViewEvent(WebViewEvent.DEFAULT);

        }else {
            mWebView.goBack();
        }
    }

    /**
     * WebViewのキャッシュをクリア
     */
    public void clearWebViewCache() {
        // Returns early when called before onActivityCreated has found the WebView, for example if
        // the fragment is destroyed before its activity was created.
        if (mWebView == null) {
            return;
        }
        // The true argument also deletes cached files on disk, not only the in-memory cache.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearMatches();
        mWebView.clearAnimation();
        mWebView.clearDisappearingChildren();
        // クッキーはクリアしない
        mWebView.clearSslPreferences();

        mWebView.clearView();

    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 戻るボタン
        ImageView back = (ImageView)mView.findViewById(R.id.toolbar_nav);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 遷移元を確認
                Fragment fragment = getTargetFragment();

                // When the target fragment is an OkrMessageDetailFragment, the activity's back
                // handling is used directly. Otherwise DEFAULT goes to the listener, which skips
                // the page history that onBackPressed would walk.
                if (fragment != null && fragment instanceof OkrMessageDetailFragment) {
                    mActivity.onBackPressed();
                }else {
                    mFragmentListener.onWebViewEvent(WebViewEvent.DEFAULT);
                }
            }
        });


        // WebViewに対するSetting
        mWebView = (WebView) getActivity().findViewById(R.id.webview);
        // The WebView is looked up in the activity's view tree, not in mView, so the inflated
        // layout must already be attached when this runs.
        configureWebSettings(mWebView.getSettings());
        mWebView.clearFormData();
        String userAgent = mWebView.getSettings().getUserAgentString();
        String versionName = getVersionName(getActivity());
        // With version name V the suffix is " OPGW-App V Android". If the package lookup fails, V
        // is empty and two spaces are left between the two words.
        mWebView.getSettings().setUserAgentString(userAgent + " OPGW-App " + versionName + " Android");

        // WebViewにURLを設定
        if (getArguments() != null) {
            // Without arguments nothing is loaded; if the bundle lacks the URL key, null is passed
            // to loadUrl.
            mWebView.loadUrl(getArguments().getString(ARGUMENT_KEY_URL));
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes MyJavaScriptInterface to pages as window.HTMLOUT; the script injected in
        // onPageFinished calls its processHTML.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing the mall host substring is taken over. In the foreground the
                // screen is popped and single sign-on starts with that URL. In the background only
                // the static flag is set, so onResume pops the screen later, and the URL itself is
                // not kept.
                if(url.contains("www.shop.example/")) {
                    // フォアグラウンドか?
                    if(App.getInstance().isForeground){
                        // 実行
                        App.getInstance().isDisableRtoasterPopup = true;
                        mActivity.onBackPressed();
                        MallSSOManager.INSTANCE.startSso(mActivity, url);
                    }else {
                        OkrWebViewFragment.mMallFlg = true;
                    }
                    // Returning true stops the WebView from loading the mall URL itself; every
                    // other URL returns false and loads in place as usual.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page and hands the full markup of the html element to
                // HTMLOUT.processHTML, which scans it for completion texts.
                mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

                // The title is replaced only when the page reports one, so a page with no title
                // keeps the previous text.
                if (view == null || view.getTitle() == null) {
                    // 何もしない
                } else if (mTitleView != null) {
                    mTitleView.setText(view.getTitle());
                }

                // These are plain substring checks, so a page name anywhere in the URL, even in
                // the query, sends REFRESH. KAL1A10007.do does not match KAL1A10007A.do, which is
                // why each lettered page is listed on its own.
                if (url.contains("KAL1A10007.do")
                  ||url.contains("KAL1A20001.do")
                  ||url.contains("KAL1A10007A.do")
                  ||url.contains("KAL1A10007B.do")
                  ||url.contains("KAL1A10007C.do")
                  ||url.contains("KAL1A10007D.do")
                  ||url.contains("KAL1A10007M.do")
                  ||url.contains("KAL1A10007E.do")
                  ||url.contains("KAL1A10007F.do")
                  ||url.contains("KAL1A10007G.do")
                  ||url.contains("KAL1A10007H.do")
                  ||url.contains("KAL1A10007I.do")
                  ||url.contains("KAL1A10007J.do")){
                    notifyRefresh();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at once with UnsupportedOperationException when the host activity does not
        // implement the listener, since every event path goes through it.
        if (!(activity instanceof OkrWebViewFragmentListener)) {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }
        mFragmentListener = (OkrWebViewFragmentListener)activity;
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets isDisableRtoasterPopup to false each time an instance is created, undoing the
        // true value set just before a mall sign-on starts.
        App.getInstance().isDisableRtoasterPopup = false;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Slides the view horizontally over 500 ms. On open, the entering view moves from
        // containerWidth to 0 and the leaving one from 0 to -containerWidth; close mirrors this,
        // and other transits fall back to the base class. If containerWidth is still 0, the
        // animator runs but the view does not move.
        ObjectAnimator animation = null;
        switch(transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                // push
                if (enter) {
                    animation = ObjectAnimator.ofFloat(getView(), "x", containerWidth, 0);
                    animation.setDuration(500);
                    animation.setInterpolator(new DecelerateInterpolator(2));
                } else {
                    animation = ObjectAnimator.ofFloat(getView(), "x", 0, -containerWidth);
                    animation.setDuration(500);
                    animation.setInterpolator(new DecelerateInterpolator(2));
                }
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                // pop
                if (enter) {
                    animation = ObjectAnimator.ofFloat(getView(), "x", -containerWidth, 0);
                    animation.setDuration(500);
                    animation.setInterpolator(new DecelerateInterpolator(2));
                } else {
                    animation = ObjectAnimator.ofFloat(getView(), "x", 0, containerWidth);
                    animation.setDuration(500);
                    animation.setInterpolator(new DecelerateInterpolator(2));
                }
                break;
            default:
                return super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_webview, container, false);

        // Viewの初期化
        mTitleView = (TextView)mView.findViewById(R.id.toolbar_title);

        if (container != null) {
            // Width is taken when the view is created. If the container has not been laid out yet,
            // it reads 0 and the slide animations do not move.
            containerWidth = container.getWidth();
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Clears the WebView's cache and history on destroy; this does nothing if the WebView was
        // never found.
        clearWebViewCache();


    }
    /**
     * Its methods are called on the WebView's JavaScript bridge thread, not the UI thread, which
     * is why the DEFAULT path goes through notifyDefault.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // 処理完了画面の場合
            if(html.contains("オリコポイント交換　申込完了")
                    || html.contains("家族会員へのポイント移行完了")) {
                if (html.contains("オリコポイント交換の申込みが完了いたしました。")) {
                    notifyRefresh();
                }
                if (html.contains("ポイント移行が完了いたしました")) {
                    notifyRefresh();
                }
            }
            // All three nested strings must be present before DEFAULT is sent, so only a page
            // holding every one of them closes the screen.
            if(html.contains("新規登録｜オリコポイント")) {
                if (html.contains("新規登録完了")) {
                    if (html.contains("新規登録が完了いたしました。")) {
                        notifyDefault();
                    }
                }
            }

        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that arrive after detach, such as late page loads, skip the
        // listener in notifyRefresh and notifyDefault.
        mFragmentListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before Lollipop, CookieSyncManager copies cookies to storage; sync stops on pause, and
        // onResume starts it again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
        // Clears the flag before popping so the back press for a mall link caught in the
        // background happens only once.
        if(mMallFlg) {
            mMallFlg = false;
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * このフラグメントから発生するイベントをActivityに返すためのリスナ
     */
    public interface OkrWebViewFragmentListener {
        void onWebViewEvent(WebViewEvent event);
    }

    /**
     * Returns the installed package's versionName. On lookup failure it prints the stack trace and
     * returns an empty string, and it can return null when the package declares no version name.
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0 );
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
