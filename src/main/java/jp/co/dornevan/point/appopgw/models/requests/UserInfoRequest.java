/*
 * Builds a Volley POST that sends an access token and schema "openid" as form parameters. It
 * decodes the JSON reply into a UserInfoType with Gson and hands the result to a one-method
 * callback. Volley calls parseNetworkResponse first, then deliverResponse, which goes through
 * notifyListener. A null callback turns a successful parse into an error for the error listener
 * instead. Callers get an instance from fetchUserInfo and add it to a RequestQueue themselves.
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

import jp.co.dornevan.point.appopgw.models.types.UserInfoType;

public class UserInfoRequest extends Request {
    public static String TAG = "UserInfoRequest";
    private final Gson gson = new Gson();
    private final Class<UserInfoType> clazz = UserInfoType.class;
    private final UserInfoRequestResponseListener listener;
    /**
     * Returned as is by getParams, which Volley form-encodes into the POST body; it is filled
     * once, in the constructor.
     */
    private HashMap<String, String> params = new HashMap<>();

    public UserInfoRequest(String url, String accessToken, UserInfoRequestResponseListener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        //TAGを指定
        this.setTag(this.TAG);
        //コールバックインスタンス格納
        this.listener = listener;
        //タイムアウト設定（リトライなし）
        this.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //パラメータを格納　アクセストークンをセットする。
        params.put("access_token", accessToken);
        params.put("schema","openid");
    }

    public static UserInfoRequest fetchUserInfo(String accessToken, UserInfoRequestResponseListener listener, Response.ErrorListener errorListener) {
        //UserInfoRequestの作成
        return new UserInfoRequest("https://point.example/id/script/connect/userinfo", accessToken, listener, errorListener);
    }

    @Override
    protected Response<UserInfoType> parseNetworkResponse(NetworkResponse response) {
        String json;
        try {
            // Guards the decode below: without headers parseCharset has nothing to read, so any
            // missing piece becomes a ParseError rather than an exception on Volley's network
            // thread.
            if (response==null || response.data==null || response.headers==null) {
                return Response.error(new ParseError(new NullPointerException("Response data is null.")));
            }

            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when none is given.
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    protected void notifyListener(UserInfoType response) {
        if(listener != null) {
            listener.onUserInfoResponse(response);
        } else {
            // Sends a missing callback to the error listener, so the caller still learns that the
            // request ended.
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
        notifyListener((UserInfoType) response);
    }

    @Override
    public boolean isCanceled() {
        return super.isCanceled();
    }

    @Override
    protected Map<String, String> getParams() {
        return this.params;
    }

    public interface UserInfoRequestResponseListener {
        public void onUserInfoResponse(UserInfoType response);
    }
}
