/*
 * Is the listener that every screen fragment and dialog demands at attach, and hands most events
 * straight back to run against itself. Besides dispatch it owns the Back order: the current
 * fragment first, then the back stack, then the platform. It also lays the passcode screen over
 * the current one on return from the background and keeps App's foreground flag. mIsInternalLaunch
 * links startActivityForResult to onRestart, so returning from the tutorial is not taken as
 * returning from the background.
 */
package jp.co.dornevan.point.appopgw.ui.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.mallsso.MallSSOManager;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.models.listeners.OnBackButtonListener;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogCancelListener;
import jp.co.dornevan.point.appopgw.models.listeners.OnDialogClickListener;
import jp.co.dornevan.point.appopgw.ui.cardframe.CardFrameEvent;
import jp.co.dornevan.point.appopgw.ui.cardframe.OkrCardFrameFragment;
import jp.co.dornevan.point.appopgw.ui.cashing.CashingEvent;
import jp.co.dornevan.point.appopgw.ui.cashing.OkrCashingFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.DialogEvent;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLoginProgressDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrMallSSOProgressDialog;
import jp.co.dornevan.point.appopgw.ui.error.ErrorEvent;
import jp.co.dornevan.point.appopgw.ui.error.ErrorFragmentListener;
import jp.co.dornevan.point.appopgw.ui.fixedstatement.FixedStatementEvent;
import jp.co.dornevan.point.appopgw.ui.fixedstatement.OkrFixedStatementFragment;
import jp.co.dornevan.point.appopgw.ui.init.InitEvent;
import jp.co.dornevan.point.appopgw.ui.init.OkrInitFragment;
import jp.co.dornevan.point.appopgw.ui.login.LoginEvent;
import jp.co.dornevan.point.appopgw.ui.login.OkrLoginFragment;
import jp.co.dornevan.point.appopgw.ui.message.MessageEvent;
import jp.co.dornevan.point.appopgw.ui.message.OkrMessageFragment;
import jp.co.dornevan.point.appopgw.ui.messagedetail.MessageDetailEvent;
import jp.co.dornevan.point.appopgw.ui.messagedetail.OkrMessageDetailFragment;
import jp.co.dornevan.point.appopgw.ui.passcode.OkrPassCodeFragment;
import jp.co.dornevan.point.appopgw.ui.passcode.PasscodeEvent;
import jp.co.dornevan.point.appopgw.ui.pointstatement.OkrPointStatementFragment;
import jp.co.dornevan.point.appopgw.ui.pointstatement.PointStatementEvent;
import jp.co.dornevan.point.appopgw.ui.setting.OkrSettingFragment;
import jp.co.dornevan.point.appopgw.ui.setting.SettingEvent;
import jp.co.dornevan.point.appopgw.ui.swap.OkrSwapConfirmFragment;
import jp.co.dornevan.point.appopgw.ui.swap.OkrSwapInputFragment;
import jp.co.dornevan.point.appopgw.ui.swap.SwapEvent;
import jp.co.dornevan.point.appopgw.ui.terms.OkrTermsFragment;
import jp.co.dornevan.point.appopgw.ui.terms.TermsEvent;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.ui.top.TopEvent;
import jp.co.dornevan.point.appopgw.ui.unfixedcontract.OkrUnFixedContractFragment;
import jp.co.dornevan.point.appopgw.ui.unfixedcontract.UnFixedContractEvent;
import jp.co.dornevan.point.appopgw.ui.unfixedstatement.OkrUnFixedStatementFragment;
import jp.co.dornevan.point.appopgw.ui.unfixedstatement.UnFixedStatementEvent;
import jp.co.dornevan.point.appopgw.ui.webview.OkrWebViewFragment;
import jp.co.dornevan.point.appopgw.ui.webview.WebViewEvent;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * The only activity of the app: it holds every screen in R.id.container, starting with the
 * init fragment, and runs the events that the fragments and dialogs send to it.
 */
