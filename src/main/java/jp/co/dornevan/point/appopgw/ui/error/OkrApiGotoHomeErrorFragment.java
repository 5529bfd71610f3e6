/*
 * Generic API error screen that only plugs values into OkrApiBaseErrorFragment: the
 * fragment_error_api_goto_home layout and the API_INVALID_TOKEN event, keeping the inherited
 * createAnimator and onBackPressed.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import jp.co.dornevan.point.appopgw.R;

/**
 * APIエラー時に表示するフラグメントです
 */
public class OkrApiGotoHomeErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = OkrApiGotoHomeErrorFragment.class.getSimpleName();

    /**
     * フラグメントのレイアウトを返します
     *
     * @return レイアウトIDを返します
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_api_goto_home;
    }

    /**
     * 発行されるイベントを返します
     *
     * @return エラーイベントを返します
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        return ErrorEvent.API_INVALID_TOKEN;
    }

}
