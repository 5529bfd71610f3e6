/*
 * Runs the login screen: it shows the ID/password form unless the app is in maintenance, and hands
 * auto-login to the host activity when it is enabled. A login tap validates the input and asks
 * AppControlManager for control data. Once that data arrives, checkServiceStatus runs the
 * maintenance and force-update checks, and then sendLoginRequest posts the auth request on the
 * app's Volley queue. Each outcome goes back to the host activity as a LoginEvent through
 * OkrLoginFragmentListener. mRequest, mProgress and isMaintenanceChecked link these steps, and
 * onPause or cancelLogin cancel an in-flight request and close its dialog.
 */
package jp.co.dornevan.point.appopgw.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManagerListener;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;
import jp.co.dornevan.point.appopgw.managers.maintenance.MaintenanceManager;
import jp.co.dornevan.point.appopgw.managers.version.ForceUpdateListener;
import jp.co.dornevan.point.appopgw.managers.version.VersionManager;
import jp.co.dornevan.point.appopgw.models.requests.IdPasswordAuthRequest;
import jp.co.dornevan.point.appopgw.models.types.ErrorType;
import jp.co.dornevan.point.appopgw.models.types.IdPasswordAuthType;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrLoginProgressDialog;
import jp.co.dornevan.point.appopgw.utils.Utility;

import me.leolin.shortcutbadger.ShortcutBadger;

public class OkrLoginFragment extends OkrBaseFragment implements View.OnClickListener
{
    public static final String TAG = OkrLoginFragment.class.getSimpleName();

    private Activity mActivity =null;
    private View mView = null;
    /**
     * Progress dialog shown while a login is in flight. Null means none is showing, and every
     * dismiss resets it to null, so the null checks before show keep a second dialog from
     * stacking.
     */
    private OkrLoginProgressDialog mProgress = null;

/**
 * Interface
 */
public interface OkrLoginFragmentListener
{
    void onLoginEvent(LoginEvent event);
}

    private OkrLoginFragmentListener mFragmentListener = null;


    /**
     * The pending auth request, or null when none is in flight. sendLoginRequest refuses to send
     * while it is set, and both response callbacks clear it.
     */
    private Request mRequest = null;

    /**
     * False means a service check is owed for the current login tap. It starts true, so a resume
     * before any tap only re-shows the maintenance dialog. It is set false on tap and back to true
     * once checkServiceStatus has run.
     */
    private boolean isMaintenanceChecked = true;

    /**
     * Created in onCreate and used in onActivityCreated to clear the request queue and cache when
     * auto-login is off.
     */
    private OkrLoginFragmentUseCase mUseCase = null;


/**
 * Override Method
 *
 */
@Override
public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Every login outcome is delivered through this listener, so a host activity that does not
    // implement it is rejected here instead of failing later.
    if(!(activity instanceof OkrLoginFragmentListener))
    {
        throw new UnsupportedOperationException(TAG + ":Listener is not Implementation.");
    }

    this.mFragmentListener = (OkrLoginFragmentListener)activity;
    this.mActivity = activity;

}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mUseCase = new OkrLoginFragmentUseCase(savedInstanceState, getActivity());
}

@Override
public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);


}

@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);


    // Clears the launcher icon badge count.
    ShortcutBadger.removeCount(mActivity);

    // In maintenance the form is hidden and auto-login is turned off, so a later launch cannot
    // skip the form.
    if(MaintenanceManager.isMaintenance()) {
        mView.findViewById(R.id.login_scroll).setVisibility(View.GONE);
        LoginManager.INSTANCE.disableAutoLogin(mActivity);
        MaintenanceManager.showMaintenanceDialog(mActivity);
    }else {
        mView.findViewById(R.id.login_scroll).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.login_btn).setOnClickListener(this);
        mView.findViewById(R.id.login_forget).setOnClickListener(this);
        mView.findViewById(R.id.login_regist).setOnClickListener(this);
        mView.findViewById(R.id.login_help_btn).setOnClickListener(this);

        if(LoginManager.INSTANCE.isAutoLoginSettingEnabled(mActivity)) {
            ((Switch)mView.findViewById(R.id.login_auto_switch)).setChecked(true);
        }else {
            ((Switch)mView.findViewById(R.id.login_auto_switch)).setChecked(false);
        }

        // Auto-login is passed to the activity only from the onForceUpdate callback given to the
        // force-update dialog.
        if(LoginManager.INSTANCE.isAutoLoginEnabled(mActivity)) {
            VersionManager.INSTANCE.showForceUpdateDialog(mActivity, new ForceUpdateListener() {
                @Override
                public void onForceUpdate() {
                    startAutoLogin();
                }
            });
        }else {
            // Without auto-login, queued requests are dropped and the cache is cleared, with false
            // passed through as given.
            mUseCase.clearWholeRequestQueue();
            mUseCase.clearWholeCache(false);
        }
    }
}

