// Stand-in for the unpublished cards UI library com.nordavo.cardsui (objects.Card): only what the app calls.
package com.nordavo.cardsui.objects;

import android.content.Context;
import android.view.View;

/**
 * One card shown by {@link com.nordavo.cardsui.views.CardUI}. Subclasses build the card's view in
 * {@link #getCardContent(Context)}; CardUI calls the click listener on a tap and the swipe listener
 * once the card has been swiped away.
 */
public abstract class Card {

    /** Called after the card has been swiped out of its CardUI; layout is the card's view. */
    public interface OnCardSwiped {
        void onCardSwiped(Card card, View layout);
    }

    protected String titlePlay;
    protected String description;
    protected int imageRes;
    protected String titleColor;
    protected boolean hasOverflow;
    protected boolean isClickable;

    private View.OnClickListener mOnClickListener;
    private OnCardSwiped mOnCardSwipedListener;

    public Card(String titlePlay, String description, int imageRes, String titleColor,
                Boolean hasOverflow, Boolean isClickable) {
        this.titlePlay = titlePlay;
        this.description = description;
        this.imageRes = imageRes;
        this.titleColor = titleColor;
        this.hasOverflow = Boolean.TRUE.equals(hasOverflow);
        this.isClickable = Boolean.TRUE.equals(isClickable);
    }

    /** Builds a new view showing this card. */
    public abstract View getCardContent(Context context);

    /** Rebinds an existing view of this card; returns false when a new view must be built instead. */
    public abstract boolean convert(View convertCardView);

    public String getTitle() {
        return titlePlay;
    }

    public String getDescription() {
        return description;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnCardSwipedListener(OnCardSwiped listener) {
        mOnCardSwipedListener = listener;
    }

    public OnCardSwiped getOnCardSwipedListener() {
        return mOnCardSwipedListener;
    }
}
