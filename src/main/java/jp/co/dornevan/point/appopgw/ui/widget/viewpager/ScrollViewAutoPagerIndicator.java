/*
 * Shows one dot per page in a centered row and slides a single mark over the dots to follow a
 * ViewPager it listens to. Every position update ends in moveMark, which stores the index and
 * moves the mark. Scroll-state changes also drive the public isAutoScrollStopped flag: a drag
 * raises it, and finalizer, posted on autoScrollHandler, lowers it. setCount must run before page
 * callbacks, because moveMark needs a dot at each index it is given.
 */
package jp.co.dornevan.point.appopgw.ui.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.dornevan.point.appopgw.R;

/**
 * Page dots with a sliding mark; also keeps a public flag that is raised while the user drags and
 * lowered 5 seconds after the pager comes to rest.
 */
public class ScrollViewAutoPagerIndicator extends FrameLayout
        implements ViewPager.OnPageChangeListener {
    /**
     * Dot images made by setCount. The child index equals the page index.
     */
    private LinearLayout mContainer;
    /**
     * The one moving mark. It is added after the row, so the FrameLayout draws it on top.
     */
    private ImageView mMark;

    /**
     * Last index passed to moveMark. It starts at 0, and onLayout places the mark there again when
     * the bounds change.
     */
    private int mCurrentPosition;
    private int mCount;
    private boolean isWhite = false;

    public boolean isAutoScrollStopped = false;
    /**
     * A no-argument Handler posts to the looper of the thread that builds the view, so finalizer
     * runs there.
     */
    private Handler autoScrollHandler = new Handler();
    /**
     * Last reported scroll state. 0 equals SCROLL_STATE_IDLE, so the view starts as idle.
     */
    private int mScrollingState = 0;

    public ScrollViewAutoPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollViewAutoPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContainer = new LinearLayout(context);
        mContainer.setLayoutParams(
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);

        mMark = new ImageView(context);
        mMark.setLayoutParams(
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mMark);
    }

    private void suspendAutoScroll() {
        isAutoScrollStopped = true;
    }

    private void moveMark(int position, float positionOffset) {
        mCurrentPosition = position;

        View currentTab = mContainer.getChildAt(position);
        // Example: position 1, offset 0.5, and a dot at left 40 px with width 30 px give 40 + 15 =
        // 55 px. The int cast drops any fraction.
        int mark_x = (int) (currentTab.getLeft() + positionOffset * currentTab.getWidth());

        mMark.setX(mark_x);
    }

    private void resumeAutoScroll() {
        isAutoScrollStopped = false;
    }

    private void restartAutoScrollDelayed() {
        // Removing the old callback before posting keeps only one pending finalizer. As a result,
        // the flag falls 5000 ms after the latest settling or idle report, not the first.
        if (isAutoScrollStopped) {
            // remove any previous "finalizer" callbacks that are already waiting in the handler queue
            autoScrollHandler.removeCallbacks(finalizer);
            // post a new "finalizer" callback to run after a 5 second delay
            autoScrollHandler.postDelayed(finalizer, 5000);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While dragging or settling, onPageScrolled is already moving the mark. Jumping here
        // would place the mark on the target dot before the scroll gets there.
        if (mScrollingState == ViewPager.SCROLL_STATE_IDLE) {
            // state idle means not manually scrolling
            moveMark(position, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        moveMark(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollingState = state;
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                suspendAutoScroll();
                break;
            // A drag released against the first or last page goes straight to idle, without
            // settling.
            case ViewPager.SCROLL_STATE_SETTLING:
            // Settling and idle share this branch. Because each call restarts the delay, a drag
            // that settles is timed from its final idle report.
            case ViewPager.SCROLL_STATE_IDLE:
                // schedule a "resume" callback in 5 seconds so auto scrolling can continue
                restartAutoScrollDelayed();
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Dots only get real left offsets after layout. This moves the mark again when the bounds
        // change, such as after setCount placed it before the dots were measured.
        if (mCurrentPosition >= 0 && mCurrentPosition < mCount && changed)
            moveMark(mCurrentPosition, 0);
    }

    public void setCount(int count) {
        this.mCount = count;
        mContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView mark = new ImageView(getContext());
            mark.setImageResource(R.drawable.indicator_disable);
            mark.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_5), 0, getResources().getDimensionPixelSize(R.dimen.margin_5), 0);
            mContainer.addView(mark);
        }
        mMark.setImageResource(isWhite ? R.drawable.indicator_white : R.drawable.indicator_enable);
        mMark.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_5), 0, getResources().getDimensionPixelSize(R.dimen.margin_5), 0);

        // -1 is clamped to 0 when there are pages, so the mark starts on the first dot. With zero
        // pages nothing moves.
        setCurrentPosition(-1);
    }

    Runnable finalizer = new Runnable() {
        @Override
        public void run() {
            resumeAutoScroll();
        }
    };

    public void setCurrentPosition(int currentPosition) {
        // Clamps into the range 0 to mCount-1. For example, 7 with 5 pages becomes 4, and any
        // negative becomes 0. With no pages the index ends at -1 and the mark is left alone.
        if (currentPosition >= mCount)
            currentPosition = mCount - 1;
        if (currentPosition < 0) {
            if (mCount > 0)
                currentPosition = 0;
            else
                currentPosition = -1;
        }

        if (currentPosition >= 0 && currentPosition < mCount)
            moveMark(currentPosition, 0);
    }
}
