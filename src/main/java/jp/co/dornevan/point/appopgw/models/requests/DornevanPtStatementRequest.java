/*
 * Builds the Volley request for the usage-statement endpoint at a fixed URL. It passes the
 * caller's access token and listeners to BaseRequest, which decodes the reply into
 * DornevanPtStatementType.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.DornevanPtStatementType;

/**
 * 利用実績Webリクエストクラス
 */
public class DornevanPtStatementRequest extends BaseRequest<DornevanPtStatementType> {
    /**
     * Set as the request tag in the constructor, so RequestQueue.cancelAll(TAG) cancels every
     * pending statement request at once.
     */
    public static final String TAG = DornevanPtStatementRequest.class.getSimpleName();

    public DornevanPtStatementRequest(
            String url,
            String accessToken,
            BaseRequestResponseListener<DornevanPtStatementType> listener,
            Response.ErrorListener errorListener) {
        super(DornevanPtStatementType.class, url, accessToken, listener, errorListener);

        setTag(TAG);
    }

    /**
     * Only the token and listeners vary between calls; the endpoint URL is fixed here so callers
     * cannot point the request elsewhere.
     */
    public static DornevanPtStatementRequest create(
            String accessToken,
            BaseRequestResponseListener<DornevanPtStatementType> listener,
            Response.ErrorListener errorListener) {
        return new DornevanPtStatementRequest(
                "https://points.example/id/script/connect/ptStatement",
                accessToken,
                listener,
                errorListener);
    }
}