public class OkrMainActivity extends Activity implements
        OkrInitFragment.OkrInitFragmentListener,
        OkrLoginFragment.OkrLoginFragmentListener,
        OkrMessageFragment.OkrMessageFragmentListener,
        OkrMessageDetailFragment.OkrMessageDetailFragmentListener,
        OkrPassCodeFragment.PassCodeFragmentListener,
        OkrSettingFragment.SettingFragmentListener,
        OkrCardFrameFragment.OkrCardFrameFragmentListener,
        OkrCashingFragment.CashingFragmentListener,
        ErrorFragmentListener,
        OnDialogClickListener,
        OnDialogCancelListener,
        OkrTopFragment.TopFragmentListener,
        OkrTermsFragment.OkrTermsFragmentListener,
        OkrWebViewFragment.OkrWebViewFragmentListener,
        OkrFixedStatementFragment.OkrFixedStatementFragmentListener,
        OkrUnFixedStatementFragment.OkrUnFixedStatementFragmentListener,
        OkrUnFixedContractFragment.OkrUnFixedContractFragmentListener,
        OkrPointStatementFragment.OkrPointStatementFragmentListener,
        OkrSwapInputFragment.OkrSwapInputFragmentListener,
        OkrSwapConfirmFragment.OkrSwapConfirmFragmentListener,
        RtoasterManager.PopupListener {

    public static final String TAG = "OkrMainActivity";

    /**
     * Request code of the tutorial opened from the settings (SettingEvent.TUTORIAL).
     */
    public static final int REQUEST_CODE_TUTORIAL = 1;

    /**
     * Set while Back is handed to the current fragment, so a fragment that calls
     * onBackPressed() again (the web view's DEFAULT and CLOSE) gets the default Back.
     */
    private boolean mIsDispatchingBack = false;

    /**
     * Set while an activity of the app itself is in front, so coming back from it does not ask
     * for the passcode again.
     */
    private boolean mIsInternalLaunch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start; after a recreation the fragment manager restores the screens
        // itself.
        if (savedInstanceState == null) {
            Utility.beginFragmentTransaction(this)
                    .replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning from the tutorial uses up the flag once and skips the passcode check.
        if (mIsInternalLaunch) {
            mIsInternalLaunch = false;
            return;
        }

        // Back from the background: the passcode screen goes over the current screen before the
        // fragments resume, so they hold their reload until it is passed.
        if (App.getInstance().isLogin && PasscodeManager.INSTANCE.isPasscodeEnabled(this)
                && getFragmentManager().findFragmentByTag(OkrPassCodeFragment.TAG) == null) {
            // The current screen's tag goes into the arguments, and the passcode screen is added
            // on top rather than replacing it, so that screen keeps its state. The tag check above
            // prevents stacking a second passcode screen.
            Fragment current = getFragmentManager().findFragmentById(R.id.container);
            OkrPassCodeFragment fragment = new OkrPassCodeFragment();
            Bundle args = new Bundle();
            args.putString(OkrPassCodeFragment.KEY_ARGUMENTS_LAUNCH_MODE, OkrPassCodeFragment.VAL_ARGUMENTS_LAUNCH_RESTART);
            if (current != null) {
                args.putString(OkrPassCodeFragment.KEY_ARGUMENTS_API_FRAGMENT_TAG, current.getTag());
            }
            fragment.setArguments(args);
            Utility.beginFragmentTransaction(this)
                    .add(R.id.container, fragment, OkrPassCodeFragment.TAG)
                    .commit();
            // Runs the add at once, so the passcode screen is in place before the fragments
            // resume.
            getFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App's foreground flag follows this activity's resume and pause.
        App.getInstance().setForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setForeground(false);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only the tutorial code marks an internal launch; other activities started for a result
        // still bring up the passcode on return.
        if (requestCode == REQUEST_CODE_TUTORIAL) {
            mIsInternalLaunch = true;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The tutorial answers 2 when its passcode was quit, 3 when it was failed too often.
        if (requestCode == REQUEST_CODE_TUTORIAL) {
            if (resultCode == 2) {
                // Any other result code leaves the passcode state alone.
                PasscodeEvent.QUIT.execute(this);
            } else if (resultCode == 3) {
                PasscodeEvent.TUTORIAL_QUIT_LIMIT_OVER.execute(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The current screen is whatever fragment sits in the container, including an added
        // passcode screen.
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        // The finally block clears the flag even if the fragment throws, so the next Back reaches
        // the fragment again.
        if (!mIsDispatchingBack && current instanceof OnBackButtonListener) {
            mIsDispatchingBack = true;
            try {
                ((OnBackButtonListener) current).onBackPressed();
            } finally {
                mIsDispatchingBack = false;
            }
            return;
        }
        // The screens' back stack is popped here rather than left to the platform, so Back does
        // the same on every host.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
            return;
        }
        // With an empty back stack, the platform default finishes the activity.
        super.onBackPressed();
    }

    /**
     * The footer's menu tab opens the app's menu, the settings screen.
     */
    public void showMenu() {
        // Every menu tap adds another back stack entry, and Back returns to the screen shown
        // before it.
        Utility.beginFragmentTransaction(this)
                .replace(R.id.container, new OkrSettingFragment(), OkrSettingFragment.TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null).commit();
    }

    /**
     * Each event type carries its own action and runs it against this activity; only the method's
     * name differs between event types.
     */
    @Override
    public void onEvent(InitEvent event) {
        event.navigate(this);
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        event.perform(this);
    }

    @Override
    public void onEvent(MessageEvent event) {
        event.execute(this);
    }

    @Override
    public void onEvent(MessageDetailEvent event) {
        event.execute(this);
    }

    @Override
    public void onPasscodeEvent(PasscodeEvent event) {
        event.execute(this);

        // The passcode screen lay over the settings without pausing them, so their switch is
        // set here to what was saved.
        if (event == PasscodeEvent.CANCEL || event == PasscodeEvent.REGIST || event == PasscodeEvent.CHANGE) {
            Fragment fragment = getFragmentManager().findFragmentByTag(OkrSettingFragment.TAG);
            // If the settings screen has no view, its switch is left untouched.
            if (fragment instanceof OkrSettingFragment && fragment.getView() != null) {
                ((OkrSettingFragment) fragment).setPasscodeSwitchChecked(PasscodeManager.INSTANCE.isPasscodeEnabled(this));
            }
        }
    }

    @Override
    public void handleSettingEvent(SettingEvent settingEvent) {
        settingEvent.execute(this);
    }

    @Override
    public void onCardFrameEvent(CardFrameEvent event) {
        event.perform(this);
    }

    @Override
    public void onCashingEvent(CashingEvent e) {
        e.launch(this);
    }

    @Override
    public void onErrorEvent(ErrorEvent event) {
        event.perform(this);
    }

    @Override
    public void onDialogClick(DialogEvent event) {
        // Dialog buttons, such as the logout dialog's yes, are run as events here as well.
        event.execute(this);
    }

    @Override
    public void onDialogCancel(String tag) {
        // Progress dialogs are told apart by tag. The login one cancels the login through the
        // login fragment if it exists, the SSO one closes MallSSOManager, and other tags are
        // ignored.
        if (OkrLoginProgressDialog.TAG.equals(tag)) {
            Fragment fragment = getFragmentManager().findFragmentByTag(OkrLoginFragment.TAG);
            if (fragment instanceof OkrLoginFragment) {
                ((OkrLoginFragment) fragment).cancelLogin();
            }
        } else if (OkrMallSSOProgressDialog.TAG.equals(tag)) {
            MallSSOManager.INSTANCE.close();
        }
    }

    @Override
    public void handleTopEvent(TopEvent event) {
        event.performAction(this);
    }

    @Override
    public void onTermsEvent(TermsEvent event) {
        event.perform(this);
    }

    @Override
    public void onWebViewEvent(WebViewEvent event) {
        event.handle(this);
    }

    @Override
    public void onFixedStatementEvent(FixedStatementEvent event) {
        event.execute(this);
    }

    /**
     * The link under the last statement month leads back to the screen before.
     */
    @Override
    public void onBackRequested() {
        // Follows the full Back order, including the current fragment's own handler.
        onBackPressed();
    }

    @Override
    public void handleEvent(UnFixedStatementEvent event) {
        event.execute(this);
    }

    /**
     * The link in the overdue notice leads back to the screen before.
     */
    @Override
    public void onPaymentDayClick() {
        // Same Back order as the Back key.
        onBackPressed();
    }

    @Override
    public void handleEvent(UnFixedContractEvent event) {
        // Contract list events are run with navigate, unlike the fixed statement events.
        event.navigate(this);
    }

    @Override
    public void onPointStatementEvent(PointStatementEvent event) {
        event.execute(this);
    }

    @Override
    public void handleInputEvent(SwapEvent swapEvent) {
        swapEvent.perform(this);
    }

    @Override
    public void handleConfirmEvent(SwapEvent swapEvent) {
        swapEvent.perform(this);
    }

    /**
     * A pop-up closing or failing needs no action here.
     */
    @Override
    public void onPopupClose(String elementId) {
    }

    /**
     * A tap on a recommendation pop-up's image opens the link it hands on in the web view, as a
     * banner does; the screen that leaves disposes the pop-up.
     */
    @Override
    public void onPopupImageTap(String elementId, String linkDestination) {
        // An empty link does nothing. The URL is written to the shared BANNER_SELECTED constant
        // before it runs, replacing any banner URL stored there earlier.
        if (!TextUtils.isEmpty(linkDestination)) {
            TopEvent.BANNER_SELECTED.url = linkDestination;
            TopEvent.BANNER_SELECTED.performAction(this);
        }
    }

    @Override
    public void onPopupError(String elementId) {
    }
}
