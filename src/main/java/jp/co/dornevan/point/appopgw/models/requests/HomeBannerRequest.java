/*
 * Fetches the home banner JSON with a GET that carries no token, parses it into HomeBannerArray
 * and adapts the response to a banner-specific callback.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.HomeBannerArray;

/**
 * ホームバナーWebリクエストクラス
 */
public class HomeBannerRequest extends BaseRequest<HomeBannerArray> {
    /**
     * Set as the request tag so that banner requests can be cancelled together through the queue.
     */
    public static final String TAG = HomeBannerRequest.class.getSimpleName();

    public HomeBannerRequest(String url, BaseRequestResponseListener<HomeBannerArray> listener, Response.ErrorListener errorListener) {
        // GET without a token: it is sent before login.
        super(Method.GET, HomeBannerArray.class, url, listener, errorListener);

        setTag(TAG);
    }

    /**
     * With a null listener no adapter is built, so a successful parse is reported to errorListener
     * instead.
     */
    public static Request<?> fetchHomeBanners(final HomeBannerRequestResponseListener listener, Response.ErrorListener errorListener) {
        return new HomeBannerRequest(
                "https://points.example/app/android/banner.json",
                listener == null ? null : new BaseRequestResponseListener<HomeBannerArray>() {
                    @Override
                    public void onResponse(HomeBannerArray object) {
                        listener.onBannersReceived(object);
                    }
                },
                errorListener);
    }

    /**
     * The result may be null when the body is empty, because Gson returns null for empty input.
     */
    public interface HomeBannerRequestResponseListener {
        void onBannersReceived(HomeBannerArray result);
    }
}
