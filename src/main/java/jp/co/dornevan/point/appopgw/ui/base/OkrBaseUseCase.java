/*
 * Shared cache and request control for use cases backed by the singleton repositories: fixed and
 * unfixed contracts and statements, card frame, point balance and point statement. Staleness is
 * judged from a repository's saved cache time. isCacheExpired counts anything saved before
 * midnight today, in the calendar from Utility.getTokyoCalendar, as expired, while isCacheStale
 * compares against 13:00 on a given day of the month. The clear and reset helpers empty repository
 * caches or stores in fixed groups. The request helpers cancel pending repository calls and also
 * clear the indicator repository's requests.
 */
package jp.co.dornevan.point.appopgw.ui.base;

import java.util.Calendar;

import jp.co.dornevan.point.appopgw.app.App;
import jp.co.dornevan.point.appopgw.repository.CardFrameRepository;
import jp.co.dornevan.point.appopgw.repository.FixedContractRepository;
import jp.co.dornevan.point.appopgw.repository.FixedStatementRepository;
import jp.co.dornevan.point.appopgw.repository.IndicatorRepository;
import jp.co.dornevan.point.appopgw.repository.DornevanPtBalanceRepository;
import jp.co.dornevan.point.appopgw.repository.DornevanPtStatementRepository;
import jp.co.dornevan.point.appopgw.repository.UnFixedContractRepository;
import jp.co.dornevan.point.appopgw.repository.UnFixedStatementRepository;
import jp.co.dornevan.point.appopgw.utils.AppLog;
import jp.co.dornevan.point.appopgw.utils.Utility;

public class OkrBaseUseCase {

	public final String TAG = getClass().getSimpleName();

	/**
	 * Expired means saved before 00:00:00 today. Example: a save yesterday at 23:59 gives true,
	 * and a save today at 00:05 gives false.
	 */
	private boolean isCacheExpired(long savedTime) {

		Calendar prevCacheDate = Utility.getTokyoCalendar();
		prevCacheDate.setTimeInMillis(savedTime);
		Utility.logCalendar("prevCacheDate", prevCacheDate);

		Calendar nowDate = Utility.getTokyoCalendar();
		Utility.logCalendar("nowDate", nowDate);

		Calendar qualifyDate = Utility.getTokyoCalendar();
		qualifyDate.set(Calendar.HOUR_OF_DAY, 0);
		qualifyDate.set(Calendar.MINUTE, 0);
		qualifyDate.set(Calendar.SECOND, 0);
		Utility.logCalendar("qualifyDate", qualifyDate);

		if (prevCacheDate.before(qualifyDate)) {
			AppLog.log(TAG, "XXXCAL isExpireCacheTime: true");
			return true;
		}
		return false;
	}

	/**
	 * Calls clearCache on the fixed and unfixed repositories, whereas clearRepositoryCaches calls
	 * clearStore on them.
	 */
	protected void clearAllCaches() {
		clearFixedCaches();
		clearUnFixedCaches();
	}
	/**
	 * キャッシュをクリアする.
	 *
	 * @param isNew trueの場合はキャッシュ済みのDBも削除する
	 */
	public void clearWholeCache(boolean isNew) {
		// The fixed and unfixed stores are reset before the card frame and point repositories
		// clear their caches.
		AppLog.log(TAG, "XXX clearWholeCacheInfo: ");
		resetFixedCache();
		resetUnFixedCache();
		CardFrameRepository.INSTANCE.clearCache();
		DornevanPtBalanceRepository.INSTANCE.clearCache();
		DornevanPtStatementRepository.INSTANCE.clearCache();

		if (isNew) {
			// キャッシュ済みのDBを削除.
			App.clearRealmData();
		}
	}

	/**
	 * キャッシュの判定をする
	 * @param date 日付(1-31)
	 * @param time キャッシュ時間の時間
	 * @return DB保存時間がDATEの時間より古い場合はtrue、そうでない場合はfalseを返す
	 */
	protected boolean isCacheStale(int date, long time) {
		// A zero time means nothing was saved, so it counts as stale without any date math.
		if (time == 0) {
			return true;
		}
		// DBの保存時間
		Calendar storageCalendar = Calendar.getInstance();
		storageCalendar.setTimeInMillis(time);
		// 現在
		Calendar nowCalendar = Calendar.getInstance();
		// DBの保存時間チェック時間
		Calendar updateCalendar = Calendar.getInstance();
		// The check point is 13:00:00 on the given day of this month in the default calendar; if
		// now is not after it, the check point moves back one month. Example: with date 10 and
		// today the 5th, data saved before the 10th of last month at 13:00 is stale; on the 15th
		// the check point is the 10th of this month.
		updateCalendar.set(Calendar.DATE, date);
		updateCalendar.set(Calendar.HOUR_OF_DAY, 13);
		updateCalendar.set(Calendar.MINUTE, 0);
		updateCalendar.set(Calendar.SECOND, 0);

		// タイミング外の場合一カ月前にしてとりあえず、取得する
		if (!nowCalendar.after(updateCalendar)) {
			updateCalendar.add(Calendar.MONTH, -1);
		}
		// DB保存データが最新化判定
		return storageCalendar.before(updateCalendar);
	}

	/**
	 * 固定払いのキャッシュをクリア
	 */
	protected void clearFixedCaches() {
		FixedContractRepository.INSTANCE.clearCache();
		FixedStatementRepository.INSTANCE.clearCache();
	}

	/**
	 * 非固定払いのキャッシュをクリア
	 */
	protected void clearUnFixedCaches() {
		UnFixedContractRepository.INSTANCE.clearCache();
		UnFixedStatementRepository.INSTANCE.clearCache();
	}

