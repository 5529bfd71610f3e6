/*
 * Tests of the home screen and what opens from it, driven through the AppTestBase helpers against
 * the shared ApiServer. Each test starts from an emptied Realm store and a reset
 * AppControlManager, reaches home as user01, then changes server.data or SharedPreferences and
 * relaunches to see the effect. relaunch is overridden to wait until home also has its user info,
 * so checks after it read loaded data. Time moves on two clocks: later advances the main looper's
 * clock for posted work, while Thread.sleep gives real time to whatever in the app waits on it,
 * such as banner paging.
 */
package jp.co.dornevan.point.appopgw;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.message.MessageManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAppiraterDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAppiraterNegativeDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAppiraterPositiveDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrTradeDialog;
import jp.co.dornevan.point.appopgw.ui.message.OkrMessageFragment;
import jp.co.dornevan.point.appopgw.ui.messagedetail.OkrMessageDetailFragment;
import jp.co.dornevan.point.appopgw.ui.messagelist.OkrMessageListFragment;
import jp.co.dornevan.point.appopgw.ui.setting.OkrSettingFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopHintFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.utils.Appirater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, banners, message badge and list, review prompt, help pages and footer tabs. */
public class HomeTest extends AppTestBase {

    @Before
    public void cleanStore() {
        // Clears what earlier tests stored, so no logged-in user or read messages carry over.
        App.clearRealmData();
        AppControlManager.INSTANCE.reset();
    }

    /** Closes the app and starts it again as a new process would; auto-login leads home. */
    @Override
    protected void relaunch() {
        super.relaunch();
        // OkrTopFragment appears before its data arrives; waiting on userInfo makes later text
        // checks see loaded values.
        await("home with data", () -> current() instanceof OkrTopFragment && App.getInstance().userInfo != null);
    }

