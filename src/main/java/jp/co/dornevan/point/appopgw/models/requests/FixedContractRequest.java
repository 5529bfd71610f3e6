/*
 * POSTs the access token to the fixed contract endpoint and parses the reply into
 * FixedContractType, tagging the request with TAG for cancellation.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.FixedContractType;

/**
 * 確定契約一覧Webリクエストクラス
 */
public class FixedContractRequest extends BaseRequest<FixedContractType> {
    public static final String TAG = FixedContractRequest.class.getSimpleName();

    public FixedContractRequest(
            String url,
            String accessToken,
            BaseRequestResponseListener<FixedContractType> listener,
            Response.ErrorListener errorListener) {
        super(FixedContractType.class, url, accessToken, listener, errorListener);

        setTag(TAG);
    }

    /**
     * Fixed endpoint with only access_token in the form; with a null listener a successful reply
     * goes to errorListener.
     */
    public static FixedContractRequest fetchFixedContract(
            String accessToken,
            BaseRequestResponseListener<FixedContractType> listener,
            Response.ErrorListener errorListener) {
        return new FixedContractRequest(
                "https://points.example/id/script/connect/fixedContract",
                accessToken,
                listener,
                errorListener);
    }
}
