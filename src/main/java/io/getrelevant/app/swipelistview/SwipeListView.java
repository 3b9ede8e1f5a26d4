/*
 * onInterceptTouchEvent records the down point and the touched row's front view. Once a mostly
 * sideways move passes the touch slop, the list takes the gesture from its children and cancels
 * its own tap or scroll handling. onTouchEvent then drags the front view between 0 and the open
 * position, and on release snaps it to the nearer end and reports opened or closed to the
 * listener.
 */
package io.getrelevant.app.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import co.getrelevant.android.R;

/**
 * A ListView whose rows slide sideways: swiping a row's front view (id swipelist_frontview) to the left uncovers
 * its back view (id swipelist_backview) behind it; swiping it back to the right covers it again.
 */
public class SwipeListView extends ListView {

    private static final String TAG = SwipeListView.class.getSimpleName();

    private final int mTouchSlop;
    /**
     * Zero unless set, so a fully opened front view slides its whole width off to the left.
     */
    private float mOffsetLeft;
    private SwipeListViewListener mSwipeListViewListener;

    private View mFrontView;
    private int mPosition = INVALID_POSITION;
    private float mDownX, mDownY, mStartTranslationX;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // What stays in sight of a front view swiped open to the left
    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        mSwipeListViewListener = swipeListViewListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mSwiping = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
            mPosition = pointToPosition((int) mDownX, (int) mDownY);
            // getChildAt counts only visible rows, so the adapter position is converted to a child
            // index. For example, position 12 with first visible position 10 is child 2.
            View row = mPosition == INVALID_POSITION ? null : getChildAt(mPosition - getFirstVisiblePosition());
            mFrontView = row == null ? null : row.findViewById(R.id.swipelist_frontview);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            // Returning true sends ACTION_CANCEL to the children and routes the rest of the
            // gesture to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwiping && !(ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev))) {
            return super.onTouchEvent(ev);
        }
        // The open position as a negative translation. A 400 px front view with mOffsetLeft 80
        // opens at -320.
        float openX = -(mFrontView.getWidth() - mOffsetLeft);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped to the range openX..0, so the view never moves right of its closed place
                // or past open.
                mFrontView.setTranslationX(Math.max(openX, Math.min(0, mStartTranslationX + ev.getX() - mDownX)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer end. With openX at -320, a release at -200 opens the row and
                // a release at -100 closes it.
                boolean open = mFrontView.getTranslationX() < openX / 2;
                mFrontView.setTranslationX(open ? openX : 0);
                mSwiping = false;
                if (mSwipeListViewListener != null) {
                    if (open) {
                        mSwipeListViewListener.onOpened(mPosition, false);
                    } else {
                        mSwipeListViewListener.onClosed(mPosition, false);
                    }
                }
                break;
        }
        return true;
    }

    // A sideways move past the touch slop on a row starts a swipe; the list stops taking it as a tap or a scroll
    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        // A swipe starts only once per gesture, and only if the down landed on a row with a front
        // view. The horizontal distance must exceed both the slop and the vertical distance.
        if (!mSwiping && mFrontView != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            mStartTranslationX = mFrontView.getTranslationX();
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (mSwipeListViewListener != null) {
                if (mStartTranslationX == 0) {
                    mSwipeListViewListener.onStartOpen(mPosition, 0, dx > 0);
                } else {
                    mSwipeListViewListener.onStartClose(mPosition, dx > 0);
                }
            }
        }
        return mSwiping;
    }
}
