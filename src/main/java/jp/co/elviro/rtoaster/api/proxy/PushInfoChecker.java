/*
 * Tracks the device's FCM push token and whether the proxy has registered it, keeping both in
 * RtoasterPreference. The constructor loads the stored state, and each change saves it again.
 * checkPushToken fetches a token on a background thread, stores it as unregistered when it is new,
 * and reports it to a weakly held Listener. markRegistered later moves a matching token to
 * registered together with its time. resolveDeviceToken picks the token to send next: a pending
 * unregistered one at once, or the registered one again after a day on the proxy clock.
 */
package jp.co.elviro.rtoaster.api.proxy;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.co.elviro.rtoaster.api.AndroidLogger;
import jp.co.elviro.rtoaster.api.Rtoaster;
import jp.co.elviro.rtoaster.api.model.RtoasterPreference;

final class PushInfoChecker {

    private static final String FIREBASE_PROJECT_ID = "YOUR_FIREBASE_PROJECT_ID";
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String FIREBASE_APP_ID = "YOUR_FIREBASE_APP_ID";
    private static final String FIREBASE_APP_NAME = "rtoaster_firebase_app";
    /**
     * One day in milliseconds: 86,400,000, which fits in an int before being widened to long.
     */
    private static final long DEVICE_UPDATE_INTERVAL = 60 * 60 * 24 * 1000; // 1day milliseconds

    private Context context;

    private Thread thread = null;

    private String unregisteredDeviceToken = null;

    private String registeredDeviceToken = null;

    /**
     * Stays -1 until a registration time is loaded or recorded.
     */
    private long registeredTime = -1;

    private Rtoaster.PushEnvironmentType pushEnvironmentType =
        Rtoaster.PushEnvironmentType.Disabled;

    private ProxyTime proxyTime = ProxyTime.getInstance();

    /**
     * A weak reference, so the checker does not keep the listener alive; once the listener is
     * collected, it simply gets no callbacks.
     */
    private WeakReference<Listener> listenerRef;

    public PushInfoChecker(Context context,
                           Rtoaster.PushEnvironmentType pushEnvironmentType,
                           Listener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.context = context;
        this.pushEnvironmentType = pushEnvironmentType;
        loadTokens();
    }

    /**
     * Uses the default app name when push is Enabled, otherwise this SDK's own name, and returns
     * an existing app from the listed apps that matches. Otherwise it initializes one with the
     * options below. If initializeApp throws IllegalStateException, the exception is logged and
     * getInstance is still asked for the named app, which throws if no such app exists.
     */
    private FirebaseApp getFirebaseApp(Context context) {

        String name = (pushEnvironmentType == Rtoaster.PushEnvironmentType.Enabled)
                ? "[DEFAULT]"
                : FIREBASE_APP_NAME;

        for (FirebaseApp app : FirebaseApp.getApps(context)) {
            if (app.getName() == name) {
                return app;
            }
        }

        FirebaseOptions options = new FirebaseOptions.Builder()
                                      .setProjectId(FIREBASE_PROJECT_ID)
                                      .setGcmSenderId(GCM_SENDER_ID)
                                      .setApplicationId(FIREBASE_APP_ID)
                                      .build();

        try {
            FirebaseApp.initializeApp(context, options, name);
        } catch(IllegalStateException e) {
            AndroidLogger.logDebug("IllegalStateException: Default FirebaseApp is not initialized in this process");
        }

        return FirebaseApp.getInstance(name);
    }

    /**
     * Requests a token scoped to the sender id and FCM from that app's instance ID service. The
     * call blocks on the network, so it runs only on the worker thread that checkPushToken starts.
     */
    private String fetchFcmToken() throws IOException {
        return FirebaseInstanceId.getInstance(getFirebaseApp(this.context)).getToken(GCM_SENDER_ID, "FCM");
    }

