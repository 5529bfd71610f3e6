/*
 * Sends a POST that asks for the status of one transfer by its tid, posting the access token and
 * tid as form fields. The reply body is decoded with Gson into PointTransferResultType and passed
 * to the listener. A missing body or malformed JSON becomes a ParseError for the error listener.
 * Each request waits at most 10 seconds and is never retried by Volley.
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

import jp.co.dornevan.point.appopgw.models.types.PointTransferResultType;

/**
 * Extends the raw Request type, so deliverResponse receives Object and casts it back to the type
 * that parseNetworkResponse produced.
 */
public class PointTransferResultRequest extends Request {
    public static final String TAG = PointTransferResultRequest.class.getSimpleName();
    private final Gson gson = new Gson();
    /**
     * Volley sends the map returned by getParams as the form-encoded body of this POST.
     */
    private HashMap<String, String> params = new HashMap<>();
    private final Class<PointTransferResultType> clazz = PointTransferResultType.class;
    private final PointTransferResultRequestResponseListener listener;

    public interface PointTransferResultRequestResponseListener {
        void onResult(PointTransferResultType res);
    }

    public PointTransferResultRequest(String url,
                                      String token,
                                      String tid,
                                      PointTransferResultRequestResponseListener listener,
                                      Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        this.listener = listener;

        // A 10000 ms timeout with zero retries, so a timeout goes straight to the error listener.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag allows cancelAll(TAG) to drop queued status polls.
        setTag(TAG);

        params.put("access_token", token);
        params.put("tid", tid);
    }

    public static PointTransferResultRequest create(
            String token,
            String tid,
            PointTransferResultRequestResponseListener listener,
            Response.ErrorListener errorListener) {
        return new PointTransferResultRequest(
                "https://points.example/id/script/connect/ptTransferRslt",
                token,
                tid,
                listener,
                errorListener);
    }

    @Override
    protected Response<PointTransferResultType> parseNetworkResponse(NetworkResponse response) {
        try {
            // A response without data or headers becomes a ParseError that wraps a
            // NullPointerException instead of throwing.
            if (response != null && response.data != null && response.headers != null) {
                // The charset is taken from the response headers before decoding the bytes.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // Gson returns null for an empty body, so listeners can receive a null result.
                return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));

            } else {
                return Response.error(new ParseError(new NullPointerException("Response data is null.")));
            }

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    protected void deliverResult(PointTransferResultType result){
        if (listener != null) {
            listener.onResult(result);
        } else {
            // Without a listener, the result is turned into an error so the error listener still
            // hears about the request.
            deliverError(new VolleyError("ResponseListener is Null."));
        }
    }

    @Override
    public void deliverError(VolleyError error){
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only succeeds with a
        // PointTransferResultType.
        deliverResult((PointTransferResultType) response);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
