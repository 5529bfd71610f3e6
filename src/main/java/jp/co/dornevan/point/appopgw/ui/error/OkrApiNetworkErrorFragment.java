/*
 * Network error screen for API calls that fills OkrApiBaseErrorFragment's hooks with the
 * fragment_error_api_network layout and the API_RELOAD event, leaving createAnimator and
 * onBackPressed to the base class.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import jp.co.dornevan.point.appopgw.R;

/**
 * APIのネットワークエラー時に表示するフラグメントです
 */
public class OkrApiNetworkErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = OkrApiNetworkErrorFragment.class.getSimpleName();

    /**
     * フラグメントのレイアウトを返します
     * @return レイアウトIDを返します
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_api_network;
    }

    /**
     * リロードのイベントを返します
     * @return エラーイベントを返します
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        return ErrorEvent.API_RELOAD;
    }
}
