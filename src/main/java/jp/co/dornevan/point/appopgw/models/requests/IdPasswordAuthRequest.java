/*
 * Exchanges a username and password for tokens by POSTing an OAuth 2.0 password grant to the token
 * endpoint, and parses the reply into IdPasswordAuthType. The generic listener is adapted to a
 * login callback.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.IdPasswordAuthType;

/**
 * ID・パスワード認証Webリクエストクラス
 */
public class IdPasswordAuthRequest extends BaseRequest<IdPasswordAuthType> {
    /**
     * Set as the request tag so that a pending login can be cancelled through the queue.
     */
    public static final String TAG = IdPasswordAuthRequest.class.getSimpleName();

    public IdPasswordAuthRequest(String url, String username, String password, BaseRequestResponseListener<IdPasswordAuthType> listener, Response.ErrorListener errorListener) {
        // POST without an access token: this request obtains one.
        super(Method.POST, IdPasswordAuthType.class, url, listener, errorListener);

        setTag(TAG);

        // The credentials travel in the form body, not in the URL, together with the grant type
        // and the openid scope.
        getParams().put("grant_type", "password");
        getParams().put("username", username);
        getParams().put("password", password);
        getParams().put("scope", "openid");
    }

    /**
     * With a null listener no adapter is built, so even a successful login is reported to
     * errorListener.
     */
    public static Request<?> requestIdPasswordAuth(String username, String password, final IdPasswordRequestsResponseListener listener, Response.ErrorListener errorListener) {
        return new IdPasswordAuthRequest(
                "https://points.example/id/script/connect/token",
                username,
                password,
                listener == null ? null : new BaseRequestResponseListener<IdPasswordAuthType>() {
                    @Override
                    public void onResponse(IdPasswordAuthType object) {
                        listener.onIdPasswordAuth(object);
                    }
                },
                errorListener);
    }

    /**
     * The result may be null when the body is empty, because Gson returns null for empty input.
     */
    public interface IdPasswordRequestsResponseListener {
        void onIdPasswordAuth(IdPasswordAuthType authType);
    }
}
