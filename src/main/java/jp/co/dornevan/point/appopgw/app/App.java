/*
 * Application subclass that holds state for the whole process. onCreate stores the instance in a
 * static field, starts crash reporting and Firebase Analytics, sets the default Realm
 * configuration with a schema-version-1 migration, and then runs the Rtoaster setup. The static
 * helpers for string lookup, event logging and Realm clearing go through that stored instance or
 * the analytics handle, so they only work after onCreate has run. The Volley request queue is
 * created on first use and shared, and the image loader sends its requests through that same
 * queue. Public fields hold session values, such as login, foreground and token, that other code
 * reads and writes directly.
 */
package jp.co.dornevan.point.appopgw.app;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;
import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import jp.co.dornevan.point.appopgw.managers.rtoaster.RtoasterManager;
import jp.co.dornevan.point.appopgw.models.ImageLruCache;
import jp.co.dornevan.point.appopgw.models.OkrHttpUrlStack;
import jp.co.dornevan.point.appopgw.models.types.HomeBannerArray;
import jp.co.dornevan.point.appopgw.models.types.UserInfoType;

public class App extends Application {

    public HomeBannerArray banner;

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Null until onCreate assigns it, so getInstance and every helper that uses it need the
     * application to have been created first.
     */
    private static App instance;

    public Boolean rushJsonMode;
    public int rushFixedMode;
    public int rushUnfixedMode;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public boolean isDisableRtoasterPopup;

    public boolean isLogin;

    public boolean isForeground;

    public String accessToken;

    public String tid;

    public UserInfoType userInfo;

    /**
     * Throws if the id is not a string resource, or if called before onCreate has set the
     * instance.
     */
    public static String getStringFromResource(int id) {
        return getInstance().getResources().getString(id);
    }

    /**
     * Returns "" instead of throwing when the lookup fails for any reason, including a null
     * instance.
     */
    public static String getStringFromResourceSafe(int id) {
        String str = "";
        try {
            str = getInstance().getResources().getString(id);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * If any of the three resource lookups throws, the whole event is dropped rather than sent
     * with some values missing.
     */
    public static void logEvent(int categoryId, int actionId, int labelId)  {
        String category;
        String action;
        String label;
        try {
            category = App.getStringFromResource(categoryId);
            action   = App.getStringFromResource(actionId);
            label    = App.getStringFromResource(labelId);
        } catch (Exception e) {
            //エラー
            return;
        }

        //イベント情報の送信
        logEvent(category, action, label);
    }

    /**
     * Every call is logged under the one event name "Event". A null argument is left out of the
     * bundle instead of being sent as null, and the whole call does nothing before onCreate has
     * set up analytics.
     */
    public static void logEvent(String category, String action, String label) {
        if(mFirebaseAnalytics == null) return;

        Bundle eventParams = new Bundle();

        if (category != null) {
            eventParams.putString("eventCategory", category);
        }
        if (action != null) {
            eventParams.putString("eventAction", action);
        }
        if (label != null) {
            eventParams.putString("eventLabel", label);
        }
        mFirebaseAnalytics.logEvent("Event", eventParams);
    }

    public static void logScreenView(String screenView) {
        if(mFirebaseAnalytics == null) return;
        Bundle eventParams = new Bundle();
        eventParams.putString("screenName", screenView);
        mFirebaseAnalytics.logEvent("openScreen", eventParams);
    }

    /**
     * Realm のデータを削除
     */
    public static void clearRealmData() {
        // Deletes every object in the default Realm in a single transaction. Exceptions are
        // swallowed at both levels, so the caller gets no sign of whether anything was deleted.
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        realm.deleteAll();
                    } catch (Exception e) {
                    }
                }
            });
            realm.close();
        } catch (Exception e) {

        }
    }

    /**
     * Cancels requests whose tag is a String equal to, or starting with, the given tag. For
     * example, tag "home" cancels requests tagged "home" and "home_banner", while null or
     * non-String tags never match.
     */
    public void cancelRequestsByTag(final String tag) {
        if (getRequestQueue() != null) {
            getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    Object requestTag = request.getTag();
                    if(requestTag == null) return false;
                    if(!(requestTag instanceof String)) return false;
                    if(tag.equals(requestTag)) return true;
                    if(((String)requestTag).startsWith(tag)) return true;
                    return false;
                }
            });
        }
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public RequestQueue getRequestQueue() {
        // Created on the first call and reused afterwards, with OkrHttpUrlStack as the HTTP stack.
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new OkrHttpUrlStack());
            requestQueue.start();
        }

        return requestQueue;
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }

    public ImageLoader getImageLoader() {
        if(imageLoader == null) {
            // Uses the shared request queue for network fetches and ImageLruCache as its in-memory
            // cache.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLruCache());
        }

        return imageLoader;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Set before the Realm and Rtoaster setup below, so code they run can already use
        // getInstance.
        instance = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Realm.init(this);
        //DB
        final RealmMigration migration = new RealmMigration() {
            @Override
            public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                RealmSchema schema = realm.getSchema();
                if (oldVersion == 0) {
                    RealmObjectSchema paymentInfoSchema = schema.create("PaymentInfoBefore")
                            .addField("paymentTotal", String.class)
                            .addField("paymentItemA", String.class)
                            .addField("paymentItemB", String.class)
                            .addField("paymentItemC", String.class)
                            .addField("paymentItemD", String.class);
                    schema.get("FixedStatement")
                            .addField("uptyFlg", int.class)
                            .addField("productName", String.class)
                            .addRealmObjectField("paymentInfoBefore", paymentInfoSchema);
                    schema.create("Message")
                            .addField("messageId", long.class, FieldAttribute.PRIMARY_KEY)
                            .addField("isAlreadyRead", boolean.class)
                            .addField("messageType", String.class);
                }
            }
        };

        // The version 1 declared here must match the highest step in migrate. Raising it needs a
        // matching new branch in migrate that handles the old version.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(migration)
                .build();
        // Must come before any Realm.getDefaultInstance call, such as the one in clearRealmData.
        Realm.setDefaultConfiguration(config);

        //set up rtoaster
        RtoasterManager.INSTANCE.setupRtoaster(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Matches every request, so passing it to cancelAll would cancel all queued requests.
     */
    static class MatchAllRequestFilter implements RequestQueue.RequestFilter {
        @Override
        public boolean apply(Request<?> request) {
            return true;
        }
    }
}
