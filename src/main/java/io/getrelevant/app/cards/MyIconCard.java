/*
 * Builds a card view with a title, a description and an icon. The icon comes from the supplied
 * bitmap when there is one, and otherwise from the resource id held by the base card.
 */
package io.getrelevant.app.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.getrelevant.android.R;

import com.nordavo.cardsui.objects.Card;

public class MyIconCard extends Card {

    protected Bitmap imageBitmap;

    public MyIconCard(String title, String description, Bitmap image, int iconResourceID, String color) {
        super(title, description, iconResourceID, color, false, true);
        this.imageBitmap = image;
    }

    @Override
    public View getCardContent(Context context) {
        // A fresh view is inflated on every call and filled from the card's fields, so each call
        // returns an independent copy of the content.
        View v = LayoutInflater.from(context).inflate(R.layout.card_icon, null);
        ((TextView) v.findViewById(R.id.title)).setText(titlePlay);
        ((TextView) v.findViewById(R.id.description)).setText(description);

        // Only clickable cards get the selectable background on the content layout; other cards
        // keep the background the layout already has.
        if (isClickable) {
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.contentLayout);
            ll.setBackgroundResource(R.drawable.selectable_background_cardbank);
        }

        // A non-null bitmap takes priority; passing null to the constructor falls back to
        // imageRes.
        if (imageBitmap != null)
            ((ImageView) v.findViewById(R.id.imageView1)).setImageBitmap(imageBitmap);
        else
            ((ImageView) v.findViewById(R.id.imageView1)).setImageResource(imageRes);

        return v;
    }

    @Override
    public boolean convert(View convertCardView) {
        return false;
    }

}
