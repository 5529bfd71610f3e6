/*
 * Loads the fixed and unfixed contract data for the top screen and then the statements that belong
 * to each contract. requestData decides, per kind, whether queued requests and cached data are
 * dropped first, and then asks the singleton contract repositories for a refresh. The repositories
 * report back through the two private listeners. Each of these requests statements for a contract
 * that loaded without a common error, and then forwards the contract to the single
 * OnUseCaseListener. registerListeners must run before requestData for results to reach the
 * screen. Because each repository holds one listener, this use case replaces any listener set
 * elsewhere until clearListeners detaches it.
 */
package jp.co.dornevan.point.appopgw.ui.top;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.dornevan.point.appopgw.repository.Entity.Common.ContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.Common.UnContractInfo;
import jp.co.dornevan.point.appopgw.repository.Entity.FixedContract;
import jp.co.dornevan.point.appopgw.repository.Entity.UnFixedContract;
import jp.co.dornevan.point.appopgw.repository.FixedContractRepository;
import jp.co.dornevan.point.appopgw.repository.FixedStatementRepository;
import jp.co.dornevan.point.appopgw.repository.UnFixedContractRepository;
import jp.co.dornevan.point.appopgw.repository.UnFixedStatementRepository;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseUseCase;
import jp.co.dornevan.point.appopgw.utils.AppLog;

public class OkrTopFragmentUseCase extends OkrBaseUseCase {

    public static final String TAG = "OkrTopFragmentUseCase";

    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * FixedContractRepositoryのリスナ
     */
    private FixedContractRepository.OnFixedContractRepositoryListener mFixedContractRepositoryListener
            = new FixedContractRepository.OnFixedContractRepositoryListener() {

        // Ignored once the Activity is gone or finishing. Otherwise statements are requested only
        // when there is no common error, but the screen listener receives the contract in both
        // cases, so it must handle the error state itself.
        @Override
        public void onFixedContractLoaded(FixedContract fixedContract) {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            if (!fixedContract.hasCommonError()) {
                requestFixedStatement(fixedContract);
            }
            if (listener != null) {
                listener.onFixedContractLoaded(fixedContract);
            }
        }
    };

    /**
     * UnFixedContractRepositoryのリスナ
     */
    private UnFixedContractRepository.OnUnFixedContractRepositoryListener mUnFixedContractRepositoryListener
            = new UnFixedContractRepository.OnUnFixedContractRepositoryListener() {

        // Same flow as the fixed listener, gated on hasCommonFailure instead. A failed contract
        // still reaches the screen listener, but no statement request is made for it.
        @Override
        public void onUnFixedContractLoaded(UnFixedContract unFixedContract) {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            if (!unFixedContract.hasCommonFailure()) {
                requestUnFixedStatement(unFixedContract);
            }

            if (listener != null) {
                listener.onUnFixedContractLoaded(unFixedContract);
            }
        }
    };

    /**
     * リスナ
     */
    private OnUseCaseListener listener;

    /** Realmエラーが発生した */
    private boolean mRealmErrorOccurred = false;

    /**
     * リスナインターフェース
     */
    public interface OnUseCaseListener {

        void onFixedContractLoaded(FixedContract fixedContract);

        void onUnFixedContractLoaded(UnFixedContract unFixedContract);
    }

    /**
     * Keeps the Activity for the finishing checks in the repository callbacks and calls
     * clearAllCaches from the base class on every construction; the bundle is not read here.
     */
    public OkrTopFragmentUseCase(Bundle bundle, Activity activity) {
        AppLog.log(TAG, "XXX OkrTopFragmentUseCase: ");

        this.mActivity = activity;

        clearAllCaches();
    }

    /**
     * 確定明細の取得リクエスト
     *
     * @param fixedContract 確定契約
     */
    private void requestFixedStatement(FixedContract fixedContract) {
        AppLog.log(TAG, "XXX requestFixedStatement: " + fixedContract);

        String index;

        // Every contract uses this one amount-year index. For example, contracts with indexes "A"
        // and "B" lead to loadFixedStatement("A", first) and loadFixedStatement("B", first).
        String firstAmountym = fixedContract.getFirstAmountym().getAmountymIndex();

        // An empty first index ends the method before the loop, so no contract gets a statement
        // request.
        if (TextUtils.isEmpty(firstAmountym)) {
            return;
        }

        for (ContractInfo item: fixedContract.getContractList()) {
            if (item == null) {
                continue;
            }

            index = item.getContractIndex();

            AppLog.log(TAG, "XXX contractName: "
                    + index + "/ "
                    + firstAmountym + "/ "
                    + item.getContractName());

            // The log line comes before this check, so contracts without an index still appear in
            // the log but are skipped. Null items are skipped earlier.
            if (TextUtils.isEmpty(index)) {
                continue;
            }

            FixedStatementRepository.INSTANCE.loadFixedStatement(index, firstAmountym);

        }
    }

    /**
     * 未確定明細の取得リクエスト
     *
     * @param unFixedContract 未確定契約
     */
    private void requestUnFixedStatement(UnFixedContract unFixedContract) {
        AppLog.log(TAG, "XXX requestUnFixedStatement: " + unFixedContract);

        String unfixId;

        // One requestStatement per non-null item with a non-empty contract index, passed alone
        // without any month index. An empty list makes no requests.
        for (UnContractInfo item: unFixedContract.getUnContractInfoList()) {
            if (item == null) {
                continue;
            }

            unfixId = item.getContractIndex();

            AppLog.log(TAG, "XXX contractName: "
                    + unfixId + "/ "
                    + item.getContractName());

            if (TextUtils.isEmpty(unfixId)) {
                continue;
            }

            UnFixedStatementRepository.INSTANCE.requestStatement(unfixId);
        }
    }

