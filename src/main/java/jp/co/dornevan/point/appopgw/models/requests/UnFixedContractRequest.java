/*
 * Builds the request for the individual point-expiry notice endpoint at a fixed URL. It hands the
 * access token and listeners to BaseRequest, which decodes the reply into UnFixedContractType.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.UnFixedContractType;

/**
 * 個別ポイント失効連絡Webリクエストクラス
 */
public class UnFixedContractRequest extends BaseRequest<UnFixedContractType> {
    /**
     * Set as the request tag, so every pending request of this kind can be cancelled together by
     * tag.
     */
    public static final String TAG = UnFixedContractRequest.class.getSimpleName();

    public UnFixedContractRequest(
            String url,
            String accessToken,
            BaseRequestResponseListener<UnFixedContractType> listener,
            Response.ErrorListener errorListener) {
        super(UnFixedContractType.class, url, accessToken, listener, errorListener);

        setTag(TAG);
    }

    /**
     * The endpoint URL is fixed here; callers supply only the token and listeners.
     */
    public static UnFixedContractRequest create(
            String accessToken,
            BaseRequestResponseListener<UnFixedContractType> listener,
            Response.ErrorListener errorListener) {
        return new UnFixedContractRequest(
                "https://points.example/id/script/connect/unfixedContract",
                accessToken,
                listener,
                errorListener);
    }
}
