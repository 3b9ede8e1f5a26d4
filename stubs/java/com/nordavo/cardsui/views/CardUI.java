// Stand-in for the unpublished cards UI library com.nordavo.cardsui (views.CardUI): only what the app calls.
package com.nordavo.cardsui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nordavo.cardsui.objects.Card;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A vertical, scrolling list of {@link Card}s. A tap calls the card's OnClickListener; when swipeable,
 * dragging a card sideways past a third of its width removes it and calls its OnCardSwiped.
 */
public class CardUI extends FrameLayout {

    private static final String TAG = "CardUI";

    private final List<Card> mCards = new ArrayList<Card>();
    private final Map<Card, View> mViews = new IdentityHashMap<Card, View>();
    private final LinearLayout mList;
    private final int mTouchSlop;
    private final int mSpacing;
    private boolean mSwipeable;

    public CardUI(Context context) {
        this(context, null);
    }

    public CardUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpacing = Math.round(8 * getResources().getDisplayMetrics().density);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setPadding(mSpacing, mSpacing, mSpacing, 0);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(mList, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCard(Card card) {
        mCards.add(card);
        mList.addView(viewFor(card), cardParams());
    }

    public void clearCards() {
        mCards.clear();
        mViews.clear();
        mList.removeAllViews();
    }

    /** Rebuilds the list from the current cards, reusing a card's view when its convert() accepts it. */
    public void refresh() {
        mList.removeAllViews();
        for (Card card : mCards) {
            mList.addView(viewFor(card), cardParams());
        }
    }

    public void setSwipeable(boolean swipeable) {
        mSwipeable = swipeable;
    }

    /** Removes a swiped card from the list and tells its OnCardSwiped listener. */
    void swipeCard(Card card, View layout) {
        Log.d(TAG, "Card swiped away: " + card.getTitle());
        mCards.remove(card);
        mViews.remove(card);
        mList.removeView(layout);
        Card.OnCardSwiped listener = card.getOnCardSwipedListener();
        if (listener != null) {
            listener.onCardSwiped(card, layout);
        }
    }

    private View viewFor(final Card card) {
        View view = mViews.get(card);
        if (view != null && card.convert(view)) {
            return view;
        }
        view = card.getCardContent(getContext());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener listener = card.getOnClickListener();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        view.setOnTouchListener(new SwipeListener(card));
        mViews.put(card, view);
        return view;
    }

    private LinearLayout.LayoutParams cardParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = mSpacing;
        return lp;
    }

    /** Follows a horizontal drag on one card; taps and vertical scrolls pass through untouched. */
    private class SwipeListener implements OnTouchListener {

        private final Card mCard;
        private float mDownX;
        private float mDownY;
        private boolean mSwiping;

        SwipeListener(Card card) {
            mCard = card;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (!mSwipeable) {
                return false;
            }
            float dx = ev.getRawX() - mDownX;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getRawX();
                    mDownY = ev.getRawY();
                    mSwiping = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getRawY() - mDownY)) {
                        mSwiping = true;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel); // drop the pending tap and pressed state
                        cancel.recycle();
                    }
                    if (mSwiping) {
                        v.setTranslationX(dx);
                    }
                    return mSwiping;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!mSwiping) {
                        return false;
                    }
                    mSwiping = false;
                    v.setTranslationX(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(dx) > Math.max(mTouchSlop, v.getWidth() / 3)) {
                        swipeCard(mCard, v);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
