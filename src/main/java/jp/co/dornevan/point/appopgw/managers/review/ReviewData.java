/*
 * Holds the settings for the app rating prompt, with zero and empty defaults.
 */
package jp.co.dornevan.point.appopgw.managers.review;

import java.io.Serializable;

public class ReviewData implements Serializable {
	// アプリ評価依頼ダイアログ表示遅延（日）
	public int daysUntil = 0;

	// アプリ評価依頼ダイアログ表示回数
	public int usesUntil = 0;

	// ストアレビュー先URL
	public String reviewUrl = "";
}
