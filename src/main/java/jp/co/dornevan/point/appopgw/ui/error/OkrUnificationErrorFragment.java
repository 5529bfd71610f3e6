/*
 * Unification error screen that inflates fragment_error_unification and fades in and out on open
 * and close transitions. It sends E_DORNEVAN to the host activity when error_unification_btn is
 * tapped. onAttach makes the host the ErrorFragmentListener and onCreateView keeps the root in
 * mView; onActivityCreated relies on both when it wires the button. The remaining lifecycle
 * overrides only call super.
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

import jp.co.dornevan.point.appopgw.R;
import jp.co.dornevan.point.appopgw.ui.base.OkrBaseFragment;

/**
 * 統合エラー画面フラグメントを処理するクラス
 */
public class OkrUnificationErrorFragment extends OkrBaseFragment {
    public static final String TAG =
            OkrUnificationErrorFragment.class.getSimpleName();

    private Activity mActivity = null;
    /**
     * Inflated root saved in onCreateView; onActivityCreated calls findViewById on it, so it must
     * be non-null there.
     */
    private View mView = null;
    /**
     * Host activity as listener, set in onAttach and used by the click handler.
     */
    private ErrorFragmentListener mFragmentListener = null;

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mView.findViewById(R.id.error_unification_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // A tap sends E_DORNEVAN, unlike the other error screens here, which send
                        // RELOAD or INVALID_TOKEN.
                        mFragmentListener.onErrorEvent(ErrorEvent.E_DORNEVAN);
                    }
                });
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // A host that is not an ErrorFragmentListener throws UnsupportedOperationException,
        // stopping attach before mActivity is assigned.
        if (activity instanceof ErrorFragmentListener) {
            mFragmentListener = (ErrorFragmentListener) activity;
        } else {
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
        // TRANSIT_FRAGMENT_OPEN and TRANSIT_FRAGMENT_CLOSE get a custom fade; any other transit
        // returns the result of super.onCreateAnimator.
        switch (transit) {
            case FragmentTransaction.TRANSIT_FRAGMENT_OPEN:
                if (enter) {
                    // Entering fades alpha from 0 to 1 in 500 ms; the else branch fades from 1 to
                    // 0.
                    animator = ObjectAnimator.ofFloat(getView(),
                            "alpha", 0, 1);
                    animator.setDuration(500);

                    // DecelerateInterpolator(2) eases out more strongly than factor 1, so the fade
                    // is fastest at the start.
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
                    // Same values as the open case: a fragment entering on close also fades in,
                    // and one leaving fades out.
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
        // Both locals are assigned in every case that reaches here.
        animator.setInterpolator(interpolator);
        return animator;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_error_unification,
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
    public void onViewCreated(final View view, @Nullable
    final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
