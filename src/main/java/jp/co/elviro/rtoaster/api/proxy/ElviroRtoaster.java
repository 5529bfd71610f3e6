/*
 * Builds JSON payloads for the track and track-recommend endpoints and starts their HTTP call on
 * an AsyncTask that the caller supplies. Each send method calls a build method. buildRequestJson
 * puts account, member and location from the shared basic data together with the per-request
 * referrer and app keys, and the build method then adds its endpoint-specific fields. The build
 * method wraps the JSON, the full URL and the basic-auth credentials in an RtoasterRequest. A
 * build failure is queued through enqueueError and comes back as a null request, which the send
 * methods turn into CAN_NOT_CREATE_URL.
 */
package jp.co.elviro.rtoaster.api.proxy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import jp.co.elviro.rtoaster.api.AndroidLogger;
import jp.co.elviro.rtoaster.api.Rtoaster;
import jp.co.elviro.rtoaster.api.beans.RtoasterBasicData;
import jp.co.elviro.rtoaster.api.beans.RtoasterRequestData;
import jp.co.elviro.rtoaster.api.beans.RtoasterRequestRecommendData;
import jp.co.elviro.rtoaster.api.beans.RtoasterRequestTrackData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Direct API Proxy client.
 *
 */
public class ElviroRtoaster extends AbstractRtoaster {

    /**
     * Default base URL. Endpoint paths are appended directly, so a base set through setApiBaseUrl
     * needs its trailing slash.
     */
    private static final String RTOASTER_API_PROXY_URL = "https://api-proxy.example/";

    private static final String URL_TRACK ="v4/track";

    private static final String URL_TRACK_RECOMMEND ="v4/track-recommend";

    private static final String JSON_ACCOUNTID = "accountId";

    private static final String JSON_MEMBER = "member";

    private static final String JSON_LOCATION = "location";

    private static final String JSON_REFERRER = "referrer";

    private static final String JSON_APPKEYS = "appKeys";

    private static final String JSON_ELEMENT_IDS = "elementIds";

    private static final String JSON_DEVICETOKEN = "pDeviceToken";

    private static final String JSON_RECOMMEND_APP_KEYS = "recommendAppKeys";

    private static final String JSON_PLATFORM = "pPlatform";

    /**
     * The username and password stay null until setBasicAuth is called. Every request built
     * afterwards reads their current values.
     */
    private String basicUsername = null;

    private String basicPassword = null;

    private String apiBaseUrl = RTOASTER_API_PROXY_URL;

    private ElviroRtoaster() {
        super();
    }

    /**
     * Package-private, so code outside the package obtains the client through
     * AbstractRtoaster.createRtoaster.
     */
    ElviroRtoaster(RtoasterBasicData rtoasterBasicData) {
        super(rtoasterBasicData);
    }

    /**
     * Builds the fields common to both endpoints. JSONObject.put removes a key whose value is
     * null, so a null account, member or location is simply left out. getReferrer must not return
     * null, because toString is called on it. The referrer is added only when its text is
     * non-empty, and app keys only when the map is non-null and non-empty; for example, an empty
     * map leaves appKeys out entirely.
     */
    private JSONObject buildRequestJson(RtoasterRequestData requestData) throws JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put(JSON_ACCOUNTID, this.rtoasterBasicData.getAccountId());
        reqJson.put(JSON_MEMBER, this.rtoasterBasicData.getMember());
        reqJson.put(JSON_LOCATION, this.rtoasterBasicData.getLocation());

        String referrer = requestData.getReferrer().toString();
        if (!referrer.isEmpty()) {
            reqJson.put(JSON_REFERRER, referrer);
        }