@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // mView is kept because onActivityCreated, the click handlers and the request code all look up
    // form views through it.
    mView = inflater.inflate(R.layout.fragment_login, container, false);
    return mView;
}

@Override
public void onStart() {
    super.onStart();

    // Log the screen view.
    App.logScreenView(getString(R.string.ga_screen_login));
}

@Override
public void onResume() {
    super.onResume();

    // If control data has already arrived, a check owed by an earlier tap runs now, or the
    // maintenance dialog is shown again. Otherwise the listener is registered so that
    // onControlUpdated triggers the check when the data lands.
    if (AppControlManager.INSTANCE.isFinished()) {
        if(!isMaintenanceChecked) {
            checkServiceStatus();
        }else if(MaintenanceManager.isMaintenance()){
            MaintenanceManager.showMaintenanceDialog(mActivity);
        }
    } else {
        AppControlManager.INSTANCE.setListener(mAppControlManagerListener);
    }
}

@Override
public void onPause() {
    super.onPause();

    // cancelAll(TAG) drops every queued request tagged with this fragment's TAG, and clearing
    // mRequest lets a later tap send again.
    if(mRequest != null) {
        App.getInstance().getRequestQueue().cancelAll(TAG);
        mRequest.cancel();
        mRequest = null;
    }

    if(mProgress != null) {
        mProgress.dismiss();
        mProgress = null;
    }

    // Unregisters the listener so control updates no longer reach a paused fragment.
    AppControlManager.INSTANCE.setListener(null);
}

@Override
public void onStop() {
    super.onStop();

    AppControlManager.INSTANCE.setListener(null);
}

@Override
public void onDestroy() {
    super.onDestroy();
}

/**
 * From View.OnClickListener
 */
@Override
public void onClick(View v) {

    if(v != null) {
        switch (v.getId()) {
            case R.id.login_btn:

                // isInputValid requires both fields to be non-empty; otherwise the activity gets
                // INPUT_ERROR.
                if(isInputValid()) {
                    // If a control request is already running, this only makes sure the progress
                    // dialog is visible. The flow then continues through the listener passed to
                    // the earlier requestControl.
                    if (AppControlManager.INSTANCE.isConnecting()) {
                        if (mProgress == null) {
                            mProgress = new OkrLoginProgressDialog();
                            mProgress.show(
                                    mActivity.getFragmentManager(),
                                    OkrLoginProgressDialog.TAG
                            );
                        }
                        return;
                    }

                    // Control data is fetched again on every tap. The flag is cleared before the
                    // request so that the onControlUpdated callback gets past the guard in
                    // checkServiceStatus.
                    AppControlManager.INSTANCE.reset();
                    isMaintenanceChecked = false;

                    mProgress = new OkrLoginProgressDialog();
                    mProgress.show(
                            mActivity.getFragmentManager(),
                            OkrLoginProgressDialog.TAG
                    );

                    AppControlManager.INSTANCE.requestControl(mAppControlManagerListener);
                }else {
                    mFragmentListener.onLoginEvent(LoginEvent.INPUT_ERROR);
                }
                break;
            case R.id.login_regist:
                // Cookies are cleared before handing off to the registration flow, as they are for
                // the forgotten-password flow below.
                Utility.clearCookies(mActivity);
                mFragmentListener.onLoginEvent(LoginEvent.REGIST);
                break;
            case R.id.login_help_btn:
                hideKeyboard(mActivity);
                // Scrolls the form back to the top before the help screen opens.
                mView.findViewById(R.id.login_scroll).scrollTo(0,0 );

                mFragmentListener.onLoginEvent(LoginEvent.HELP);

                break;
            case R.id.login_forget:
                Utility.clearCookies(mActivity);
                mFragmentListener.onLoginEvent(LoginEvent.LOGIN_FORGET);

                break;
            default:
        }

    }
}


/**
 * Original Method
 */