	/**
	 * リポジトリのキャッシュをクリア
	 */
	protected void clearRepositoryCaches() {
		resetFixedCache();
		resetUnFixedCache();
	}

	/**
	 * 固定払いの明細のキャッシュをクリア
	 */
	protected void clearFixedStatementCache() {
		// Only the fixed statement store is cleared; the fixed contract store is left as it is.
		FixedStatementRepository.INSTANCE.clearStore();
	}

	/**
	 * 固定リポジトリのキャッシュをクリアし、
	 * 一時データを削除
	 */
	protected void resetFixedCache() {
		FixedStatementRepository.INSTANCE.clearStore();
		FixedContractRepository.INSTANCE.clearStore();
	}

	protected void resetFixedContract() {
		FixedContractRepository.INSTANCE.clearStore();
	}

	/**
	 * 非固定リポジトリのキャッシュをクリアし、
	 * 一時データを削除
	 */
	public void resetUnFixedCache() {
		UnFixedStatementRepository.INSTANCE.clearStore();
		UnFixedContractRepository.INSTANCE.clearStore();
	}

	/**
	 * 固定払いのキャッシュ更新時間が空でないかどうか
	 *
	 * @return 更新時間が空でない場合はtrue
	 */
	protected boolean hasFixedContractTime() {
		return FixedContractRepository.INSTANCE.getCacheTime() != 0;
	}

	/**
	 * キャッシュをクリアするかチェック.
	 * (契約が0、もしくはキャッシュの更新期限を過ぎている場合に削除)
	 */
	protected boolean shouldClearFixedCache() {
		AppLog.log(TAG, "XXXCAL checkClearCacheFixed: ");

		// A zero cache time, meaning no fixed contracts are stored, returns true. Otherwise the
		// midnight rule in isCacheExpired decides.
		if (hasFixedContractTime()) {
			long savedTime = FixedContractRepository.INSTANCE.getCacheTime();
			return isCacheExpired(savedTime);
		}
		// 契約数＝０の場合は、クリア
		return true;
	}

	/**
	 * 非固定払いのキャッシュをクリアすべきかどうか
	 * @return　クリアが必要の場合はtrue、必要でない場合はfalse
	 */
	public boolean shouldClearUnFixedCache() {
		// Here an empty unfixed cache time returns false, unlike the fixed check, so only a saved
		// time that isCacheExpired rejects asks for a clear.
		if (!hasUnFixedContractTime()) {
			return false;
		}
		return isUnFixedCacheExpired();
	}

	/**
	 * 非固定払いのキャッシュ更新時間が空でないかどうか
	 * @return 更新時間が空でない場合はtrue
	 */
	protected boolean hasUnFixedContractTime() {
		return UnFixedContractRepository.INSTANCE.getCacheTime() != 0;
	}

	/**
	 * 非固定払いのキャッシュが古いかどうか
	 * @return 更新が必要かどうか
	 */
	protected boolean isUnFixedCacheExpired() {
		AppLog.log(TAG, "XXXCAL checkClearCacheUnFixed: ");
		// 契約数(=更新時間＝０)の場合は、クリア
		if (!hasUnFixedContractTime()) {
			return true;
		}
		// 更新時間
		long updatedAt = UnFixedContractRepository.INSTANCE.getCacheTime();
		return isCacheExpired(updatedAt);
	}

	/**
	 * Cancels fixed and unfixed requests through the two helpers, then card frame and point
	 * requests. Indicator requests are cleared by each helper and once more here.
	 */
	public void clearApiRequestQueue() {
		AppLog.log(TAG, "XXX clearApiRequestQueue: ");
		clearFixedApiRequestQueue();
		clearUnFixedApiRequestQueue();
		CardFrameRepository.INSTANCE.cancelRequests();
		DornevanPtBalanceRepository.INSTANCE.cancelRequests();
		DornevanPtStatementRepository.INSTANCE.cancelRequests();
		IndicatorRepository.INSTANCE.clearRequests();
	}

	/**
	 * 固定払いの契約のリクエストだけをキャンセルする
	 */
	public void clearFixedContractApiRequestQueue() {
		AppLog.log(TAG, "XXX clearFixedContractApiRequestQueue: ");
		FixedContractRepository.INSTANCE.cancelRequests();
		IndicatorRepository.INSTANCE.clearRequests();
	}

	/**
	 * 固定払いの明細のリクエストだけをキャンセルする
	 */
	public void clearFixedStatementApiRequestQueue() {
		AppLog.log(TAG, "XXX clearFixedStatementApiRequestQueue: ");
		FixedStatementRepository.INSTANCE.cancelRequests();
		IndicatorRepository.INSTANCE.clearRequests();
	}

	public void clearFixedApiRequestQueue() {
		AppLog.log(TAG, "XXX clearFixedApiRequestQueue: ");
		FixedContractRepository.INSTANCE.cancelRequests();
		FixedStatementRepository.INSTANCE.cancelRequests();
		IndicatorRepository.INSTANCE.clearRequests();
	}

	public void clearUnFixedApiRequestQueue() {
		AppLog.log(TAG, "XXX clearUnFixedApiRequestQueue: ");
		UnFixedContractRepository.INSTANCE.cancelRequests();
		UnFixedStatementRepository.INSTANCE.cancelRequests();
		IndicatorRepository.INSTANCE.clearRequests();
	}

	/**
	 * Same as clearApiRequestQueue apart from its own log line.
	 */
	public void clearWholeRequestQueue() {
		AppLog.log(TAG, "XXX clearWholeRequestQueue: ");
		clearApiRequestQueue();
	}
}