    /** Lets time pass on the main looper (the screens guard against taps for a while). */
    private void later(long ms) {
        // idleFor moves the looper clock forward by ms and runs tasks that fall due; idle then
        // gives background answers real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown, and view fails when the id
     * is absent.
     */
    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homeShowsEachUsersOwnData() {
        reachHome("user01", "pass1234");
        assertEquals("12,345", text(R.id.top_dornevan_point_val));
        assertEquals("500", text(R.id.top_smile_point_val));
        assertTrue(shown(R.id.top_swap_btn));
        assertEquals("54,321", text(R.id.top_total_money_val));
        // The header text is built from the bill's month as a two-digit number.
        assertEquals("04月ご請求総額", text(R.id.top_total_amount));
        assertEquals("お支払日 2024/04/27", text(R.id.top_payment_date));
        assertEquals("2024/03/20", text(R.id.top_history_date));
        assertEquals("テストストア", text(R.id.top_history_name));
        assertEquals("3,240", text(R.id.top_history_val));

        // The switch hides the bill total, and it stays hidden on the next launch.
        tap(R.id.top_total_money_enable_switch);
        assertEquals("***,***", text(R.id.top_total_money_val));
        // The masked value surviving relaunch shows the choice is stored, not held in the screen.
        relaunch();
        assertEquals("***,***", text(R.id.top_total_money_val));
        // Switching back restores the figure on the same screen.
        tap(R.id.top_total_money_enable_switch);
        assertEquals("54,321", text(R.id.top_total_money_val));

        // Closed before logout so the logout does not leave a live home screen behind.
        controller.pause().stop().destroy();
        // Without logout, auto-login would lead back to user01's home on the next launch.
        LoginManager.INSTANCE.logout(activity);
        reachHome("user02", "pass5678");
        // The other user sees their own data: no smile points, no bill, no use.
        assertEquals("300", text(R.id.top_dornevan_point_val));
        // The app pads the value: two spaces before the zero.
        assertEquals("  0", text(R.id.top_smile_point_val));
        assertTrue(!shown(R.id.top_swap_btn));
        // A dash stands for no bill and no last use.
        assertEquals("-", text(R.id.top_total_money_val));
        assertEquals("-", text(R.id.top_history_val));
    }

    @Test
    public void urgentMessageShowsUntilAcknowledged() {
        logIn("user01", "pass1234");
        // Waits for the urgent part of the message screen itself, not just the fragment.
        await("urgent message", () -> current() instanceof OkrMessageFragment && shown(R.id.message_urgent));
        assertEquals("重要なお知らせ", text(R.id.message_urgent_title));
        assertEquals("システムメンテナンスを予定しています。", text(R.id.message_urgent_description));
        click(R.id.acknowledgment_btn);
        // The test ends on relaunch, whose own wait for home is the check: it would time out if
        // the message showed again.
        await("home", () -> current() instanceof OkrTopFragment);
        // Acknowledged: the next launch goes straight home.
        relaunch();
    }

    @Test
    public void bannersPageOnTheirOwnAndOpenTheirLinks() throws Exception {
        reachHome("user01", "pass1234");
        ViewPager pager = view(R.id.viewpager);
        // The server's default data holds two banners.
        await("banners", () -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() == 2);
        // Each banner image is tagged with its link URL.
        ImageView second = pager.findViewWithTag("https://points.example/guide/");
        // ImageLoader hands its answers over in batches, a moment later.
        await("banner image", () -> {
            // Each poll round moves the looper clock on by 100 ms, so the batched answer can land.
            later(100);
            return second.getDrawable() != null;
        });
        assertEquals(0, pager.getCurrentItem());
        // Just over five seconds of real time, then a looper run, and the pager is expected on the
        // second page.
        Thread.sleep(5200);
        later(100);
        assertEquals(1, pager.getCurrentItem());
        // The display's frames scroll the pager on to the page; a drag against that last banner,
        // let go there, holds the paging for 5 seconds only.
        for (int i = 0; i < 4; i++) {
            // computeScroll steps the scroll animation; four rounds of 250 ms let it finish.
            pager.computeScroll();
            later(250);
        }
        // All six events share this down time, as one gesture does.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Event 0 is the press, event 5 the release, 1 to 4 are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x goes from 0.8 to 0.3 of the width in 20 ms steps, e.g. 800, 700 ... 300 on a 1000
            // px pager: a leftward drag on the last page, where there is nothing further to show.
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action, pager.getWidth() * (0.8f - i * 0.1f), 10, 0));
        }
        // Both clocks pass the five-second hold: the looper's by 5.1 s, real time by 5 s.
        later(5100);
        Thread.sleep(5000);
        later(100);
        // Paging resumed and wrapped round from the last banner to the first.
        assertEquals(0, pager.getCurrentItem());
        // Clears the tap guard before clicking the image directly.
        later(600);
        assertTrue(second.performClick());
        await("web view", () -> current() instanceof OkrWebViewFragment);
        later(100);
        // The web view loads the banner's own link.
        assertEquals("https://points.example/guide/", shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());

        // Without banners the pager stays hidden, and the closed screen's banners page no more.
        server.data.add("banners", new JsonArray());
        // The server now answers with an empty banner list.
        relaunch();
        assertTrue(!shown(R.id.viewpager));
        // pager still refers to the closed screen's view; its page must not move after it is gone.
        int item = pager.getCurrentItem();
        Thread.sleep(5200);
        later(100);
        assertEquals(item, pager.getCurrentItem());
    }

    @Test
    public void messageListClosedBeforeTheUserInfoArrives() {
        logIn("user01", "pass1234");
        await("urgent message", () -> current() instanceof OkrMessageFragment && shown(R.id.message_urgent));
        // The steps inside run while the test holds the server object's monitor; the check below
        // is expected to pass only after it is released.
        synchronized (server) {
            // The server answers late: the list opens and closes before home knows the rush mode.
            click(R.id.acknowledgment_btn);
            tap(R.id.top_message_btn);
            await("message list", () -> dialog(OkrMessageListFragment.TAG) != null);
            tap(R.id.message_list_back_btn);
        }
        // Points of 12,345 show the late user info did arrive after the list had already closed.
        await("home", () -> dialog(OkrMessageListFragment.TAG) == null && "12,345".equals(text(R.id.top_dornevan_point_val)));
    }

    @Test
    public void messagesMatchingTheUserShowInTheListAndOnTheBadges() {
        // Turns rush mode off so home leads with the normal messages.
        server.data.getAsJsonObject("app_control").getAsJsonObject("rush").addProperty("rush_is", false);
        // A HOME launcher and a BADGE_COUNT_UPDATE receiver are registered so the app finds both
        // and broadcasts its badge count.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher());
        pm.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher());
        reachHome("user01", "pass1234");
        // Two unread messages match user01.
        await("message badge", () -> "2".equals(badge().getText().toString()) && badge().isShown());
        assertEquals(2, launcherBadge());

        tap(R.id.top_message_btn);
        await("message list", () -> dialog(OkrMessageListFragment.TAG) != null);
        ListView list = view(R.id.message_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The second row is the campaign message, limited to gold members.
        assertEquals("ゴールド会員さま限定", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.message_list_item_title)).getText());
        // performItemClick skips tap, so the guard is cleared by hand first.
        later(600);
        list.performItemClick(null, 0, 0);
        await("message detail", () -> dialog(OkrMessageDetailFragment.TAG) != null);
        assertEquals("スマイルポイントをポイントに交換できます。", text(R.id.message_description));
        tap(R.id.back_btn);
        await("list again", () -> dialog(OkrMessageDetailFragment.TAG) == null);
        tap(R.id.message_list_back_btn);
        // Reading the first message drops the count from 2 to 1.
        await("home", () -> dialog(OkrMessageListFragment.TAG) == null && "1".equals(badge().getText().toString()));
        assertEquals(1, launcherBadge());

        // A zipcode outside the condition, or points under its bound, hides the campaign message.
        JsonObject conditions = server.data.getAsJsonObject("messages").getAsJsonArray("normal").get(1).getAsJsonObject().getAsJsonObject("conditions");
        // user01's zipcode falls outside 999-****.
        conditions.add("zipcode", new Gson().toJsonTree(new String[]{"999-****"}));
        relaunch();
        // The badge is only final once the message conditions have been checked.
        await("conditions checked", () -> MessageManager.INSTANCE.isConditionsChecked());
        // The first message was read, so hiding the campaign leaves nothing to count.
        assertTrue(!badge().isShown());
        // 123-45** is the matching pattern, so only the balance bound can hide it now: 12,345
        // points is under 20,000.
        conditions.add("zipcode", new Gson().toJsonTree(new String[]{"123-45**"}));
        conditions.addProperty("balance_total_min", "20000");
        relaunch();
        await("conditions checked", () -> MessageManager.INSTANCE.isConditionsChecked());
        assertTrue(!badge().isShown());
    }

    /**
     * Package and class names alone are enough for the package manager shadow to report a match.
     */
    private static ResolveInfo launcher() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.launcher";
        info.activityInfo.name = "com.example.launcher.Home";
        return info;
    }

    private TextView badge() {
        // The badge is the second child of the frame around the message button; a change in that
        // layout's order breaks this.
        ViewGroup frame = (ViewGroup) view(R.id.top_message_btn).getParent();
        return (TextView) frame.getChildAt(1);
    }

    /** The count last sent to the launcher. */
    private int launcherBadge() {
        // Broadcasts are listed in the order sent, so scanning from the end finds the latest
        // count; -1 means none carried one.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra("badge_count")) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void reviewPromptLeadsToItsFollowUpsAndStopsOnceRated() throws Exception {
        // usesUntil is set to 2 for this test.
        server.data.getAsJsonObject("app_control").getAsJsonObject("review").addProperty("usesUntil", 2);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("file.appirater.info", Context.MODE_PRIVATE);
        // One recorded use plus the one this launch adds gives two, and the first use lies eight
        // days back.
        prefs.edit().putLong("AppiraterFirstUseDate", System.currentTimeMillis() - 8 * DAY).putInt("AppiraterUseCount", 1).commit();
        // Clears Appirater's static flags so the coming launch is checked and counted again.
        newProcessForAppirater();
        reachHome("user01", "pass1234");
        // Advances the looper 2.1 s so the delayed prompt appears.
        later(2100);
        // "No" leads to thanks; closing it records the decline.
        answer(OkrAppiraterDialog.TAG, DialogInterface.BUTTON_POSITIVE);
        answer(OkrAppiraterNegativeDialog.TAG, DialogInterface.BUTTON_POSITIVE);
        // Closing the thanks dialog recorded exactly one decline.
        assertEquals(1, prefs.getInt("AppiraterNegativeCount", 0));

        // Long after the decline it asks again; "yes" leads to the store page.
        prefs.edit().putLong("AppiraterNegativeFirstDate", System.currentTimeMillis() - 61 * DAY).commit();
        // The decline is now dated 61 days back.
        newProcessForAppirater();
        relaunch();
        later(2100);
        // Here BUTTON_NEGATIVE is the yes that leads on.
        answer(OkrAppiraterDialog.TAG, DialogInterface.BUTTON_NEGATIVE);
        answer(OkrAppiraterPositiveDialog.TAG, DialogInterface.BUTTON_POSITIVE);
        // The positive follow-up started a view of the app's store page.
        assertEquals("https://play.example/store/apps/details?id=jp.co.dornevan.point.appopgw",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Rated: never asked again.
        prefs.edit().putLong("AppiraterNegativeFirstDate", 0).putInt("AppiraterNegativeCount", 0).commit();
        // Decline date and count are zeroed, so only the rated record can keep the prompt away.
        newProcessForAppirater();
        relaunch();
        later(2100);
        // The prompt stays away even with 2.1 s given for its delay.
        assertTrue(dialog(OkrAppiraterDialog.TAG) == null);
    }

    /**
     * 86,400,000 ms; the L makes the products long, since 61 * DAY, about 5.27e9, would overflow
     * an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private void answer(String tag, int button) {
        // Waits for the fragment only and assumes its dialog exists once it is found.
        await(tag, () -> dialog(tag) != null);
        ((AlertDialog) ((DialogFragment) dialog(tag)).getDialog()).getButton(button).performClick();
        idle();
    }

    /** Appirater counts a use once a process: a new launch is a new process. */
    private static void newProcessForAppirater() throws Exception {
        // The names must match Appirater's static fields or getDeclaredField throws
        // NoSuchFieldException.
        for (String name : new String[]{"conditionCheckFinish", "incrementUseCountFinish"}) {
            Field field = Appirater.class.getDeclaredField(name);
            field.setAccessible(true);
            // The null target is allowed because the fields are static.
            field.setBoolean(null, false);
        }
    }

    @Test
    public void helpPagesPageThroughAndCloseAndFooterTabsOpenTheirScreens() {
        reachHome("user01", "pass1234");
        tap(R.id.top_help_btn);
        await("help pages", () -> dialog(OkrTopHintFragment.TAG) != null);
        ViewPager pages = view(R.id.help_viewpager);
        // The help pager holds three pages.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        later(100);
        assertEquals(2, pages.getCurrentItem());
        // The toolbar's nav button closes the help and returns home.
        click(R.id.toolbar_nav);
        await("help closed", () -> dialog(OkrTopHintFragment.TAG) == null && current() instanceof OkrTopFragment);

        // Footer tabs 2 and 4 open web pages with their banner_id; 3 opens the trade dialog, 5 the
        // settings.
        tap(R.id.top_tab2);
        assertWebPage("https://mypage.example/emember/KAL1A40000.do?banner_id=opap0001");
        tap(R.id.top_tab4);
        assertWebPage("https://www.company.example/support/?banner_id=opap0004");
        tap(R.id.top_tab3);
        await("trade dialog", () -> dialog(OkrTradeDialog.TAG) != null);
        ((DialogFragment) dialog(OkrTradeDialog.TAG)).dismiss();
        tap(R.id.top_tab5);
        await("settings", () -> current() instanceof OkrSettingFragment);
    }

    private void assertWebPage(String url) {
        // A web tab replaces home in the container.
        await("web view", () -> current() instanceof OkrWebViewFragment);
        later(100);
        assertEquals(url, shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
        // Back must return to home for the next tab to be found.
        activity.onBackPressed();
        await("home", () -> current() instanceof OkrTopFragment);
    }
}
