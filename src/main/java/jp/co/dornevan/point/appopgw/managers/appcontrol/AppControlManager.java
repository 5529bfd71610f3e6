/*
 * Fetches the app control data once through the shared Volley request queue and keeps it in
 * memory. requestControl moves one state from NONE to CONNECTING and then to SUCCESS or FAILURE;
 * calls made meanwhile wait for that response, later calls get a posted callback, and only reset
 * allows a new fetch. One listener slot, shared by all callers, receives each completion, and the
 * getters return sections only after success.
 */
package jp.co.dornevan.point.appopgw.managers.appcontrol;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.AppControlRequest;
import jp.co.dornevan.point.appopgw.models.types.AppControlType;
import jp.co.dornevan.point.appopgw.models.types.MaintenanceJsonType;
import jp.co.dornevan.point.appopgw.models.types.ReviewJsonType;
import jp.co.dornevan.point.appopgw.models.types.RushJsonType;
import jp.co.dornevan.point.appopgw.models.types.VersionJsonType;

/**
 * アプリコントロール情報を管理します。
 * <p>
 * サーバからコントロール情報を取得、保持します。<br/>
 * requestControlを呼び出すことで、同期したデータが存在する場合、コールバックを即時呼び出します。<br/>
 * 同期していない、もしくは同期中の場合はリクエストを実行し、完了後listener経由でコールバックします。<br/>
 * 失敗は想定せず、失敗した場合はデータを持たないものとして振る舞います。<br/>
 * また、ViewのフルライフサイクルでListenerを保持することと、Viewは破棄する場合があるので、<br/>
 * 必要に応じてsetListenerするなど呼び出し元でこの辺りを考慮する事。
 */
public class AppControlManager {
    public static final AppControlManager INSTANCE = new AppControlManager();
    // コントロール情報
    private AppControlType mControlData = null;
    /**
     * Only one listener is held; each requestControl or setListener call replaces it, so only the
     * most recent caller is notified.
     */
    private AppControlManagerListener mListener = null;

    private enum CommunicationState {
        NONE,
        CONNECTING,
        SUCCESS,
        FAILURE,
    }

    private CommunicationState mState = CommunicationState.NONE;
    /**
     * A Handler made with no Looper argument binds to the thread that first loads this class,
     * which must have a Looper; posted callbacks run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * アプリコントロール情報を取得します。<br/>
     * 既にリクエストが完了している場合は通信せず、リスナを呼び出します。<br/>
     * 完了済みのコントロール情報を扱いたい場合は isFinished() の後に直接取得してください。
     */
    public void requestControl(final AppControlManagerListener listener) {
        // Stored before the state check, so a caller that arrives while a request is in flight
        // takes over the pending callback from the earlier caller.
        mListener = listener;
        if (mState == CommunicationState.CONNECTING) {
            // 通信中にリクエストされた場合は何もしない（完了時に通知される）
            return;
        }

        // Reached on SUCCESS or FAILURE; the callback is posted instead of called directly so it
        // runs after this method returns, matching the timing of the network path.
        if (mState != CommunicationState.NONE) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reads mListener when the runnable runs, not when it was posted, so a later
                    // setListener redirects this callback, and a cleared one drops it.
                    if (mListener != null) {
                        mListener.onControlUpdated();
                    }
                }
            });
            return;
        }

        App.getInstance().getRequestQueue().add(
                AppControlRequest.fetchAppControl(
                        new AppControlRequest.ControlRequestResponseListener() {
                            @Override
                            public void onControlResponse(final AppControlType control) {
                                // State is set before notifying, so isFinished and isSuccess
                                // already return true inside onControlUpdated.
                                mState = CommunicationState.SUCCESS;
                                mControlData = control;
                                if (mListener != null) {
                                    mListener.onControlUpdated();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                // mControlData is left as is; it is null here, since NONE is only
                                // entered at start or after reset, so every getter returns null
                                // after a failure.
                                mState = CommunicationState.FAILURE;
                                if (mListener != null) {
                                    mListener.onControlUpdated();
                                }
                            }
                        })
        );
        // Set after queuing; Volley delivers responses on the main thread, so when this method
        // runs there the response cannot overtake this assignment.
        mState = CommunicationState.CONNECTING;
    }

    /**
     * アプリコントロール情報を同期中かどうかを判別します。
     *
     * @return 同期中ならtrue
     */
    public boolean isConnecting() {
        return mState == CommunicationState.CONNECTING;
    }


    /**
     * リクエストしたアプリコントロール情報の完了を通知するリスナをセットします。
     */
    public void setListener(AppControlManagerListener listener) {
        mListener = listener;
    }

    /**
     * リクエストの完了状態かどうかを確認します。<br/>
     *
     * @return リクエストが完了してたらtrue
     */
    public boolean isFinished() {
        return (mState == CommunicationState.SUCCESS || mState == CommunicationState.FAILURE);
    }

    /**
     * リクエストが成功したかどうかを返します。<br/>
     *
     * @return リクエストが成功した場合true
     */
    public boolean isSuccess() {
        return mState == CommunicationState.SUCCESS;
    }

    /**
     * バージョン情報を取得します。
     * <p>
     * 同期完了済みの場合のみ取得されます<br/>
     * それ以外は null を返却します。
     *
     * @return バージョン情報
     */
    public VersionJsonType getVersion() {
        return (mControlData != null) ? mControlData.version : null;
    }

    /**
     * アプリRUSH情報を取得します。
     * <p>
     * 同期完了済みの場合のみ取得されます<br/>
     * それ以外は null を返却します。
     *
     * @return RUSH情報
     */
    public RushJsonType getRush() {
        return (mControlData != null) ? mControlData.rush : null;
    }

    /**
     * アプリレビュー情報を取得します。
     * <p>
     * 同期完了済みの場合のみ取得されます<br/>
     * それ以外は null を返却します。
     *
     * @return レビュー情報
     */
    public ReviewJsonType getReview() {
        return (mControlData != null) ? mControlData.review : null;
    }

    /**
     * メンテナンス情報を取得します。
     * <p>
     * 同期完了済みの場合のみ取得されます<br/>
     * それ以外は null を返却します。
     *
     * @return メンテナンス情報
     */
    public MaintenanceJsonType getMaintenance() {
        return (mControlData != null) ? mControlData.maintenance : null;
    }

    /**
     * 通信状態を未通信に戻し、保持しているコントロール情報を破棄します。
     */
    public void reset() {
        // The listener is kept, and the next requestControl fetches again. A request still in
        // flight will overwrite the state and data when it completes.
        mState = CommunicationState.NONE;
        mControlData = null;
    }
}
