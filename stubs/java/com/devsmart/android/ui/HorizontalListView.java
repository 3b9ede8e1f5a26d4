// Stand-in for the devsmart HorizontalListView widget (com.devsmart.android.ui.HorizontalListView): only what the app calls.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every view of its adapter side by side in one row, scrolled by dragging horizontally.
 * A tap that is not a drag goes to the OnItemClickListener; adapter changes rebuild the row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private static final String TAG = "HorizontalListView";

    private final int mTouchSlop;
    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private int mContentWidth;
    private int mSelection = INVALID_POSITION;
    private boolean mScrollToSelection;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            scrollTo(0, 0);
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mSelection = INVALID_POSITION;
        scrollTo(0, 0);
        mObserver.onChanged();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
    }

    @Override
    public void setSelection(int position) {
        mSelection = position;
        mScrollToSelection = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unlike the devsmart widget, which asks the adapter only for views that fit on screen and
        // reuses removed ones, this stub builds a view for every item on each data change and
        // passes null as convertView.
        if (mDataChanged) {
            removeAllViewsInLayout();
            for (int i = 0; i < getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
            mDataChanged = false;
        }
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec,
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        View selected = getSelectedView();
        if (mScrollToSelection && selected != null) {
            mScrollToSelection = false;
            scrollTo(selected.getLeft() - getPaddingLeft(), 0);
        }
        scrollContentBy(0); // keep the scroll inside the (possibly shrunken) content
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = ev.getX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            mLastX = ev.getX();
        }
        return mDragging;
    }

    /**
     * The devsmart widget scrolls through a GestureDetector and a Scroller and keeps moving after
     * a fling. Here, dragging tracks the finger and stops when it lifts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    scrollContentBy(Math.round(mLastX - ev.getX()));
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    clickChildAt(ev.getX() + getScrollX());
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void scrollContentBy(int dx) {
        int maxScroll = Math.max(0, mContentWidth - getWidth());
        scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + dx)), 0);
    }

    private void clickChildAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                Log.d(TAG, "Item clicked at position " + i);
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
