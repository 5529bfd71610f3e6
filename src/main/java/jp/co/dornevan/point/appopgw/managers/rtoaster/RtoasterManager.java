/*
 * Wraps the Rtoaster recommendation library for the app. setupRtoaster initializes it with account
 * and credential strings from resources, then sets the API base URL and the site host. setMemberId
 * identifies the member, trackScreen sends a screen identifier with a fixed app key map, and
 * presentRecommendPopup shows a popup anchored to a view. The library's popup events are passed to
 * the activity given most recently, if that activity implements PopupListener. Each public method
 * returns early below API 19. Library exceptions are logged and never rethrown.
 */
package jp.co.dornevan.point.appopgw.managers.rtoaster;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.co.elviro.rtoaster.api.Rtoaster;
import jp.co.elviro.rtoaster.api.proxy.RtoasterInvalidParameterException;
import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.utils.AppLog;

/**
 * レコメンドエンジン管理クラス。
 */
public class RtoasterManager {

	public static final String TAG = "RtoasterManager";
	/**
	 * Host passed to Rtoaster.setBaseUrl by configureSiteHostname.
	 */
	private final String HOST_NAME = "cardsite.example";

	/**
	 * Tracking identifiers, one for each screen or screen action named beside it.
	 */
	public static final String TRACK_DATA_TOP                                    = "home_screen";                 // TOP画面
	public static final String TRACK_DATA_TOP_DORNEVAN_MALL_TAB                     = "home_dornevan_mall";             // TOP画面-モールタブ
	public static final String TRACK_DATA_TOP_REVOLVING                          = "home_after_revo";             // TOP画面-リボ以降
	public static final String TRACK_DATA_TOP_WEB_INQUIRY                        = "home_web_statement";           // TOP画面-利用明細メニュー
	public static final String TRACK_DATA_CASHING                                = "cashing_screen";              // キャッシング画面
	public static final String TRACK_DATA_CASHING_INCREASE_APPLY                 = "cashing_frame_setting";       // キャッシング画面-増枠申込
	public static final String TRACK_DATA_CASHING_REPAYMENT_APPLY                = "cashing_pay_back";            // キャッシング画面-返済年月指定・繰り上げ返済申込
	public static final String TRACK_DATA_CASHING_APPLY_LOAN_APPLY               = "cashing_card_loan";           // キャッシング画面-カードローン申込
	public static final String TRACK_DATA_CASHING_SAME_DAY_APPLY                 = "cashing_cashing";        // キャッシング画面-即日融資申込
	public static final String TRACK_DATA_POINT_STATEMENT                        = "oricopoint_screen";           // ポイント明細画面
	public static final String TRACK_DATA_FIXED_STATEMENT                        = "fixedcontract_screen";                // 確定契約明細画面
	public static final String TRACK_DATA_FIXED_STATEMENT_REVOLVING              = "fixedcontract_after_revo";            // 確定契約(リボ以降)明細画面
	public static final String TRACK_DATA_UNFIXED_STATEMENT                      = "unfixedcontract_screen";      // 未確定契約明細画面
	public static final String TRACK_DATA_UNFIXED_STATEMENT_ATO_REVO_1           = "unfixedcontract_after_revo";  // 未確定契約(ATOリボ以降)明細画面
	public static final String TRACK_DATA_CARD_FRAME                             = "cardframe_screen";             // カード枠画面
	public static final String TRACK_DATA_CARD_FRAME_ADVANCE_CASH                = "cardframe_cashing";        // カード枠画面-前借金額振込連携
	public static final String TRACK_DATA_CARD_FRAME_CHANGE_USE_FRAME            = "cardframe_change";           // カード枠画面-利用枠変更登録し、変更申込

	/**
	 * Popup element identifiers, one for each screen named beside it.
	 */
	public static final String ELEMENT_ID_TOP                                    = "popup_home";                  // TOP画面
	public static final String ELEMENT_ID_CASHING                                = "popup_cashing";               // キャッシング画面
	public static final String ELEMENT_ID_POINT_STATEMENT                        = "popup_oricopoint";            // ポイント明細画面
	public static final String ELEMENT_ID_FIXED_STATEMENT                        = "popup_fixedcontract";         // 確定契約明細画面
	public static final String ELEMENT_ID_UNFIXED_STATEMENT                      = "popup_unfixedcontract";       // 未確定契約明細画面
	public static final String ELEMENT_ID_CARD_FRAME                             = "popup_cardframe";             // カード枠画面

	/**
	 * Shared instance. The constructor is still public, and each instance keeps its own activity
	 * reference, so callbacks reach only activities passed to the same instance.
	 */
	public static final RtoasterManager INSTANCE = new RtoasterManager();
	/**
	 * A one-entry map built with a double-brace anonymous subclass and sent with every trackScreen
	 * call.
	 */
	private static HashMap<String,String> TRACK_APP_KEYS = new HashMap<String,String>() {
		{put("OPGW-App", "Android_3.0.0");}
	};

	/**
	 * Only the most recent activity passed to presentRecommendPopup receives popup events; it is
	 * held weakly, so a destroyed activity can be freed.
	 */
	private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

	// アプリが使用するリスナ定義
	public interface PopupListener {
		void onPopupClose(String elementId);              // ポップアップ画面終了
		void onPopupImageTap(String elementId, String linkDestination);     // ポップアップ画面内画像タップ
		void onPopupError(String elementId);              // ポップアップ内部エラー
	}

