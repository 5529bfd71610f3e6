/*
 * Robolectric tests that log in through reachHome, open the point, fixed, unfixed, card-frame and
 * cashing screens from home, and check each screen's figures against the test server's JSON.
 * Several tests edit that JSON under the server's lock before opening a screen or between two
 * openings. Checks wait through await. tap, tapIn and frames advance the main looper so that
 * animations, list layout and smooth scrolls are done before anything is read. texts and views
 * walk the whole decor view tree and keep only shown views with a given id, so repeated list-row
 * views are returned too, in depth-first order. The tall screen qualifier on the class lets every
 * list row be laid out and shown, so none is missed by that walk.
 */
package jp.co.dornevan.point.appopgw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.ui.cashing.OkrCashingFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiDoneDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrApiNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiGotoHomeErrorFragment;
import jp.co.dornevan.point.appopgw.ui.error.OkrApiRetryErrorFragment;
import jp.co.dornevan.point.appopgw.ui.fixedstatement.OkrFixedStatementFragment;
import jp.co.dornevan.point.appopgw.ui.pointstatement.OkrPointStatementFragment;
import jp.co.dornevan.point.appopgw.ui.unfixedstatement.OkrUnFixedStatementFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Point statement, fixed and unfixed statements, card frame and cashing, driven from home; a tall screen lays out every list row. */
@Config(qualifiers = "w360dp-h3000dp")
public class StatementsTest extends AppTestBase {

    @Before
    public void cleanStore() {
        // Clears stored Realm data before each test. A statement stored by an earlier test would
        // otherwise be shown in place of a fetch, and the point test's second opening depends on
        // what this test alone stored.
        App.clearRealmData();
    }

    @Test
    public void pointStatementShowsBalanceAndHistoryReloadsAndServesTheStore() {
        reachHome("user01", "pass1234");
        tap(R.id.top_dornevan_point_btn);
        // contains is used because texts returns every shown view with the id, not a single value;
        // the fragment check keeps a leftover home view from matching.
        await("point balance", () -> current() instanceof OkrPointStatementFragment && texts(R.id.point_balance_total).contains("12,345"));
        assertEquals("100", text(R.id.point_one_month_balance));
        assertEquals("600", text(R.id.point_three_months_balance));
        // One child of the expiration list per expiration entry served, so three rows.
        assertEquals(3, ((ViewGroup) view(R.id.point_expiration_list)).getChildCount());
        // The outline texts come back in layout order, which is the order the history rows are
        // drawn.
        assertEquals(List.of("ショッピング利用", "ショッピング利用", "有効期限切れ"), texts(R.id.point_statement_outline));

        // The server's points change: a second opening still shows the stored figures, reload fetches them.
        synchronized (server) {
            // The server now holds 20,000 while the app's store still holds 12,345. The next two
            // awaits tell which source each opening used.
            server.user("user01").addProperty("points", 20000);
        }
        activity.onBackPressed();
        await("home", () -> current() instanceof OkrTopFragment);
        tap(R.id.top_dornevan_point_btn);
        // Reopening shows 12,345 again, so this opening read the store rather than the server.
        await("stored balance", () -> current() instanceof OkrPointStatementFragment && texts(R.id.point_balance_total).contains("12,345"));
        tap(R.id.toolbar_reload);
        // Reload goes to the server and replaces the stored total with 20,000.
        await("reloaded balance", () -> texts(R.id.point_balance_total).contains("20,000"));
        // The done dialog is only checked after the reloaded figure shows, so it belongs to the
        // reload.
        assertNotNull(dialog(OkrApiDoneDialog.TAG));
    }

