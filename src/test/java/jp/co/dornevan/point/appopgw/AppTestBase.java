/*
 * Base for Robolectric tests that drive the real app: one ApiServer is started lazily on the port
 * of the app's api_base_url and shared by every test of a class, reset before each test and
 * stopped after the class. Each test owns one controller and activity pair; launch fills it, and
 * closeActivity tears down whatever controller is left. All UI helpers run the main looper
 * themselves: click and press idle after acting, and await polls a condition between looper runs.
 * view, current and dialog read from the current activity, so launch must run before any of them.
 */
package jp.co.dornevan.point.appopgw;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.terms.TermsManager;
import jp.co.dornevan.point.appopgw.managers.tutorial.TutorialManager;
import jp.co.dornevan.point.appopgw.managers.version.VersionManager;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginFragment;
import jp.co.dornevan.point.appopgw.ui.main.OkrMainActivity;
import jp.co.dornevan.point.appopgw.ui.message.OkrMessageFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;

import static org.junit.Assert.assertTrue;

/** Starts the API stand-in on the port of settings.xml and drives OkrMainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so it outlives single tests; stopServer nulls it so the next class starts its own.
     */
    protected static ApiServer server;

    protected ActivityController<OkrMainActivity> controller;
    protected OkrMainActivity activity;

    @Before
    public void resetServer() {
        // Only the first test of a class starts the server; if api_base_url named no port,
        // URI.getPort would give -1.
        if (server == null) {
            // The port is the one the app's settings point at.
            server = ApiServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort());
        }
        // Runs before every test, the first included; tests that edit server.data rely on each
        // test starting from the reset state.
        server.reset();
    }

    @AfterClass
    public static void stopServer() {
        // A test may already have stopped the server and nulled the field, so there may be nothing
        // to stop.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @After
    public void closeActivity() {
        // Null when the test never launched; otherwise this closes the last activity the test left
        // open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app as the launcher does and waits until the first screen settles. */
    protected OkrMainActivity launch() {
        // setup drives the activity through create, start and resume, so it is on screen when this
        // returns.
        controller = Robolectric.buildActivity(OkrMainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Starts the app past the tutorial and terms and logs in, stopping wherever login leads. */
    protected void logIn(String id, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // Recording version history, tutorial and terms as done makes the launch skip those
        // screens and land on login.
        VersionManager.INSTANCE.saveVersionHistory(VersionManager.INSTANCE.createInitialHistory(), context);
        TutorialManager.INSTANCE.markTutorialRead(context);
        TermsManager.INSTANCE.setReadFlag(context, true);
        launch();
        await("login screen", () -> current() instanceof OkrLoginFragment);
        ((EditText) view(R.id.login_id_edit)).setText(id);
        ((EditText) view(R.id.login_pass_edit)).setText(password);
        // click only idles briefly and does not wait for the login answer; callers await the
        // screen that follows.
        click(R.id.login_btn);
    }

    /** Logs in through the login screen and passes on to the home screen. */
    protected void reachHome(String id, String password) {
        logIn(id, password);
        // Login leads either straight home or first to the message screen, so both are accepted
        // here.
        await("home screen", () -> current() instanceof OkrTopFragment || current() instanceof OkrMessageFragment);
        if (current() instanceof OkrMessageFragment) {
            // The server's urgent message shows first; acknowledging it leads home.
            click(R.id.acknowledgment_btn);
            await("home screen", () -> current() instanceof OkrTopFragment);
        }
    }

    /** Closes the app and starts it again from the launcher, as a new process would (app control unasked). */
    protected void relaunch() {
        // Needs a prior launch: with controller null this throws.
        controller.pause().stop().destroy();
        controller = null;
        // The manager is a static singleton that survives the destroyed activity; resetting it
        // makes the new launch ask app control again.
        AppControlManager.INSTANCE.reset();
        launch();
    }

    /** Lets the screens' tap guard (taps are ignored for 500 ms after they resume) pass, then clicks. */
    protected void tap(int id) {
        // 600 ms is 100 ms past the 500 ms guard, on the looper's clock.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        click(id);
    }

    /** The alert dialog shown under the tag, once it shows. */
    protected AlertDialog alert(String tag) {
        // A DialogFragment can be found by tag before its dialog exists, so both must be present.
        await(tag, () -> dialog(tag) != null && ((DialogFragment) dialog(tag)).getDialog() != null);
        return (AlertDialog) ((DialogFragment) dialog(tag)).getDialog();
    }

    /** Taps the positive button of the alert dialog shown under the tag. */
    protected void press(String tag) {
        // performClick returns true only when a click listener is set, so a button without one
        // fails here.
        assertTrue(alert(tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        idle();
    }

    /** Runs the main looper for a while, letting Volley and AsyncTask answers arrive. */
    protected void idle() {
        // Eight rounds of 40 ms sleep give about 320 ms of real time for background threads to
        // post their answers.
        for (int i = 0; i < 8; i++) {
            pause(40);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected void await(String what, BooleanSupplier condition) {
        // The ten-second limit is wall-clock time; each round sleeps 30 ms before running the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(30);
            ShadowLooper.idleMainLooper();
        }
        // After the condition holds, idle lets the work it triggered settle before the caller goes
        // on.
        idle();
    }

    /**
     * Null when no fragment sits in the container.
     */
    protected Fragment current() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Null while no fragment with that tag has been added.
     */
    protected Fragment dialog(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The cast to T is unchecked; a view of another type fails at the caller's assignment.
     */
    protected <T extends View> T view(int id) {
        T v = activity.findViewById(id);
        // The failure message names the view by its resource entry name.
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), v != null);
        return v;
    }

    protected void click(int id) {
        // Fails when the view has no click listener.
        assertTrue(view(id).performClick());
        idle();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the wait still goes on.
            Thread.currentThread().interrupt();
        }
    }
}
