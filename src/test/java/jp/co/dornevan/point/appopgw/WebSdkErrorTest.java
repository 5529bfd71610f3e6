/*
 * Robolectric tests for the in-app web view, SSO cookies and mall sign-on, screen tracking and
 * pop-ups from the SDK, and the error screens and dialogs for auto-login and home refresh. Web
 * pages are driven through WebView shadows: the tests push history, call the client's
 * onPageFinished and shouldOverrideUrlLoading themselves, and read loaded URLs and started
 * intents. The mall sign-on's hidden WebView is read by reflection from MallSSOManager's
 * singleton. tracked scans the server's recorded track calls under their lock. refreshHome forces
 * a fresh user-info fetch, which lets the error paths be reached from home.
 */
package jp.co.dornevan.point.appopgw;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.mallsso.MallSSOManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAutoLoginErrorDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAutoLoginNetworkErrorDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrMallSSOProgressDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrBodyErrorFragment;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.elviro.rtoaster.api.Rtoaster;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-app web pages, SSO cookies, mall SSO, SDK tracking and pop-ups, error screens and dialogs. */
public class WebSdkErrorTest extends AppTestBase {

    @Before
    public void freshApp() {
        App.clearRealmData();
        AppControlManager.INSTANCE.reset();
    }

    @Test
    public void webPagesOpenWithTheAppsUserAgentAndBackWalksThePageHistoryFirst() {
        reachHome("user01", "pass1234");
        // links and urls are parallel arrays: home control i must load URL i.
        int[] links = {R.id.top_tab2, R.id.top_web, R.id.top_detail_fixed};
        String[] urls = {"https://mypage.example/emember/KAL1A40000.do?banner_id=opap0001",
                "https://mypage.example/emember/KAL19D0000.do?banner_id=opap0010",
                "https://mypage.example/emember/KAL1B10000.do"};
        for (int i = 0; i < links.length; i++) {
            clickOnHome(links[i]);
            assertTrue(current() instanceof OkrWebViewFragment);
            WebView web = view(R.id.webview);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            // Every page gets the app's user agent, ending in its marker, version and platform.
            assertTrue(web.getSettings().getUserAgentString().endsWith(" OPGW-App 3.0.0 Android"));
            // The user follows a link inside the page: Back returns to the first page, then closes.
            shadowOf(web).pushEntryToHistory(urls[i]);
            shadowOf(web).pushEntryToHistory("https://mypage.example/emember/next.do");
            activity.onBackPressed();
            idle();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertTrue(current() instanceof OkrWebViewFragment);
            // The toolbar's nav button closes the page whatever its history.
            click(R.id.toolbar_nav);
            await("home screen", () -> current() instanceof OkrTopFragment);
            // A procedure page that finishes loading after the user has left changes nothing.
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://mypage.example/emember/KAL1A10007.do");
        }

        // A mall link inside a page closes the page and signs on to the mall for the browser.
        clickOnHome(R.id.top_tab2);
        WebView web = view(R.id.webview);
        // true means the web view does not load the mall link; the app closes the page and starts
        // the mall sign-on.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.shop.example/sp/item/1"));
        await("home screen", () -> current() instanceof OkrTopFragment);
        assertNotNull(dialog(OkrMallSSOProgressDialog.TAG));
        // Finishing the hidden page starts the browser on the mall link.
        finishMallPage("https://www.shop.example/sp/item/1");
        assertEquals("https://www.shop.example/sp/item/1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void userInfoPutsBothSsoCookiesInTheWebViewStore() {
        // A stale cookie is set first; after login only the SSO cookie is returned, so the stale
        // one is gone.
        CookieManager.getInstance().setCookie("https://points.example/", "stale=1");
        reachHome("user01", "pass1234");
        String token = App.getInstance().accessToken;
        assertEquals("sso_opgw=" + token, CookieManager.getInstance().getCookie("https://points.example/id/"));
        // The same access token is stored under both names, one on each site.
        assertEquals("sso_eorico=" + token, CookieManager.getInstance().getCookie("https://www.shop.example/sp/"));
    }

    @Test
    public void mallTabSignsOnInAHiddenPageThenOpensTheBrowserAndLeavingCancels() {
        reachHome("user01", "pass1234");
        clickOnHome(R.id.top_tab1);
        assertNotNull(dialog(OkrMallSSOProgressDialog.TAG));
        WebView hidden = mallWebView();
        // The hidden page opens the sign-on URL with the mall target URL-encoded in goto.
        assertEquals("https://www.shop.example/sp/app_sso/?goto=%2Fsp%2F%3Futm_source%3D142%26utm_medium%3D1",
                shadowOf(hidden).getLastLoadedUrl());
        // The browser sign-on URL is not loaded in the page; it is handed to an ACTION_VIEW intent
        // and the progress dialog closes.
        assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "https://www.shop.example/sp/browser_sso/?t=1"));
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.shop.example/sp/browser_sso/?t=1", browser.getDataString());
        assertNull(dialog(OkrMallSSOProgressDialog.TAG));

