/*
 * Loads fixed-statement pages through FixedStatementDataStore, one request per contract and
 * payment-month pair, and hands each page to the single listener. loadFixedStatementPage reserves
 * a key in inRequestList and an IndicatorRepository entry under the static lockObj, posts the
 * data-store call on the Handler, and releases both after the listener runs. cancelRequests()
 * clears the keys, so pages that arrive afterwards are dropped unnotified; FixedContractRepository
 * calls it when a contract refresh finds changed data.
 */
package jp.co.dornevan.point.appopgw.repository;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.models.requests.FixedStatementRequest;
import jp.co.dornevan.point.appopgw.repository.DataStore.FixedStatementDataStore;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedStatement;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class FixedStatementRepository {
    public static final String TAG = "FixedStatementRepository";
    private static final Object lockObj = new Object();
    public static final FixedStatementRepository INSTANCE = new FixedStatementRepository();

    private Handler mHandler = new Handler();
    private List<String> inRequestList = new ArrayList<>();
    private OnFixedStatementRepositoryListener listener;

    public interface OnFixedStatementRepositoryListener {
        public void onFixedStatementLoaded(FixedStatement data);
    }

    public void clearCache() {
        FixedStatementDataStore.removeErrorFixedStatements();
    }

    public void loadFixedStatement(String contractIndex, String amountymIndex) {
        // Defaults to cacheFlag true and nextAmountymIndex 0; cacheFlag goes straight to
        // fetchFixedStatement.
        loadFixedStatementPage(contractIndex, amountymIndex, true, 0);
    }

    public void loadFixedStatementPage(final String contractIndex, final String amountymIndex, final boolean cacheFlag, final int nextAmountymIndex) {
        // Contract "1" with month "3" gives the key "1:3", so different pairs load in parallel and
        // only an identical pair is deduplicated.
        final String index = contractIndex + ":" + amountymIndex;

        synchronized (lockObj){
            if (inRequestList.contains(index)) {
                return; // DO Nothing
            }
            inRequestList.add(index);
            // The indicator key adds the TAG prefix, e.g. "FixedStatementRepository1:3", keeping
            // it apart from keys of other repositories.
            IndicatorRepository.INSTANCE.addRequest(TAG + index);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FixedStatementDataStore.fetchFixedStatement(contractIndex, amountymIndex, cacheFlag, new FixedStatementDataStore.OnFixedStatementDataStoreListener() {

                    @Override
                    public void onFixedStatementLoaded(FixedStatement data, boolean loadedFromServer) {
                        synchronized (lockObj){
                            // The key is gone only after cancelRequests(); this page is then
                            // discarded without notifying the listener.
                            if (!inRequestList.contains(index)) {
                                AppLog.log(TAG, "XXX !contains: " + index);
                                return; // DO NOT notify to listener
                            }
                        }

                        AppLog.log(TAG, "XXX data isErr: " + data.hasCommonError());
                        AppLog.log(TAG, "XXX PrimaryKey: " + data.getPrimaryKey());
                        AppLog.log(TAG, "XXX processDate: " + data.getProcessDate());
                        AppLog.log(TAG, "XXX eoricoFormMessage: " + data.getCommon().getEoricoFormMessage());
                        AppLog.log(TAG, "XXX cardNo: " + data.getCardNo());

                        // 次の支払年月index付与
                        data.nextAmountymIndex = nextAmountymIndex;

                        // 通知
                        if (listener != null) {
                            // nextAmountymIndex from the caller is stored on the page just above,
                            // so the listener receives it alongside the data.
                            listener.onFixedStatementLoaded(data);
                        }

                        synchronized (lockObj){
                            // Removal after notification means a request for the same pair made
                            // from the listener is ignored.
                            inRequestList.remove(index);
                            IndicatorRepository.INSTANCE.removeRequest(TAG + index);
                        }
                    }
                });
            }
        });
    }


    public void setListener(OnFixedStatementRepositoryListener listener) {
        this.listener = listener;
    }

    public void clearStore() {
        // Clears all stored statements; removeStatement deletes just one contract and month pair.
        FixedStatementDataStore.clearFixedStatements();
    }

    public void removeStatement(String contractIndex, String amountymIndex) {
        FixedStatementDataStore.deleteFixedStatement(contractIndex, amountymIndex);
    }

    public long getCacheTime() {
        return FixedStatementDataStore.getFixedStatementCacheTime();
    }

    public void cancelRequests() {
        synchronized (lockObj){
            App.getInstance().cancelRequestsByTag(FixedStatementRequest.TAG);
            inRequestList.clear();
        }
    }
}
