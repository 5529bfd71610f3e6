/*
 * Robolectric tests that drive point swap, settings and passcode through the screens against the
 * test server, and check both the UI and the login and passcode manager flags. reachHome logs in.
 * Helpers then move to the swap input or settings screen, type amounts, and press keypad buttons
 * looked up by name. Passcode tests depend on order: a code is registered, then the app is
 * backgrounded or relaunched. This class's relaunch waits for the passcode screen, so it needs
 * auto-login on and a registered code. enterAndLeave holds the server's monitor while entering a
 * code and stopping the activity, so the answer to that request is handled while the app is in the
 * background.
 */
package jp.co.dornevan.point.appopgw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLimitOverDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLogoutDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrNetworkCongestionDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrSingleButtonDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrSwapRequestSuccessDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrTitleWithTextDialog;
import jp.co.dornevan.point.appopgw.ui.info.OkrAppInfoFragment;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginFragment;
import jp.co.dornevan.point.appopgw.ui.passcode.OkrPassCodeFragment;
import jp.co.dornevan.point.appopgw.ui.setting.OkrSettingFragment;
import jp.co.dornevan.point.appopgw.ui.swap.OkrSwapConfirmFragment;
import jp.co.dornevan.point.appopgw.ui.swap.OkrSwapInputFragment;
import jp.co.dornevan.point.appopgw.ui.terms.OkrTermsFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.tutorial.OrkTutorialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Point swap, settings and passcode, driven through the screens against the API stand-in. */
public class SwapSettingsTest extends AppTestBase {

