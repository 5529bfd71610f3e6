/*
 * Drives a point exchange in two phases through one shared enum instance. startTransfer shows a
 * progress dialog and queues a subscription request; its reply stores the returned tid in App and
 * shows either a success display or an error dialog. poll then checks the transfer status
 * repeatedly, waiting 4, 8, 16, 32 and 64 seconds between checks, and stops when the status is
 * completed, when any other answer or error arrives, or after the fifth wait. The final outcome
 * goes to the OkrTopFragment found by tag. The fields mDialog, runCount and mTimer are shared
 * across calls, so only one transfer or poll cycle should run at a time.
 */
package jp.co.dornevan.point.appopgw.models.requests;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.types.PointTransferResultType;
import jp.co.dornevan.point.appopgw.models.types.PointTransferSubScriptionType;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrRequestProgressDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrSwapRequestSuccessDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrSwapTokenErrorDialog;
import jp.co.dornevan.point.appopgw.ui.dialog.OkrTitleWithTextDialog;
import jp.co.dornevan.point.appopgw.ui.top.OkrTopFragment;
import jp.co.dornevan.point.appopgw.utils.Utility;

public enum PointTransferRequestManager {
    INSTANCE;

    /**
     * Poll delays in milliseconds, chosen by retryPoll from runCount; a full cycle waits up to
     * 4+8+16+32+64 = 124 seconds before giving up.
     */
    public static final int DELAY_1ST = 4000;
    public static final int DELAY_2ND = 8000;
    public static final int DELAY_3RD = 16000;
    public static final int DELAY_4TH = 32000;
    public static final int DELAY_5TH = 64000;

    /**
     * Non-null exactly while the progress dialog from startTransfer is up; subscription callbacks
     * drop their reply when it is null, and isDialogShowing reports it.
     */
    private OkrRequestProgressDialog mDialog;
    /**
     * Held only for callers through setSmilePoint and getSmilePoint; startTransfer takes its point
     * amount as an argument instead.
     */
    private String smilePoint;
    /**
     * Number of status polls already scheduled in the current cycle, from 0 to 5; applyResult and
     * onPollFailed reset it for the next cycle.
     */
    private int runCount = 0;
    /**
     * Bound to the looper of the thread that first initializes INSTANCE; schedulePoll posts
     * through it so the request is queued on that thread rather than on the Timer's background
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Daemon timer for the next poll; schedulePoll replaces it each time because a cancelled Timer
     * refuses new tasks.
     */
    private Timer mTimer = new Timer(true);

    /**
     * 状態ポーリング成功時
     */
    private void applyResult(final Activity activity, final PointTransferResultType res) {
        // Cancelling first means no poll still waiting on the timer can fire after a final result
        // has been handled.
        if (mTimer != null) {
            mTimer.cancel();
        }

        // Resetting here lets the next poll cycle start again from DELAY_1ST.
        runCount = 0;

        // Reaching here already means the overall status was completed; only an inner smile_point
        // status of success updates the balances, and any other inner status is shown as a swap
        // error.
        if (res != null && res.smile_point != null && res.smile_point.status != null && res.smile_point.status.equals("success")){
            // If the top fragment is not attached, the result is dropped without any display.
            if (activity.getFragmentManager().findFragmentByTag(OkrTopFragment.TAG) != null) {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(OkrTopFragment.TAG);
                if (fragment instanceof OkrTopFragment) {
                    OkrTopFragment topFragment = (OkrTopFragment) fragment;
                    // dornevan_point and smile_point values are non-null here because
                    // createResultRequest only calls applyResult after checking them.
                    topFragment.updateSwapResult(res.dornevan_point.balance_total, res.smile_point.value);
                }
            }
        } else {
            if (activity.getFragmentManager().findFragmentByTag(OkrTopFragment.TAG) != null) {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(OkrTopFragment.TAG);
                if (fragment instanceof OkrTopFragment) {
                    OkrTopFragment topFragment = (OkrTopFragment) fragment;
                    topFragment.onSwapError();
                }
            }
        }
    }