    @Test
    public void fixedContractsOpenTheStatementWithMonthsYearPickerSortAndExpanders() {
        synchronized (server) {
            // The test later waits for the home fixed button to be enabled under this app-control
            // setting.
            server.data.getAsJsonObject("app_control").getAsJsonObject("rush").addProperty("fixed_mode", 3);
            // Three older months, in three years, for the year picker.
            JsonObject fixed = server.user("user01").getAsJsonObject("fixed");
            JsonObject card1 = fixed.getAsJsonObject("statements").getAsJsonObject("1");
            // Each extra month copies the 202403 statement, dates it ym plus "10" and renames its
            // first payee "店" plus ym. Picking 12月 of 2022 later must therefore show exactly
            // "店202212".
            for (String ym : new String[]{"202312", "202212", "202112"}) {
                JsonObject month = new JsonObject();
                month.addProperty("amountym_index", ym);
                month.addProperty("amountym_name", ym);
                fixed.getAsJsonArray("months").add(month);
                JsonObject s = card1.getAsJsonObject("202403").deepCopy();
                s.addProperty("payment_update_date", ym + "10");
                s.getAsJsonArray("payment_list").get(0).getAsJsonObject().addProperty("payment_to", "店" + ym);
                card1.add(ym, s);
            }
            // Gives the second payment of 202404 a different user code, so sorting by user has two
            // groups; own use stays first.
            card1.getAsJsonObject("202404").getAsJsonArray("payment_list").get(1).getAsJsonObject().addProperty("user_code", "2");
        }
        reachHome("user01", "pass1234");
        await("fixed button", () -> view(R.id.top_detail_fixed).isEnabled());
        tap(R.id.top_detail_fixed);
        // Two contract rows: 54,321 and 1,500.
        await("contract rows", () -> texts(R.id.planned_payment_text).equals(List.of("54,321", "1,500")));
        assertEquals(List.of("テストカード ゴールド", "テストカード ファミリー"), texts(R.id.statement_name));
        // The header total is their sum: 54,321 + 1,500 = 55,821.
        assertEquals("55,821", text(R.id.payment_total_text));

        // Row 0 is the first contract; tapIn is needed because every row shares the id.
        tapIn(R.id.statement_disable, 0);
        await("first month", () -> current() instanceof OkrFixedStatementFragment
                && texts(R.id.statement_payment_to).equals(List.of("テストストア", "サンプル電器")));
        // The statement screen shows one total, that contract's 54,321 only.
        assertEquals(List.of("54,321"), texts(R.id.payment_total_text));
        // Sort by amount, then by user (own use first).
        Spinner sort = view(R.id.sort_order_btn);
        sort.setSelection(1);
        await("by amount", () -> texts(R.id.statement_payment_to).equals(List.of("サンプル電器", "テストストア")));
        ((Spinner) view(R.id.sort_order_btn)).setSelection(2);
        await("by user", () -> texts(R.id.statement_payment_to).equals(List.of("テストストア", "サンプル電器")));
        // A row expands.
        tapIn(R.id.statement_disable, 0);
        // After one row's tap, only that row shows its forward field, so exactly one is found.
        assertEquals(1, texts(R.id.statement_payment_forward).size());
        // The expanders open.
        tap(R.id.list_item_account_info_contents_container);
        assertEquals(List.of("テスト銀行"), texts(R.id.account_bank_name));
        tap(R.id.list_item_about_payment_contents_container);
        assertTrue(view(R.id.list_item_about_payment_contents_container).isSelected());

        // month_1 moves to the second month listed, whose only payee is サンプル書店.
        tap(R.id.month_1_btn);
        await("second month", () -> texts(R.id.statement_payment_to).equals(List.of("サンプル書店")));
        tap(R.id.month_n_btn);
        // The year picker opens on the newest added year, 2023, with 12月 in its first cell.
        assertEquals("2023", text(R.id.ym_year_text));
        assertEquals("12月", text(R.id.ym_0));
        tap(R.id.ym_prev_btn);
        assertEquals("2022", text(R.id.ym_year_text));
        // From the middle year, prev goes on to the year before it and next back to the year after.
        assertTrue(view(R.id.ym_next_btn).isEnabled());
        tap(R.id.ym_prev_btn);
        assertEquals("2021", text(R.id.ym_year_text));
        tap(R.id.ym_next_btn);
        assertEquals("2022", text(R.id.ym_year_text));
        tap(R.id.ym_0);
        // Picking 12月 in 2022 loads the statement copied for 202212.
        await("picked month", () -> texts(R.id.statement_payment_to).equals(List.of("店202212")));
    }

