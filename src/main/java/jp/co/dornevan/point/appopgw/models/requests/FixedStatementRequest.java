/*
 * POSTs the access token plus a contract index and a month index to the fixed statement endpoint,
 * and parses the reply into FixedStatementType. The request is tagged with TAG for cancellation.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.FixedStatementType;

/**
 * 確定明細Webリクエストクラス
 */
public class FixedStatementRequest extends BaseRequest<FixedStatementType> {
    public static final String TAG = FixedStatementRequest.class.getSimpleName();

    public FixedStatementRequest(
            String url,
            String accessToken,
            String contractIndex,
            String amountymIndex,
            BaseRequestResponseListener<FixedStatementType> listener,
            Response.ErrorListener errorListener) {
        super(FixedStatementType.class, url, accessToken, listener, errorListener);

        setTag(TAG);

        // These entries go into the same map as access_token, so the form carries all three
        // fields; they must be added here because Volley reads the map only when it sends the
        // request.
        getParams().put("contract_index", contractIndex);
        getParams().put("amountym_index", amountymIndex);
    }

    /**
     * The indexes are passed through unchanged as strings, and the listener goes straight to
     * BaseRequest.
     */
    public static FixedStatementRequest fetchFixedStatement(
            String accessToken,
            String contractIndex,
            String amountymIndex,
            BaseRequestResponseListener<FixedStatementType> listener,
            Response.ErrorListener errorListener) {
        return new FixedStatementRequest(
                "https://points.example/id/script/connect/fixedStatement",
                accessToken,
                contractIndex,
                amountymIndex,
                listener,
                errorListener);
    }
}
