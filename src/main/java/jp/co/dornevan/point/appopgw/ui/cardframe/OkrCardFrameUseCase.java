/*
 * Sits between the card-frame screen and the shared CardFrameRepository singleton. requestData
 * clears the repository cache only when it is older than the latest refresh boundary (8, 14, 18 or
 * 21 o'clock Tokyo time), while retryRequest always clears it; both then ask the repository to
 * refresh. Results come back through an internal repository listener, which forwards them to the
 * screen listener set by registerListener. The results are dropped once release has run or the
 * activity is finishing.
 */
package jp.co.dornevan.point.appopgw.ui.cardframe;

import android.app.Activity;
import android.os.Bundle;

import java.util.Calendar;

import jp.co.dornevan.point.appopgw.repository.CardFrameRepository;
import jp.co.dornevan.point.appopgw.repository.Entity.CardFrame;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseUseCase;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Utility;

public class OkrCardFrameUseCase extends OkrBaseUseCase {

    public static final String TAG = "OkrCardFrameUseCase";

    private Activity mActivity = null;
    private OnUseCaseListener listener = null;

    private CardFrameRepository.OnCardFrameRepositoryListener mCardFrameRepositoryListener = new CardFrameRepository.OnCardFrameRepositoryListener() {

        @Override
        public void onCardFrameLoaded(final CardFrame frame) {
            // Drops the result after release, or when the activity is gone or finishing, so a late
            // load never reaches a closed screen.
            if (mActivity == null || mActivity.isFinishing() || listener == null) {
                return;
            }
            listener.onCardFrameData(frame);

        }

    };

    public OkrCardFrameUseCase(final Bundle savedInstanceState, final Activity activity) {
        mActivity = activity;
    }

    private boolean hasCache() {
        // A cache time of 0 is taken to mean no cached data.
        return CardFrameRepository.INSTANCE.getCacheTime() != 0;
    }

    /**
     * Without a cache the result stays true, so requestData clears the cache and refreshes anyway.
     */
    private boolean isCacheExpired() {
        boolean isExpire = true;
        if (hasCache()) {
            // 前回キャッシュ日時が直近の更新時刻(21,18,14,8時)より前なら期限切れとする
            long cacheDate = CardFrameRepository.INSTANCE.getCacheTime();
            Calendar cal = Utility.getTokyoCalendar();
            cal.setTimeInMillis(cacheDate);
            Utility.logCalendar("CF prevCacheDate", cal);
            final Calendar nowDate = Utility.getTokyoCalendar();
            Utility.logCalendar("nowDate", nowDate);

            final Calendar qualifyDate = Utility.getTokyoCalendar();

            boolean isOver = false;
            final int[] hourList = {
                    21, 18, 14, 8
            };
            // The hours are walked from latest to earliest, so the first one not after now is
            // today's latest boundary. For example, at 15:30 the checks for 21 and 18 fail and 14
            // matches, so the boundary is 14:00 today.
            for (int i = 0; i < hourList.length; i++) {
                AppLog.log(TAG, "XXX hourList: " + hourList[i]);
                qualifyDate.set(Calendar.HOUR_OF_DAY, hourList[i]);
                qualifyDate.set(Calendar.MINUTE, 0);
                qualifyDate.set(Calendar.SECOND, 0);
                if (!nowDate.before(qualifyDate)) {
                    isOver = true;
                    break;
                }
            }

            // Before 08:00 no hour matches, so the boundary falls back to 21:00 the previous day.
            if (!isOver) {
                qualifyDate.set(Calendar.HOUR_OF_DAY, 21);
                qualifyDate.set(Calendar.MINUTE, 0);
                qualifyDate.set(Calendar.SECOND, 0);
                qualifyDate.add(Calendar.DAY_OF_MONTH, -1);
            }
            Utility.logCalendar("qualifyDate", qualifyDate);
            // A cache time strictly before the boundary is expired: with a 14:00 boundary, a cache
            // from 13:50 expires and one from 14:05 is kept.
            if (cal.before(qualifyDate)) {
                isExpire = true;
            } else {
                isExpire = false;
            }

        }
        AppLog.log(TAG, "XXXCAL isExpireCacheTime: " + isExpire);
        return isExpire;
    }

    /**
     * リスナーを登録し、リポジトリからの通知を受け取るようにする
     */
    public void registerListener(final OnUseCaseListener listener) {
        // The repository holds a single listener, so this replaces whatever listener was
        // registered before.
        this.listener = listener;
        CardFrameRepository.INSTANCE.setListener(mCardFrameRepositoryListener);
    }

    /**
     * リポジトリのキャッシュをクリアする
     */
    @Override
    public void clearRepositoryCaches() {
        AppLog.log(TAG, "XXX clearCacheInfo: ");
        CardFrameRepository.INSTANCE.clearCache();
    }

    /**
     * リスナーの登録を解除する
     */
    public void release() {
        // The repository listener is cleared first, so no further loads are delivered before the
        // screen listener is nulled.
        CardFrameRepository.INSTANCE.setListener(null);
        listener = null;
    }

    /**
     * データを取得する。
     * キャッシュが期限切れの場合はクリアしてから取得する。
     */
    public void requestData() {
        AppLog.log(TAG, "XXX requestData: ");
        // The cache is cleared only when expired, so a fresh cache can answer the refresh without
        // a new fetch.
        if (isCacheExpired()) {
            clearRepositoryCaches();
        }
        CardFrameRepository.INSTANCE.refresh();
    }

    public void retryRequest() {
        AppLog.log(TAG, "XXX retryRequestData: ");
        // Clears unconditionally, so the refresh always fetches anew regardless of cache age.
        clearRepositoryCaches();
        CardFrameRepository.INSTANCE.refresh();
    }

    /**
     * ユースケースからデータを受け取るリスナー
     */
    public interface OnUseCaseListener {

        void onCardFrameData(final CardFrame frame);

    }

}