    /**
     * Ends a poll cycle on an error response, an unexpected status or the retry limit, with the
     * same timer and counter cleanup as applyResult before telling the top fragment.
     */
    private void onPollFailed(final Activity activity) {
        if (mTimer != null) {
            mTimer.cancel();
        }

        runCount = 0;

        if (activity.getFragmentManager().findFragmentByTag(OkrTopFragment.TAG) != null) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(OkrTopFragment.TAG);
            if (fragment instanceof OkrTopFragment) {
                OkrTopFragment topFragment = (OkrTopFragment) fragment;
                topFragment.onSwapError();
            }
        }
    }

    /**
     * スマイルポイント交換リクエスト生成
     */
    private PointTransferSubScriptionRequest createSubscriptionRequest(final Activity activity,  final String token, String point) {
        // The factory takes the token before the point amount, matching this call's order.
        return PointTransferSubScriptionRequest.create(token, point,
                new PointTransferSubScriptionRequest.PointTransferSubscriptionRequestResponseListener() {
                    @Override
                    public void onResult(PointTransferSubScriptionType res) {
                        // Replies that arrive while the app is not in the foreground are ignored.
                        if (!App.getInstance().isForeground) {
                            return;
                        }

                        // A null dialog means dismissDialog has already run, so the reply is
                        // dropped.
                        if (mDialog == null) {
                            return;
                        }
                        dismissDialog();
                        // The tid is kept in App for a later poll call; a reply without a tid is
                        // shown as a system error through the null-error branch of
                        // showErrorDialog.
                        if (res != null && res.tid != null) {
                            App.getInstance().tid = res.tid;
                            // SMILEポイント交換リクエスト成功
                            showSwapSuccess(activity);
                        } else {
                            // エラー
                            showErrorDialog(activity, null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures follow the same foreground and dialog checks as a
                        // successful reply, then pick their message from the VolleyError.
                        if (!App.getInstance().isForeground) {
                            return;
                        }

                        if (mDialog == null) {
                            return;
                        }
                        dismissDialog();
                        // エラー
                        showErrorDialog(activity, error);
                    }
                });
    }

    /**
     * 状態ポーリングリクエスト生成
     */
    private PointTransferResultRequest createResultRequest(final Activity activity, final String token, final String tid) {
        return PointTransferResultRequest.create(token, tid,
                new PointTransferResultRequest.PointTransferResultRequestResponseListener() {
                    @Override
                    public void onResult(PointTransferResultType res) {
                        // Completed is accepted only when both balance_total and smile_point.value
                        // are present; for example, a completed reply with a null
                        // smile_point.value falls to onPollFailed.
                        if (res != null && res.status != null && res.status.equals("completed") && res.dornevan_point != null && res.dornevan_point.balance_total != null && res.smile_point != null && res.smile_point.value != null) {
                            applyResult(activity, res);
                        } else if (res != null && res.status != null && res.status.equals("ongoing")){
                            // 再送
                            retryPoll(activity, token, tid);
                        } else {
                            onPollFailed(activity);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any transport or parse error ends the cycle at once; only an ongoing
                        // status earns another try.
                        onPollFailed(activity);
                    }
                });
    }

    /**
     * エラーダイアログ表示
     */
    private void showErrorDialog(final Activity activity, VolleyError error) {
        // In the background, no dialog is shown and the analytics event is not logged, because
        // this return comes before logNetworkErrorEvent.
        if (!App.getInstance().isForeground) {
            return;
        }

        OkrTitleWithTextDialog fragmentDialog = new OkrTitleWithTextDialog();
        Bundle args = new Bundle();
        String title = "";
        String body = "";
        // Logged for every error dialog shown here, including the token-error dialog.
        logNetworkErrorEvent(activity);
        if (error != null) {
            if (error.networkResponse != null) {
                // An HTTP 401 gets the dedicated token-error dialog instead of the title-and-text
                // one.
                if (error.networkResponse.statusCode == 401) {
                    OkrSwapTokenErrorDialog fragment = new OkrSwapTokenErrorDialog();
                    fragment.show(activity.getFragmentManager(), OkrSwapTokenErrorDialog.TAG);
                    return;
                } else {
                    // 408 gets the network wording; every other status code gets the system-error
                    // wording.
                    if (error.networkResponse.statusCode == 408) {
                        title = "ネットワークエラー";
                        body = "ネットワーク環境をご確認してください。";
                    } else {
                        title = "システムエラー";
                        body = "しばらく時間を置いて下さい。";
                    }
                }
            } else {
                // With no HTTP response at all, an IOException whose message mentions an
                // authentication challenge is treated like a 401; any other failure is reported as
                // a network problem.
                if (error.getCause() instanceof IOException && error.getCause().getMessage() != null && error.getCause().getMessage().contains("authentication challenge")) {
                    OkrSwapTokenErrorDialog fragment = new OkrSwapTokenErrorDialog();
                    fragment.show(activity.getFragmentManager(), OkrSwapTokenErrorDialog.TAG);
                    return;
                } else {
                    title = "ネットワークエラー";
                    body = "ネットワーク環境をご確認してください。";
                }
            }
        } else {
            // A null error comes from a subscription reply that lacked a tid.
            title = "システムエラー";
            body = "しばらく時間を置いて下さい。";
        }

        // Title and body reach the dialog only through these argument keys.
        args.putString("key.arguments.dialog.title", title);
        args.putString("key.arguments.dialog.val", body);
        fragmentDialog.setArguments(args);

        fragmentDialog.show(activity.getFragmentManager(), OkrTitleWithTextDialog.TAG);
    }

    private void logNetworkErrorEvent(Activity activity) {
        App.logEvent(activity.getString(R.string.ga_event_network_err_dlg),
                     activity.getString(R.string.ga_event_action_dialog),
                     activity.getString(R.string.ga_event_label_swap_request));
    }

    /**
     * 成功表示
     */
    private void showSwapSuccess(Activity activity) {
        // Outside the foreground, a fresh OkrTopFragment launched with the swap type replaces the
        // current screen instead of showing a dialog.
        if (!App.getInstance().isForeground) {
            Bundle bundle = new Bundle();
            bundle.putString("key.arguments.launch.type", "val.arguments.launch.swap");
            Fragment fragment = new OkrTopFragment();
            fragment.setArguments(bundle);
            FragmentManager fm = activity.getFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the new
            // top fragment is the only screen left.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Utility.beginFragmentTransaction(fm).replace(R.id.container, fragment, OkrTopFragment.TAG).commit();
        } else {
            OkrSwapRequestSuccessDialog dialog = new OkrSwapRequestSuccessDialog();
            dialog.show(activity.getFragmentManager(), OkrSwapRequestSuccessDialog.TAG);
        }
    }

    /**
     * ポーリングスケジュール設定
     */
    private void schedulePoll(final Activity activity, final String token, final String tid, final int delay) {
        // A new daemon Timer is needed each time because applyResult and onPollFailed cancel the
        // previous one.
        mTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer thread; posting hands the queueing back to
                // the handler's thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        App.getInstance().getRequestQueue().add(createResultRequest(activity, token, tid));
                    }
                });
            }
        };
        mTimer.schedule(task, delay);
    }

    /**
     * 状態再取得
     */
    private void retryPoll(Activity activity, String token, String tid) {
        // runCount 0 to 4 selects DELAY_1ST to DELAY_5TH; for example, runCount 2 schedules a poll
        // after 16000 ms and becomes 3. Once five polls have been scheduled, the next ongoing
        // reply ends the cycle.
        if (runCount < 5) {
            // Every value of runCount that passes the check above has a case, so 0 is never used.
            int delay = 0;
            switch (runCount) {
                case 0:
                    delay = DELAY_1ST;
                    break;
                case 1:
                    delay = DELAY_2ND;
                    break;
                case 2:
                    delay = DELAY_3RD;
                    break;
                case 3:
                    delay = DELAY_4TH;
                    break;
                case 4:
                    delay = DELAY_5TH;
                    break;
            }
            // The counter is raised before scheduling, so the next callback to reach retryPoll
            // sees the following delay.
            runCount++;

            schedulePoll(activity, token, tid, delay);
        } else {
            // ポーリング回数上限
            onPollFailed(activity);
        }
    }

    /**
     * Safe to call repeatedly; nulling the field makes later subscription callbacks drop their
     * reply.
     */
    public void dismissDialog(){
        if (mDialog == null) {
            return;
        }
        mDialog.dismiss();
        mDialog = null;
    }

    /**
     * ポイント交換リクエスト
     */
    public void startTransfer(Activity activity, String token, String point){
        // Pending UserInfoRequest requests are cancelled by tag before the transfer starts.
        App.getInstance().getRequestQueue().cancelAll(UserInfoRequest.TAG);
        // mDialog is set before the request is queued, so the callbacks find it non-null.
        mDialog = new OkrRequestProgressDialog();
        mDialog.show(activity.getFragmentManager(), OkrRequestProgressDialog.TAG);
        App.getInstance().getRequestQueue().add(createSubscriptionRequest(activity, token, point));
    }

    public void setSmilePoint(String point){
        this.smilePoint = point;
    }

    /**
     * ポーリング開始
     */
    public void poll(Activity activity, String token, String tid){
        // Even the first status check waits DELAY_1ST, because it goes through the same retry
        // path.
        retryPoll(activity, token, tid);
    }

    public boolean isDialogShowing(){
        return mDialog != null;
    }

    public String getSmilePoint(){
        return smilePoint;
    }
}