        // Leaving the app while the sign-on runs cancels it: the dialog closes, the page is dropped.
        clickOnHome(R.id.top_tab1);
        hidden = mallWebView();
        controller.pause();
        idle();
        assertNull(dialog(OkrMallSSOProgressDialog.TAG));
        // Pausing closes the dialog and destroys the hidden page.
        assertTrue(shadowOf(hidden).wasDestroyCalled());
        controller.resume();
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, "https://www.shop.example/sp/");
        // A late page finish after that starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void screensReportTheirNameAndTheHomePopupOpensItsLinkAndCloses() {
        reachHome("user01", "pass1234");
        await("home pop-up", () -> popup() != null);
        // Home reports its screen name and asks for its pop-up; tracked checks the calls the
        // server recorded.
        assertTrue(tracked("/v4/track", "app://cardsite.example/home_screen"));
        assertTrue(tracked("/v4/track-recommend", "popup_home"));
        // performClick must return true, so the close button has a listener.
        assertTrue(popup().findViewById(jp.co.elviro.rtoaster.R.id.close_button).performClick());
        idle();
        assertNull(popup());

        clickOnHome(R.id.top_cashing);
        assertTrue(tracked("/v4/track", "app://cardsite.example/cashing_screen"));
        assertTrue(tracked("/v4/track-recommend", "popup_cashing"));

        // On the next start, a tap on the pop-up's image opens its link in the web view.
        relaunch();
        await("home pop-up again", () -> popup() != null);
        // A tap on the pop-up's image opens its link in the web view and closes the pop-up.
        assertTrue(popup().findViewById(jp.co.elviro.rtoaster.R.id.image_view).performClick());
        idle();
        assertTrue(current() instanceof OkrWebViewFragment);
        assertEquals("https://points.example/campaign/", shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
        assertNull(popup());
    }

    @Test
    public void sdkSendsTheReferrerAndFailsBadUrlsWithItsOwnErrors() throws Exception {
        reachHome("user01", "pass1234");
        Rtoaster.trackWithReferrer("cashing_screen", "home_screen", null);
        // The escaped quotes match the referrer as a JSON string field in the recorded body.
        await("track with referrer", () -> tracked("/v4/track", "\"referrer\":\"app://cardsite.example/home_screen\""));
        // A location that is no URL is refused with the SDK's own exception.
        assertThrows(RtoasterInvalidParameterException.class, () -> Rtoaster.track("cashing screen", null));

        // An API base URL without its scheme: the screen's track and pop-up fail unsent, and no thread dies.
        List<Throwable> crashes = new ArrayList<>();
        // Saves the default uncaught-exception handler and installs one that records crashes, so a
        // thread dying in the SDK shows up here.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Rtoaster.setApiBaseUrl("api-proxy/");
            clickOnHome(R.id.top_cashing);
        } finally {
            // Restores the saved handler even on failure, so later tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Compared with an empty list so a failure message lists the crashes.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void networkDownAndBadTokenAtAutoLoginLeadToLogInAgain() {
        reachHome("user01", "pass1234");
        // The stopped server makes the auto-login at relaunch fail with a network error.
        server.stop();
        try {
            relaunch();
            await("network dialog", () -> dialog(OkrAutoLoginNetworkErrorDialog.TAG) != null);
            press(OkrAutoLoginNetworkErrorDialog.TAG);
            await("login screen", () -> current() instanceof OkrLoginFragment);
        } finally {
            // Restarted on the same port, so the app's API address stays valid for the rest of the
            // test.
            server = ApiServer.start(server.port);
        }

        reachHome("user01", "pass1234");
        // Revoked tokens make the next auto-login fail with the token error dialog instead.
        server.revokeTokens("user01");
        relaunch();
        await("token dialog", () -> dialog(OkrAutoLoginErrorDialog.TAG) != null);
        press(OkrAutoLoginErrorDialog.TAG);
        await("login screen", () -> current() instanceof OkrLoginFragment);
    }

    @Test
    public void serverBusyBadTokenAndBodyErrorWhenHomeRefreshes() {
        reachHome("user01", "pass1234");
        server.busy = true;
        refreshHome();
        // A busy server on refresh raises the congestion dialog; pressing it leads to the body
        // error screen.
        await("congestion dialog", () -> dialog(OkrNetworkCongestionDialog.TAG) != null);
        press(OkrNetworkCongestionDialog.TAG);
        await("body error screen", () -> current() instanceof OkrBodyErrorFragment);
        server.busy = false;
        // The body error screen's button retries once the server is no longer busy.
        click(R.id.error_body_btn);
        awaitHomePoints();

        // A rejected access token logs in again with the stored ID token (auto-login is on).
        String token = App.getInstance().accessToken;
        server.accessTokens.clear();
        refreshHome();
        awaitHomePoints();
        // A new access token shows the ID-token login replaced the rejected one.
        assertNotEquals(token, App.getInstance().accessToken);

        // With this merge status the user info leads to the body error screen; resetting it lets
        // the retry load home.
        server.user("user01").addProperty("merge_status", "unknown");
        refreshHome();
        await("body error screen", () -> current() instanceof OkrBodyErrorFragment);
        server.user("user01").addProperty("merge_status", "false");
        click(R.id.error_body_btn);
        awaitHomePoints();
    }

    /** A page that completes a procedure makes home fetch the user info again on return. */
    private void refreshHome() {
        // Opens a page, reports the procedure page as finished, then closes it, so home fetches
        // the user info on return.
        clickOnHome(R.id.top_tab2);
        WebView web = view(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://mypage.example/emember/KAL1A10007.do");
        click(R.id.toolbar_nav);
    }

    private void awaitHomePoints() {
        await("home points", () -> current() instanceof OkrTopFragment && text(R.id.top_dornevan_point_val).equals("12,345"));
    }

    private void clickOnHome(int id) {
        // Waits for home first, so the control tapped belongs to the current home screen.
        await("home screen", () -> current() instanceof OkrTopFragment);
        tap(id);
    }

    /** The hidden page of the mall sign-on; the test plays the page engine's part. */
    private WebView mallWebView() {
        try {
            // mWebView is private in MallSSOManager; reflection reads it from the singleton.
            Field f = MallSSOManager.class.getDeclaredField("mWebView");
            f.setAccessible(true);
            return (WebView) f.get(MallSSOManager.INSTANCE);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field becomes an AssertionError, failing the test without a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private void finishMallPage(String url) {
        WebView hidden = mallWebView();
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, url);
        idle();
    }

    /** The SDK's pop-up window, if one shows. */
    private View popup() {
        // Scans every window root for one that is shown and contains the SDK's close button.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown() && v.findViewById(jp.co.elviro.rtoaster.R.id.close_button) != null) {
                return v;
            }
        }
        return null;
    }

    private boolean tracked(String path, String value) {
        // The tracks list's monitor is held while iterating, so a call recorded under the same
        // lock cannot change it mid-loop.
        synchronized (server.tracks) {
            for (ApiServer.TrackCall c : server.tracks) {
                // A call counts only if its path and member match and its JSON body text contains
                // the value.
                if (c.path.equals(path) && c.body.toString().contains(value) && "1000001".equals(c.body.get("member").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }
}
