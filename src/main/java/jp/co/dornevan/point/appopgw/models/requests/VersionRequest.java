/*
 * Base GET request for version JSON: it decodes the body as UTF-8 into a VersionJsonType with Gson
 * and passes the result to a VersionRequestResponseListener through deliverResponse and
 * notifyListener. The constructor is protected and gives Volley a null URL and a null error
 * listener. If listener is still null when the response arrives, a VolleyError goes to
 * deliverError instead.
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

import jp.co.dornevan.point.appopgw.models.types.VersionJsonType;

public class VersionRequest extends Request {
    /**
     * listener is set by a subclass before the request is sent.
     */
    private Gson gson = new Gson();
    private Class<VersionJsonType> clazz = VersionJsonType.class;
    protected VersionRequestResponseListener listener;

    @Override
    protected  Response<VersionJsonType> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            if (response==null || response.data==null || response.headers==null) {
                return Response.error(new ParseError(new NullPointerException("Response data is null.")));
            }

            // Unlike UserInfoRequest, which picks the charset from the headers, this reads the
            // body as UTF-8 whatever Content-Type says.
            json = new String(response.data, "UTF-8");
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    protected void notifyListener(VersionJsonType response) {
        if(listener != null) {
            listener.onVersionResponse(response);
        } else {
            // Reached only when no listener was set; the error goes through the overridden
            // deliverError, which defers to Volley.
            this.deliverError(new VolleyError("ResponseListener is Null."));
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        super.deliverError(volleyError);
    }

    //内部コールバック
    @Override
    protected void deliverResponse(Object response) {
        notifyListener((VersionJsonType) response);
    }

    @Override
    public boolean isCanceled() {
        return super.isCanceled();
    }

    @Override
    protected Map<String, String> getParams() {
        // Null params means Volley builds no form body, which matches the GET method.
        return null;
    }

    protected VersionRequest() {
        super(Method.GET, null, null);
    }

    public interface VersionRequestResponseListener {
        public void onVersionResponse(VersionJsonType response);
    }

}
