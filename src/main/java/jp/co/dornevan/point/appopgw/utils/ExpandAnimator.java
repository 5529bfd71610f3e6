/*
 * Animates a view's layout height with one ValueAnimator held in mAnimator and reports progress
 * through OnAnimationListener. expand measures the full content height at the parent's width and
 * runs from 0 to that height; collapse runs from the current height to 0. When an animation ends,
 * the height goes back to WRAP_CONTENT and the visibility is set, so the view lays out normally
 * afterwards. Starting a new animation cancels one that is still running.
 */
package jp.co.dornevan.point.appopgw.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a container by animating its height between 0 and its measured height.
 * Expanding makes the target VISIBLE first; collapsing sets it GONE at the end.
 */
public class ExpandAnimator {

    private static final long DURATION = 300;

    /**
     * Screens listen to different subsets of these callbacks, so each one is a no-op by default.
     * The immediate variants (expandImmediately, collapseWithoutAnimation, ...) call none of them.
     */
    public interface OnAnimationListener {
        default void onAnimationStart(ExpandAnimator animator) {}
        default void onAnimationEnd(ExpandAnimator animator) {}
        default void onExpandStart(ExpandAnimator animator) {}
        default void onCollapseStart(ExpandAnimator animator) {}
        default void onExpandEnd(ExpandAnimator animator) {}
        default void onCollapseEnd(ExpandAnimator animator) {}
        default void onExpanded(ExpandAnimator animator) {}
        default void onCollapsed(ExpandAnimator animator) {}
    }

    private final View mTarget;
    /**
     * Called without a null check, so it must not be null.
     */
    private final OnAnimationListener mListener;
    private ValueAnimator mAnimator;

    public ExpandAnimator(View target, OnAnimationListener listener) {
        mTarget = target;
        mListener = listener;
    }

    /**
     * False before the first animation and after the current one ends.
     */
    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void expand() {
        // Made VISIBLE before measuring and animating, so the growth is seen from height 0.
        mTarget.setVisibility(View.VISIBLE);
        animateHeight(0, measureHeight(), true);
    }

    public void collapse() {
        // Starts from the height on screen, so a collapse begun midway through an expand continues
        // from where it is.
        animateHeight(mTarget.getHeight(), 0, false);
    }

    public void expandImmediately() {
        // The height returns to WRAP_CONTENT, so the view follows its content again.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mTarget.setVisibility(View.VISIBLE);
    }

    public void collapseImmediately() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is reset even while hiding, so the next show starts from a natural height.
        mTarget.setVisibility(View.GONE);
    }

    public void showExpanded() {
        expandImmediately();
    }

    public void hideExpanded() {
        collapseImmediately();
    }

    public void expandWithoutAnimation() {
        expandImmediately();
    }

    public void collapseWithoutAnimation() {
        collapseImmediately();
    }

    private int measureHeight() {
        View parent = (View) mTarget.getParent();
        int width = parent != null ? parent.getWidth() : 0;
        // When the parent has a width, the content is measured at exactly that width, so wrapped
        // text gives its true height; otherwise the width is unconstrained.
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An unspecified height returns the full content height, for example 240, which expand
        // then animates to from 0.
        mTarget.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mTarget.getMeasuredHeight();
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = mTarget.getLayoutParams();
        // A view without layout params is left as it is.
        if (params != null) {
            params.height = height;
            mTarget.setLayoutParams(params);
        }
    }

    private void animateHeight(int from, int to, final boolean expanding) {
        if (isAnimating()) {
            // ValueAnimator.cancel also runs the old animation's end listener, so the earlier
            // expand or collapse snaps to its final state and reports its end before the new one
            // starts.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final state is applied before any end callback, so listeners see the settled
                // view; onAnimationEnd fires first, then the expand or collapse pair.
                if (expanding) {
                    expandImmediately();
                } else {
                    collapseImmediately();
                }
                mListener.onAnimationEnd(ExpandAnimator.this);
                if (expanding) {
                    mListener.onExpandEnd(ExpandAnimator.this);
                    mListener.onExpanded(ExpandAnimator.this);
                } else {
                    mListener.onCollapseEnd(ExpandAnimator.this);
                    mListener.onCollapsed(ExpandAnimator.this);
                }
            }
        });
        // The start height is applied before the first frame, so the view does not show at its
        // WRAP_CONTENT size first.
        setHeight(from);
        mListener.onAnimationStart(this);
        if (expanding) {
            mListener.onExpandStart(this);
        } else {
            mListener.onCollapseStart(this);
        }
        mAnimator.start();
    }
}