private AppControlManagerListener mAppControlManagerListener = new AppControlManagerListener() {

    @Override
    public void onControlUpdated() {
        // The arrival of control data is what moves a login tap on to the service check.
        checkServiceStatus();
    }
};

/**
 * Runs at most once per login tap. In maintenance it dismisses the progress dialog, hides the
 * form, disables auto-login and shows the maintenance dialog. Otherwise it shows the force-update
 * dialog, whose callback re-shows progress if needed and sends the request.
 */
private void checkServiceStatus() {

    if(isMaintenanceChecked) {
        return;
    }
    if(MaintenanceManager.isMaintenance()) {

        if(mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        mView.findViewById(R.id.login_scroll).setVisibility(View.GONE);
        LoginManager.INSTANCE.disableAutoLogin(mActivity);
        MaintenanceManager.showMaintenanceDialog(mActivity);
    }else {
        VersionManager.INSTANCE.showForceUpdateDialog(mActivity, new ForceUpdateListener() {
            @Override
            public void onForceUpdate() {
                if (mProgress == null) {
                    mProgress = new OkrLoginProgressDialog();
                    mProgress.show(
                            mActivity.getFragmentManager(),
                            OkrLoginProgressDialog.TAG
                    );
                }

                sendLoginRequest();
            }
        });
    }
    // Marked as done in both branches, so repeated control updates or resumes neither show the
    // dialogs again nor send a second request.
    isMaintenanceChecked = true;

}

private void sendLoginRequest() {

    // Stops a second request while one is pending, for example when onForceUpdate fires twice.
    if(mRequest != null) {
        return;
    }

    // The credentials are read from the fields at send time, not at tap time.
    String username = ((EditText)mView.findViewById(R.id.login_id_edit)).getText().toString();
    String password = ((EditText)mView.findViewById(R.id.login_pass_edit)).getText().toString();

    // Both callbacks clear mRequest and close the progress dialog before handling the result, so
    // the next tap can start a new attempt.
    mRequest = IdPasswordAuthRequest.requestIdPasswordAuth(username, password, new IdPasswordAuthRequest.IdPasswordRequestsResponseListener() {
            @Override
            public void onIdPasswordAuth(IdPasswordAuthType authType) {
                mRequest = null;

                if(mProgress != null) {
                    mProgress.dismiss();
                    mProgress = null;
                }

                handleAuthResponse(authType);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequest = null;
                if(mProgress != null) {
                    mProgress.dismiss();
                    mProgress = null;
                }

                handleLoginError(error);
            }
        });

    // The tag is what lets onPause and cancelLogin remove the request with cancelAll(TAG).
    mRequest.setTag(TAG);

    App.getInstance().getRequestQueue().add(mRequest);
}

/**
 * A null response gives NETWORK_ERROR, and an error of "temporarily_unavailable" gives
 * SYSTEM_ERROR. Success needs no error plus both tokens: for example, an access token with a null
 * id_token still gives NETWORK_ERROR, logged with the token label.
 */
private void handleAuthResponse(IdPasswordAuthType authType) {
    if(authType!= null) {
        if(authType.error !=null && authType.error.equals("temporarily_unavailable")) {

            logTokenErrorEvent();
            mFragmentListener.onLoginEvent(LoginEvent.SYSTEM_ERROR);

            return;
        }

        if(authType.error == null && authType.access_token != null && authType.id_token != null) {

            Switch autoSwitch = ((Switch) mView.findViewById(R.id.login_auto_switch));

            App.getInstance().accessToken = authType.access_token;
            // The auto-login switch is read when the response arrives, so toggling it during the
            // request still counts.
            LoginManager.INSTANCE.enableAutoLogin(mActivity, authType.id_token, autoSwitch.isChecked());
            App.getInstance().setLogin(true);
            mFragmentListener.onLoginEvent(LoginEvent.MESSAGE);
        } else {
            logTokenErrorEvent();
            mFragmentListener.onLoginEvent(LoginEvent.NETWORK_ERROR);
        }
    } else {
        logNetworkErrorEvent();
        mFragmentListener.onLoginEvent(LoginEvent.NETWORK_ERROR);
    }
}

/**
 * With no response body the result is NETWORK_ERROR. A status of 500 or 503 is treated as
 * congestion without reading the body. Any other status has its body decoded as UTF-8 JSON into
 * ErrorType, and its error and extra.opgw_error fields pick the event.
 */
private void handleLoginError(VolleyError error) {
    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
        Gson gson = new Gson();

        if ((error.networkResponse.statusCode == 500) || (error.networkResponse.statusCode == 503)) {
            App.logEvent(
                    getString(R.string.ga_event_crowed_err_dlg),
                    getString(R.string.ga_event_action_dialog),
                    getString(R.string.ga_event_label_pass_code)
            );

            mFragmentListener.onLoginEvent(LoginEvent.NETWORK_CONGESTION_ERROR); // 混雑時エラー
        }else {
            try {
                ErrorType errorType = gson.fromJson(
                        new String(error.networkResponse.data, "UTF-8"),
                        ErrorType.class
                );

                if ((errorType == null) || (errorType.error == null)) {
                    logNetworkErrorEvent();
                    mFragmentListener.onLoginEvent(LoginEvent.NETWORK_ERROR);
                } else if (errorType.error.equals("temporarily_unavailable")) {
                    mFragmentListener.onLoginEvent(LoginEvent.SYSTEM_ERROR); // システムエラー
                } else if (errorType.error.equals("server_error")) {
                    mFragmentListener.onLoginEvent(LoginEvent.SYSTEM_ERROR); // サーバ内でエラー
                } else {
                    // When extra or opgw_error is missing, no event reaches the activity, although
                    // the progress dialog has already been dismissed.
                    if ((errorType.extra == null) || (errorType.extra.opgw_error == null)) {
                        return;
                    } else if (errorType.extra.opgw_error.equals("invalid_credential")) {
                        mFragmentListener.onLoginEvent(LoginEvent.LOGIN_ERROR); // ログインエラー
                    }  else if (errorType.extra.opgw_error.equals("account_unregistered")) {
                        mFragmentListener.onLoginEvent(LoginEvent.GATEWAY_ERROR);
                    } else if (errorType.extra.opgw_error.equals("email_unregistered")) {
                        mFragmentListener.onLoginEvent(LoginEvent.EMAIL_UNREGISTERED_ERROR);
                    } else {
                        mFragmentListener.onLoginEvent(LoginEvent.SYSTEM_ERROR);
                    }
                }
            } catch (JsonSyntaxException | UnsupportedEncodingException e) {
                // A body that is not valid JSON is handled like a network failure.
                logNetworkErrorEvent();
                mFragmentListener.onLoginEvent(LoginEvent.NETWORK_ERROR);
            }
        }
    } else {
        logNetworkErrorEvent();
        mFragmentListener.onLoginEvent(LoginEvent.NETWORK_ERROR);
    }
}

