/*
 * Gives the data stores shared access to the app's token and Volley queue, and cleans up Realm
 * after a failed write. It also turns a VolleyError into CommonInfo, so failures can be stored and
 * shown the same way as successful replies.
 */
package jp.co.dornevan.point.appopgw.repository.DataStore;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.realm.Realm;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.types.ErrorType;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.CommonInfo;

/**
 * Shared helpers of the data stores: the access token and request queue of the app, and the error
 * info of a failed request.
 */
public class BaseDataStore {

    /**
     * Read from the app instance on every call, so a request built later picks up a newer token.
     */
    public static String getAuthToken() {
        return App.getInstance().accessToken;
    }

    public static RequestQueue getRequestQueue() {
        return App.getInstance().getRequestQueue();
    }

    /**
     * After a failed write: cancels the write transaction still open on realm, so later writes on
     * this thread can begin, and closes realm. A realm that was never obtained is left alone.
     */
    public static void cancelAndClose(Realm realm) {
        if (realm == null) {
            return;
        }
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
        realm.close();
    }

    /**
     * Builds the error info of a failed request: the HTTP status (0 without a response), and the
     * error and extra of the JSON body; a body that does not parse sets the JSON error flag.
     */
    public static CommonInfo getErrorInfo(VolleyError error) {
        CommonInfo info = new CommonInfo();
        // A null error is not a ParseError, so it leaves the flag false and returns empty info.
        info.setJsonErrorFlag(error instanceof ParseError);
        if (error == null || error.networkResponse == null) {
            return info;
        }

        info.setHttpStatusCode(error.networkResponse.statusCode);
        try {
            // The body is decoded as UTF-8 whatever the headers say. An empty body gives a null
            // result and leaves only the status; a null data array or invalid JSON throws, which
            // sets the JSON error flag.
            ErrorType result = new Gson().fromJson(new String(error.networkResponse.data, "UTF-8"), ErrorType.class);
            if (result != null) {
                info.setError(result.error);
                if (result.extra != null) {
                    info.getExtra().setOpgwError(result.extra.opgw_error);
                    info.getExtra().setErrorMessage(result.extra.error_message);
                }
            }
        } catch (Exception e) {
            info.setJsonErrorFlag(true);
        }
        return info;
    }
}