        Map<String, String> appKeys = requestData.getAppKeys();
        if (appKeys != null && !appKeys.isEmpty()) {
            JSONObject jsonAppKeys = new JSONObject();
            for (Map.Entry<String, String> entry : appKeys.entrySet()) {
                jsonAppKeys.put(entry.getKey(), entry.getValue());
            }
            reqJson.put(JSON_APPKEYS, jsonAppKeys);
        }
        return reqJson;
    }

    private interface CreateUrl {
    }

    /**
     * Adds element ids and recommend app keys to the common fields. The ids array is created
     * lazily, so an empty element collection leaves jsonIds null and put then omits elementIds.
     * Returns null, after queuing the exception, when the JSON or the URL cannot be built.
     */
    private RtoasterRequest buildRecommendRequest(RtoasterRequestRecommendData requestData) {
        RtoasterRequest request = null;
        try {
            JSONObject reqJson = buildRequestJson(requestData);

            JSONArray jsonIds = null;
            Iterator<String> iter = requestData.getElements().iterator();
            while (iter.hasNext()) {
                String elementId = iter.next();
                if (jsonIds == null) {
                    jsonIds = new JSONArray();
                }
                jsonIds.put(elementId);
            }
            reqJson.put(JSON_ELEMENT_IDS, jsonIds);

            // Recommend app keys follow the same rule as app keys: a null or empty map adds no
            // key.
            Map<String ,String> recommendAppKeys = requestData.getRecommendAppKeys();
            if (recommendAppKeys != null && !recommendAppKeys.isEmpty()) {
                JSONObject jsonRecommendAppKeys = new JSONObject();
                for (Map.Entry<String, String> entry : recommendAppKeys.entrySet()) {
                    jsonRecommendAppKeys.put(entry.getKey(), entry.getValue());
                }
                reqJson.put(JSON_RECOMMEND_APP_KEYS, jsonRecommendAppKeys);
            }

            String requestJsonString = reqJson.toString();
            if (requestJsonString != null && Rtoaster.isDebugMode()) {
                AndroidLogger.logDebug("Request: " + requestJsonString);
            }

            // For example, the default base followed by v4/track-recommend gives the full endpoint
            // URL. A malformed base makes new URL throw, and the method returns null.
            String rUrl = this.apiBaseUrl + URL_TRACK_RECOMMEND;
            request = new RtoasterRequest(new URL(rUrl), requestJsonString, basicUsername, basicPassword);
        } catch (MalformedURLException e) {
            enqueueError(e);
            e.printStackTrace();
        } catch (JSONException e) {
            enqueueError(e);
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Track payload: the common fields plus, when a device token is present, the token and a fixed
     * android platform tag. The two are added together or not at all.
     */
    private RtoasterRequest buildTrackRequest(RtoasterRequestTrackData requestData) {
        RtoasterRequest request = null;
        try {
            JSONObject reqJson = buildRequestJson(requestData);
            if (requestData.getDeviceToken() != null) {
                reqJson.put(JSON_DEVICETOKEN, requestData.getDeviceToken());
                reqJson.put(JSON_PLATFORM, "android");
            }

            String requestJsonString = reqJson.toString();
            if (requestJsonString != null && Rtoaster.isDebugMode()) {
                AndroidLogger.logDebug("Request: " + requestJsonString);
            }

            String rUrl = this.apiBaseUrl + URL_TRACK;
            request = new RtoasterRequest(new URL(rUrl), requestJsonString, basicUsername, basicPassword);
        } catch (MalformedURLException e) {
            enqueueError(e);
            e.printStackTrace();
        } catch (JSONException e) {
            enqueueError(e);
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Returns OK as soon as the task is started, not when the call finishes; the server's answer
     * arrives through the task's callback. Any exception thrown while building or starting is
     * queued and mapped to OTHER_ERROR.
     */
    public RtoasterError sendRecommend(RtoasterRequestRecommendData requestData) {
        RtoasterError error = RtoasterError.OK;
        try {
            RtoasterRequest request = buildRecommendRequest(requestData);
            // An AsyncTask can run only once, so each call needs a fresh task.
            if (null == request) {
                // A null request means building failed, from the URL or the JSON. The task is
                // cancelled unrun, so its callback still reports the end of the request.
                requestData.getAsyncTask().cancel(false);
                error = RtoasterError.CAN_NOT_CREATE_URL;
            } else {
                requestData.getAsyncTask().execute(request);
            }

        } catch (Exception e) {
            enqueueError(e);
            error = RtoasterError.OTHER_ERROR;
        }
        return error;
    }

    /**
     * Same flow as sendRecommend, for the track endpoint. A failed build cancels the unrun task
     * and returns CAN_NOT_CREATE_URL; otherwise the task runs the request.
     */
    public RtoasterError sendTrack(RtoasterRequestTrackData requestData) {
        RtoasterError error = RtoasterError.OK;
        try {
            RtoasterRequest request = buildTrackRequest(requestData);
            if (null == request) {
                requestData.getAsyncTask().cancel(false);
                error = RtoasterError.CAN_NOT_CREATE_URL;
            } else {
                requestData.getAsyncTask().execute(request);
            }

        } catch (Exception e) {
            enqueueError(e);
            error = RtoasterError.OTHER_ERROR;
        }
        return error;
    }

    /**
     * Takes effect for requests built after the call. The value is not checked here; a bad base
     * only fails later, when a URL is built from it.
     */
    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public void setBasicAuth(String basicUsername, String basicPassword) {
        this.basicUsername = basicUsername;
        this.basicPassword = basicPassword;
    }


}
