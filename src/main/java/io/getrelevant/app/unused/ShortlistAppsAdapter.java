/*
 * Fills list rows for shortlist contacts, each row showing a color patch, a thumbnail, the name
 * and a bar whose width grows with the contact's interaction count. getView inflates
 * widget_shortlist_app for each position, and addContacttoUI fills it from the list entry at that
 * index. Tapping a row reads the index saved in the row's tag and opens ShortlistContactDetail
 * with it. The list is kept by reference, so refresh must be called after it changes for the rows
 * to be redrawn.
 */
package io.getrelevant.app.unused;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.getrelevant.android.R;

import io.getrelevant.app.shortlist.ShortlistContactDetail;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.ui.contactslist.util.Utils;

import java.util.List;

public class ShortlistAppsAdapter extends BaseAdapter {
    private  Activity _activity;
    private List<ShortlistContact> _shortlistContacts;
    private int currentPosition = -1;
    private LayoutInflater inflater=null;
    public ShortlistAppsAdapter(Activity a, List<ShortlistContact> shortlistContacts) {
        _activity = a;
        inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _shortlistContacts = shortlistContacts;
    }

    public int getCount() {
        return _shortlistContacts.size();
    }

    /**
     * Returns the position boxed as an Integer, the same value as getItemId, not the contact at
     * that index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public void refresh()
    {
        this.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so the tag and listener set in addContacttoUI belong
        // to this row alone.
        View vi = inflater.inflate(R.layout.widget_shortlist_app, null);
        addContacttoUI(vi, position);
        return vi;
    }

    private void addContacttoUI(View vi, int position)
    {
        // Prepare the data
        ShortlistContact contact = _shortlistContacts.get(position);

        // Color patch:
        TextView contactColorPattern = (TextView) vi.findViewById(R.id.contactColorPattern);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so each
        // contact needs a valid color string such as #RRGGBB.
        contactColorPattern.setBackgroundColor(Color.parseColor(contact._color));

        // Contact Photo:
        ImageButton contactPhotoBtn = (ImageButton) vi.findViewById(R.id.contactPhotoBtn);

        // Set the bitmap for the contact's thumbnail or the default icon if not available on the device:
        Bitmap thumbnail = Utils.getContactThumbnail(_activity, contact._number);
        if (thumbnail != null)
        {
            contactPhotoBtn.setImageBitmap(thumbnail);
        }

        // Set shortlist contact row tag
        RelativeLayout row = (RelativeLayout) vi.findViewById(R.id.shortlistContactRow);
        row.setTag(R.id.TAG_SELECTED_INDEX, Integer.valueOf(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("ShortlistContactsAdapter", "shortlistRow: got click event");

                // Reads back the index stored on the row. It is sent as a string extra, so the
                // detail screen must read it with getStringExtra.
                int position = (Integer)v.getTag(R.id.TAG_SELECTED_INDEX);

                // Start ContactDetail activity:
                Intent i = new Intent(_activity, ShortlistContactDetail.class);
                // Set the selected contact position so the activity knows which contact is clicked
                i.putExtra("selectedShortlistContactPosition", Integer.toString(position));
                // start the detail activity
                _activity.startActivity(i);
            }
        });

        // Interactions number bar at the top:
        // Width is proportional to the number of interactions, capped at 300dp (20 interactions)
        double interactionAmount = (double) Math.min(contact._numInteractions, 20) / 20;

        TextView contactInteractionAmount = (TextView) vi.findViewById(R.id.contactInteractionAmount);
        // 12 interactions give a fraction of 0.6, so the bar is 180dp wide by 66dp tall. Any count
        // of 20 or more gives the full 300dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getPx((int)(300 * interactionAmount)), getPx(66));
        contactInteractionAmount.setLayoutParams(params);
        // params is the object the view already holds, so this rule still applies at the next
        // layout pass.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.contactPhotoBtn);

        // Set name text view:
        TextView contactName = (TextView)vi.findViewById(R.id.contactName);
        contactName.setText(contact._name);
    }

    /**
     * Scales dp by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 66dp at density 1.5 gives 99.0 + 0.5, so 99 pixels.
     */
    public int getPx(int dimensionDp) {
        float density = _activity.getResources().getDisplayMetrics().density;
        return (int) (dimensionDp * density + 0.5f);
    }

}
