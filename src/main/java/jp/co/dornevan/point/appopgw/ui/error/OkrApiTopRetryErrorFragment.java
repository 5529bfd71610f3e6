/*
 * Retry screen for the top page that hands OkrApiBaseErrorFragment the fragment_error_top_retry
 * layout and the API_TOP_RETRY event, unlike OkrApiRetryErrorFragment, which reports BACK_PRESSED.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import jp.co.dornevan.point.appopgw.R;

/**
 * TOPリトライ画面エラーフラグメントを処理するクラス
 */
public class OkrApiTopRetryErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = OkrApiTopRetryErrorFragment.class.getSimpleName();

    /**
     * フラグメントのレイアウトを返します
     * @return レイアウトIDを返します
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_top_retry;
    }

    /**
     * TOPのリトライのイベントを返します
     * @return エラーイベントを返します
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        return ErrorEvent.API_TOP_RETRY;
    }
}
