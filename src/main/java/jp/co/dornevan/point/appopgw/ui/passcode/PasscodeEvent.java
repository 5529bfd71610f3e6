/*
 * Acts on the hosting Activity once the passcode screen reports an outcome; each constant's
 * execute does this in its own way. Some constants remove the passcode fragment and leave the
 * screen below it showing. Others replace the container with the top or init fragment, or finish
 * the Activity with a result code. SUCCESS also clears the cached user info and banner and asks a
 * visible top fragment to fetch user info again. The limit-over and forced-logout cases disable
 * the passcode, and either auto-login or the login session, before they move to the init fragment.
 */
package jp.co.dornevan.point.appopgw.ui.passcode;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.passcode.PasscodeManager;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLimitOverDialog;
import jp.co.dornevan.point.appopgw.ui.init.OkrInitFragment;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

/**
 * Each constant overrides the abstract execute. A caller picks the constant and passes the
 * Activity whose fragment manager holds R.id.container.
 */
public enum PasscodeEvent {
    SUCCESS {
        @Override
        public void execute(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
            // The passcode fragment is looked up by its tag and removed in a transaction opened
            // through the Utility helper.
            Fragment fragment = fm.findFragmentByTag(OkrPassCodeFragment.TAG);
            ft.remove(fragment).commit();
            // The cached user info and banner are dropped so the next read fetches them fresh.
            App.getInstance().userInfo = null;
            App.getInstance().banner = null;
            // The top fragment is told to request user info only when it exists under its tag, is
            // an OkrTopFragment and is visible. Otherwise nothing is fetched here.
            if (fm.findFragmentByTag(OkrTopFragment.TAG) != null &&
                    fm.findFragmentByTag(OkrTopFragment.TAG) instanceof OkrTopFragment &&
                    fm.findFragmentByTag(OkrTopFragment.TAG).isVisible()) {
                ((OkrTopFragment) fm.findFragmentByTag(OkrTopFragment.TAG)).requestUserInfo();
            }
        }
    },
    /**
     * CHANGE, REGIST and CANCEL only remove the passcode fragment and clear no cached state.
     */
    CHANGE {
        @Override
        public void execute(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
            Fragment fragment = fm.findFragmentByTag(OkrPassCodeFragment.TAG);
            ft.remove(fragment).commit();
        }
    },
    REGIST {
        @Override
        public void execute(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
            Fragment fragment = fm.findFragmentByTag(OkrPassCodeFragment.TAG);
            ft.remove(fragment).commit();
        }
    },
    LOGIN {
        @Override
        public void execute(Activity activity) {
            Fragment fragment = new OkrTopFragment();
            Bundle args = new Bundle();
            // The new top fragment gets a launch-type argument set to the auto-login value.
            args.putString("key.arguments.launch.type",
                    "val.arguments.launch.auto.login");
            fragment.setArguments(args);
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
            // The top fragment is added under its own tag, so tag lookups such as the one in
            // SUCCESS can find it.
            ft.replace(R.id.container, fragment, OkrTopFragment.TAG).commit();
        }
    },
    CANCEL {
        @Override
        public void execute(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
            Fragment fragment = fm.findFragmentByTag(OkrPassCodeFragment.TAG);
            ft.remove(fragment).commit();
        }
    },
    QUIT {
        @Override
        public void execute(Activity activity) {
            activity.finish();
        }
    },
    TUTORIAL_QUIT {
        @Override
        public void execute(Activity activity) {
            // Result code 2 is set before finish so the caller can tell this outcome apart from
            // TUTORIAL_LIMIT_OVER, which returns 3.
            activity.setResult(2);
            activity.finish();
        }
    },
    LIMIT_OVER {
        @Override
        public void execute(Activity activity) {
            // Passcode and auto-login are both turned off before navigating, so the next launch
            // asks for neither.
            PasscodeManager.INSTANCE.disablePasscode(activity);
            LoginManager.INSTANCE.disableAutoLogin(activity);
            FragmentManager fm = activity.getFragmentManager();
            // Popping with a null name and the inclusive flag empties the whole back stack. The
            // init fragment then has no earlier screen to return to.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
            ft.replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG).commit();
        }
    },
    TUTORIAL_QUIT_LIMIT_OVER {
        @Override
        public void execute(Activity activity) {
            PasscodeManager.INSTANCE.disablePasscode(activity);
            LoginManager.INSTANCE.disableAutoLogin(activity);
            FragmentManager fm = activity.getFragmentManager();
            // The limit-over dialog is shown first and the init fragment then replaces the
            // container. Unlike LIMIT_OVER, the back stack is not popped here.
            OkrLimitOverDialog dialog = new OkrLimitOverDialog();
            dialog.show(fm, OkrLimitOverDialog.TAG);
            FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
            ft.replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG).commit();
        }
    },
    TUTORIAL_LIMIT_OVER {
        @Override
        public void execute(Activity activity) {
            activity.setResult(3);
            activity.finish();
        }
    },
    FORCE_LOGOUT {
        @Override
        public void execute(Activity activity) {
            // The user is logged out before the passcode is disabled, and the back stack is
            // emptied as in LIMIT_OVER.
            LoginManager.INSTANCE.logout(activity);
            PasscodeManager.INSTANCE.disablePasscode(activity);
            FragmentManager fm = activity.getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ft = Utility.beginFragmentTransaction(fm);
            ft.replace(R.id.container, new OkrInitFragment(), OkrInitFragment.TAG).commit();
        }
    };
    private static final String TAG = PasscodeEvent.class.getSimpleName();

    public abstract void execute(Activity activity);
}
