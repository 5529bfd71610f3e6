/*
 * API error screen that asks for a retry, supplying OkrApiBaseErrorFragment with the
 * fragment_error_api_retry layout and the BACK_PRESSED event rather than a reload event; animation
 * and back handling stay inherited.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import jp.co.dornevan.point.appopgw.R;

/**
 * APIエラー時にリトライを促すフラグメントです
 */
public class OkrApiRetryErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = OkrApiRetryErrorFragment.class.getSimpleName();

    /**
     * フラグメントのレイアウトを返します
     *
     * @return レイアウトIDを返します
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_api_retry;
    }

    /**
     * 戻る操作のイベントを返します
     *
     * @return エラーイベントを返します
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        return ErrorEvent.BACK_PRESSED;
    }

}
