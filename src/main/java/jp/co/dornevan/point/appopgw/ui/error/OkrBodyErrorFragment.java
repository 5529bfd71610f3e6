/*
 * Error screen for a failed response body that inflates fragment_error_body_status and shows a
 * status number derived from an error code argument. Tapping error_body_btn sends RELOAD to the
 * host activity. Order matters: onAttach stores the host as the ErrorFragmentListener,
 * onCreateView keeps the inflated root in mView, and onActivityCreated then uses both to wire the
 * button and fill error_body_value. Open and close transitions fade the root view in or out.
 */
package jp.co.dornevan.point.appopgw.ui.error;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;

/**
 * File: OkrBodyErrorFragment.java
 * アプリエラーエラー画面フラグメントを処理するクラス<br/>
 */

public class OkrBodyErrorFragment
        extends OkrBaseFragment {
    /**
     * ログタグ
     */
    public static final String TAG =
            OkrBodyErrorFragment.class.getSimpleName();

    /**
     * Bundle key
     */
    public static final String KEY_ARGUMENTS_ERROR_CODE =
            "key.arguments.error.code";

    private Activity            mActivity         = null;
    /**
     * Root view inflated in onCreateView; onActivityCreated dereferences it, so it must be set by
     * then.
     */
    private View                mView             = null;
    /**
     * Host activity cast to ErrorFragmentListener in onAttach; the button click sends its event
     * here.
     */
    private ErrorFragmentListener mFragmentListener = null;

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Each tap reports RELOAD to the host; this fragment does not reload anything itself.
        mView.findViewById(R.id.error_body_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        mFragmentListener.onErrorEvent(ErrorEvent.RELOAD);
                    }
                });

        // With no arguments or no code, the switch is skipped and error_body_value keeps whatever
        // text the layout gives it; the null check also keeps the String switch from throwing on
        // null.
        if (getArguments() != null &&
                getArguments().getString(KEY_ARGUMENTS_ERROR_CODE) != null) {
            final String code = getArguments().getString(
                    KEY_ARGUMENTS_ERROR_CODE);
            // Codes map to status text: invalid_request or invalid_schema give 400,
            // insufficient_scope gives 403, server_error gives 500; matching is exact and
            // case-sensitive.
            switch (code) {
                case "invalid_request":
                case "invalid_schema":
                    ((TextView) mView.findViewById(R.id.error_body_value)).
                            setText("400");
                    break;
                case "insufficient_scope":
                    ((TextView) mView.findViewById(R.id.error_body_value)).
                            setText("403");
                    break;
                case "server_error":
                    ((TextView) mView.findViewById(R.id.error_body_value)).
                            setText("500");
                    break;
                // An unrecognized code, for example "not_found", clears the text instead of
                // leaving the layout default.
                default:
                    ((TextView) mView.findViewById(R.id.error_body_value)).
                            setText("");
                    break;
            }
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ErrorFragmentListener fails fast here with
        // UnsupportedOperationException, so the listener is never null after attach.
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
    public Animator onCreateAnimator
            (final int transit, final boolean enter, final int nextAnim) {
        ObjectAnimator animator;
        DecelerateInterpolator interpolator;
        // Only open and close transitions get the fade; any other transit value, such as
        // TRANSIT_NONE, is passed to super.onCreateAnimator.
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                if (enter) {
                    // Entering fades the root view's alpha from 0 to 1 over 500 ms, and leaving
                    // fades it from 1 to 0; open and close use the same pair.
                    animator = ObjectAnimator.ofFloat(getView(),
                            "alpha", 0, 1);
                    animator.setDuration(500);

                    // A factor of 2 makes the ease-out stronger than the default factor of 1, so
                    // most of the fade happens early.
                    interpolator = new DecelerateInterpolator(2);
                } else {
                    animator = ObjectAnimator.ofFloat(getView(),
                            "alpha", 1, 0);
                    animator.setDuration(500);

                    interpolator = new DecelerateInterpolator(2);
                }
                break;
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                if (enter) {
                    animator = ObjectAnimator.ofFloat(getView(),
                            "alpha", 0, 1);
                    animator.setDuration(500);

                    interpolator = new DecelerateInterpolator(2);
                } else {
                    animator = ObjectAnimator.ofFloat(getView(),
                            "alpha", 1, 0);
                    animator.setDuration(500);

                    interpolator = new DecelerateInterpolator(2);
                }
                break;
            default:
                return super.onCreateAnimator(transit, enter, nextAnim);
        }
        // Set after the switch so both cases share it; the default case has already returned.
        animator.setInterpolator(interpolator);
        return animator;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_error_body_status,
                container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
