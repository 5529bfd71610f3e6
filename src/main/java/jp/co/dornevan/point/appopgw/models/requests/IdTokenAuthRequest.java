/*
 * Logs in automatically by POSTing a stored id token to the same token endpoint as the password
 * login, and parses the reply into IdTokenAuthType. The request is tagged for cancellation.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.IdTokenAuthType;

/**
 * IDトークン認証（自動ログイン）Webリクエストクラス
 */
public class IdTokenAuthRequest extends BaseRequest<IdTokenAuthType> {
    public static final String TAG = IdTokenAuthRequest.class.getSimpleName();

    public IdTokenAuthRequest(String url, String idToken, BaseRequestResponseListener<IdTokenAuthType> listener, Response.ErrorListener errorListener) {
        // POST without an access token: this request obtains one.
        super(Method.POST, IdTokenAuthType.class, url, listener, errorListener);

        setTag(TAG);

        // grant_type id_token tells the endpoint to accept the token in place of a username and
        // password.
        getParams().put("grant_type", "id_token");
        getParams().put("id_token", idToken);
        getParams().put("scope", "openid");
    }

    /**
     * With a null listener no adapter is built, so a successful reply is reported to
     * errorListener.
     */
    public static Request<?> requestIdTokenAuth(String idToken, final IdTokenAuthRequestResponseListener listener, Response.ErrorListener errorListener) {
        return new IdTokenAuthRequest(
                "https://points.example/id/script/connect/token",
                idToken,
                listener == null ? null : new BaseRequestResponseListener<IdTokenAuthType>() {
                    @Override
                    public void onResponse(IdTokenAuthType object) {
                        listener.onIdTokenAuth(object);
                    }
                },
                errorListener);
    }

    /**
     * The result may be null when the body is empty, because Gson returns null for empty input.
     */
    public interface IdTokenAuthRequestResponseListener {
        void onIdTokenAuth(IdTokenAuthType result);
    }
}
