/*
 * Network error screen for the top page, giving OkrApiBaseErrorFragment the
 * fragment_error_top_network layout and the API_RELOAD_TOP event, so it differs from
 * OkrApiNetworkErrorFragment only in those two values.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import jp.co.dornevan.point.appopgw.R;

/**
 * TOPのネットワークエラーフラグメントを処理するクラス
 */
public class OkrApiTopNetworkErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = OkrApiTopNetworkErrorFragment.class.getSimpleName();

    /**
     * フラグメントのレイアウトを返します
     * @return レイアウトIDを返します
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_top_network;
    }

    /**
     * TOPのリロードのイベントを返します
     * @return エラーイベントを返します
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        return ErrorEvent.API_RELOAD_TOP;
    }
}
