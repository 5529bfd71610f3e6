/*
 * Tests of the start of the app: the first-launch path through tutorial and terms, then login,
 * auto-login and the app control dialogs. Each test starts with Realm data cleared and app control
 * reset; startAtLogin also records version history, tutorial and terms as done so the launch lands
 * on the login screen. login fills in and submits the form, while toHome and assertMessage wait
 * for the outcome, and assertMessage closes the dialog so the next step can act on the screen.
 * Server data is edited before a launch to cause maintenance, update and error cases, and
 * server.reset restores the defaults between phases of one test.
 */
package jp.co.dornevan.point.appopgw;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import jp.co.dornevan.point.appopgw.managers.version.VersionData;
import jp.co.dornevan.point.appopgw.managers.version.VersionManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.terms.TermsManager;
import jp.co.dornevan.point.appopgw.managers.tutorial.TutorialManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrAutoLoginErrorDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrEmailRegistDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrForceUpdateDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLoginForgetDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrMaintenanceDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrRegistDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrRegistSelectDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrSingleButtonDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrVersionUpDialog;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginFragment;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginHintFragment;
import jp.co.dornevan.point.appopgw.ui.main.OkrMainActivity;
import jp.co.dornevan.point.appopgw.ui.message.OkrMessageFragment;
import jp.co.dornevan.point.appopgw.ui.terms.OkrTermsFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.tutorial.OrkTutorialActivity;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, tutorial, terms, login, auto-login and the app control dialogs, from the launcher. */
public class StartLoginTest extends AppTestBase {

    @Before
    public void freshApp() {
        App.clearRealmData();
        AppControlManager.INSTANCE.reset();
    }

