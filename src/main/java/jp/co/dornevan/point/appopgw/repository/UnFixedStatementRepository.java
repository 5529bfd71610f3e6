/*
 * Loads unfixed statements by contract index, with at most one load in flight per index and
 * different indexes running side by side. requestStatement registers the index in inRequestList
 * and IndicatorRepository under lockObj, then posts the data-store fetch to mHandler. The reply is
 * dropped if cancelRequests emptied the list meanwhile. Otherwise the listener is notified and the
 * index is released. UnFixedContractRepository calls cancelRequests when the contract changes.
 */
package jp.co.dornevan.point.appopgw.repository;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.UnFixedStatementRequest;
import jp.co.dornevan.point.appopgw.repository.DataStore.UnFixedStatementDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedStatement;
import jp.co.dornevan.point.appopgw.utils.AppLog;

/**
 * Singleton that loads unfixed statements keyed by the contract index, allowing one load per
 * contract at a time.
 */
public class UnFixedStatementRepository {
    public static final String TAG = "UnFixedStatementRepository";
    private static final Object lockObj = new Object();
    public static final UnFixedStatementRepository INSTANCE = new UnFixedStatementRepository();

    private Handler mHandler = new Handler();
    /**
     * Indexes with a fetch in flight; the same index is never added twice.
     */
    private List<String> inRequestList = new ArrayList<>();
    private OnUnFixedStatementRepositoryListener listener;

    public interface OnUnFixedStatementRepositoryListener {
        public void onUnFixedStatementLoaded(UnFixedStatement data);
    }

    public void requestStatement(final String index) {
        synchronized (lockObj){
            // A repeat request for an index that is still loading is ignored, so the listener
            // hears only one result for it.
            if (inRequestList.contains(index)) {
                return; // DO Nothing
            }
            inRequestList.add(index);
            IndicatorRepository.INSTANCE.addRequest(TAG + index);
        }

        // Posting returns at once and runs fetchStatement on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UnFixedStatementDataStore.fetchStatement(index, new UnFixedStatementDataStore.OnUnFixedStatementDataStoreListener() {

                    @Override
                    public void onStatementLoaded(UnFixedStatement data, boolean isUpdated) {
                        synchronized (lockObj){
                            // After cancelRequests the index is gone, so a late reply is swallowed
                            // rather than delivered.
                            if (!inRequestList.contains(index)) {
                                AppLog.log(TAG, "XXX !contains: " + index);
                                return; // DO NOT notify to listener
                            }
                        }

                        AppLog.log(TAG, "XXX data isErr: " + data.hasCommonFailure());

                        // 通知
                        if (listener != null) {
                            listener.onUnFixedStatementLoaded(data);
                        }

                        // Released after notifying, so a request for the same index made inside
                        // the listener callback is ignored.
                        synchronized (lockObj){
                            inRequestList.remove(index);
                            IndicatorRepository.INSTANCE.removeRequest(TAG + index);
                        }
                    }
                });
            }
        });
    }

    public void setListener(OnUnFixedStatementRepositoryListener listener) {
        this.listener = listener;
    }

    public void clearCacheInfo(String index) {
        UnFixedStatementDataStore.deleteStatement(index);
    }

    public void clearErrorInfo() {
        // Deletes the statements that have no payments, which clearCache also uses.
        UnFixedStatementDataStore.deleteWithoutPayments();
    }

    public void clearCache() {
        clearErrorInfo();
    }

    public void clearStore() {
        UnFixedStatementDataStore.deleteAll();
    }

    public void cancelRequests() {
        synchronized (lockObj){
            // Cancels statement network requests by tag and empties the in-flight list so pending
            // replies are dropped.
            App.getInstance().cancelRequestsByTag(UnFixedStatementRequest.TAG);
            inRequestList.clear();
        }
    }
}
