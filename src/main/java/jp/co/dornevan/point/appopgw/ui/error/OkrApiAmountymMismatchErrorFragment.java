/*
 * An error screen for a mismatch in the stored amount update time that leaves only one way out:
 * its button reports API_INVALID_TOKEN. Back presses are ignored and the toolbar back button is
 * hidden, and it uses no custom enter or exit animation.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dornevan.point.appopgw.R;

/**
 * 金額情報更新日時アプリ内保持データ不一致Fragment
 *
 */
public class OkrApiAmountymMismatchErrorFragment extends OkrApiBaseErrorFragment {
    public static final String TAG = "OkrApiAmountymMismatchErrorFragment";

    /**
     * Returning null makes the base onCreateAnimator fall back to the default transition instead
     * of the fade.
     */
    @Override
    protected ObjectAnimator createAnimator(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_error_api_amountym_mismatch;
    }

    /**
     * 画面遷移の種類
     *
     * @return ErrorEvent コンテンツタイプ
     */
    @Override
    protected ErrorEvent getErrorEvent() {
        // A tap on the button goes through the token-error path, so session state is cleared or
        // the user is logged out.
        return ErrorEvent.API_INVALID_TOKEN;
    }

    /**
     * This overrides the base popToLevel, so back never leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // 何もしない
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // ツールバーの戻るボタンを非表示
        View toolbar_nav = v.findViewById(R.id.toolbar_nav);
        // Hidden after the base class has bound the toolbar, so the user cannot tap the back
        // listener it set.
        toolbar_nav.setVisibility(View.GONE);

        return v;
    }



}
