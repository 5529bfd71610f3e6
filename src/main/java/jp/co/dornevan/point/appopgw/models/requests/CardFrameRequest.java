/*
 * POSTs the access token to the card frame endpoint and parses the reply into CardFrameType,
 * tagging the request so it can be cancelled by TAG.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.CardFrameType;

/**
 * ご利用可能額Webリクエストクラス
 */
public class CardFrameRequest extends BaseRequest<CardFrameType> {
    public static final String TAG = CardFrameRequest.class.getSimpleName();

    public CardFrameRequest(
            String url,
            String accessToken,
            BaseRequestResponseListener<CardFrameType> listener,
            Response.ErrorListener errorListener) {
        super(CardFrameType.class, url, accessToken, listener, errorListener);

        setTag(TAG);
    }

    /**
     * Uses a fixed endpoint and sends only access_token; the listener is passed straight to
     * BaseRequest, so a null listener sends success to errorListener.
     */
    public static CardFrameRequest create(
            String accessToken,
            BaseRequestResponseListener<CardFrameType> listener,
            Response.ErrorListener errorListener) {
        return new CardFrameRequest(
                "https://points.example/id/script/connect/cardFrame",
                accessToken,
                listener,
                errorListener);
    }
}
