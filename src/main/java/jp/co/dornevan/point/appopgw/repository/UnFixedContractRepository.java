/*
 * Runs the single unfixed contract load and, when asked to compare, clears the statement data if
 * the contract has changed. Every public load method uses the same key "index_dummy", so only one
 * contract load is in flight at a time, and later calls are dropped until it finishes.
 * loadContract registers the key in inRequestList and IndicatorRepository under lockObj, then
 * posts the data-store call to mHandler. The callback drops the result if cancelRequests has
 * emptied the list meanwhile. Otherwise it stamps the contract index, may reset statements,
 * notifies the listener, and only then releases the key.
 */
package jp.co.dornevan.point.appopgw.repository;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.UnFixedContractRequest;
import jp.co.dornevan.point.appopgw.repository.DataStore.UnFixedContractDataStore;
import jp.co.dornevan.point.appopgw.repository.DataStore.UnFixedStatementDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.utils.AppLog;

/**
 * Singleton for the unfixed contract load, which also reports each in-flight load to
 * IndicatorRepository under the key TAG + index.
 */
public class UnFixedContractRepository {
    public static final String TAG = "UnFixedContractRepository";
    /**
     * Static lock shared by every path that reads or changes inRequestList, so the check-then-add
     * and the remove stay atomic with the IndicatorRepository calls beside them.
     */
    private static final Object lockObj = new Object();
    public static final UnFixedContractRepository INSTANCE = new UnFixedContractRepository();

    /**
     * A no-argument Handler binds to the looper of the thread that builds INSTANCE, which happens
     * when the class is first initialised; that thread must have a looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Keys of loads in flight: added before the data store is called, removed after the listener
     * is notified, and emptied by cancelRequests.
     */
    private List<String> inRequestList = new ArrayList<>();
    private OnUnFixedContractRepositoryListener listener;

    public interface OnUnFixedContractRepositoryListener {
        public void onUnFixedContractLoaded(UnFixedContract data);
    }

    /**
     * contractIndex is only copied onto the result for the listener; isCompare chooses
     * refreshContract over loadContract and turns on the comparison with the stored contract.
     */
    private void loadContract(final String index, final String contractIndex, final boolean isCompare) {
        synchronized (lockObj){
            // A second call with the same key while one is pending returns here, so its
            // contractIndex and isCompare are lost.
            if (inRequestList.contains(index)) {
                return; // DO Nothing
            }
            inRequestList.add(index);
            // With the only key used, the indicator key is "UnFixedContractRepository" +
            // "index_dummy".
            IndicatorRepository.INSTANCE.addRequest(TAG + index);
        }

        final UnFixedContractDataStore.OnUnFixedContractDataStoreListener dataStoreListener = new UnFixedContractDataStore.OnUnFixedContractDataStoreListener() {
            @Override
            public void onContractLoaded(UnFixedContract data, boolean isRefresh) {
                synchronized (lockObj){
                    // The list no longer holds the key after cancelRequests, so a late reply from
                    // a cancelled load reaches no one.
                    if (!inRequestList.contains(index)) {
                        AppLog.log(TAG, "XXX !contains: " + index);
                        return; // DO NOT notify to listener
                    }
                }

                AppLog.log(TAG, "XXX data isErr: " + data.hasCommonFailure());

                // 結果に対象index付与
                data.targetContractIndex = contractIndex;

                // 取得したデータがストアのデータと異なる場合は明細データを無効化
                if (isCompare && !isSameContract(data, UnFixedContractDataStore.getContract(index))) {
                    UnFixedContractDataStore.saveContract(data);

                    // Statement loads are cancelled, indicator requests cleared and stored
                    // statements deleted before the listener runs, so it never sees the new
                    // contract next to statements from the old one.
                    UnFixedStatementRepository.INSTANCE.cancelRequests();
                    IndicatorRepository.INSTANCE.clearRequests();
                    UnFixedStatementDataStore.deleteAll();
                }

                // 通知
                if (listener != null) {
                    listener.onUnFixedContractLoaded(data);
                }

                // The key is released only after the listener returns, so a same-key request made
                // from inside the listener is still treated as a duplicate.
                synchronized (lockObj){
                    inRequestList.remove(index);
                    IndicatorRepository.INSTANCE.removeRequest(TAG + index);
                }
            }
        };

        // Posting makes loadContract return at once and runs the data-store call on the handler's
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCompare) {
                    UnFixedContractDataStore.refreshContract(index, dataStoreListener);
                } else {
                    UnFixedContractDataStore.loadContract(index, dataStoreListener);
                }
            }
        });
    }

    /**
     * 比較処理
     * 項目: エラーフラグ、契約情報（件数、各名称）
     */
    private boolean isSameContract(UnFixedContract newData, UnFixedContract storeData) {
        // Contracts count as the same only when both are error-free, have the same number of
        // entries and match names at each position. For example, new names [A, B] against stored
        // [A, C] fail at i = 1, and a null name in the new data always fails.
        if (newData.hasCommonFailure()) {
            return false;
        }
        if (null == storeData || storeData.hasCommonFailure()) {
            return false;
        }
        if (newData.getUnContractInfoList().size() != storeData.getUnContractInfoList().size()) {
            return false;
        }
        for (int i = 0; i < newData.getUnContractInfoList().size(); i++) {
            UnContractInfo newCI = newData.getUnContractInfoList().get(i);
            UnContractInfo storeCI = storeData.getUnContractInfoList().get(i);
            if (null == newCI.getContractName() || !newCI.getContractName().equals(storeCI.getContractName())) {
                return false;
            }
        }
        return true;
    }

    public void refresh() {
        // refresh, requestContract and refreshAndCompare share the one key, so whichever is called
        // first decides the mode until it completes.
        loadContract("index_dummy", "", false);
    }

    public void requestContract(final String contractIndex) {
        loadContract("index_dummy", contractIndex, false);
    }

    public void refreshAndCompare() {
        loadContract("index_dummy", "", true);
    }

    public void setListener(OnUnFixedContractRepositoryListener listener) {
        this.listener = listener;
    }

    public void clearCache() {
        // Clears only stored contract errors; clearStore removes the contracts themselves.
        UnFixedContractDataStore.clearContractErrors();
    }

    // 内部データクリアー処理
    public void clearStore() {
        UnFixedContractDataStore.clearContracts();
    }

    public long getCacheTime() {
        return UnFixedContractDataStore.getLastUpdateTime();
    }

    public void cancelRequests() {
        synchronized (lockObj){
            // Cancels network requests tagged for contracts and empties the key list so any reply
            // still on its way is discarded.
            App.getInstance().cancelRequestsByTag(UnFixedContractRequest.TAG);
            inRequestList.clear();
        }
    }
}
