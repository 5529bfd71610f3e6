/*
 * POSTs the access token to the point balance endpoint and parses the reply into
 * DornevanPtBalanceType, tagging the request with TAG so the queue can cancel it.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.DornevanPtBalanceType;

/**
 * ポイント残高Webリクエストクラス
 */
public class DornevanPtBalanceRequest extends BaseRequest<DornevanPtBalanceType> {
    public static final String TAG = DornevanPtBalanceRequest.class.getSimpleName();

    public DornevanPtBalanceRequest(
            String url,
            String accessToken,
            BaseRequestResponseListener<DornevanPtBalanceType> listener,
            Response.ErrorListener errorListener) {
        super(DornevanPtBalanceType.class, url, accessToken, listener, errorListener);

        setTag(TAG);
    }

    /**
     * Fixed endpoint with only access_token in the form; with a null listener a successful reply
     * is reported through errorListener.
     */
    public static DornevanPtBalanceRequest fetchDornevanPtBalance(
            String accessToken,
            BaseRequestResponseListener<DornevanPtBalanceType> listener,
            Response.ErrorListener errorListener) {
        return new DornevanPtBalanceRequest(
                "https://points.example/id/script/connect/ptBalance",
                accessToken,
                listener,
                errorListener);
    }
}
