/*
 * Fetches the app control JSON with a GET that carries no token and parses it into AppControlType
 * through BaseRequest. The generic response listener is adapted to a single-purpose callback.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.AppControlType;

/**
 * アプリコントロール（メンテナンス・バージョン・混雑・レビュー）Webリクエストクラス
 */
public class AppControlRequest extends BaseRequest<AppControlType> {
    /**
     * Set as the request tag so that all queued requests of this type can be cancelled together
     * through the queue.
     */
    public static final String TAG = AppControlRequest.class.getSimpleName();

    public AppControlRequest(String url, BaseRequestResponseListener<AppControlType> listener, Response.ErrorListener errorListener) {
        // GET without a token: it is sent before login.
        super(Method.GET, AppControlType.class, url, listener, errorListener);

        setTag(TAG);
    }

    /**
     * With a null listener no adapter is built, so a successful parse reaches errorListener as a
     * VolleyError instead.
     */
    public static Request<?> fetchAppControl(final ControlRequestResponseListener listener, Response.ErrorListener errorListener) {
        return new AppControlRequest(
                "https://points.example/app/android/control.json",
                listener == null ? null : new BaseRequestResponseListener<AppControlType>() {
                    @Override
                    public void onResponse(AppControlType object) {
                        listener.onControlResponse(object);
                    }
                },
                errorListener);
    }

    /**
     * The control object may be null when the body is empty, because Gson returns null for empty
     * input.
     */
    public interface ControlRequestResponseListener {
        void onControlResponse(AppControlType control);
    }
}
