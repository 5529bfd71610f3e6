/*
 * Token error screen on a plain Fragment that inflates fragment_error_invalid_token and reports
 * INVALID_TOKEN to its host activity. onAttach stores the host both as ErrorFragmentListener and
 * as the Activity, and onCreateView keeps the root in mView. onActivityCreated uses all three.
 * When auto-login is enabled the event is sent at once, without a tap; the button sends the same
 * event either way.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.managers.appcontrol.AppControlManager;
import jp.co.dornevan.point.appopgw.managers.login.LoginManager;

/**
 * トークン無効エラー画面を処理するクラス
 */
public class OkrInvalidTokenErrorFragment extends Fragment {
    public static final String TAG =
            OkrInvalidTokenErrorFragment.class.getSimpleName();

    private Activity              mActivity = null;
    private View                  mView     = null;
    private ErrorFragmentListener mFragmentListener = null;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A host without ErrorFragmentListener is rejected with UnsupportedOperationException
        // before mActivity is set.
        if(activity instanceof ErrorFragmentListener) {
            mFragmentListener = (ErrorFragmentListener) activity;
        } else  {
            throw new UnsupportedOperationException(TAG +
                    ":Listener is not Implementation.");
        }
        mActivity = activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_error_invalid_token,
                container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads mActivity, so onAttach must have run first; with auto-login off, the screen waits
        // for the button.
        if(LoginManager.INSTANCE.isAutoLoginEnabled(mActivity)) {
            mFragmentListener.onErrorEvent(ErrorEvent.INVALID_TOKEN);
            // The reset runs after the event is dispatched, so the listener sees AppControlManager
            // state from before the reset.
            AppControlManager.INSTANCE.reset();
        }

        // Wired even after the automatic event, so a tap sends INVALID_TOKEN again.
        mView.findViewById(R.id.error_token_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        mFragmentListener.onErrorEvent(ErrorEvent.INVALID_TOKEN);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, @Nullable
            final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
