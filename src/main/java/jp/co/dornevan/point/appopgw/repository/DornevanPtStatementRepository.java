/*
 * Requests the point statement from DornevanPtStatementDataStore and forwards each result to the
 * one listener stored by setListener. Calls go through refresh(), which reserves a key in
 * inRequestList under the static lockObj before posting the data-store call on the Handler, so
 * overlapping refreshes make one request. cancelRequests() cancels network requests tagged
 * DornevanPtStatementRequest.TAG and releases every reserved key.
 */
package jp.co.dornevan.point.appopgw.repository;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.DornevanPtStatementRequest;
import jp.co.dornevan.point.appopgw.repository.DataStore.DornevanPtStatementDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtStatement;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class DornevanPtStatementRepository {
    public static final String TAG = "DornevanPtStatementRepository";
    private static final Object lockObj = new Object();
    public static final DornevanPtStatementRepository INSTANCE = new DornevanPtStatementRepository();

    /**
     * Handler() with no arguments binds to the Looper of the thread that creates it, here the
     * thread that first touches INSTANCE.
     */
    private Handler mHandler = new Handler();
    private List<String> inRequestList = new ArrayList<>();
    private OnDornevanPtStatementRepositoryListener listener;

    public interface OnDornevanPtStatementRepositoryListener {
        public void onStatementLoaded(DornevanPtStatement data);
    }

    private void loadStatement(final String index) {
        synchronized (lockObj){
            // Only the first caller for a key starts a load; later callers return without a result
            // of their own until the key is removed.
            if (inRequestList.contains(index)) {
                return; // DO Nothing
            }
            inRequestList.add(index);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DornevanPtStatementDataStore.loadStatement(index, new DornevanPtStatementDataStore.OnDornevanPtStatementDataStoreListener() {

                    @Override
                    public void onStatementLoaded(DornevanPtStatement data, boolean isRefresh) {
                        AppLog.log(TAG, "XXX data isErr: " + data.hasCommonFailure());
                        AppLog.log(TAG, "XXX PrimaryKey: " + data.getKey());
                        AppLog.log(TAG, "XXX processDate: " + data.getProcessDate());
                        AppLog.log(TAG, "XXX eoricoFormMessage: " + data.getCommonInfo().getEoricoFormMessage());

                        // 通知
                        if (listener != null) {
                            listener.onStatementLoaded(data);
                        }

                        // Removing the key after notifying means a refresh() issued by the
                        // listener itself is ignored.
                        synchronized (lockObj){
                            inRequestList.remove(index);
                        }
                    }
                });
            }
        });
    }

    public void refresh() {
        // Using one fixed key for every refresh is what makes duplicate calls collapse.
        loadStatement("index_dummy");
    }

    public void setListener(OnDornevanPtStatementRepositoryListener listener) {
        this.listener = listener;
    }

    public void clearCache() {
        DornevanPtStatementDataStore.clearStatements();
    }

    public long getCacheTime() {
        return DornevanPtStatementDataStore.getLastUpdateTime();
    }

    public void cancelRequests() {
        synchronized (lockObj){
            App.getInstance().cancelRequestsByTag(DornevanPtStatementRequest.TAG);
            inRequestList.clear();
        }
    }

}