    @Test
    public void unfixedContractsOpenTheStatementWithSortRowAndAccount() {
        synchronized (server) {
            // The test later waits for the home unfixed button to be enabled under this setting.
            server.data.getAsJsonObject("app_control").getAsJsonObject("rush").addProperty("unfixed_mode", 3);
            // The first payment's price is changed, and the amount sort below is checked against
            // that value.
            server.user("user01").getAsJsonObject("unfixed").getAsJsonObject("statements").getAsJsonObject("1")
                    .getAsJsonArray("payment_list").get(0).getAsJsonObject().addProperty("price", "1100");
        }
        reachHome("user01", "pass1234");
        await("unfixed button", () -> view(R.id.top_detail_unfixed).isEnabled());
        tap(R.id.top_detail_unfixed);
        await("contract row", () -> texts(R.id.planned_payment_text).equals(List.of("8,800")));
        assertEquals(List.of("テストカード ゴールド"), texts(R.id.statement_name));
        assertEquals("8,800", text(R.id.payment_total_text));

        // Opens the only contract's statement; its payees come in the served order.
        tapIn(R.id.statement_disable, 0);
        await("statement", () -> current() instanceof OkrUnFixedStatementFragment
                && texts(R.id.statement_payment_to).equals(List.of("テストストア", "サンプル書店")));
        assertEquals(List.of("8,800"), texts(R.id.payment_total_text));
        ((Spinner) view(R.id.sort_order_btn)).setSelection(1);
        await("by amount", () -> texts(R.id.statement_payment_to).equals(List.of("サンプル書店", "テストストア")));
        // Expands the first row under the amount sort; one interest field then shows.
        tapIn(R.id.statement_disable, 0);
        assertEquals(1, texts(R.id.statement_interest).size());
        tap(R.id.list_item_account_info_contents_container);
        assertEquals(List.of("テスト銀行"), texts(R.id.account_bank_name));
    }

