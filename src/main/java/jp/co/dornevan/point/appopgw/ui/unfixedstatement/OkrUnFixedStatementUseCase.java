/*
 * Connects an Activity to the singleton contract and statement repositories and forwards their
 * loaded results to one UI listener. Call registerListener before requestContract or
 * requestStatement, because it installs the two repository callbacks defined here. Each callback
 * forwards a result only while the Activity is set and not finishing. The last loaded contract is
 * kept in a field and checked when each statement arrives. unregisterListeners detaches the
 * repositories and the UI listener when the screen no longer needs results.
 */
package jp.co.dornevan.point.appopgw.ui.unfixedstatement;

import android.app.Activity;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedStatement;
import jp.co.dornevan.point.appopgw.repository.UnFixedContractRepository;
import jp.co.dornevan.point.appopgw.repository.UnFixedStatementRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseUseCase;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class OkrUnFixedStatementUseCase extends OkrBaseUseCase {

    /**
     * Log tag passed to every AppLog call in this class.
     */
    public static final String TAG = "OkrUnFixedStatementUseCase";

    //
    // Interface
    //
    public interface OnUseCaseListener {
        public void onContractLoaded(UnFixedContract contract);
        public void onStatementLoaded(UnFixedStatement statement);
    }

    //
    // variables
    //
    private Activity mActivity;

    // listeners
    private OnUseCaseListener listener;

    // Repository
    private UnFixedContract mUnFixedContract;

    //
    // Interface for Repository
    //
    private UnFixedContractRepository.OnUnFixedContractRepositoryListener mUnFixedContractRepositoryListener
            = new UnFixedContractRepository.OnUnFixedContractRepositoryListener() {
        @Override
        public void onUnFixedContractLoaded(UnFixedContract contract) {
            // Stored before the Activity check, so a statement arriving later can still be matched
            // against this contract even if the UI was not notified.
            mUnFixedContract = contract;
            if (mActivity != null && !mActivity.isFinishing()) {
                contract.update();

                // listeners
                if (listener != null) {
                    listener.onContractLoaded(contract);
                }
            }
        }
    };

    /**
     * Installed on the statement repository by registerListener and removed by
     * unregisterListeners.
     */
    private UnFixedStatementRepository.OnUnFixedStatementRepositoryListener mUnFixedStatementRepositoryListener
            = new UnFixedStatementRepository.OnUnFixedStatementRepositoryListener() {
        @Override
        public void onUnFixedStatementLoaded(UnFixedStatement statement) {
            if (mActivity != null && !mActivity.isFinishing()) {

                // The statement is checked against the current contract before the UI listener
                // sees it.
                requestNextUnFixedStatement(statement);

                // listeners
                if (listener != null) {
                    listener.onStatementLoaded(statement);
                }
            }
        }
    };

    //
    // constructor
    //
    public OkrUnFixedStatementUseCase( Bundle bundle, Activity activity ) {
        // Kept only so the repository callbacks can skip work once the Activity is finishing.
        mActivity = activity;
    }

    //
    // Private Methods
    //
    private void requestNextUnFixedStatement(UnFixedStatement statement) {
        AppLog.log(TAG, "XXX requestNextUnFixedStatement: " + statement.getKey());

        // Contractがない場合は何もしない
        if (mUnFixedContract == null) return ;

        // Check合致
        String statementTargetContractIndex = statement.getKey();
        if (!mUnFixedContract.targetContractIndex.equals(statementTargetContractIndex)) {
            // 不一致の場合は現状何もしない
        }
    }

    //
    // Public Methods
    //
    public void requestContract(String contractIndex) {

        AppLog.log(TAG, "XXX requestData: " + contractIndex);

        // 契約取得
        UnFixedContractRepository.INSTANCE.requestContract(contractIndex);
    }

    /**
     * Call before any request, since results come back only through the repository listeners set
     * here.
     */
    public void registerListener(OnUseCaseListener listener) {

        // Listener
        this.listener = listener;

        // Repository類
        UnFixedContractRepository.INSTANCE.setListener(mUnFixedContractRepositoryListener);
        UnFixedStatementRepository.INSTANCE.setListener(mUnFixedStatementRepositoryListener);
    }

    /**
     * The result is delivered through onStatementLoaded, not returned.
     */
    public void requestStatement(String targetContractIndex) {

        AppLog.log(TAG, "XXX requestData: ");

        // 取引明細取得
        UnFixedStatementRepository.INSTANCE.requestStatement(targetContractIndex);
    }

    public void clearCacheInfo(String key) {

        AppLog.log(TAG, "XXX clearCacheInfo: " + key);

        // 該当キーのデータを削除
        UnFixedStatementRepository.INSTANCE.clearCacheInfo( key );
    }

    /**
     * Clearing first means the repository holds no data for this key when the fresh request for
     * the same key is issued.
     */
    public void retryRequestData(String key) {

        AppLog.log(TAG, "XXX retryRequestData: " + key);

        // 該当キーのデータを削除
        clearCacheInfo( key );

        // データ再取得
        UnFixedStatementRepository.INSTANCE.requestStatement( key );
    }

    /**
     * Nulls both repository listeners and then the UI listener, so later repository callbacks can
     * no longer reach this object or the UI.
     */
    public void unregisterListeners() {

        // リポジトリ類
        UnFixedStatementRepository.INSTANCE.setListener(null);
        UnFixedContractRepository.INSTANCE.setListener(null);

        // 自分自身のlisteners
        listener = null;
    }
}
