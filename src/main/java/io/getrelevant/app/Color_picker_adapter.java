/*
 * Shows a grid of selectable colors, built once from the entries of Constants.SELECTABLE_COLORS,
 * with each row filled by its color and a selected marker on the entry that matches the current
 * choice. Tapping a row's marker passes that color key to the hosting activity and then redraws
 * every row, so the marker moves to the new choice. The adapter keeps the current choice itself,
 * so the activity is told of a change but does not drive the redraw.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import co.getrelevant.android.R;

import io.getrelevant.app.shortlist.AppStoreAppDetail;
import io.getrelevant.app.shortlist.ShortlistContactDetail;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Color_picker_adapter extends BaseAdapter {

    private static final String TAG = Applet.class.getSimpleName();
    private LayoutInflater inflater=null;
    private Activity _activity;
    private String _selectedColor;
    private boolean _isApp;

    /**
     * Snapshot of the map's entries taken in the constructor; positions index into this list, so
     * row order is the map's iteration order at that moment.
     */
    List<Map.Entry<String,String>> colorsList;

    public Color_picker_adapter(Activity activity, String selectedColor, boolean isApp) {
        _activity = activity;
        _selectedColor = selectedColor;
        inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        colorsList = new ArrayList<Map.Entry<String, String>>(Constants.SELECTABLE_COLORS.entrySet());
        _isApp = isApp;
    }


    @Override
    public int getCount() {

        // Counts the live map rather than colorsList; the two match while the map keeps the size
        // it had at construction.
        return Constants.SELECTABLE_COLORS.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the color entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Map.Entry<String,String>  currentColor = colorsList.get(position);
        String key = currentColor.getKey();
        String value = currentColor.getValue();
        // convertView is not reused, so every row starts from a fresh layout; that is why the
        // selected marker below is only ever set and never cleared.
        View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_color_picker_entry, null);
        ImageButton colorBkg = (ImageButton)retval.findViewById(R.id.color);
        RelativeLayout layout = (RelativeLayout)retval.findViewById(R.id.colorBtn);
        ImageButton selectedImage = (ImageButton)retval.findViewById(R.id.selectedImage);
        // The key is a color string read by Color.parseColor, such as "#FF0000"; a key it cannot
        // parse throws IllegalArgumentException.
        colorBkg.setBackgroundColor (Color.parseColor(key));

        if (key.equalsIgnoreCase(_selectedColor)) {
            selectedImage.setImageResource (R.drawable.ic_color_selected);
        }

        // The row's position is stored on the view and read back in the listener to find which
        // entry was tapped.
        selectedImage.setTag(R.id.TAG_SELECTED_INDEX, position);
        selectedImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (int)v.getTag(R.id.TAG_SELECTED_INDEX);
                Map.Entry<String,String>  currentColor = colorsList.get(position);
                String key = currentColor.getKey();

                // The hosting activity must be an AppStoreAppDetail when isApp is true and a
                // ShortlistContactDetail otherwise; any other activity fails with a
                // ClassCastException.
                if (_isApp) {
                    ((AppStoreAppDetail)_activity).setSelectedColor(key);
                } else {
                    ((ShortlistContactDetail)_activity).setSelectedColor(key);

                }
                // Storing the new key before refreshing makes the next getView pass mark the
                // tapped color and leave the old one unmarked.
                _selectedColor = key;
                refresh();
            }
        });
        return retval;
    }
}
