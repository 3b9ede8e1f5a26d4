/*
 * Adapts a list of AppStoreAppEntry items to the rows of the app store list view. Each row is
 * filled with the description and logo of the Applet found by the entry's ID in the application's
 * RelevantAppDataStore, and clicking it opens AppStoreAppDetail for that applet. The constructor
 * stores the list it is given, so refresh or notifyDataSetChanged shows later changes made to that
 * same list.
 */
package io.getrelevant.app.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.getrelevant.android.R;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.shortlist.AppStoreAppDetail;
import io.getrelevant.app.types.AppStoreAppEntry;
import io.getrelevant.app.types.Applet;

import java.util.List;

public class AppStoreRecipeListAdapter extends BaseAdapter {
	
	private static final String TAG = Applet.class.getSimpleName();
	
	private LayoutInflater inflater = null;
	private Activity _activity;
	private List<AppStoreAppEntry> _appStoreAppEntries;

    public AppStoreRecipeListAdapter(Activity activity, List<AppStoreAppEntry> appStoreAppEntries) {
		_activity = activity;
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		_appStoreAppEntries = appStoreAppEntries;
	}
	
	@Override
	public int getCount() {
		return _appStoreAppEntries.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void refresh()
	{
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused, so no state carries
		// over between positions.
		View vi = inflater.inflate(R.layout.widget_app_store_app_entry, null);

		addApptoUI(vi, position);
		
		return vi;
	}
	
	private void addApptoUI(View vi, int position) {
		
		final AppStoreAppEntry appEntry = _appStoreAppEntries.get(position);
		
		ImageView appImage = (ImageView) vi.findViewById(R.id.appImage);
		TextView appDescription = (TextView) vi.findViewById(R.id.appDescription);
		
		Applet applet = ((RelevantAppDataStore) _activity.getApplication()).getAppletFromID(appEntry._appletID);
        appDescription.setText(applet._description);
        Log.i(TAG, "applet._logo = " + applet._logo);
		
        Resources res = _activity.getResources();
        // The logo field names a drawable resource; null or the literal text null falls back to
        // the unknown logo.
        if ((applet._logo != null) && !applet._logo.equalsIgnoreCase("null")){
            // the logo field holds the name of a drawable resource
            int resID = res.getIdentifier(applet._logo , "drawable",  _activity.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, which also falls back to the
            // unknown logo.
            Drawable drawable = res.getDrawable(resID != 0 ? resID : R.drawable.app_logo_unknown);
            appImage.setImageDrawable(drawable );

        } else {
            appImage.setImageResource(R.drawable.app_logo_unknown);
        }

		RelativeLayout row = (RelativeLayout) vi.findViewById(R.id.appStoreAppRow);
        // The applet ID is stored as the row's tag so the click handler reads it from the clicked
        // view.
        row.setTag(R.id.TAG_SELECTED_INDEX, appEntry._appletID);
		row.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
                    Log.w(TAG, "addApptoUI: got click event");
                    int appletID = (Integer) v.getTag(R.id.TAG_SELECTED_INDEX);
                    Intent i = new Intent(_activity, AppStoreAppDetail.class);
                    // Sent as a string extra named appletID, so the detail screen has to parse it
                    // back to a number.
                    i.putExtra("appletID", Integer.toString(appletID));
                    _activity.startActivity(i); }
		         });
	}
}