private void startAutoLogin() {
    mFragmentListener.onLoginEvent(LoginEvent.AUTO_LOGIN);
}

/**
 * Only emptiness is checked, so a single space has length 1 and passes.
 */
private boolean isInputValid()
{
    if(((EditText)mView.findViewById(R.id.login_id_edit)).getText() != null) {
        if(((EditText)mView.findViewById(R.id.login_id_edit)).getText().toString().length() >0) {
            if(((EditText)mView.findViewById(R.id.login_pass_edit)).getText() != null) {
                if(((EditText)mView.findViewById(R.id.login_pass_edit)).getText().toString().length() > 0) {
                    return true;
                }
            }
        }
    }
    return false;
}

/**
 * Logs the network-error dialog with the pass-code label; it is used when there is no response, no
 * body or an unparsable body.
 */
private void logNetworkErrorEvent()
{
    App.logEvent(
            getString(R.string.ga_event_network_err_dlg),
            getString(R.string.ga_event_action_dialog),
            getString(R.string.ga_event_label_pass_code)
    );
}

/**
 * Same event as logNetworkErrorEvent, but with the token label.
 */
private void logTokenErrorEvent()
{
    App.logEvent(
            getString(R.string.ga_event_network_err_dlg),
            getString(R.string.ga_event_action_dialog),
            getString(R.string.ga_event_label_token)
    );
}


/**
 * Public counterpart of the cleanup in onPause, except that the AppControlManager listener stays
 * registered and isMaintenanceChecked is left as it is.
 */
public void cancelLogin() {

    if(mProgress != null) {
        mProgress.dismiss();
        mProgress = null;
    }

    if(mRequest != null) {
        App.getInstance().getRequestQueue().cancelAll(TAG);
        mRequest.cancel();
        mRequest = null;
    }
}

/**
 * The listener is unregistered first, so a late control update does not reach a finishing
 * activity.
 */
public void finishLogin() {
    AppControlManager.INSTANCE.setListener(null);
    mActivity.finish();
}

}
