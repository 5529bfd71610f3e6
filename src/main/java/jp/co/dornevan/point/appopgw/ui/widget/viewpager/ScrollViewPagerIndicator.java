/*
 * Shows one dot per page in a centered horizontal row, with a single mark image that slides over
 * the dots to follow a ViewPager. Page scroll callbacks, page selection, layout and
 * setCurrentPosition all reach moveMark, which stores the index and sets the mark's x position.
 * The scroll state is only stored, so that onPageSelected can skip moving while the pager is
 * dragging or settling. setCount must be called with the page count before any page callback
 * arrives.
 */
package jp.co.dornevan.point.appopgw.ui.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.dornevan.point.appopgw.R;

public class ScrollViewPagerIndicator extends FrameLayout
        implements ViewPager.OnPageChangeListener {
    /**
     * Dot views in page order. The child at index i is the dot for page i.
     */
    private LinearLayout mContainer;
    private ImageView mMark;

    private int mCurrentPosition;
    private int mCount;
    private boolean isWhite = false;

    /**
     * Last state from onPageScrollStateChanged. 0 equals SCROLL_STATE_IDLE.
     */
    private int mScrollingState = 0;

    public ScrollViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollViewPagerIndicator(Context context, AttributeSet attrs) {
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

    private void moveMark(int position, float positionOffset) {
        mCurrentPosition = position;
        // position must be an index of a dot added by setCount, because getChildAt gives no view
        // outside that range.
        View currentTab = mContainer.getChildAt(position);
        // Example: page 2 with offset 0.25 and a dot at left 80 px with width 40 px gives 80 + 10
        // = 90 px.
        int mark_x = (int) (currentTab.getLeft() + positionOffset * currentTab.getWidth());

        mMark.setX(mark_x);
    }

    @Override
    public void onPageSelected(int position) {
        // Only idle selections, such as programmatic jumps without scrolling, move the mark here.
        // During a swipe, onPageScrolled moves it.
        if (mScrollingState == ViewPager.SCROLL_STATE_IDLE) {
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
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The dots have no real left offsets until layout finishes, so the mark is placed again
        // whenever the bounds change.
        if (mCurrentPosition >= 0 && mCurrentPosition < mCount && changed)
            moveMark(mCurrentPosition, 0);
    }

    public void setCount(int count) {
        this.mCount = count;
        mContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView mark = new ImageView(getContext());
            mark.setImageResource(R.drawable.indicator_disable);
            // Every dot and the mark get the same horizontal padding, so the mark lines up over
            // each dot's left edge.
            mark.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0);
            mContainer.addView(mark);
        }
        mMark.setImageResource(isWhite ? R.drawable.indicator_white : R.drawable.indicator_enable);
        mMark.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources().getDimensionPixelSize(R.dimen.margin_8), 0);

        // Passing -1 puts the mark on the first dot when there are any pages.
        setCurrentPosition(-1);
    }

    public void setCurrentPosition(int currentPosition) {
        // An index past the end becomes the last page, and a negative one becomes 0, or -1 when
        // there are no pages, in which case nothing moves.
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
