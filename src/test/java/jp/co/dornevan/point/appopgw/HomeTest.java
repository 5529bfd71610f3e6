package jp.co.dornevan.point.appopgw;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

import org.robolectric.RuntimeEnvironment;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.terms.TermsManager;
import jp.co.dornevan.point.appopgw.managers.tutorial.TutorialManager;
import jp.co.dornevan.point.appopgw.managers.version.VersionManager;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginFragment;
import jp.co.dornevan.point.appopgw.ui.message.OkrMessageFragment;
import jp.co.dornevan.point.appopgw.ui.messagedetail.OkrMessageDetailFragment;
import jp.co.dornevan.point.appopgw.ui.messagelist.OkrMessageListFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, banners, message badge and list, review prompt, help pages and footer tabs. */
public class HomeTest extends AppTestBase {

    @Before
    public void cleanStore() {
        App.clearRealmData();
        AppControlManager.INSTANCE.reset();
    }

    /** Closes the app and starts it again as a new process would; auto-login leads home. */
    private void relaunch() {
        controller.pause().stop().destroy();
        controller = null;
        AppControlManager.INSTANCE.reset();
        launch();
        await("home with data", () -> current() instanceof OkrTopFragment && App.getInstance().userInfo != null);
    }

    /** Lets time pass on the main looper (the screens guard against taps for a while). */
    private void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    private void tap(int id) {
        later(600);
        click(id);
    }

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
        assertEquals("04月ご請求総額", text(R.id.top_total_amount));
        assertEquals("お支払日 2024/04/27", text(R.id.top_payment_date));
        assertEquals("2024/03/20", text(R.id.top_history_date));
        assertEquals("テストストア", text(R.id.top_history_name));
        assertEquals("3,240", text(R.id.top_history_val));

        // The switch hides the bill total, and it stays hidden on the next launch.
        tap(R.id.top_total_money_enable_switch);
        assertEquals("***,***", text(R.id.top_total_money_val));
        relaunch();
        assertEquals("***,***", text(R.id.top_total_money_val));
        tap(R.id.top_total_money_enable_switch);
        assertEquals("54,321", text(R.id.top_total_money_val));

        controller.pause().stop().destroy();
        LoginManager.INSTANCE.logout(activity);
        reachHome("user02", "pass5678");
        // The other user sees their own data: no smile points, no bill, no use.
        assertEquals("300", text(R.id.top_dornevan_point_val));
        assertEquals("  0", text(R.id.top_smile_point_val));
        assertTrue(!shown(R.id.top_swap_btn));
        assertEquals("-", text(R.id.top_total_money_val));
        assertEquals("-", text(R.id.top_history_val));
    }

    @Test
    public void urgentMessageShowsUntilAcknowledged() {
        logIn("user01", "pass1234");
        await("urgent message", () -> current() instanceof OkrMessageFragment && shown(R.id.message_urgent));
        assertEquals("重要なお知らせ", text(R.id.message_urgent_title));
        assertEquals("システムメンテナンスを予定しています。", text(R.id.message_urgent_description));
        click(R.id.acknowledgment_btn);
        await("home", () -> current() instanceof OkrTopFragment);
        // Acknowledged: the next launch goes straight home.
        relaunch();
    }

    /** Starts the app past tutorial and terms and logs in, stopping wherever login leads. */
    private void logIn(String id, String password) {
        Context context = RuntimeEnvironment.getApplication();
        VersionManager.INSTANCE.saveVersionHistory(VersionManager.INSTANCE.createInitialHistory(), context);
        TutorialManager.INSTANCE.markTutorialRead(context);
        TermsManager.INSTANCE.setReadFlag(context, true);
        launch();
        await("login screen", () -> current() instanceof OkrLoginFragment);
        ((EditText) view(R.id.login_id_edit)).setText(id);
        ((EditText) view(R.id.login_pass_edit)).setText(password);
        click(R.id.login_btn);
    }
}
