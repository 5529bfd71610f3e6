/*
 * Wraps one track request: the constructor builds a request bean whose asynchronous HTTP callback
 * judges the result, and send(ElviroRtoaster) hands that bean to the given ElviroRtoaster. When a
 * finished request carries an exception or a status other than 200, the callback starts a one-shot
 * timer that rebuilds the bean and resends it through the same ElviroRtoaster, counting attempts
 * in retryCount. Once retries run out, the callback builds an error object and reports it through
 * the listener's onResult, while a cancelled request goes to onError. send must run before any
 * retry fires, since retry() reads the ElviroRtoaster that send stores.
 */
package jp.co.elviro.rtoaster.api.model;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.elviro.rtoaster.api.AndroidLogger;
import jp.co.elviro.rtoaster.api.Rtoaster;
import jp.co.elviro.rtoaster.api.beans.RtoasterRequestTrackData;
import jp.co.elviro.rtoaster.api.proxy.AsyncHttpRequest;
import jp.co.elviro.rtoaster.api.proxy.AsyncTaskCallback;
import jp.co.elviro.rtoaster.api.proxy.ElviroRtoaster;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterErrorCode;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;
import jp.co.elviro.rtoaster.api.proxy.RtoasterResult;

/**
 * RtoasterトラックAPIラッパークラス
 */
public class RtoasterTrack {
    /**
     * track結果取得指定のリスナー
     */
    public interface Listener {
        /**
         * track完了時
         * 
         * @param track
         * @param result
         */
        void onResult(RtoasterTrack track, RtoasterResult result,
                RtoasterInvalidParameterException errorInfo);

        /**
         * キャンセル時
         * 
         * @param track
         */
        void onError(RtoasterTrack track, RtoasterInvalidParameterException errorInfo);
    }

    /**
     * track リトライ回数
     */
    private static final int RETRY_COUNT_MAX = 5;

    /**
     * track リトライ間隔時間
     */
    private static final long RETRY_INTERVAL_MILLIS = 1000L * 30L;

    /**
     * デフォルトのtrackタイムアウト時間
     */
    private static final long TIMEOUT = 1000L * 60L;

    /** trackリクエストBean */
    private RtoasterRequestTrackData trackData = null;

    /** 結果取得指定のリスナー */
    private Listener listener = null;

    /* 未使用 */
    public Map<String, Object> userInfo = null;

    /** リトライ回数 */
    private int retryCount = 0;

    /** リトライのため使用中BrainpadRtoasterを保持する */
    private ElviroRtoaster rtoaster = null;

    /** リトライのためのtimer */
    private Timer timer = null;

    /**
     * The referrer, device token and app keys are kept so that retry() can build a fresh request
     * bean from the same inputs the constructor used.
     */
    private RtoasterUrl referrer;

    private RtoasterAppKeys appKeys;

    private String deviceToken;

    /**
     * Any RtoasterInvalidParameterException thrown while building the first request bean
     * propagates to the caller, so no instance exists without a bean.
     */
    public RtoasterTrack(RtoasterUrl referrer, String deviceToken,
            RtoasterAppKeys appKeys, Listener listener)
            throws RtoasterInvalidParameterException {
        // The callback reads this field only when a request finishes, and checks it for null
        // before each use, so a null listener just means no notification.
        this.listener = listener;
        this.referrer = referrer;
        this.appKeys = appKeys;
        this.deviceToken = deviceToken;

        this.trackData = this.buildTrackData(referrer, deviceToken, appKeys);
    }