    @Test
    public void cardFrameShowsLimitsAndBalancesExpandsAndOpensItsPages() {
        reachHome("user01", "pass1234");
        tap(R.id.top_card);
        await("card frame", () -> texts(R.id.card_name_text).equals(List.of("テストカード ゴールド")));
        assertEquals("54,321", text(R.id.cf_balance_tl));
        assertEquals("50,000", text(R.id.cf_balance_sp));
        assertEquals("500,000", text(R.id.cf_card_sp_celling_frame));
        // 445,679 is the 500,000 frame less the 54,321 balance.
        assertEquals("445,679", text(R.id.cf_card_sp_celling_amount));
        assertEquals("100,000", text(R.id.cf_card_cs_celling_frame));
        for (int i = 0; i < 2; i++) {
            // Both expanders share an id; each is tapped by index and must be selected after its
            // own tap.
            tapIn(R.id.list_item_about_payment_contents_container, i);
            assertTrue(views(R.id.list_item_about_payment_contents_container).get(i).isSelected());
        }
        tap(R.id.change_use_frame_btn);
        assertEquals("https://my.cardservice.example/member/KAL1C70000A.do", loadedUrl());
        activity.onBackPressed();
        // Waits for the card frame to be shown again after Back before tapping its next button.
        await("card frame again", () -> !views(R.id.advance_cash_btn).isEmpty());
        tap(R.id.advance_cash_btn);
        assertEquals("https://my.cardservice.example/member/KAL1C10000.do", loadedUrl());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void cashingScrollsToItsCardsAndOpensItsPages() {
        reachHome("user01", "pass1234");
        tap(R.id.top_cashing);
        await("cashing", () -> current() instanceof OkrCashingFragment);
        ScrollView scroll = view(R.id.cashingScrollView);
        tap(R.id.buttonIncrease);
        frames();
        // After the increase button and a second of frames, the scroll offset equals the increase
        // card's top minus the menu card's top.
        assertEquals(view(R.id.cardIncrease).getTop() - view(R.id.cardMenu).getTop(), scroll.getScrollY());
        // The to-top button is only checked once the view has scrolled.
        assertTrue(view(R.id.buttonToTop).isShown());
        tap(R.id.buttonToTop);
        frames();
        assertEquals(0, scroll.getScrollY());

        // buttons and pages are parallel arrays: button i must open a URL ending in pages[i].
        int[] buttons = {R.id.buttonSameDayApply, R.id.buttonIncreaseApply, R.id.buttonRepaymentApply, R.id.buttonApplyLoanApply, R.id.textViewSameDayLink};
        String[] pages = {"emember/KAL1C10000.do", "emember/KAL1C70000A.do", "emember/KAL1CG0000C.do", "loan/cardloan/crest/", "emember/KAL1420003.do"};
        for (int i = 0; i < buttons.length; i++) {
            // Each pass starts back on cashing, after the previous pass's Back.
            await("cashing", () -> current() instanceof OkrCashingFragment);
            if (buttons[i] == R.id.textViewSameDayLink) {
                // The link is a span in the text: a tap on it calls the span.
                TextView link = view(R.id.textViewSameDayLink);
                ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
                // Runs what the span's click posted, such as opening the web view.
                idle();
            } else {
                tap(buttons[i]);
            }
            // endsWith leaves the host out of the check.
            assertTrue(loadedUrl().endsWith(pages[i]));
            activity.onBackPressed();
        }
    }

    @Test
    public void statementErrorsCongestionRetryAndInvalidToken() {
        reachHome("user01", "pass1234");
        // Server busy: the congestion dialog, then the retry screen; the retry loads once the server is back.
        server.busy = true;
        tap(R.id.top_dornevan_point_btn);
        await("congestion", () -> dialog(OkrApiNetworkCongestionDialog.TAG) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("retry screen", () -> current() instanceof OkrApiRetryErrorFragment);
        assertEquals("503", text(R.id.error_body_value));
        // The server recovers before the retry, so the retry is the request that succeeds.
        server.busy = false;
        tap(R.id.error_api_btn);
        await("balance after retry", () -> current() instanceof OkrPointStatementFragment && texts(R.id.point_balance_total).contains("12,345"));

        // An invalid access token: the error screen logs in again with the stored ID token.
        synchronized (server) {
            // With no access tokens known to the server, the card frame's next request is refused;
            // the screen shows 401.
            server.accessTokens.clear();
        }
        activity.onBackPressed();
        tap(R.id.top_card);
        await("token error", () -> current() instanceof OkrApiGotoHomeErrorFragment);
        assertEquals("401", text(R.id.error_body_value));
        tap(R.id.error_api_btn);
        // Exactly one new access token on the server shows that a fresh login happened before home
        // came back.
        await("logged in again", () -> server.accessTokens.size() == 1 && current() instanceof OkrTopFragment);
        tap(R.id.top_card);
        await("card frame", () -> texts(R.id.card_name_text).equals(List.of("テストカード ゴールド")));
    }

    /** Draws the screen frame by frame for a second, as the display does, running smooth scrolls to their end. */
    private void frames() {
        // Canvas size comes from the decor view. createBitmap throws if width or height is zero,
        // so the window must be laid out first.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms is 960 ms, about one second at 60 frames a second. Each draw lets
        // ScrollView advance a smooth scroll in computeScroll, which idling alone would not do.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    /** The page that the in-app web view has loaded. */
    private String loadedUrl() {
        // Waits for the web view screen first, so the URL read is the one just opened and not a
        // stale one.
        await("web view", () -> current() instanceof OkrWebViewFragment);
        return shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl();
    }

    /** Taps as a user does, then lets the screen's animations run their course. */
    @Override
    protected void tap(int id) {
        // Every tap in this class then runs a simulated second of the main looper.
        super.tap(id);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the n-th shown view with this id (a list row's). */
    private void tapIn(int id, int n) {
        // Idles first so list rows are laid out and shown before they are looked up by index.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // performClick returns true only when a click listener ran. Fewer than n+1 shown views
        // throws IndexOutOfBoundsException.
        assertTrue(views(id).get(n).performClick());
        // idle runs posted work, then a further second lets expand and navigation animations
        // finish.
        idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The texts of every shown view with this id, in layout order (list rows included). */
    private List<String> texts(int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(id)) {
            // Every match must be a TextView, or the cast throws.
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** Every shown view with this id, in layout order. */
    private List<View> views(int id) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View v, int id, List<View> out) {
        // isShown also drops views under a hidden ancestor, so collapsed rows are skipped.
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        // The walk is depth-first, parent before children, which gives the layout order texts
        // relies on.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }
}
