/*
 * Base for GET requests whose JSON reply is decoded with Gson into RushJsonType, passed to the
 * protected listener. Each stage, from the raw response through the parsed JSON and the delivered
 * result to any error, is written to AppLog under TAG. Unlike its sibling request classes, parsing
 * catches every Exception, so an unexpected runtime failure also reaches the error listener as a
 * ParseError. The constructor passes a null URL and a null error listener.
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
import java.util.HashMap;
import java.util.Map;

import jp.co.dornevan.point.appopgw.models.types.RushJsonType;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class RushJsonRequest extends Request {
    /**
     * Public, static and not final, so its value is shared by every instance and is the label on
     * every log line.
     */
    public static String TAG = "RushJsonRequest";
    /**
     * Never initialized, so getParams returns null and no body parameters are sent.
     */
    private HashMap<String, String> params;
    private Gson gson = new Gson();
    /**
     * params are never assigned here; listener is set by a subclass.
     */
    private Class<RushJsonType> clazz = RushJsonType.class;
    /**
     * If this is still null when a reply arrives, deliverResult reports an error instead.
     */
    protected RushJsonRequestResponseListener listener;

    public interface RushJsonRequestResponseListener {
        void onResult(RushJsonType res);
    }

    @Override
    protected Response<RushJsonType> parseNetworkResponse(NetworkResponse response) {
        // Logs the whole NetworkResponse object before any null check, so a null response is
        // logged too.
        AppLog.log(TAG,"XXXR parseNetworkResponse: " + response);

        try {
            if (response != null && response.data != null && response.headers != null) {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // The full JSON text is logged before Gson parses it.
                AppLog.log(TAG,"XXXR parseNetworkResponse: json "+ json);
                return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));

            } else {
                AppLog.log(TAG,"XXXR parseNetworkResponse: NullPointerException ");
                return Response.error(new ParseError(new NullPointerException("Response data is null.")));
            }

        } catch (UnsupportedEncodingException e) {
            AppLog.log(TAG,"XXXR parseNetworkResponse: UnsupportedEncodingException " + e.toString());
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            AppLog.log(TAG,"XXXR parseNetworkResponse: JsonSyntaxException " + e.toString());
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            AppLog.log(TAG,"XXXR parseNetworkResponse: Exception " + e.toString());
            return Response.error(new ParseError(e));
        }
    }

    protected void deliverResult(RushJsonType result){
        AppLog.log(TAG,"XXXR deliverResponse: "+ result);
        if (listener != null) {
            listener.onResult(result);
        } else {
            // Reported through the logging override of deliverError below.
            deliverError(new VolleyError("ResponseListener is Null."));
        }
    }

    @Override
    public void deliverError(VolleyError error){
        // Logs the error, then lets Request deliver it to the error listener.
        AppLog.log(TAG,"XXXR VolleyError: "+ error);
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverResult((RushJsonType) response);
    }


    @Override
    public boolean isCanceled() {
        return super.isCanceled();
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the never-assigned field, which is null.
        return params;
    }

    protected RushJsonRequest() {
        super(Method.GET, null, null);
    }

}
