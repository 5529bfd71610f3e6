/*
 * Copies the review prompt settings from the review JSON of AppControlManager into a new
 * ReviewData. When that JSON is null, the caller gets the defaults: zero days, zero uses and an
 * empty URL.
 */
package jp.co.dornevan.point.appopgw.managers.review;

import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.models.types.ReviewJsonType;

// ReviewManager - システム制御情報取得
public class ReviewManager {

	/**
	 * アプリ評価依頼情報の取得
	 */
	public static ReviewData getReviewData() {
		// レビュダイアログ情報
		ReviewData result = new ReviewData();

		ReviewJsonType json = AppControlManager.INSTANCE.getReview();

		if (json != null) {
			result.daysUntil = json.daysUntil;
			result.usesUntil = json.usesUntil;
			result.reviewUrl = json.reviewUrl;
		}

		return result;
	}

}