    @Test
    public void firstLaunchShowsTutorialThenTermsThenLogin() {
        launch();
        // With no tutorial recorded, the main activity starts the tutorial and finishes itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrkTutorialActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Built from the intent the main activity sent, as the system would start it.
        ActivityController<OrkTutorialActivity> tutorial = Robolectric.buildActivity(OrkTutorialActivity.class, intent).setup();
        ViewPager pager = tutorial.get().findViewById(R.id.tutorial_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        // Reads the last child of the pager, relying on it being the third page.
        assertEquals("3 / 3", ((TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tutorial_page_text)).getText().toString());
        assertTrue(tutorial.get().findViewById(R.id.tutorial_close_btn).performClick());
        assertTrue(tutorial.get().isFinishing());
        assertTrue(TutorialManager.INSTANCE.isTutorialRead(RuntimeEnvironment.getApplication()));
        // The intent the tutorial starts on close is used to start the main activity again.
        Intent back = shadowOf(tutorial.get()).getNextStartedActivity();
        tutorial.pause().stop().destroy();
        // The first main activity is closed too, as it was already finishing.
        controller.pause().stop().destroy();

        // Replaces the controller, so the @After teardown closes this one.
        controller = Robolectric.buildActivity(OkrMainActivity.class, back).setup();
        activity = controller.get();
        await("terms screen", () -> current() instanceof OkrTermsFragment);
        // The button stays disabled until the terms box is checked.
        assertFalse(view(R.id.terms_btn).isEnabled());
        view(R.id.terms_check).performClick();
        idle();
        assertTrue(view(R.id.terms_btn).isEnabled());
        click(R.id.terms_btn);
        // The move to login happens within click's own idle, with no await.
        assertTrue(current() instanceof OkrLoginFragment);
        assertTrue(TermsManager.INSTANCE.isRead(activity));
        controller.pause().stop().destroy();

        // A third launch, with tutorial and terms both recorded, goes straight to login.
        launch();
        await("login screen", () -> current() instanceof OkrLoginFragment);
    }

    @Test
    public void loginWithIdAndPasswordShowsPointsAndKeepsAutoLoginSwitch() {
        startAtLogin();
        // Auto-login is switched on by default.
        assertTrue(((Switch) view(R.id.login_auto_switch)).isChecked());
        ((Switch) view(R.id.login_auto_switch)).setChecked(false);
        login("user01", "pass1234");
        toHome();
        assertTrue(App.getInstance().isLogin);
        controller.pause().stop().destroy();

        launch();
        await("login screen", () -> current() instanceof OkrLoginFragment);
        // The switch turned off before login stays off on the next launch.
        assertFalse(((Switch) view(R.id.login_auto_switch)).isChecked());
    }

    @Test
    public void loginErrorsShowTheirDialogs() {
        startAtLogin();
        // An empty ID gets the input message.
        login("", "pass1234");
        assertMessage(OkrSingleButtonDialog.TAG, "IDとパスワードを入力して下さい。");
        // A wrong password, mail01 and gate01 each lead to their own dialog; assertMessage closes
        // each before the next try.
        login("user01", "wrong");
        assertMessage(OkrRegistDialog.TAG, activity.getString(R.string.dialog_val_login_error));
        login("mail01", "pass1234");
        assertMessage(OkrEmailRegistDialog.TAG, activity.getString(R.string.dialog_val_email_error));
        login("gate01", "pass1234");
        assertMessage(OkrRegistDialog.TAG, activity.getString(R.string.dialog_val_gateway_error));
        // With the server stopped, the login request fails and the network error shows.
        server.stop();
        try {
            login("user01", "pass1234");
            assertMessage(OkrSingleButtonDialog.TAG, activity.getString(R.string.dialog_val_network_error));
        } finally {
            // Nulling the field lets the next test's resetServer start a new server and stopServer
            // skip this one, even if an assertion above failed.
            server = null;
        }
        // No error moves the user off the login screen.
        assertTrue(current() instanceof OkrLoginFragment);
    }

    @Test
    public void forgetRegistAndHelpOpenTheirPages() {
        startAtLogin();
        click(R.id.login_forget);
        AlertDialog forget = alert(OkrLoginForgetDialog.TAG);
        // The forget dialog lists four choices; item 1 is the second.
        assertEquals(4, shadowOf(forget).getItems().length);
        shadowOf(forget).clickOnItem(1);
        await("forget page", () -> current() instanceof OkrWebViewFragment);
        assertEquals("https://members.example/portal/KAL1310009.do?banner_id=opap0204", loadedUrl());
        activity.onBackPressed();
        await("login screen", () -> current() instanceof OkrLoginFragment);

        click(R.id.login_regist);
        shadowOf(alert(OkrRegistSelectDialog.TAG)).clickOnItem(0);
        await("regist page", () -> current() instanceof OkrWebViewFragment);
        // Only the path and banner_id are checked, not the host.
        assertTrue(loadedUrl().contains("/id/script/newmember/memberConfirm?banner_id=opap0201"));
        activity.onBackPressed();
        await("login screen", () -> current() instanceof OkrLoginFragment);

        click(R.id.login_help_btn);
        assertTrue(current() instanceof OkrLoginHintFragment);
        activity.onBackPressed();
        // onBackPressed does not idle by itself, so the looper is run before checking.
        idle();
        assertTrue(current() instanceof OkrLoginFragment);
    }

    @Test
    public void autoLoginSkipsLoginAndRevokedTokenEndsOnLogin() {
        startAtLogin();
        login("user01", "pass1234");
        toHome();
        // Login with the default switch leaves auto-login on.
        assertTrue(LoginManager.INSTANCE.isAutoLoginEnabled(activity));
        controller.pause().stop().destroy();

        // With auto-login, a new launch reaches home without the login form.
        launch();
        toHome();
        controller.pause().stop().destroy();

        // With user01's tokens revoked, auto-login fails with the system error.
        server.revokeTokens("user01");
        launch();
        AlertDialog error = alert(OkrAutoLoginErrorDialog.TAG);
        assertEquals(activity.getString(R.string.dialog_val_system_error), shadowOf(error).getMessage().toString());
        // Its OK button leads to login and turns auto-login off.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("login screen", () -> current() instanceof OkrLoginFragment);
        assertFalse(LoginManager.INSTANCE.isAutoLoginEnabled(activity));
    }

    @Test
    public void appControlShowsMaintenanceForceUpdateAndVersionUp() {
        // With maintenance on, its dialog shows at start and the login form stays hidden.
        server.data.getAsJsonObject("app_control").getAsJsonObject("maintenance").addProperty("maintenance", true);
        startAtLogin();
        assertMessage(OkrMaintenanceDialog.TAG, "ただいまメンテナンス中です。");
        assertFalse(view(R.id.login_scroll).isShown());
        controller.pause().stop().destroy();

        // Defaults back, then a forced update to 3.1; the manager is reset so the new values are
        // fetched.
        server.reset();
        server.data.getAsJsonObject("app_control").getAsJsonObject("version").addProperty("ForceUpdateFlg", true);
        server.data.getAsJsonObject("app_control").getAsJsonObject("version").addProperty("ForceAndroidVersion", "3.1");
        AppControlManager.INSTANCE.reset();
        startAtLogin();
        login("user01", "pass1234");
        // The forced-update dialog shows on login and keeps the user on the login screen.
        assertMessage(OkrForceUpdateDialog.TAG, "最新版にアップデートしてください。");
        assertTrue(current() instanceof OkrLoginFragment);
        controller.pause().stop().destroy();

        server.reset();
        // A newer Android version without force gives the version-up dialog after home is reached.
        server.data.getAsJsonObject("app_control").getAsJsonObject("version").addProperty("Android", "3.1");
        AppControlManager.INSTANCE.reset();
        reachHome("user01", "pass1234");
        await("version-up dialog", () -> dialog(OkrVersionUpDialog.TAG) != null);
        // Exactly one instance must exist: a second copy would count 2.
        long shown = activity.getFragmentManager().getFragments().stream().filter(f -> f instanceof OkrVersionUpDialog).count();
        assertEquals(1, shown);
        controller.pause().stop().destroy();

        // Started again after an update with app control already answered, and left at once: the
        // posted answer finds no screen listening.
        VersionData older = new VersionData();
        // A history holding 2.9.0 makes the launch look like the first after an update, with the
        // terms unread.
        older.versionName = "2.9.0";
        VersionManager.INSTANCE.saveVersionHistory(new ArrayList<>(List.of(older)), activity);
        TermsManager.INSTANCE.setReadFlag(activity, false);
        // Paused right after setup; idle lets the answer arrive while paused, and the test passes
        // if nothing throws on resume.
        controller = Robolectric.buildActivity(OkrMainActivity.class).setup().pause();
        idle();
        controller.resume();
    }

    private void startAtLogin() {
        // Also cleared here because startAtLogin runs again mid-test, after server.reset.
        App.clearRealmData();
        VersionManager.INSTANCE.saveVersionHistory(
                VersionManager.INSTANCE.createInitialHistory(), RuntimeEnvironment.getApplication());
        TutorialManager.INSTANCE.markTutorialRead(RuntimeEnvironment.getApplication());
        TermsManager.INSTANCE.setReadFlag(RuntimeEnvironment.getApplication(), true);
        launch();
        await("login screen", () -> current() instanceof OkrLoginFragment);
    }

    private void login(String id, String password) {
        ((EditText) view(R.id.login_id_edit)).setText(id);
        ((EditText) view(R.id.login_pass_edit)).setText(password);
        // click only idles briefly; callers wait for the outcome themselves.
        click(R.id.login_btn);
    }

    /** Passes the urgent message, if shown, and waits for the user's points on the home screen. */
    private void toHome() {
        // Login leads either to the message screen or straight to home.
        await("home screen", () -> current() instanceof OkrMessageFragment || pointsShown());
        if (current() instanceof OkrMessageFragment) {
            click(R.id.acknowledgment_btn);
        }
        await("points", this::pointsShown);
    }

    private boolean pointsShown() {
        // 12,345 is user01's point total on the server.
        return current() instanceof OkrTopFragment && "12,345".equals(text(R.id.top_dornevan_point_val));
    }

    private String loadedUrl() {
        return shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl();
    }

    /** The dialog shows the message; it is then closed. */
    private void assertMessage(String tag, String message) {
        AlertDialog alert = alert(tag);
        assertEquals(message, shadowOf(alert).getMessage().toString());
        ((DialogFragment) dialog(tag)).dismiss();
        idle();
    }
}