    /**
     * Application context handed to the passcode, login and analytics singletons queried by the
     * checks.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void swapMovesSmilePointsAndHomeShowsTheNewBalances() {
        reachHome("user01", "pass1234");
        assertEquals("12,345", text(R.id.top_dornevan_point_val));
        assertEquals("500", text(R.id.top_smile_point_val));
        toSwapInput();
        assertEquals("500", text(R.id.swap_input_enable_smile));
        // 0 and 501 are rejected: 501 is above the 500 available. Each raises a single-button
        // dialog, and after it is pressed the input screen stays.
        for (String wrong : new String[]{"0", "501"}) {
            enterAmount(wrong);
            press(OkrSingleButtonDialog.TAG);
            assertTrue(current() instanceof OkrSwapInputFragment);
        }
        enterAmount("200");
        await("confirm screen", () -> current() instanceof OkrSwapConfirmFragment);
        assertEquals("200", text(R.id.swap_confirm_move_smile));
        // Moving 200 adds 1,000 points, five per point moved in these figures.
        assertEquals("1,000", text(R.id.swap_confirm_add_point));
        assertEquals("500", text(R.id.swap_confirm_now_smile));
        // 500 now less 200 moved leaves 300.
        assertEquals("300", text(R.id.swap_confirm_after_smile));
        click(R.id.swap_confirm_regist);
        await("success dialog", () -> dialog(OkrSwapRequestSuccessDialog.TAG) != null);
        press(OkrSwapRequestSuccessDialog.TAG);
        await("home screen", () -> current() instanceof OkrTopFragment);
        // The status is polled after 4 s ("ongoing") and again 8 s later ("completed").
        await("first poll", () -> server.transfers.values().stream().anyMatch(t -> t.get("polls").getAsInt() > 0));
        // While the transfer is not completed, home shows "-" for the point balance.
        assertEquals("-", text(R.id.top_dornevan_point_val));
        // 12,345 + 1,000 = 13,345 once the transfer is completed.
        await("new balances", () -> "13,345".equals(text(R.id.top_dornevan_point_val)));
        assertEquals("300", text(R.id.top_smile_point_val));
    }

    @Test
    public void swapRefusedByTheServerShowsItsError() {
        reachHome("user01", "pass1234");
        toSwapInput();
        enterAmount("200");
        await("confirm screen", () -> current() instanceof OkrSwapConfirmFragment);
        // Lowering the server's smile points to 100 after the confirm screen shows makes the 200
        // request too large, so the server refuses it.
        server.user("user01").addProperty("smile_points", 100);
        click(R.id.swap_confirm_regist);
        await("error dialog", () -> dialog(OkrTitleWithTextDialog.TAG) != null);
        // The refusal shows the error dialog, never the success dialog.
        assertNull(dialog(OkrSwapRequestSuccessDialog.TAG));
    }

    @Test
    public void settingsSwitchesRegisterChangeAndDisable() {
        reachHome("user01", "pass1234");
        toSettings();
        Switch passcode = view(R.id.setting_passcode_switch);
        assertFalse(passcode.isChecked());
        // Registration needs the same code entered twice; both the manager flag and the switch
        // must then be on.
        registerPasscode("1234");
        assertTrue(PasscodeManager.INSTANCE.isPasscodeEnabled(context));
        assertTrue(passcode.isChecked());
        // A new code, entered twice, is the one a return from the background asks for.
        click(R.id.setting_passcode_change);
        await("passcode change", () -> dialog(OkrPassCodeFragment.TAG) != null);
        enter("5678");
        enter("5678");
        assertNull(dialog(OkrPassCodeFragment.TAG));
        // Stopping and restarting the activity simulates a return from the background.
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
        assertNotNull("asks for the passcode", dialog(OkrPassCodeFragment.TAG));
        enter("1234");
        // The old code 1234 leaves the passcode dialog open.
        assertNotNull("old code refused", dialog(OkrPassCodeFragment.TAG));
        enter("5678");
        await("passcode passed", () -> dialog(OkrPassCodeFragment.TAG) == null);
        assertTrue(current() instanceof OkrSettingFragment);
        // Switching off needs no code: after idling the manager reports passcode disabled.
        passcode.performClick();
        idle();
        assertFalse(PasscodeManager.INSTANCE.isPasscodeEnabled(context));
        Switch auto = view(R.id.setting_auto_login_switch);
        assertTrue(auto.isChecked());
        // The auto-login switch sets the manager flag at once, with no dialog and no idle.
        auto.performClick();
        assertFalse(LoginManager.INSTANCE.isAutoLoginEnabled(context));
        auto.performClick();
        assertTrue(LoginManager.INSTANCE.isAutoLoginEnabled(context));
    }

    @Test
    public void settingsPagesAndLogout() {
        reachHome("user01", "pass1234");
        toSettings();
        click(R.id.setting_terms);
        await("terms", () -> current() instanceof OkrTermsFragment);
        assertFalse(text(R.id.terms_text).isEmpty());
        click(R.id.toolbar_nav);
        await("settings", () -> current() instanceof OkrSettingFragment);
        click(R.id.setting_app_info);
        await("app info", () -> current() instanceof OkrAppInfoFragment);
        assertFalse(text(R.id.app_info_version).isEmpty());
        click(R.id.app_info_back_btn);
        await("settings", () -> current() instanceof OkrSettingFragment);
        click(R.id.setting_tutorial);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrkTutorialActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not start the next activity itself, so the tutorial is built from the
        // recorded intent.
        OrkTutorialActivity tutorial = Robolectric.buildActivity(OrkTutorialActivity.class, intent).setup().get();
        tutorial.findViewById(R.id.tutorial_close_btn).performClick();
        assertTrue(tutorial.isFinishing());
        // Closing the tutorial finishes it and starts no other activity.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        click(R.id.setting_logout);
        press(OkrLogoutDialog.TAG);
        await("login screen", () -> current() instanceof OkrLoginFragment);
        // Logout clears the stored token and turns auto-login off.
        assertNull(LoginManager.INSTANCE.getToken(context));
        assertFalse(LoginManager.INSTANCE.isAutoLoginEnabled(context));
    }

    @Test
    public void passcodeAtLaunchLocksAfterFiveMisses() {
        reachHome("user01", "pass1234");
        toSettings();
        // A cancelled registration leaves the switch off.
        ((Switch) view(R.id.setting_passcode_switch)).performClick();
        await("passcode registration", () -> dialog(OkrPassCodeFragment.TAG) != null);
        click(R.id.passcode_cancel);
        assertNull(dialog(OkrPassCodeFragment.TAG));
        assertFalse(((Switch) view(R.id.setting_passcode_switch)).isChecked());
        registerPasscode("2468");
        relaunch();
        enter("2468");
        await("home screen", () -> current() instanceof OkrTopFragment);
        relaunch();
        // Four wrong codes keep the passcode screen up.
        for (int i = 0; i < 4; i++) {
            enter("0000");
            assertTrue(current() instanceof OkrPassCodeFragment);
        }
        // The fifth miss shows the limit dialog and returns to login, turning off both passcode
        // and auto-login.
        enter("0000");
        assertNotNull(dialog(OkrLimitOverDialog.TAG));
        await("login screen", () -> current() instanceof OkrLoginFragment);
        assertFalse(PasscodeManager.INSTANCE.isPasscodeEnabled(context));
        assertFalse(LoginManager.INSTANCE.isAutoLoginEnabled(context));
    }

    @Test
    public void autoLoginAnswersInTheBackgroundDropCongestionAndLogOutOnARefusedToken() {
        reachHome("user01", "pass1234");
        toSettings();
        registerPasscode("2468");
        // The server is busy; its answer to the auto-login arrives once the app is in the background.
        relaunch();
        server.busy = true;
        // Baseline count of congestion events, so the await below sees only the new one.
        int logged = congestionsLogged();
        enterAndLeave("2468");
        // A higher count shows the busy answer was handled while the app was stopped.
        await("busy answer", () -> congestionsLogged() > logged);
        controller.restart().start().resume();
        idle();
        // Back in the foreground, that answer has left no congestion dialog.
        assertNull(dialog(OkrNetworkCongestionDialog.TAG));
        // A refused token arriving there logs out and closes the app; the next start asks for a login.
        server.busy = false;
        relaunch();
        // Revoking the tokens makes the auto-login request fail after the app is backgrounded.
        server.revokeTokens("user01");
        enterAndLeave("2468");
        // A refused token while backgrounded finishes the activity and turns the passcode off.
        await("app closed", () -> activity.isFinishing());
        assertFalse(PasscodeManager.INSTANCE.isPasscodeEnabled(context));
        controller.destroy();
        // A fresh launch with no usable login goes to the login screen.
        launch();
        await("login screen", () -> current() instanceof OkrLoginFragment);
    }

    /** Enters the passcode; the app goes to the background before the server answers. */
    private void enterAndLeave(String code) {
        // Both steps run inside one synchronized block on the server, so server work needing that
        // monitor waits until the activity is stopped.
        synchronized (server) {
            enter(code);
            // Pause, save state, stop: the order the framework uses when an app goes to the
            // background.
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
    }

    /** How many congestion dialogs the app has reported to analytics. */
    private int congestionsLogged() {
        int n = 0;
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(context).getLoggedEvents()) {
            // Counts events whose bundle carries this category; events without a bundle are
            // skipped.
            n += event.second != null && "crowed_err_dlg".equals(event.second.getString("eventCategory")) ? 1 : 0;
        }
        return n;
    }

