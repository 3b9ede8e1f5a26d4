/*
 * A card for the cards UI that shows a title, a description and an image resource in an inflated
 * card_icon layout. It has a selectable background only when clickable.
 */
package io.getrelevant.app.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.getrelevant.android.R;

import com.nordavo.cardsui.objects.Card;

public class MyImageCard extends Card {

    public MyImageCard(String title, String description, int imageRes, boolean isClickable) {
        super(title, description, imageRes, null, false, isClickable);
    }

    @Override
    public View getCardContent(Context context) {
        // A new view is inflated on each call, with no parent.
        View v = LayoutInflater.from(context).inflate(R.layout.card_icon, null);
        ((TextView) v.findViewById(R.id.title)).setText(titlePlay);
        ((TextView) v.findViewById(R.id.description)).setText(description);
        ((ImageView) v.findViewById(R.id.imageView1)).setImageResource(imageRes);

        if (isClickable) {
            // Only clickable cards get the selectable background drawable.
            v.findViewById(R.id.contentLayout).setBackgroundResource(R.drawable.selectable_background_cardbank);
        }
        return v;
    }

    @Override
    public boolean convert(View convertCardView) {
        return false;
    }
}
