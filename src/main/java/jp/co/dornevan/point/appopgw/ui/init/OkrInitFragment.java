/*
 * A UI-less fragment that picks the first screen at startup and reports it to its host activity as
 * an InitEvent. onAttach stores the host as listener, and onCreate clears the App session fields.
 * onCreate then branches on the VersionManager launch type and on the tutorial, terms and
 * app-control state. When app control has not finished, the routing waits on AppControlManager,
 * and its callback sends LOGIN. onPause and onResume detach and reattach that callback so it only
 * arrives while the fragment is resumed.
 */
package jp.co.dornevan.point.appopgw.ui.init;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManagerListener;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.terms.TermsManager;
import jp.co.dornevan.point.appopgw.managers.tutorial.TutorialManager;
import jp.co.dornevan.point.appopgw.managers.version.VersionManager;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;

public class OkrInitFragment extends OkrBaseFragment {

    public static final String TAG = "OkrInitFragment";

    /**
     * The host activity must implement this to receive the routing decision; onAttach rejects any
     * host that does not.
     */
    public interface OkrInitFragmentListener {

        public void onEvent(InitEvent event);
    }

    private Activity mActivity = null;

    private OkrInitFragmentListener mFragmentListener = null;

    /**
     * Completion of app control always leads to LOGIN, which itself falls back to the terms screen
     * when the terms are unread.
     */
    private AppControlManagerListener mAppControlManagerListener = new AppControlManagerListener() {

        @Override
        public void onControlUpdated() {
            mFragmentListener.onEvent(InitEvent.LOGIN);
        }

    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing here keeps every later onEvent call from running against a null listener.
        if (!(activity instanceof OkrInitFragmentListener)) {
            throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
        }
        mFragmentListener = (OkrInitFragmentListener) activity;
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation of this fragment drops the previous user, banner, tid, token and login
        // flag before routing.
        App.getInstance().userInfo = null;
        App.getInstance().banner = null;
        App.getInstance().tid = null;
        App.getInstance().accessToken = null;

        App.getInstance().isLogin = false;

        // onAttach runs before onCreate, so mActivity and mFragmentListener are already set for
        // every branch.
        switch(VersionManager.INSTANCE.getLaunchType(mActivity)) {
            case FIRST_LAUNCH: {
                // On first launch the initial version history is stored, and the tutorial follows
                // whatever the auto-login or terms state.
                VersionManager.INSTANCE.saveVersionHistory(VersionManager.INSTANCE.createInitialHistory(), mActivity);

                mFragmentListener.onEvent(InitEvent.TUTORIAL);
                break;
            }
            case UPDATE_LAUNCH: {
                VersionManager.INSTANCE.recordCurrentVersion(mActivity);

                // With auto-login enabled the tutorial is marked read first, so the check below
                // never sends such a user to the tutorial.
                boolean isAutoLoginOn = LoginManager.INSTANCE.isAutoLoginEnabled(mActivity);

                if (isAutoLoginOn) {
                    TutorialManager.INSTANCE.markTutorialRead(mActivity);
                }

                if (TutorialManager.INSTANCE.isTutorialRead(mActivity)) {

                    // After an update with the terms read, LOGOUT shows login at once. Otherwise
                    // routing waits for app control, whose callback sends LOGIN, and LOGIN then
                    // shows the terms.
                    if (TermsManager.INSTANCE.isRead(mActivity)) {
                        mFragmentListener.onEvent(InitEvent.LOGOUT);
                    } else {
                        AppControlManager.INSTANCE.requestControl(mAppControlManagerListener);
                    }

                } else {
                    mFragmentListener.onEvent(InitEvent.TUTORIAL);
                }
                break;
            }
            case NORMAL_LAUNCH: {

                boolean isAutoLoginOn = LoginManager.INSTANCE.isAutoLoginEnabled(mActivity);

                if (isAutoLoginOn) {
                    TutorialManager.INSTANCE.markTutorialRead(mActivity);
                }

                if (TutorialManager.INSTANCE.isTutorialRead(mActivity)) {

                    // A finished control result is reset and LOGIN sent straight away; otherwise
                    // the listener is registered and LOGIN waits for onControlUpdated.
                    if (AppControlManager.INSTANCE.isFinished()) {
                        AppControlManager.INSTANCE.reset();
                        mFragmentListener.onEvent(InitEvent.LOGIN);
                    } else {
                        AppControlManager.INSTANCE.requestControl(mAppControlManagerListener);
                    }

                } else {
                    mFragmentListener.onEvent(InitEvent.TUTORIAL);
                }
                break;
            }
            // Other launch types skip the auto-login marking, so only the stored tutorial flag
            // decides.
            default: {
                if (TutorialManager.INSTANCE.isTutorialRead(mActivity)) {

                    if (AppControlManager.INSTANCE.isFinished()) {
                        AppControlManager.INSTANCE.reset();
                        mFragmentListener.onEvent(InitEvent.LOGIN);
                    } else {
                        AppControlManager.INSTANCE.requestControl(mAppControlManagerListener);
                    }

                } else {
                    mFragmentListener.onEvent(InitEvent.TUTORIAL);
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning null gives the fragment no view; it exists only to run the routing logic.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener on pause stops onControlUpdated from firing while the fragment is
        // not resumed.
        AppControlManager.INSTANCE.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A control request that finished while paused had no listener to call, so LOGIN is sent
        // here instead of reattaching.
        if (AppControlManager.INSTANCE.isFinished()) {
            mFragmentListener.onEvent(InitEvent.LOGIN);
        } else {
            AppControlManager.INSTANCE.setListener(mAppControlManagerListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