	// 利用イベントリスナ
	private Rtoaster.RtoasterPopupListener rtoasterPopupListener = new Rtoaster.RtoasterPopupListener() {
		@Override
		public void onPopupClosed(String elementId) {
			Activity activity = activityRef.get();
			// The weak reference may already be cleared, or the activity may not implement
			// PopupListener; in either case the event is only logged.
			if (activity instanceof PopupListener) {
				((PopupListener)activity).onPopupClose(elementId);
			} else {
				AppLog.log(TAG, "XXX RtoasterManager onRecommendPopupTapCloseButton PopupListener is not implementation.");
			}
		}

		@Override
		public void onPopupAction(String elementId, String linkDestination) {
			Activity activity = activityRef.get();
			if (activity instanceof PopupListener) {
				((PopupListener)activity).onPopupImageTap(elementId, linkDestination);
			} else {
				AppLog.log(TAG, "XXX RtoasterManager onRecommendPopupTapImage PopupListener is not implementation.");
			}
		}

		@Override
		public void onPopupError(String elementId, RtoasterInvalidParameterException e) {
			Activity activity = activityRef.get();
			// The error is logged first, whether or not a listener then receives it.
			AppLog.log(TAG, "XXX RtoasterManager onRecommendPopupError elementId:" + elementId + ", exception:" + e);
			if (activity instanceof PopupListener) {
				((PopupListener)activity).onPopupError(elementId);
			} else {
				AppLog.log(TAG, "XXX RtoasterManager onRecommendPopupError PopupListener is not implementation.");
			}
		}
	};

	/**
	 * コンストラクタ。
	 */
	public RtoasterManager() {
	}

	/**
	 * ホスト名設定のための内部処理。
	 */
	private void configureSiteHostname(){

		// api 19 か比較
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// An invalid host is logged and not rethrown.
			try {
				Rtoaster.setBaseUrl(HOST_NAME);
			} catch (RtoasterInvalidParameterException e) {
				AppLog.log(TAG, "XXX RtoasterManager setSiteHostname Error:"+e);
			}
		}
	}

	/**
	 * レコメンドエンジン初期化、表示作成データのクリアを行う。
	 */
	public void disposeRtoaster() {
		// api 19 か比較
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Below API 19 this does nothing, as with every public method here.
			Rtoaster.refreshPopups();
		}
	}

	/**
	 * セットアップ処理。
	 * @param application Application
	 */
	public void setupRtoaster(Application application) {

		// Below API 19 the library is never initialized, and all the other public methods return
		// early there too, so none of them call it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

			try {
				// The host name is set only after this initialization succeeds, because a thrown
				// exception skips configureSiteHostname.
				// The account, its basic-auth user and password and the API base URL come from the
				// settings file (res/values/settings.xml).
				Rtoaster.initialize(application,
						application.getString(R.string.rtoaster_account_id),
						application.getString(R.string.rtoaster_user),
						application.getString(R.string.rtoaster_password),
						Rtoaster.PushEnvironmentType.Disabled,
						Rtoaster.AuthorizationStatus.Authorized);
				// Any exception from initialize or setApiBaseUrl is caught below, so setup
				// failures show only in the log.
				Rtoaster.setApiBaseUrl(application.getString(R.string.rtoaster_api_base_url));
				configureSiteHostname();
			} catch(Exception e){
				AppLog.log(TAG, "XXX RtoasterManager setup Error:"+e);
			}
		}
	}

	/**
	 * 会員IDの登録。
	 * @param memberId ロイヤリティID
	 */
	public void setMemberId(String memberId) {
		// api 19 か比較
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			return;
		}

		// A null or empty id returns without calling identify.
		if(memberId == null || "".equals(memberId)){
			return;
		}

		try {
			Rtoaster.identify(memberId);
		} catch(Exception e){
			AppLog.log(TAG, "XXX RtoasterManager setMemberId Error:"+e);
		}
	}

	/**
	 * レコメンド表示。<br>
	 * @param rtoasterPopupId 表示画面に対応する文字列
	 * @param targetView 基準となるView
	 * @param activity ポップアップイベントの通知先Activity
	 */
	public void presentRecommendPopup(String rtoasterPopupId , View targetView, Activity activity) {
		// api 19 か比較
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}

		// The reference is replaced before presenting, so callbacks go to this activity; it is
		// replaced even if presentPopup then throws.
		this.activityRef = new WeakReference<Activity>(activity);
		try {
			// Only the invalid-parameter exception is caught here, while setMemberId and
			// trackScreen catch any Exception.
			Rtoaster.presentPopup(rtoasterPopupId, targetView, rtoasterPopupListener);
		} catch (RtoasterInvalidParameterException e) {
			AppLog.log(TAG, "XXX RtoasterManager presentRecommendPopup Error"+e);
		}
	}

	/**
	 * 画面トラッキング。
	 * @param trackUrl トラッキング対象を表す文字列
	 */
	public void trackScreen(String trackUrl) {
		// api 19 か比較
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			return;
		}

		try {
			// Every tracked screen carries the same app key map.
			Rtoaster.track(trackUrl, TRACK_APP_KEYS);
		} catch (Exception e) {
			AppLog.log(TAG, "XXX RtoasterManager Error"+e);
		}

	}

}