    /**
     * Writes all three values every time, so the stored preferences match the fields.
     */
    private void saveTokens() {
        RtoasterPreference.setUnregisteredDeviceToken(this.context, unregisteredDeviceToken);
        RtoasterPreference.setRegisteredDeviceToken(this.context, registeredDeviceToken);
        RtoasterPreference.setDeviceRegisteredTime(this.context, registeredTime);
    }

    private void loadTokens() {
        unregisteredDeviceToken = RtoasterPreference.getUnregisteredDeviceToken(context);
        registeredDeviceToken = RtoasterPreference.getRegisteredDeviceToken(context);
        registeredTime = RtoasterPreference.getDeviceRegisteredTime(context);
    }

    /**
     * Each call starts a new thread and overwrites the thread field. tokenChanged compares the
     * token with the registered one: a token equal to it gives false, and a null token always
     * gives false. The listener is called on the worker thread, not on the main thread.
     */
    public void checkPushToken() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final PushInfoChecker checker = PushInfoChecker.this;
                try {
                    String token = fetchFcmToken();
                    updateUnregisteredToken(token);

                    boolean tokenChanged = (null != token) ? !token.equals(registeredDeviceToken) : false;

                    Listener listener = listenerRef.get();
                    if (null != listener) {
                        listener.onTokenReceived(checker, token, tokenChanged);
                    }
                } catch (IOException e) {
                    AndroidLogger.logException(e);
                    Listener listener = listenerRef.get();
                    if (null != listener) {
                        listener.onError(checker, e);
                    }
                }
            }
        });
        thread.start();
    }

    void updateProxyTime(long latestProxyTime) {
        proxyTime.updateLatestProxyTime(latestProxyTime);
    }

    /**
     * Stores a token as unregistered unless it already matches the unregistered or the registered
     * token. A null token passes both checks, so it clears the unregistered slot and saves.
     */
    void updateUnregisteredToken(String token) {
        if (unregisteredDeviceToken != null && unregisteredDeviceToken.equals(token)) {
            return;
        }
        if (registeredDeviceToken != null && registeredDeviceToken.equals(token)) {
            return;
        }

        unregisteredDeviceToken = token;

        saveTokens();
    }

    /**
     * Acts only when the confirmed token is the pending unregistered one. The time is kept only if
     * it is positive, so 0 or -1 leaves the previous time in place.
     */
    void markRegistered(String registeredToken, long deviceRegisteredTime) {
        if (unregisteredDeviceToken != null && unregisteredDeviceToken.equals(registeredToken)) {
            unregisteredDeviceToken = null;
            registeredDeviceToken = registeredToken;
            if (deviceRegisteredTime > 0) {
                registeredTime = deviceRegisteredTime;
            }

            saveTokens();
        }
    }

    /**
     * Can change state: for example, with A registered and nothing unregistered, A is copied into
     * the unregistered slot, saved, and the method returns true.
     */
    boolean hasDeviceToken() {
        if (registeredDeviceToken != null) {
            // Convert from registered to unregistered to resend
            if (unregisteredDeviceToken == null) {
                unregisteredDeviceToken = registeredDeviceToken;
                saveTokens();
            }
        }
        return unregisteredDeviceToken != null;
    }

    /**
     * A pending token is returned first. Otherwise, once the proxy time is known, a registered
     * token older than a day is offered again: registered at 1,000,000 and now 87,400,001, which
     * exceeds 87,400,000, so hasDeviceToken copies it back and it is returned. With no proxy time
     * yet, now is -1 and the method returns null.
     */
    String resolveDeviceToken() {
        if (unregisteredDeviceToken != null) {
            return unregisteredDeviceToken;
        }

        long now = proxyTime.getCurrentProxyTime();
        if (now > 0 && registeredTime + DEVICE_UPDATE_INTERVAL < now) {
            if (hasDeviceToken()) {
                return unregisteredDeviceToken;
            }
        }
        return null;
    }

    public interface Listener {
        void onTokenReceived(PushInfoChecker checker, String token, boolean tokenChanged);

        void onError(PushInfoChecker checker, Exception exception);
    }
}
