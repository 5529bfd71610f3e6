/*
 * Loads fixed-contract data through FixedContractDataStore and forwards each result, tagged with a
 * target contract index, to one listener. Each load reserves its key in inRequestList and an entry
 * in IndicatorRepository under the static lockObj, then runs the data-store call on the Handler
 * and releases both once the listener has been notified. refreshAndCompare() instead refreshes
 * from the data store and compares the result with the stored contract; when they differ it saves
 * the new data and discards fixed-statement requests and data. cancelRequests() empties
 * inRequestList, after which any callback for a removed key is dropped unnotified.
 */
package jp.co.dornevan.point.appopgw.repository;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.FixedContractRequest;
import jp.co.dornevan.point.appopgw.repository.DataStore.FixedContractDataStore;
import jp.co.dornevan.point.appopgw.repository.DataStore.FixedStatementDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.AmountymInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.ContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class FixedContractRepository {
    public static final String TAG = "FixedContractRepository";
    private static final Object lockObj = new Object();
    public static final FixedContractRepository INSTANCE = new FixedContractRepository();

    private Handler mHandler = new Handler();
    private List<String> inRequestList = new ArrayList<>();
    private OnFixedContractRepositoryListener listener;

    public interface OnFixedContractRepositoryListener {
        public void onFixedContractLoaded(FixedContract data);
    }

    private void loadFixedContract(final String index, final String contractIndex) {
        synchronized (lockObj){
            if (inRequestList.contains(index)) {
                return; // DO Nothing
            }
            inRequestList.add(index);
            // The indicator key joins TAG and index, giving "FixedContractRepositoryindex_dummy"
            // for every public entry point, so the indicator shows while any contract load is
            // pending.
            IndicatorRepository.INSTANCE.addRequest(TAG + index);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FixedContractDataStore.fetchFixedContract(index, new FixedContractDataStore.OnFixedContractDataStoreListener() {

                    @Override
                    public void onFixedContractLoaded(FixedContract data, boolean isLoadedFromServer) {
                        synchronized (lockObj){
                            // A missing key means cancelRequests() ran after this load began; the
                            // result is then dropped without notifying the listener.
                            if (!inRequestList.contains(index)) {
                                AppLog.log(TAG, "XXX !contains: " + index);
                                return; // DO NOT notify to listener
                            }
                        }

                        AppLog.log(TAG, "XXX data isErr: " + data.hasCommonError());
                        AppLog.log(TAG, "XXX PrimaryKey: " + data.getPrimaryKey());
                        AppLog.log(TAG, "XXX processDate: " + data.getProcessDate());
                        AppLog.log(TAG, "XXX eoricoFormMessage: " + data.getCommon().getEoricoFormMessage());
                        AppLog.log(TAG, "XXX amountymText: " + data.getAmountymText());

                        // 結果に対象index付与
                        data.targetContractIndex = contractIndex;

                        // 通知
                        if (listener != null) {
                            // targetContractIndex is set just above, before notification, so the
                            // listener can tell which contract refreshContract asked for;
                            // refresh() and refreshAndCompare() leave it as an empty string.
                            listener.onFixedContractLoaded(data);
                        }

                        synchronized (lockObj){
                            inRequestList.remove(index);
                            IndicatorRepository.INSTANCE.removeRequest(TAG + index);
                        }
                    }
                });
            }
        });
    }

    /**
     * ストアのデータと取得したデータを比較する場合
     */
    private void loadFixedContractAndCompare(final String index, final String contractIndex, final boolean isCompare) {
        // With isCompare false this is an ordinary load through fetchFixedContract, and no
        // comparison or statement invalidation happens.
        if (!isCompare) {
            loadFixedContract(index, contractIndex);
            return;
        }


        // This shares the key of loadFixedContract, so a compare and a plain load cannot run
        // together; whichever starts first makes the other return.
        synchronized (lockObj){
            if (inRequestList.contains(index)) {
                return; // DO Nothing
            }
            inRequestList.add(index);
            IndicatorRepository.INSTANCE.addRequest(TAG + index);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Uses refreshFixedContract rather than fetchFixedContract, so the comparison can see
                // a fresh result instead of a cached one.
                FixedContractDataStore.refreshFixedContract(index, new FixedContractDataStore.OnFixedContractDataStoreListener() {
                    @Override
                    public void onFixedContractLoaded(FixedContract data, boolean isLoadedFromServer) {
                        synchronized (lockObj){
                            if (!inRequestList.contains(index)) {
                                AppLog.log(TAG, "XXX !contains: " + index);
                                return; // DO NOT notify to listener
                            }
                        }

                        AppLog.log(TAG, "XXX data isErr: " + data.hasCommonError());
                        AppLog.log(TAG, "XXX PrimaryKey: " + data.getPrimaryKey());
                        AppLog.log(TAG, "XXX processDate: " + data.getProcessDate());
                        AppLog.log(TAG, "XXX eoricoFormMessage: " + data.getCommon().getEoricoFormMessage());
                        AppLog.log(TAG, "XXX amountymText: " + data.getAmountymText());

                        // 結果に対象index付与
                        data.targetContractIndex = contractIndex;

                        // まずストアから取得
                        FixedContract storeData = FixedContractDataStore.getFixedContract(index);

                        // 取得したデータがストアのデータと同じかチェック
                        boolean isEqual = isSameContract(data, storeData);
                        // isEqual is false for an error result, an absent or error store entry, or
                        // any changed contract or payment-month detail checked by isSameContract.
                        AppLog.log(TAG, "XXX isEqual FC: " + isEqual);

                        // On a change the new data replaces the stored contract, then statement
                        // requests are cancelled and stored statements cleared; with no change the
                        // store keeps its existing entry.
                        if (!isEqual) {
                            // ストアを新しいデータに置き換え
                            FixedContractDataStore.saveFixedContract(data);

                            // 明細データを無効化
                            FixedStatementRepository.INSTANCE.cancelRequests();
                            // This empties every indicator entry, including those added by other
                            // repositories and this load's own key, so the removeRequest after
                            // notification finds nothing and returns early.
                            IndicatorRepository.INSTANCE.clearRequests();
                            FixedStatementDataStore.clearFixedStatements();
                        }

                        // 通知
                        if (listener != null) {
                            listener.onFixedContractLoaded(data);
                        }

                        // Removal follows notification, so a refresh started from within the
                        // listener sees the key still reserved and is ignored.
                        synchronized (lockObj){
                            inRequestList.remove(index);
                            IndicatorRepository.INSTANCE.removeRequest(TAG + index);
                        }
                    }
                });
            }
        });



    }

    /**
     * 比較処理
     * 項目: エラーフラグ、契約情報（件数、各名称）、支払年月（件数、タイトル）
     *
     * @param newData 更新後のデータ
     * @param storeData 更新前のデータ
     * @return 同じ場合 true
     */
    private boolean isSameContract(FixedContract newData, FixedContract storeData) {

        // エラー
        if (newData.hasCommonError()) {
            // An error in the new data never counts as equal, so an error result always leads to
            // the save and statement clearing in the compare path.
            return false;
        }

        // ストアのデータ無し・エラー
        if (null == storeData || storeData.hasCommonError()) {
            return false;
        }

        // 契約情報無し
        if (newData.hasNoContracts() != storeData.hasNoContracts()) {
            return false;
        }
        if (!newData.hasNoContracts()) {
            int newArraySize = newData.getContractList().size();
            if (newArraySize != storeData.getContractList().size()) {
                return false;
            }
            // Names are compared position by position: stored ["A","B"] against new ["A","C"]
            // fails at i = 1, and a null new name always fails.
            for (int i = 0; i < newArraySize; i++) {
                ContractInfo newCI = newData.getContractList().get(i);
                ContractInfo storeCI = storeData.getContractList().get(i);
                if (null == newCI.getContractName() || !newCI.getContractName().equals(storeCI.getContractName())) {
                    return false;
                }
            }
        }

        // 指定可支払年月無し
        if (newData.hasNoAmountyms() != storeData.hasNoAmountyms()) {
            return false;
        }
        if (!newData.hasNoAmountyms()) {
            // サイズとタイトル
            if (newData.getAmountymList().size() != storeData.getAmountymList().size()) {
                return false;
            }
            // Only the first entry's title is compared, so two lists of size 3 with equal first
            // titles count as equal even if later titles differ.
            AmountymInfo newAmountym = newData.getFirstAmountym();
            AmountymInfo storeAmountym = storeData.getFirstAmountym();
            if (null == newAmountym.getTitle() || !newAmountym.getTitle().equals(storeAmountym.getTitle())) {
                return false;
            }
        }

        return true;
    }

    public void refresh() {
        loadFixedContract("index_dummy", "");
    }

    public void refreshContract(final String contractIndex) {
        // Shares the "index_dummy" key with refresh() and refreshAndCompare(), so it is ignored
        // while either is pending.
        loadFixedContract("index_dummy", contractIndex);
    }

    public void setListener(OnFixedContractRepositoryListener listener) {
        this.listener = listener;
    }

    public void refreshAndCompare() {
        loadFixedContractAndCompare("index_dummy", "", true);
    }

    public void clearCache() {
        // Delegates to removeErrorFixedContracts; clearStore() is the call that uses
        // clearFixedContracts.
        FixedContractDataStore.removeErrorFixedContracts();
    }

    // 内部データクリアー処理
    public void clearStore() {
        FixedContractDataStore.clearFixedContracts();
    }

    public long getCacheTime() {
        return FixedContractDataStore.getFixedContractCacheTime();
    }

    public void cancelRequests() {
        synchronized (lockObj){
            // Clearing the keys makes the callbacks of loads already under way return early,
            // without notification.
            App.getInstance().cancelRequestsByTag(FixedContractRequest.TAG);
            inRequestList.clear();
        }
    }

}
