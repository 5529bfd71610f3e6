/*
 * Builds the request for the point breakdown of one expiry notice, identified by a contract index,
 * at a fixed URL. It adds contract_index to the parameters BaseRequest manages and gives this
 * endpoint a longer 30000 ms timeout.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.UnFixedStatementType;

/**
 * 個別ポイント失効連絡ポイント内訳Webリクエストクラス
 */
public class UnFixedStatementRequest extends BaseRequest<UnFixedStatementType> {
    /**
     * Used as the request tag so pending breakdown requests can be cancelled as a group.
     */
    public static final String TAG = UnFixedStatementRequest.class.getSimpleName();

    public UnFixedStatementRequest(
            String url,
            String accessToken,
            String contractIndex,
            BaseRequestResponseListener<UnFixedStatementType> listener,
            Response.ErrorListener errorListener) {
        super(UnFixedStatementType.class, url, accessToken, listener, errorListener);

        setTag(TAG);

        // contract_index is written into the map that BaseRequest returns from getParams; any
        // exception here is swallowed, so the request is then built without the index.
        try {
            getParams().put("contract_index", contractIndex);
        } catch (Exception e){}
    }

    public static UnFixedStatementRequest create(
            String accessToken,
            String contractIndex,
            BaseRequestResponseListener<UnFixedStatementType> listener,
            Response.ErrorListener errorListener) {
        return new UnFixedStatementRequest(
                "https://points.example/id/script/connect/unfixedStatement",
                accessToken,
                contractIndex,
                listener,
                errorListener);
    }

    /**
     * @return 30秒
     */
    @Override
    protected int getRequestTimeoutMs() {
        // Overrides the BaseRequest timeout hook for this endpoint only; the other BaseRequest
        // subclasses shown keep whatever the base returns.
        return 30000;
    }
}
