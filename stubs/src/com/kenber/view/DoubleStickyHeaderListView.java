// Stand-in for the sticky-header list library's DoubleStickyHeaderListView: a ListView whose scrolled-past header rows show above it.
package com.kenber.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DoubleStickyHeaderListView extends ListView {

    /** Shown once the list is scrolled away from its top, hidden otherwise. */
    public View mTopView;

    private LinearLayout mLinearLayout;
    private OnScrollListener mClientListener;
    private final int[] mStuck = {-1, -1};
    private final View[] mStuckViews = new View[2];
    private boolean mDirty;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDirty = true;
        }

        @Override
        public void onInvalidated() {
            mDirty = true;
        }
    };

    public DoubleStickyHeaderListView(Context context) {
        this(context, null);
    }

    public DoubleStickyHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DoubleStickyHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mClientListener != null) mClientListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                updateHeaders(first, visible);
                if (mClientListener != null) mClientListener.onScroll(view, first, visible, total);
            }
        });
    }

    /** The layout, above the list, where the stuck header rows are shown. */
    public void setLinearLayout(LinearLayout layout) {
        mLinearLayout = layout;
        mDirty = true;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mClientListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old != null) old.unregisterDataSetObserver(mObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        mDirty = true;
    }

    private void updateHeaders(int first, int visible) {
        boolean scrolled = visible > 0 && (first > 0 || getChildAt(0).getTop() < 0);
        if (mTopView != null) mTopView.setVisibility(scrolled ? View.VISIBLE : View.INVISIBLE);
        if (mLinearLayout == null) return;

        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        int[] stuck = {-1, -1};
        if (scrolled && adapter instanceof DoubleStickHeadersListAdapter) {
            DoubleStickHeadersListAdapter levels = (DoubleStickHeadersListAdapter) adapter;
            // A header is stuck once its row starts above the top edge.
            int last = getChildAt(0).getTop() < 0 ? first : first - 1;
            for (int pos = 0; pos <= last && pos < adapter.getCount(); pos++) {
                int level = levels.a(pos);
                if (level == 0) {
                    stuck[0] = pos;
                    stuck[1] = -1;
                } else if (level == 1) {
                    stuck[1] = pos;
                }
            }
        }
        if (!mDirty && stuck[0] == mStuck[0] && stuck[1] == mStuck[1]) return;
        mDirty = false;
        mLinearLayout.removeAllViews();
        for (int i = 0; i < 2; i++) {
            View convert = stuck[i] == mStuck[i] ? mStuckViews[i] : null;
            mStuck[i] = stuck[i];
            mStuckViews[i] = stuck[i] < 0 ? null : adapter.getView(stuck[i], convert, mLinearLayout);
            if (mStuckViews[i] != null) mLinearLayout.addView(mStuckViews[i]);
        }
        mLinearLayout.setVisibility(mLinearLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
