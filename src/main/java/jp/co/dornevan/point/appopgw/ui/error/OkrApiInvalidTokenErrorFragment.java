/*
 * Screen for an API error with an invalid token, set up through OkrApiBaseErrorFragment's hooks.
 * It uses the fragment_error_api_invalid_token layout and the API_INVALID_TOKEN event, and returns
 * null from createAnimator.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import android.animation.ObjectAnimator;

import jp.co.dornevan.point.appopgw.R;

/**
 * トークン無効のAPIエラー時に表示するフラグメントです
 *   復帰した際のアニメーションはなし
 */
public class OkrApiInvalidTokenErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = OkrApiInvalidTokenErrorFragment.class.getSimpleName();

    /**
     * 遷移時のアニメーションを生成します
     * このフラグメントではアニメーションを付加しません
     *
     * @param transit 遷移の種類
     * @param enter   フラグメントがAttachの時にtrueを否定でfalse
     * @param nextAnim 次のアニメーションのID
     */
    @Override
    protected ObjectAnimator createAnimator(final int transit, final boolean enter,
                                            final int nextAnim) {
        // Null for every argument combination; transit, enter and nextAnim are not read.
        return null;
    }

    /**
     * フラグメントのレイアウトを返します
     *
     * @return レイアウトIDを返します
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_api_invalid_token;
    }

    /**
     * 発行されるイベントを返します
     * @return エラーイベントを返します
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        // Same event as OkrApiGotoHomeErrorFragment; the two screens differ only in layout and in
        // this createAnimator override.
        return ErrorEvent.API_INVALID_TOKEN;
    }
}
