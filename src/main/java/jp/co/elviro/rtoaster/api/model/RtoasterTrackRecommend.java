/*
 * Wraps one combined track-and-recommend request: the constructor builds a request bean whose
 * asynchronous HTTP callback parses the JSON reply, and send(ElviroRtoaster) hands that bean to
 * the given ElviroRtoaster. On success the callback turns each object in the reply's
 * recommendResponseList array into a map of string fields and passes the list to the listener's
 * onRecommendations. An exception, a missing response or a parse failure goes to onError with a
 * matching error code, while a cancelled request is reported as an empty recommendation list.
 * Nothing here retries.
 */
package jp.co.elviro.rtoaster.api.model;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.elviro.rtoaster.api.AndroidLogger;
import jp.co.elviro.rtoaster.api.Rtoaster;
import jp.co.elviro.rtoaster.api.beans.RtoasterRequestRecommendData;
import jp.co.elviro.rtoaster.api.proxy.AsyncHttpRequest;
import jp.co.elviro.rtoaster.api.proxy.AsyncTaskCallback;
import jp.co.elviro.rtoaster.api.proxy.ElviroRtoaster;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;
import jp.co.elviro.rtoaster.api.proxy.RtoasterResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rtoasterトラック&レコメンドAPIラッパークラス
 */
public class RtoasterTrackRecommend {
    /**
     * track & recommend結果取得指定のリスナー
     */
    public interface Listener {
        /**
         * track成功時
         * 
         * @param trackRecommend
         * @param recommendations
         */
        void onRecommendations(RtoasterTrackRecommend trackRecommend,
                ArrayList<HashMap<String, String>> recommendations);

        /**
         * 失敗時
         * 
         * @param trackRecommend
         * @param errorInfo
         */
        void onError(RtoasterTrackRecommend trackRecommend,
                RtoasterInvalidParameterException errorInfo);
    }

    /**
     * デフォルトのタイムアウト時間
     */
    private static final long TIMEOUT = 1000 * 60;

    /** track recommendのリクエストBean */
    private RtoasterRequestRecommendData recommendData = null;

    /* 未使用 */
    public Map<String, Object> userInfo = null;

