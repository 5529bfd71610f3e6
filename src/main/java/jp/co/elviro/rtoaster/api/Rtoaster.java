/*
 * Static entry point of the SDK. initialize stores the application and creates the proxy account,
 * task manager and popup manager. It records the caller's authorization status only if none is
 * stored, registers the logger context, initializes the push-track queue and then sets the
 * initialized flag. identify, the track methods and presentPopup throw DENIED_AUTHORIZATION when
 * the stored status is Denied, then hand their work to the task manager or popup manager. identify
 * and the track path also throw UNINITIALIZED until initialize has finished.
 */
package jp.co.elviro.rtoaster.api;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.elviro.rtoaster.api.model.RtoasterPreference;
import jp.co.elviro.rtoaster.api.model.RtoasterProxyAccount;
import jp.co.elviro.rtoaster.api.model.RtoasterUrl;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInitializeStateErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInitializeStateException;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;
import jp.co.elviro.rtoaster.api.proxy.RtoasterRecommendPopupManager;
import jp.co.elviro.rtoaster.api.proxy.RtoasterTaskManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Rtoaster {

    /**
     * Stored once in preferences by initialize; Denied makes identify, tracking and popups throw
     * through throwDenied.
     */
    public enum AuthorizationStatus {
        Denied,
        Authorized
    }

    /**
     * Push環境状態を表す型
     */
    public enum PushEnvironmentType {
        Disabled,
        Enabled,
        RtoasterFCMInstanceEnabled
    }

    private static Application application  = null;
    private static RtoasterProxyAccount proxyAccount = null;
    /**
     * An atomic flag set last in initialize, so a thread that reads true through get also sees the
     * managers assigned before it.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    protected static Intent launchIntent = null;
    private static final int MAX_EXCEPTIONS_COUNT = 20;
    /**
     * Holds the newest exception first, with at most MAX_EXCEPTIONS_COUNT entries, trimmed by
     * recordException.
     */
    private static final ArrayDeque<Exception> exceptions = new ArrayDeque<>();
    /**
     * isDebugMode reads this; the debug lines in presentPopup and trackWithListener are written
     * only while it is true.
     */
    private static final AtomicBoolean debugMode = new AtomicBoolean(false);
    private static RtoasterTaskManager taskManager = null;
    private static RtoasterRecommendPopupManager popupManager = null;

    public static interface RecommendListener {
        void onRecommendLoaded(List<HashMap<String, String>> recommends);
        void onRecommendError(RtoasterInvalidParameterException exception);
    }

    public static interface RtoasterPopupListener {
        void onPopupClosed(String elementId);
        void onPopupAction(String elementId, String linkDestination);
        void onPopupError(String elementId, RtoasterInvalidParameterException exception);
    }

    public static interface TrackListener {
        void onTrackError(RtoasterInvalidParameterException exception);
    }

    /**
     * Jsonをmapに変換します
     */
    protected static HashMap<String, String> jsonToMap(JSONObject jo) {
        // Each value is read with getString, so numbers and booleans become text, e.g.
        // {"a":1,"b":"x"} gives {a="1", b="x"}; a key whose read throws JSONException is skipped
        // silently.
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> i = jo.keys();
        while (i.hasNext()) {
            String key = i.next();
            try {
                map.put(key, jo.getString(key));
            } catch (JSONException e) {
            }
        }
        return map;
    }

    /**
     * 表示中のポップアップを破棄します
     */
    public static void refreshPopups() {
        popupManager.dismissAllPopups();
    }

    /**
     * Initializes the SDK.
     */
    public static synchronized void initialize(Application application, String apiKey, String secretKey, String appId, PushEnvironmentType pushEnv, AuthorizationStatus status) throws RtoasterInvalidParameterException {
        // The proxy account is built before the task manager because the task manager takes it as
        // an argument.
        Rtoaster.application = application;
        Rtoaster.proxyAccount = new RtoasterProxyAccount(application, apiKey, secretKey, appId);
        Rtoaster.taskManager = new RtoasterTaskManager(application, proxyAccount, pushEnv);
        Rtoaster.popupManager = new RtoasterRecommendPopupManager(application);

        // A status stored earlier wins over the argument on later initialize calls; any argument
        // other than Authorized, including null, is stored as Denied.
        if (RtoasterPreference.getAuthorizationStatus(application) == null) {
            RtoasterPreference.setAuthorizationStatus(application, status == AuthorizationStatus.Authorized ? AuthorizationStatus.Authorized : AuthorizationStatus.Denied);
        }

        // Registering the context here means AndroidLogger output can start only once initialize
        // has run.
        AndroidLogger.setContext(application);
        PushTrackQueue.init(application);

        // Set last so callers passing the initialized check find every field already assigned.
        initialized.set(true);
    }

    public static synchronized void recordException(Exception e) {
        // New entries go to the head and the oldest leave from the tail; for example, the 21st
        // recorded exception pushes out the first. ArrayDeque rejects a null e with
        // NullPointerException.
        exceptions.offerFirst(e);

        while (exceptions.size() > MAX_EXCEPTIONS_COUNT) {
            exceptions.pollLast();
        }
    }


    /**
     * @param memberId member ID, or a non-member ID in UUID format
     */
    public static void identify(String memberId) throws RtoasterInitializeStateException, RtoasterInvalidParameterException {
        if (!initialized.get()) {
            throw new RtoasterInitializeStateException("Rtoaster instance is not initialized", RtoasterInitializeStateErrorCode.UNINITIALIZED);
        }

        // throwDenied always throws, so a Denied status ends the call with DENIED_AUTHORIZATION.
        if(RtoasterPreference.getAuthorizationStatus(application) == AuthorizationStatus.Denied) {
            throwDenied();
        }

        // Read before the branches so a non-UUID ID can be compared with the stored member ID.
        String currentId = proxyAccount.getMemberId();
        // A UUID-format value is treated as a non-member ID, and an unchanged one returns without
        // sending anything.
        if (RtoasterProxyAccount.isUUIDFormat(memberId)) {
            /* UUID形式であれば非会員IDとして登録 */
            if(memberId.equals(proxyAccount.getNonMemberId())) {
                return;
            }

            proxyAccount.setNonMemberId(memberId);
        }
        else if(!TextUtils.isEmpty(memberId) && (currentId == null || !memberId.equals(currentId))) {
            proxyAccount.setMemberId(memberId);
        }
        else {
            return;
        }

        // Reached only after a non-member or member ID has actually changed.
        taskManager.sendProbanceTrackIfReady();
    }

    /**
     * ポップアップ用のレコメンドを取得して表示します
     */
    public static void presentPopup(final String elementId, final View parentView, final RtoasterPopupListener listener) throws RtoasterInvalidParameterException {
        // Unlike identify and the track path, this method has no initialized check before the
        // status read.
        if(RtoasterPreference.getAuthorizationStatus(Rtoaster.application) == AuthorizationStatus.Denied) {
            throwDenied();
        }

        if(Rtoaster.isDebugMode()) {
            AndroidLogger.logDebug(String.format("present popup elementId: %s", elementId));
        }
        RecommendListener recommendListener =
                new RecommendListener() {
                    @Override
                    public void onRecommendLoaded(List<HashMap<String, String>> recommends) {

                        HashMap<String, String> popupContent = null;
                        try {
                            // A null or empty result logs in debug mode and returns without
                            // calling the popup manager or the listener.
                            if(recommends == null || recommends.size() <= 0) {
                                if(Rtoaster.isDebugMode()) {
                                    AndroidLogger.logDebug(String.format("present popup failed: %s",elementId));
                                }
                                return;
                            }
                            Map<String, String> recommend = recommends.get(0);
                            if(recommend != null) {
                                String json = recommend.get("contents");
                                if(json != null) {
                                    // Turns escaped quotes back into plain ones before parsing,
                                    // e.g. {\"title\":\"Hi\"} becomes {"title":"Hi"}.
                                    json = json.replace("\\\"", "\"");
                                    JSONObject jo = new JSONObject(json);
                                    popupContent = new HashMap<String, String>();
                                    Iterator<String> i = jo.keys();
                                    while (i.hasNext()) {
                                        String key = i.next();
                                        popupContent.put(key, jo.getString(key));
                                    }
                                }
                            }
                        }
                        catch(Exception e) {
                            // A parse failure, a null first entry or a missing "contents" key all
                            // leave popupContent null, and showRecommendPopup is still called with
                            // that null.
                            popupContent = null;
                        }

                        if(Rtoaster.isDebugMode()) {
                            AndroidLogger.logDebug(String.format("present popup content: %s",(popupContent != null) ? popupContent.toString() : ""));
                        }

                        popupManager.showRecommendPopup(elementId, parentView, listener, popupContent);
                    }

                    @Override
                    public void onRecommendError(RtoasterInvalidParameterException exception) {
                        // Forwards the error with the element ID so the listener knows which popup
                        // failed.
                        listener.onPopupError(elementId, exception);
                    }
                };
        // One empty map instance fills both map arguments, and the single element ID is the only
        // one requested.
        HashMap<String, String> params = new HashMap<String, String>();
        taskManager.trackRecommend(null, null, Arrays.asList(elementId), params, params, recommendListener);
    }

    public static void trackWithReferrer(String location, String referrer, HashMap<String, String> dataBag) throws RtoasterInitializeStateException, RtoasterInvalidParameterException {
        // A null listener here means tracking errors are not reported through a callback.
        trackWithListener(location, referrer, dataBag, null);
    }

    public static void trackWithListener(String location, String referrer, HashMap<String, String> dataBag, TrackListener trackListener) throws RtoasterInitializeStateException, RtoasterInvalidParameterException {
        if (!initialized.get()) {
            throw new RtoasterInitializeStateException("Rtoaster instance is not initialized", RtoasterInitializeStateErrorCode.UNINITIALIZED);
        }
        if(Rtoaster.isDebugMode()) {
            // The debug line is written before the Denied check, so a denied call can still log
            // its request.
            AndroidLogger.logDebug(String.format("request track location: %s referrer: %s, appKeys: %s",location, referrer, (dataBag != null) ? dataBag.toString() : ""));
        }
        if(RtoasterPreference.getAuthorizationStatus(application) == AuthorizationStatus.Denied) {
            throwDenied();
        }

        taskManager.trackEvent(location, referrer, dataBag, trackListener);
    }

    public static void track(String location, HashMap<String, String> dataBag) throws RtoasterInitializeStateException, RtoasterInvalidParameterException {
        // Passes a null referrer; the chain ends in trackWithListener with a null listener too.
        trackWithReferrer(location, null, dataBag);
    }


    /**
     * 接続先をオーバライトします
     */
    public static void setBaseUrl(String endpoint) throws RtoasterInvalidParameterException {
        // Goes straight to RtoasterUrl, so it does not depend on initialize having run.
        RtoasterUrl.setSiteHostname(endpoint);
    }

    /**
     * API の接続先をオーバライトします（"/" で終わること）
     */
    public static void setApiBaseUrl(String apiBaseUrl) {
        // Needs initialize to have created taskManager first.
        taskManager.setApiBaseUrl(apiBaseUrl);
    }

    /**
     * @return true if the debug log is output. Default is false
     */
    public static boolean isDebugMode() {
        return debugMode.get();
    }

    /**
     * Declared void but always throws, so every caller's code after the call runs only when the
     * status is not Denied.
     */
    private static void throwDenied() throws RtoasterInvalidParameterException {
        throw new RtoasterInvalidParameterException("Authorization status is denied.", RtoasterInvalidParameterErrorCode.DENIED_AUTHORIZATION);
    }
}
