/*
 * Realm error screen for the top page, set up through OkrApiBaseErrorFragment hooks with the
 * fragment_error_api_top_realm layout and the API_TOP_CLEAR_USER event. It returns null from
 * createAnimator and leaves onBackPressed empty. It hides the toolbar navigation after the
 * inherited view is built. Everything but the layout matches OkrApiRealmErrorFragment.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dornevan.point.appopgw.R;

/**
 * TOPのRealmエラー時に表示するフラグメントです
 *   復帰した際のアニメーションはなし
 */
public class OkrApiTopRealmErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = OkrApiTopRealmErrorFragment.class.getSimpleName();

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
        // Null for every transit, enter and nextAnim value.
        return null;
    }

    /**
     * 何もしません
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * フラグメントのレイアウトを返します
     *
     * @return レイアウトIDを返します
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_api_top_realm;
    }

    /**
     * 発行されるイベントを返します
     *
     * @return エラーイベントを返します
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        return ErrorEvent.API_TOP_CLEAR_USER;
    }

    /**
     * ツールバーのナビゲーションを非表示にします
     * @param inflater inflater
     * @param container container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The inherited view must contain R.id.toolbar_nav; if it does not, findViewById returns
        // null and the next line throws.
        final View toolbarNav = v.findViewById(R.id.toolbar_nav);
        // GONE takes the navigation out of the layout entirely rather than just making it
        // invisible.
        toolbarNav.setVisibility(View.GONE);

        return v;
    }
}