    /**
     * Rtoasterトラック&レコメンドAPIラッパーコンストラクタ
     * 
     * @param url Rtoaster-URL
     * @param appKeys Rtoaster-APP-KEYS
     * @param elementIds Rtoaster-ELEMENT-IDS
     * @param recommendAppKeys Rtoaster-レコメンド用APP-KEYS
     * @param listener レコメンド結果通知のリスナー
     * @throws RtoasterInvalidParameterException
     */
    public RtoasterTrackRecommend(RtoasterUrl url, RtoasterAppKeys appKeys,
            RtoasterElementIds elementIds, RtoasterRecommendAppKeys recommendAppKeys,
            Listener listener)
            throws RtoasterInvalidParameterException {
        // The callback calls the listener passed to this constructor with no null check, so a
        // non-null listener is required.
        this.recommendData = new RtoasterRequestRecommendData(
                appKeys.getMap(), url.getUrl(), elementIds.getElementIds(), recommendAppKeys.getMap(),
                new AsyncHttpRequest(new AsyncTaskCallback() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onTaskProgress(Integer... values) {
                    }

                    @Override
                    public void onTaskCompleted(RtoasterResult result) {
                        // Collects one map per recommendation; it stays empty when the reply's
                        // array is empty, and that empty list is still delivered.
                        final ArrayList<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
                        try {
                            Exception exception = result.getException();
                            String response = result.getRtoasterResponse();
                            
                            if (Rtoaster.isDebugMode())
                            {
                                AndroidLogger.logDebug("StatusCode: " + result.getHttpStatusCode());
                            }

                            // An exception outranks a missing body: MalformedURLException maps to
                            // RECOMMEND_MALFORMED_URL_ERROR and any other exception to
                            // RECOMMEND_IO_ERROR, and only a null body with no exception becomes
                            // RECOMMEND_HTTP_REQUEST_ERROR. A non-null body is parsed whatever the
                            // HTTP status.
                            if (response == null || exception != null) {
                                if (exception != null) {
                                    Rtoaster.recordException(exception);
                                    AndroidLogger.logException(exception);

                                    RtoasterInvalidParameterErrorCode code = (exception instanceof MalformedURLException) ? RtoasterInvalidParameterErrorCode.RECOMMEND_MALFORMED_URL_ERROR
                                            : RtoasterInvalidParameterErrorCode.RECOMMEND_IO_ERROR;
                                    RtoasterInvalidParameterException e = new RtoasterInvalidParameterException(
                                            exception.getMessage(), code);
                                    listener.onError(
                                            RtoasterTrackRecommend.this, e);
                                } else {
                                    RtoasterInvalidParameterException e = new RtoasterInvalidParameterException(
                                            result.getConnectionResult().toString(),
                                            RtoasterInvalidParameterErrorCode.RECOMMEND_HTTP_REQUEST_ERROR);
                                    Rtoaster.recordException(e);
                                    AndroidLogger.logError(result
                                            .getConnectionResult().toString());
                                    listener.onError(
                                            RtoasterTrackRecommend.this, e);
                                }
                            } else {
                                if (Rtoaster.isDebugMode())
                                {
                                    AndroidLogger.logDebug("Response: " + response);
                                }
                                // Invalid JSON, or a missing or non-array recommendResponseList,
                                // throws JSONException, which the catch below reports as
                                // RECOMMEND_RESPONSE_PARSE_ERROR.
                                JSONObject node = new JSONObject(response);
                                JSONArray array = node
                                        .getJSONArray("recommendResponseList");

                                String errorMessage = null;
                                // The server's errorMessage is used only to record an exception
                                // when the list comes back empty.
                                if (node.has("errorMessage"))
                                    errorMessage = node
                                            .getString("errorMessage");

                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); ++i) {
                                        JSONObject vals = array
                                                .getJSONObject(i);

                                        HashMap<String, String> valueSet = new HashMap<String, String>();
                                        // Every key of the object becomes an entry of a HashMap,
                                        // so the entries keep no order; a value that cannot be
                                        // read as a string makes getString throw and fails the
                                        // whole reply.
                                        Iterator<String> iter = vals.keys();

                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            valueSet.put(key,
                                                    vals.getString(key));
                                        }
                                        values.add(valueSet);
                                    }
                                } else {
                                    // An absent key and the literal text "null" are both skipped,
                                    // so only a real message is recorded; either way the listener
                                    // receives the empty list below.
                                    if (errorMessage != null
                                            && !errorMessage.equals("null"))
                                        Rtoaster.recordException(new Exception(
                                                errorMessage));
                                }

                                // Reached for both empty and filled lists, so an empty list alone
                                // does not tell the listener whether the server sent an error.
                                listener.onRecommendations(RtoasterTrackRecommend.this,
                                        values);
                            }
                        } catch (Exception e) {
                            // Anything thrown inside the try ends here, including an exception
                            // thrown by a listener call made there, and is reported through
                            // onError with RECOMMEND_RESPONSE_PARSE_ERROR.
                            Rtoaster.recordException(e);
                            AndroidLogger.logException(e);
                            RtoasterInvalidParameterException ex = new RtoasterInvalidParameterException(
                                    e.getMessage(),
                                    RtoasterInvalidParameterErrorCode.RECOMMEND_RESPONSE_PARSE_ERROR);
                            listener.onError(RtoasterTrackRecommend.this,
                                    ex);
                        }
                    }

                    @Override
                    public void onTaskCancelled() {
                        // Cancellation reaches the listener as an empty recommendation list, not
                        // through onError; only the recorded exception tells it apart from a reply
                        // with no recommendations.
                        Rtoaster.recordException(new Exception("Rtoaster track-recommend cancelled"));
                        listener.onRecommendations(RtoasterTrackRecommend.this, new ArrayList<HashMap<String, String>>());
                    }
                }, TIMEOUT));
    }

    /**
     * Track&Recommendをリクエストする
     * @param rtoaster 使用するBrainpadRtoasterインスタンス
     */
    public void send(ElviroRtoaster rtoaster) {
        // Each call sends the same bean that the constructor built.
        rtoaster.sendRecommend(this.recommendData);
    }
}
