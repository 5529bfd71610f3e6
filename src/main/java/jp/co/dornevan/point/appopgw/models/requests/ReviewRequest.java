/*
 * Base for GET requests whose JSON reply is decoded with Gson into ReviewJsonType. The constructor
 * passes a null URL and a null error listener to Request, and getParams returns null, so no form
 * body is sent. The reply reaches the protected listener field, which has no setter here; if it is
 * null, delivery is turned into an error instead. A missing body or malformed JSON becomes a
 * ParseError.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import jp.co.dornevan.point.appopgw.models.types.ReviewJsonType;

/**
 * A subclass sets listener, and supplies the URL, before the request is sent.
 */
public class ReviewRequest extends Request {
    private Gson gson = new Gson();
    private Class<ReviewJsonType> clazz = ReviewJsonType.class;
    /**
     * Protected with no setter in this class, so it must be assigned from outside before a reply
     * is delivered.
     */
    protected ReviewRequestResponseListener listener;

    public interface ReviewRequestResponseListener {
        void onResult(ReviewJsonType res);
    }

    @Override
    protected Response<ReviewJsonType> parseNetworkResponse(NetworkResponse response) {
        try {
            // Missing data or headers become a ParseError wrapping a NullPointerException.
            if (response != null && response.data != null && response.headers != null) {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // Gson yields null for an empty body, and that null is passed on to onResult.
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

    protected void deliverResult(ReviewJsonType result){
        if (listener != null) {
            listener.onResult(result);
        } else {
            // A null listener turns a successful parse into an error delivery.
            deliverError(new VolleyError("ResponseListener is Null."));
        }
    }

    @Override
    public void deliverError(VolleyError error){
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverResult((ReviewJsonType) response);
    }


    @Override
    public boolean isCanceled() {
        return super.isCanceled();
    }

    @Override
    protected Map<String, String> getParams() {
        // Returning null means Volley sends no body parameters.
        return null;
    }

    protected ReviewRequest() {
        // Request stores the null URL and null error listener as given here.
        super(Method.GET, null, null);
    }

}
