/*
 * Drives loading for the point statement screen through two repository singletons: startLoading or
 * loadManually requests the balance, and loadNextPage, called later by the screen, requests the
 * statement. Both repositories report back to callbacks held in fields here. These callbacks clear
 * that repository's cache after a common failure and pass the data on to the OnUseCaseListener.
 * setListener registers them and pause removes them, so results arriving after pause are dropped.
 * A Realm error reported through setRealmError makes the next startLoading clear both caches
 * first.
 */
package jp.co.dornevan.point.appopgw.ui.pointstatement;

import android.app.Activity;
import android.os.Bundle;

import jp.co.dornevan.point.appopgw.repository.DornevanPtBalanceRepository;
import jp.co.dornevan.point.appopgw.repository.DornevanPtStatementRepository;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtBalance;
import jp.co.dornevan.point.appopgw.repository.Entity.DornevanPtStatement;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseUseCase;
import jp.co.dornevan.point.appopgw.utils.AppLog;

/**
 * Loads the point balance, and then (when the fragment asks for the next page) the point
 * statement, through the two repository singletons, passing results on to one listener.
 */
public class OkrPointStatementUseCase extends OkrBaseUseCase {

    public static final String TAG = "OkrPointStatementUseCase";

    private Activity mActivity = null;
    private OnUseCaseListener listener = null;
    /** Set after a Realm error; the next load then starts from empty caches. */
    private boolean mRealmError = false;

    private DornevanPtBalanceRepository.OnDornevanPtBalanceRepositoryListener mBalanceRepositoryListener =
            new DornevanPtBalanceRepository.OnDornevanPtBalanceRepositoryListener() {
        @Override
        public void onBalanceLoaded(DornevanPtBalance data) {
            // A failed load is not kept in the store (as with the card frame), so a retry asks
            // the server again.
            if (data.hasCommonFailure()) {
                DornevanPtBalanceRepository.INSTANCE.clearCache();
            }
            // Results are dropped after pause, or when the activity is finishing.
            if (mActivity == null || mActivity.isFinishing() || listener == null) {
                return;
            }
            listener.onDornevanPtBalanceData(data);
        }
    };

    private DornevanPtStatementRepository.OnDornevanPtStatementRepositoryListener mStatementRepositoryListener =
            new DornevanPtStatementRepository.OnDornevanPtStatementRepositoryListener() {
        @Override
        public void onStatementLoaded(DornevanPtStatement data) {
            // Same rules as the balance callback, applied to the statement repository and its
            // cache.
            if (data.hasCommonFailure()) {
                DornevanPtStatementRepository.INSTANCE.clearCache();
            }
            if (mActivity == null || mActivity.isFinishing() || listener == null) {
                return;
            }
            listener.onDornevanPtStatementData(data);
        }
    };

    public OkrPointStatementUseCase(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;
    }

    public interface OnUseCaseListener {
        void onDornevanPtBalanceData(DornevanPtBalance balance);
        void onDornevanPtStatementData(DornevanPtStatement statement);
    }

    /**
     * Registers this use case's callbacks on both repositories and stores the screen's listener;
     * after pause, this must be called again before any result is delivered.
     */
    public void setListener(OnUseCaseListener listener) {
        this.listener = listener;
        DornevanPtBalanceRepository.INSTANCE.setListener(mBalanceRepositoryListener);
        DornevanPtStatementRepository.INSTANCE.setListener(mStatementRepositoryListener);
    }

    /**
     * 残高を取得する。Realmエラーの後はキャッシュをクリアしてから取得する。
     */
    public void startLoading() {
        AppLog.log(TAG, "XXX startLoading: " + mRealmError);
        // The flag is reset before the caches are cleared, so only one load after each reported
        // error starts from empty caches.
        if (mRealmError) {
            mRealmError = false;
            clearCache();
        }
        DornevanPtBalanceRepository.INSTANCE.refresh();
    }

    /**
     * 明細を取得する（残高の取得後）
     */
    public void loadNextPage() {
        AppLog.log(TAG, "XXX loadNextPage: ");
        // Only the statement is requested; the balance on screen stays as last delivered.
        DornevanPtStatementRepository.INSTANCE.refresh();
    }

    /**
     * 更新ボタン：キャッシュをクリアして残高から取得し直す
     */
    public void loadManually() {
        AppLog.log(TAG, "XXX loadManually: ");
        // Both caches are cleared, but only the balance is requested; the statement follows when
        // the screen calls loadNextPage.
        clearCache();
        DornevanPtBalanceRepository.INSTANCE.refresh();
    }

    public void pause() {
        // Unregisters the callbacks and drops the screen's listener; requests already in flight
        // are left running, and only cancelRequests stops them.
        DornevanPtBalanceRepository.INSTANCE.setListener(null);
        DornevanPtStatementRepository.INSTANCE.setListener(null);
        listener = null;
    }

    public void cancelRequests() {
        DornevanPtBalanceRepository.INSTANCE.cancelRequests();
        DornevanPtStatementRepository.INSTANCE.cancelRequests();
    }

    public void clearCache() {
        DornevanPtBalanceRepository.INSTANCE.clearCache();
        DornevanPtStatementRepository.INSTANCE.clearCache();
    }

    public void setRealmError(boolean realmError) {
        mRealmError = realmError;
    }
}
