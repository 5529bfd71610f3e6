package jp.co.dornevan.point.appopgw.managers.mallsso;

import android.webkit.WebViewClient;

/**
 * Empty subclass of WebViewClient; MallSSOManager overrides its callbacks in an anonymous
 * subclass.
 */
public class MallSSOWebViewClient extends WebViewClient {
}
