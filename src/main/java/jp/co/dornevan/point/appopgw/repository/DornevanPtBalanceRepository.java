/*
 * Fetches the point balance through DornevanPtBalanceDataStore and reports each result to the one
 * listener set by setListener. refresh() marks its key in inRequestList under the static lockObj,
 * then posts the data-store call onto the Handler; a second refresh() while that key is present
 * returns at once. When the data store answers, the listener runs first and the key is cleared
 * afterwards.
 */
package jp.co.dornevan.point.appopgw.repository;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.DornevanPtBalanceRequest;
import jp.co.dornevan.point.appopgw.repository.DataStore.DornevanPtBalanceDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtBalance;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class DornevanPtBalanceRepository {
    public static final String TAG = "DornevanPtBalanceRepository";
    private static final Object lockObj = new Object();
    public static final DornevanPtBalanceRepository INSTANCE = new DornevanPtBalanceRepository();

    private Handler mHandler = new Handler();
    private List<String> inRequestList = new ArrayList<>();
    private OnDornevanPtBalanceRepositoryListener listener;

    public interface OnDornevanPtBalanceRepositoryListener {
        public void onBalanceLoaded(DornevanPtBalance data);
    }

    private void loadBalance(final String index) {
        synchronized (lockObj){
            // Returning here starts no request and schedules no callback; the pending load's
            // notification is the only one delivered.
            if (inRequestList.contains(index)) {
                return; // DO Nothing
            }
            inRequestList.add(index);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DornevanPtBalanceDataStore.loadBalance(index, new DornevanPtBalanceDataStore.OnDornevanPtBalanceDataStoreListener() {

                    @Override
                    public void onBalanceLoaded(DornevanPtBalance data, boolean isRefresh) {
                        AppLog.log(TAG, "XXX data isErr: " + data.hasCommonFailure());
                        AppLog.log(TAG, "XXX PrimaryKey: " + data.getKey());
                        AppLog.log(TAG, "XXX processDate: " + data.getProcessDate());
                        AppLog.log(TAG, "XXX eoricoFormMessage: " + data.getCommonInfo().getEoricoFormMessage());

                        // 通知
                        if (listener != null) {
                            // A null listener skips notification, and setListener keeps only the
                            // latest listener, so an earlier one stops receiving results.
                            listener.onBalanceLoaded(data);
                        }

                        synchronized (lockObj){
                            inRequestList.remove(index);
                        }
                    }
                });
            }
        });
    }

    public void refresh() {
        loadBalance("index_dummy");
    }

    public void setListener(OnDornevanPtBalanceRepositoryListener listener) {
        this.listener = listener;
    }

    public void clearCache() {
        DornevanPtBalanceDataStore.clearBalances();
    }

    public long getCacheTime() {
        return DornevanPtBalanceDataStore.getLastUpdateTime();
    }

    public void cancelRequests() {
        synchronized (lockObj){
            App.getInstance().cancelRequestsByTag(DornevanPtBalanceRequest.TAG);
            // Clearing the keys lets the next refresh() start at once; if a callback from a
            // cancelled request still arrives, it is passed to the listener as usual.
            inRequestList.clear();
        }
    }

}
