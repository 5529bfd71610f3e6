/*
 * Turns each response body into an instance of the given class and routes it to the response
 * listener. A parse failure or a missing listener goes to the error listener instead. The form
 * parameters live in one mutable map that getParams() returns and Volley reads when it builds the
 * body, so subclass constructors fill that map after calling super.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends its parameters as a form and parses the JSON reply into T with Gson.
 * The public constructor POSTs the access token; subclasses add their own parameters through
 * getParams().
 */
public class BaseRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final BaseRequestResponseListener<T> listener;
    /**
     * Starts empty; only the public constructor adds access_token, so the protected constructor
     * sends nothing unless a subclass adds entries.
     */
    private final HashMap<String, String> params = new HashMap<>();

    public BaseRequest(Class<T> clazz, String url, String accessToken, BaseRequestResponseListener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, clazz, url, listener, errorListener);
        params.put("access_token", accessToken);
    }

    /**
     * getRequestTimeoutMs() is called here during construction, so an override runs before the
     * subclass's own fields are initialised and must not depend on them.
     */
    protected BaseRequest(int method, Class<T> clazz, String url, BaseRequestResponseListener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        //タイムアウト設定（リトライなし）
        setRetryPolicy(new DefaultRetryPolicy(getRequestTimeoutMs(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * @return 10秒
     */
    protected int getRequestTimeoutMs() {
        return 10000;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // A missing body or header map gives a ParseError rather than an exception on the
            // network thread.
            if (response == null || response.data == null || response.headers == null) {
                return Response.error(new ParseError(new NullPointerException("Response data is null.")));
            }
            // Decodes with the charset from the Content-Type header, or Volley's default when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty body makes Gson return null, which is delivered as a success carrying a
            // null object.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    //内部コールバック
    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        } else {
            // A request built without a listener therefore reports even a successful reply to the
            // error listener.
            deliverError(new VolleyError("ResponseListener is Null."));
        }
    }

    @Override
    protected Map<String, String> getParams() {
        // The live map, so subclasses can add parameters in their constructors.
        return params;
    }

    public interface BaseRequestResponseListener<T> {
        void onResponse(T object);
    }
}
