/*
 * Fetches the notice JSON with a GET that carries no token, parses it into MessageJsonType and
 * adapts the response to a messages callback.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.Request;
import com.android.volley.Response;

import jp.co.dornevan.point.appopgw.models.types.MessageJsonType;

/**
 * お知らせWebリクエストクラス
 */
public class MessageRequest extends BaseRequest<MessageJsonType> {
    /**
     * Set as the request tag so that notice requests can be cancelled together through the queue.
     */
    public static final String TAG = MessageRequest.class.getSimpleName();

    public MessageRequest(String url, BaseRequestResponseListener<MessageJsonType> listener, Response.ErrorListener errorListener) {
        // GET without a token: it is sent before login.
        super(Method.GET, MessageJsonType.class, url, listener, errorListener);

        setTag(TAG);
    }

    /**
     * With a null listener no adapter is built, so a successful parse is reported to errorListener
     * instead.
     */
    public static Request<?> fetchMessages(final MessageRequestResponseListener listener, Response.ErrorListener errorListener) {
        return new MessageRequest(
                "https://points.example/app/android/message.json",
                listener == null ? null : new BaseRequestResponseListener<MessageJsonType>() {
                    @Override
                    public void onResponse(MessageJsonType object) {
                        listener.onMessages(object);
                    }
                },
                errorListener);
    }

    /**
     * The json may be null when the body is empty, because Gson returns null for empty input.
     */
    public interface MessageRequestResponseListener {
        void onMessages(MessageJsonType json);
    }
}