    /**
     * track用リクエストのBeanを生成する。
     * 
     * @return trackバックエンドへのリクエストBean
     * @throws RtoasterInvalidParameterException
     */
    private RtoasterRequestTrackData buildTrackData(RtoasterUrl url,
            String deviceToken, RtoasterAppKeys keys)
            throws RtoasterInvalidParameterException {
        // Each call makes a new AsyncHttpRequest and callback, so the first attempt and every
        // retry get their own request object, each with a timeout of TIMEOUT, 60 000 ms.
        return new RtoasterRequestTrackData(
                keys.getMap(), url.getUrl(), deviceToken,
                new AsyncHttpRequest(new AsyncTaskCallback() {
                    @Override
                    public void onTaskStarted() {
                    }

                    @Override
                    public void onTaskProgress(Integer... values) {
                    }

                    @Override
                    public void onTaskCompleted(RtoasterResult result) {
                        RtoasterInvalidParameterException errInfo = null;
                        // The response body is read only for debug logging; whether the track
                        // worked depends only on the exception and the HTTP status.
                        String response = result.getRtoasterResponse();

                        if (Rtoaster.isDebugMode())
                        {
                            AndroidLogger.logDebug("StatusCode: " + result.getHttpStatusCode());
                        }

                        if (response != null) {
                            if (Rtoaster.isDebugMode())
                            {
                                AndroidLogger.logDebug("Response: " + response);
                            }
                        }

                        // An exception result is retried first; only when canRetry() is false is
                        // it turned into errInfo and recorded, after which the status check below
                        // still runs.
                        if (result.getException() != null) {
                            if (RtoasterTrack.this.canRetry()) { // リトライ
                                RtoasterTrack.this.scheduleRetry();
                                return;
                            }

                        	// MalformedURLException maps to TRACK_MALFORMED_URL_ERROR; any other exception,
                        	// which the request gives only for I/O, is reported as TRACK_IO_ERROR.
                        	RtoasterInvalidParameterErrorCode code = (result
                                        .getException() instanceof MalformedURLException) ? RtoasterInvalidParameterErrorCode.TRACK_MALFORMED_URL_ERROR
                                        : RtoasterInvalidParameterErrorCode.TRACK_IO_ERROR;
                            errInfo = new RtoasterInvalidParameterException(
                                        result.getException().getMessage(),
                                        code);
                            
                            Rtoaster.recordException(errInfo);
                        }

                        // A status other than 200 is retried while retries remain, even when
                        // errInfo was already built above; returning here means the listener hears
                        // nothing until a later attempt ends.
                        if (result.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
                            if (RtoasterTrack.this.canRetry()) { // リトライ
                                RtoasterTrack.this.scheduleRetry();
                                return;
                            }

                            // Recorded on every final non-200 outcome, whether or not an exception
                            // was also seen.
                            Exception retryMaxException = new Exception(
                                    "Track retries have been reached to maximum.");
                            Rtoaster.recordException(retryMaxException);

                            if (errInfo == null) {
                                // Exception内エラーを優先
                                errInfo = new RtoasterInvalidParameterException(
                                        result.getConnectionResult().toString(),
                                        RtoasterInvalidParameterErrorCode.TRACK_HTTP_REQUEST_ERROR);
                            }
                        }

                        // Called for success as well as failure; errInfo stays null only when
                        // there was no exception and the status was 200.
                        if (listener != null)
                            listener.onResult(RtoasterTrack.this, result,
                                    errInfo);
                    }

                    @Override
                    public void onTaskCancelled() {
                        // Cancellation is never retried and goes to onError with TRACK_CANCELED
                        // rather than to onResult.
                        RtoasterInvalidParameterException e = new RtoasterInvalidParameterException(
                                "Rtoaster track cancelled", RtoasterInvalidParameterErrorCode.TRACK_CANCELED);
                        Rtoaster.recordException(e);
                        if (listener != null)
                            listener.onError(RtoasterTrack.this, e);
                    }
                }, TIMEOUT));
    }

    /**
     * track リトライ可能かを返す。
     * @return リトライ可能か
     */
    private boolean canRetry() {
        // retryCount starts at 0 and must stay below 5, so one call to send(ElviroRtoaster) makes
        // at most 6 requests, 30 seconds apart.
        return (this.retryCount < RETRY_COUNT_MAX);
    }

    /**
     * trackのリトライ処理を実行する。 インスタンスを生成し、リトライのBeanをセットし、同じBrainpadRtoasterのインスタンスでtrackし直す。
     */
    private void retry() {
        try {
            // The count rises before the resend, so after the fifth retry canRetry() returns false
            // and the next failure is reported to the listener.
            ++this.retryCount;

            // A new bean is built because buildTrackData attaches a new AsyncHttpRequest each
            // time, so each resend does not reuse the previous attempt's request object.
            this.trackData = this
                    .buildTrackData(this.referrer, this.deviceToken, this.appKeys);
            // Reuses the ElviroRtoaster stored by send(ElviroRtoaster); it must be set before any
            // retry fires.
            this.rtoaster.sendTrack(this.trackData);
        } catch (RtoasterInvalidParameterException e) {
            // If rebuilding fails, the stack trace is printed and nothing else happens: no
            // listener call and no further retry.
            e.printStackTrace();
        }
    }

    /**
     * リトライ用のtimerを設定する。
     */
    private void scheduleRetry() {
        // Each retry gets a new Timer that replaces the field, and fires once after
        // RETRY_INTERVAL_MILLIS, 30 000 ms.
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            public void run() {
                // One retry a timer: cancelled from its own task, its thread ends after the retry.
                timer.cancel();
                retry();
            }
        }, RETRY_INTERVAL_MILLIS);
    }

    /**
     * 引数のBrainpadRtoasterでtrackをリクエストする。trackリクエストが失敗となってもこのBrainpadRtoasterを使ってtrackリトライを行う。
     * @param elviroRtoaster
     */
    public void send(ElviroRtoaster elviroRtoaster) {
        // Resetting the count gives each send its own full run of five retries.
        this.retryCount = 0;
        // Stored for retry(), which resends through this same instance.
        this.rtoaster = elviroRtoaster;
        this.rtoaster.sendTrack(this.trackData);
    }
}
