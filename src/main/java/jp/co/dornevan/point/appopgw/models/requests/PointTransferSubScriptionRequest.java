/*
 * Sends the POST that requests a point exchange, posting the access token and the amount as the
 * form fields access_token and use_sml_pt. The reply is decoded with Gson into
 * PointTransferSubScriptionType and passed to the listener. A missing body or malformed JSON
 * becomes a ParseError for the error listener. Each request waits 10 seconds with no Volley
 * retries.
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

import jp.co.dornevan.point.appopgw.models.types.PointTransferSubScriptionType;

/**
 * Extends the raw Request type, so deliverResponse casts the parsed Object back to
 * PointTransferSubScriptionType.
 */
public class PointTransferSubScriptionRequest extends Request {
    private final Gson gson = new Gson();
    /**
     * Posted as the form-encoded body through getParams.
     */
    private HashMap<String, String> params = new HashMap<>();
    private final Class<PointTransferSubScriptionType> clazz = PointTransferSubScriptionType.class;
    private final PointTransferSubscriptionRequestResponseListener listener;

    public interface PointTransferSubscriptionRequestResponseListener {
        void onResult(PointTransferSubScriptionType res);
    }

    /**
     * The constructor takes the amount before the token, while create takes the token first; keep
     * both orders in mind when adding parameters. No tag is set, so cancelAll by tag does not
     * reach these requests.
     */
    public PointTransferSubScriptionRequest(String url,
                                            String smilePoint,
                                            String token,
                                            PointTransferSubscriptionRequestResponseListener listener,
                                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        this.listener = listener;

        // A 10000 ms timeout with zero retries, which keeps a single exchange request from being
        // resent automatically after a timeout.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        params.put("access_token", token);
        params.put("use_sml_pt", smilePoint);
    }

    public static PointTransferSubScriptionRequest create(
            String token,
            String smilePoint,
            PointTransferSubscriptionRequestResponseListener listener,
            Response.ErrorListener errorListener) {
        return new PointTransferSubScriptionRequest(
                "https://points.example/id/script/connect/ptTransferReq",
                smilePoint,
                token,
                listener,
                errorListener);
    }

    @Override
    protected Response<PointTransferSubScriptionType> parseNetworkResponse(NetworkResponse response) {
        try {
            // Missing data or headers yield a ParseError wrapping a NullPointerException instead
            // of a crash on the network thread.
            if (response != null && response.data != null && response.headers != null) {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // Gson yields null for an empty body; the manager's callback treats that like a
                // reply without a tid.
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

    protected void deliverResult(PointTransferSubScriptionType result){
        if (listener != null) {
            listener.onResult(result);
        } else {
            // A null listener routes to the error path, so the caller still gets a callback.
            deliverError(new VolleyError("ResponseListener is Null."));
        }
    }

    @Override
    public void deliverError(VolleyError error){
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverResult((PointTransferSubScriptionType) response);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

}