    /**
     * データのリクエスト
     */
    public void requestData(int fixedContractMode, int unFixedContractMode) {
        // Each half runs only when its mode argument equals 3; any other value skips that kind
        // completely, and no request is made for it.
        AppLog.log(TAG, "XXX requestData: ");

        // 確定契約データ取得
        if (fixedContractMode == 3) {
            // The contract cache and the statement cache are checked on their own. A stale
            // contract cache clears only the contract request queue and the contract data, not the
            // statements.
            boolean needClearCacheFixedClosing
                    = isCacheStale(13, FixedContractRepository.INSTANCE.getCacheTime());

            AppLog.log(TAG, "XXX needClearCacheFixedClosing: " + needClearCacheFixedClosing);

            if (needClearCacheFixedClosing) {
                clearFixedContractApiRequestQueue();
                resetFixedContract();
            }

            // The same statement cache time is tested against 13 and against 21. If either check
            // reports it stale, both the statement queue and the statement cache are cleared.
            boolean needClearCacheFixedStatementClosing13
                    = isCacheStale(13, FixedStatementRepository.INSTANCE.getCacheTime());

            boolean needClearCacheFixedStatementClosing21
                    = isCacheStale(21, FixedStatementRepository.INSTANCE.getCacheTime());

            AppLog.log(TAG, "XXX needClearCacheFixedStatementClosing13: " + needClearCacheFixedStatementClosing13);
            AppLog.log(TAG, "XXX needClearCacheFixedStatementClosing21: " + needClearCacheFixedStatementClosing21);

            if (needClearCacheFixedStatementClosing13 || needClearCacheFixedStatementClosing21) {
                clearFixedStatementApiRequestQueue();
                clearFixedStatementCache();
            }

            // This decision is independent of the two checks above. It only chooses between
            // refreshAndCompare and a plain refresh.
            boolean needClearCacheFixed = shouldClearFixedCache();

            AppLog.log(TAG, "XXX needClearCacheFixed: " + needClearCacheFixed);

            if (needClearCacheFixed) {

                FixedContractRepository.INSTANCE.refreshAndCompare();

            } else {

                FixedContractRepository.INSTANCE.refresh();
            }
        }


        // 未確定契約データ取得
        if (unFixedContractMode == 3) {

            // For unfixed data a single expiry check drives both the reset and the choice of
            // refreshAndCompare, so a reset is always followed by a compare refresh.
            boolean needClearCacheUnFixed
                    = isUnFixedCacheExpired();

            AppLog.log(TAG, "XXX needClearCacheUnFixed: " + needClearCacheUnFixed);

            if (needClearCacheUnFixed) {
                clearUnFixedApiRequestQueue();
                resetUnFixedCache();
            }

            if (needClearCacheUnFixed) {
                UnFixedContractRepository.INSTANCE.refreshAndCompare();
            } else {
                UnFixedContractRepository.INSTANCE.refresh();
            }
        }
    }

    /**
     * リスナ登録
     *
     * @param listener リスナ
     */
    public void registerListeners(OnUseCaseListener listener) {

        // The screen listener is stored before the repositories are hooked up, so a callback that
        // arrives at once already finds it.
        this.listener = listener;

        // リポジトリの登録
        FixedContractRepository.INSTANCE.setListener(mFixedContractRepositoryListener);
        UnFixedContractRepository.INSTANCE.setListener(mUnFixedContractRepositoryListener);
    }

    /**
     * リスナクリア
     */
    public void clearListeners() {
        // リポジトリの登録解除
        FixedContractRepository.INSTANCE.setListener(null);
        // The repositories are detached before the screen listener is cleared. Any callback in
        // between still sees a null listener and is dropped by the null checks.
        UnFixedContractRepository.INSTANCE.setListener(null);

        this.listener = null;
    }

    /**
     * 契約の再取得前に、取得中の契約・明細リクエストを取り消す
     */
    public void clearContracts() {
        // Only queued requests are cancelled here; cached contracts and statements stay in place.
        clearApiRequestQueue();
    }

    /**
     * Realmエラー時：リクエストを取り消し、キャッシュとDBを削除する
     */
    public void clearRealmData() {
        // Pending requests are cancelled before the whole cache is cleared with the flag set to
        // true.
        clearWholeRequestQueue();
        clearWholeCache(true);
    }

    public void setRealmErrorOccurred(boolean realmErrorOccurred) {
        mRealmErrorOccurred = realmErrorOccurred;
    }

    /**
     * キャッシュデータが揃っているかを判定する
     *
     * @return 確定・未確定の両方のキャッシュデータがあればtrue
     */
    public boolean isValidData() {
        // The fixed check runs first and returns early, so the unfixed check is not evaluated when
        // fixed data is missing.
        AppLog.log(TAG, "XXX isValidData: ");

        boolean existFixedContractCacheData = hasFixedContractTime();

        AppLog.log(TAG, "XXX existFixedContractCacheData: " + existFixedContractCacheData);

        if (!existFixedContractCacheData) {
            return false;
        }

        boolean existUnFixedContractCacheData = hasUnFixedContractTime();

        AppLog.log(TAG, "XXX existUnFixedContractCacheData: " + existUnFixedContractCacheData);

        if (!existUnFixedContractCacheData) {
            return false;
        }

        return true;
    }
}