    private void toSwapInput() {
        tap(R.id.top_swap_btn);
        await("swap input", () -> current() instanceof OkrSwapInputFragment);
    }

    private void enterAmount(String amount) {
        ((EditText) view(R.id.swap_input_edit)).setText(amount);
        click(R.id.swap_input_confirm);
    }

    private void toSettings() {
        tap(R.id.top_menu_btn);
        await("settings", () -> current() instanceof OkrSettingFragment);
    }

    private void registerPasscode(String code) {
        ((Switch) view(R.id.setting_passcode_switch)).performClick();
        await("passcode registration", () -> dialog(OkrPassCodeFragment.TAG) != null);
        enter(code);
        enter(code);
        assertNull(dialog(OkrPassCodeFragment.TAG));
    }

    /** Closes the app and starts it again as the launcher does; auto-login leads to the passcode. */
    @Override
    protected void relaunch() {
        // Waits for the passcode screen, so every relaunch here needs auto-login on and a
        // registered code.
        super.relaunch();
        await("passcode at launch", () -> current() instanceof OkrPassCodeFragment);
    }

    private void enter(String code) {
        for (char c : code.toCharArray()) {
            // Keypad ids are looked up as "input_btn" plus each digit. An unknown name gives id 0,
            // and the click finds no view.
            click(activity.getResources().getIdentifier("input_btn" + c, "id", activity.getPackageName()));
        }
    }

}
