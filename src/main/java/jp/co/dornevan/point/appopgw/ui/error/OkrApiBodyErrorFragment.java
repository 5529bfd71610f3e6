/*
 * An error screen for a bad API response body whose button reports RELOAD, which rebuilds the top
 * screen on an empty back stack.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import jp.co.dornevan.point.appopgw.R;

/**
 * APIBodyStatusErrorFragment
 */
public class OkrApiBodyErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = "OkrApiBodyErrorFragment";


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_api_body_status;
    }


    /**
     * 画面遷移の種類
     *
     * @return ErrorEvent コンテンツタイプ
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        // Returns RELOAD, so the top screen is rebuilt on an empty back stack.
        return ErrorEvent.RELOAD;
    }

}
