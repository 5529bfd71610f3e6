/*
 * Writes single-sign-on session cookies from two login results into the shared WebView cookie
 * store. syncSsoCookies acts only when both results report status "success". It clears every
 * stored cookie and turns cookie acceptance on. It then writes the first cookie of each result as
 * a header-style string keyed by that cookie's domain, and forces the store to persist.
 * formatCookie builds that string and areBothSuccessful is the gate; the enum keeps no state
 * between calls.
 */
package jp.co.dornevan.point.appopgw.managers.sso;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import jp.co.dornevan.point.appopgw.models.types.UserInfoType;

import org.apache.http.impl.cookie.BasicClientCookie;

public enum SSOManager {
    INSTANCE;

    private String formatCookie(final BasicClientCookie cookie) {
        // Builds "name=value;domain=D;path=P;", for example name "sid", value "abc", domain "d",
        // path "/" gives "sid=abc;domain=d;path=/;". A null part is appended as the text "null" by
        // StringBuilder.
        return new StringBuilder()
                .append(cookie.getName()).append("=")
                .append(cookie.getValue()).append(";")
                .append("domain=").append(cookie.getDomain()).append(";")
                .append("path=").append(cookie.getPath()).append(";")
                .toString();
    }

    private boolean areBothSuccessful(final UserInfoType.SsoEorico ssoEorico,
                              final UserInfoType.SsoOpgw ssoOpgw) {
        // Null checks come before equals so a missing result or status gives false instead of
        // throwing.
        return ssoEorico != null
            && ssoOpgw != null
            && ssoEorico.status != null
            && ssoOpgw.status != null
            && ssoEorico.status.equals("success")
            && ssoOpgw.status.equals("success");
    }

    //SSO Cookie の登録::success->true, fail->false
    public boolean syncSsoCookies(final Context context,
                                   final UserInfoType.SsoEorico ssoEorico,
                                   final UserInfoType.SsoOpgw ssoOpgw) {
        if (areBothSuccessful(ssoEorico, ssoOpgw)) {
            // createInstance must run before CookieSyncManager.getInstance() in the pre-Lollipop
            // branch below, which throws if no instance was created.
            CookieSyncManager.createInstance(context);
            final CookieManager cookieManager = CookieManager.getInstance();
            // Clearing first drops cookies from any earlier session, so only the two written below
            // remain.
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);

            BasicClientCookie cookie;
            // Only the first entry of the list is used; any later entries are ignored.
            if (ssoEorico.cookies != null
                    && ssoEorico.cookies.size() > 0
                    && ssoEorico.cookies.get(0) != null
                    && ssoEorico.status != null
                    && ssoEorico.status.equals("success") ) {
                cookie = new BasicClientCookie(ssoEorico.cookies.get(0).name, ssoEorico.cookies.get(0).value);
                cookie.setDomain(ssoEorico.cookies.get(0).domain);
                cookie.setPath(ssoEorico.cookies.get(0).path);
                cookieManager.setCookie(cookie.getDomain(), formatCookie(cookie));
            }

            if (ssoOpgw.cookies != null
                    && ssoOpgw.cookies.size() > 0
                    && ssoOpgw.cookies.get(0) != null
                    && ssoOpgw.status != null
                    && ssoOpgw.status.equals("success") ) {
                cookie = new BasicClientCookie(ssoOpgw.cookies.get(0).name, ssoOpgw.cookies.get(0).value);
                cookie.setDomain(ssoOpgw.cookies.get(0).domain);
                cookie.setPath(ssoOpgw.cookies.get(0).path);
                cookieManager.setCookie(cookie.getDomain(), formatCookie(cookie));
            }

            // API 21 and later persist with flush(); older releases need CookieSyncManager.sync().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }

            // True means both statuses were "success", even when neither list held a cookie to
            // write.
            return true;
        } else {
            return false;
        }
    }

}
