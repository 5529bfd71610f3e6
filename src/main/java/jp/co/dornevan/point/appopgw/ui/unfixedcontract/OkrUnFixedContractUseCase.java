/*
 * Connects the fragment to the contract and statement repositories. setListener registers the use
 * case's own repository listeners and keeps the fragment's listener. When the contract list loads
 * without failure, it requests one statement per contract and then hands the list on; each
 * statement is passed on as it arrives. Both callbacks are dropped once the activity is finishing,
 * and detachListeners unhooks everything until setListener is called again.
 */
package jp.co.dornevan.point.appopgw.ui.unfixedcontract;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedStatement;
import jp.co.dornevan.point.appopgw.repository.UnFixedContractRepository;
import jp.co.dornevan.point.appopgw.repository.UnFixedStatementRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseUseCase;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class OkrUnFixedContractUseCase extends OkrBaseUseCase {

    public static final String TAG = "OkrUnFixedContractUseCase";

    private Activity                    mActivity;
    /**
     * Fragment callback. It is null after detachListeners, and each repository callback checks for
     * that before forwarding.
     */
    private OnUseCaseListener           listener;

    public OkrUnFixedContractUseCase(Bundle savedInstanceState, Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void clearAllCaches() {
        AppLog.log(TAG, "XXX clearErrorInfo: ");
        UnFixedStatementRepository.INSTANCE.clearErrorInfo();
    }

    public void clearCacheInfo(String contractIndex) {
        AppLog.log(TAG, "XXX clearCacheInfo: " + contractIndex);
        UnFixedStatementRepository.INSTANCE.clearCacheInfo(contractIndex);
    }

    /**
     * The contract's stored statement info is cleared first, then a single statement request is
     * sent for that contract alone.
     */
    public void retryRequest(String contractIndex) {
        AppLog.log(TAG, "XXX retryRequestData: " + contractIndex);
        clearCacheInfo(contractIndex);
        UnFixedStatementRepository.INSTANCE.requestStatement(contractIndex);
    }

    public interface OnUseCaseListener {
        void onContractData(UnFixedContract contract);
        void onStatementData(UnFixedStatement statement);
    }

    public void setListener(OnUseCaseListener listener) {
        this.listener = listener;
        UnFixedContractRepository.INSTANCE.setListener(mUnFixedContractRepositoryListener);
        UnFixedStatementRepository.INSTANCE.setListener(mUnFixedStatementRepositoryListener);
    }

    public void detachListeners() {
        UnFixedStatementRepository.INSTANCE.setListener(null);
        UnFixedContractRepository.INSTANCE.setListener(null);
        listener = null;
    }

    public void requestData() {
        AppLog.log(TAG, "XXX requestData: ");
        UnFixedContractRepository.INSTANCE.refresh();
    }

    public void requestStatements(UnFixedContract contract) {
        AppLog.log(TAG, "XXX requestUnFixedStatement: " + contract);

        // Null entries and entries without a contract index are skipped, so only rows with a key
        // get a request.
        for (UnContractInfo c : contract.getUnContractInfoList()) {
            if (c == null) continue;
            String contractIndex = c.getContractIndex();
            AppLog.log(TAG, "XXX contractName: " + contractIndex + "/ " + c.getContractName());
            if (TextUtils.isEmpty(contractIndex)) continue;

            UnFixedStatementRepository.INSTANCE.requestStatement(contractIndex);
        }
    }

    private UnFixedContractRepository.OnUnFixedContractRepositoryListener mUnFixedContractRepositoryListener =
            new UnFixedContractRepository.OnUnFixedContractRepositoryListener() {

        @Override
        public void onUnFixedContractLoaded(UnFixedContract contract) {
            // Results arriving after the activity starts finishing are discarded.
            if (mActivity == null || mActivity.isFinishing()) return;

            // Statements are requested before the fragment sees the contract list. A failed load
            // requests none but is still forwarded so the fragment can show the error.
            if (!contract.hasCommonFailure()) {
                requestStatements(contract);
            }
            if (listener != null) {
                listener.onContractData(contract);
            }
        }
    };

    private UnFixedStatementRepository.OnUnFixedStatementRepositoryListener mUnFixedStatementRepositoryListener =
            new UnFixedStatementRepository.OnUnFixedStatementRepositoryListener() {

        @Override
        public void onUnFixedStatementLoaded(UnFixedStatement statement) {
            // Same finishing check as the contract callback, so no statement reaches the fragment
            // of a closing activity.
            if (mActivity == null || mActivity.isFinishing()) return;

            if (listener != null) {
                listener.onStatementData(statement);
            }
        }
    };
}
