/*
 * Backs the shortlist list, where each row is either a contact (PEOPLE applet type) or an app or
 * recipe. Contact rows are looked up by entry URI and other rows by applet ID, in lists fetched
 * from RelevantAppDataStore when the adapter is built. Each row shows a photo or icon, a name and
 * a color strip; tapping the photo or strip opens the matching detail screen. The remove button
 * deletes the item through the data store, then asks the owning ShortlistActivity to reload the
 * shortlist, so the activity must be a ShortlistActivity.
 */
package io.getrelevant.app.shortlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import co.getrelevant.android.R;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.Constants;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.types.ShortlistEntry;
import io.getrelevant.ui.contactslist.util.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Things taken care of by this adapter
 * loading views
 * removing shortlist entries when remove button is tapped
 */

public class ShortlistEntriesAdapter extends BaseAdapter {

	private static final String TAG = ShortlistEntriesAdapter.class.getSimpleName();
	private Activity _activity; // the context this adapter is running in

	private List<ShortlistEntry> _shortlistEntries; // shortlist entries list to be
												// shown
	private List<ShortlistApp> _shortlistApps;
	/**
	 * Contacts and apps are fetched once here; getShortlistContact and getShortlistApp search only
	 * these lists.
	 */
	private List<ShortlistContact> _shortlistContacts;
	private LayoutInflater inflater = null;
	
	/**
	 * Row index of the last tapped remove button, read from that button's tag.
	 */
	private int currentPosition = -1;
	/**
	 * Reset to -1 after each removal.
	 */
	public int removeSelectedEntry = -1;

	public ShortlistEntriesAdapter(Activity activity,
			List<ShortlistEntry> shortlistEntries) {
		_activity = activity;

		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_shortlistEntries = shortlistEntries;
		_shortlistApps = ((RelevantAppDataStore) _activity.getApplication()).getShortlistApps();
		_shortlistContacts = ((RelevantAppDataStore) _activity.getApplication()).getShortlistContacts();
	}

	public int getCount() {
		return _shortlistEntries.size();
	}

	/**
	 * Returns the position itself, not the entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Casts the activity to ShortlistActivity; any other activity throws ClassCastException.
	 */
	public void refresh(){
		((ShortlistActivity)_activity).loadShortlist();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Ignores convertView, so every call inflates a new row; with a null parent the root's
		// layout parameters are not applied.
		View vi = inflater.inflate(R.layout.widget_shortlist_new_swipable_entry, null);

		addEntryToUI(vi, position);

		TextView removeEntryButton = (TextView) vi.findViewById(R.id.removeEntryButton);
		// The row index is stored in the tag so the listener reads it at click time.
		removeEntryButton.setTag(R.id.TAG_SELECTED_INDEX, position);

		removeEntryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentPosition = (Integer)arg0.getTag(R.id.TAG_SELECTED_INDEX);
				final ShortlistEntry entry = _shortlistEntries.get(currentPosition);
            
				// Every entry needs a matching contact or app in the snapshotted lists; a failed
				// lookup returns null and _name then throws.
				if (((RelevantAppDataStore) _activity.getApplication()).getAppletTypeFromID(entry._appletID) == AppletType.PEOPLE){
					final Contact shortlistContact = getShortlistContact(entry._uri);
					
					((RelevantAppDataStore) _activity.getApplication())
					.removeShortlistContact(shortlistContact);
					Toast.makeText(_activity, shortlistContact._name + " removed from Shortlist", Toast.LENGTH_SHORT).show();
				} else {
					final ShortlistApp shortlistApp = getShortlistApp(entry._appletID);
					
					((RelevantAppDataStore) _activity.getApplication())
					.removeShortlistApp(shortlistApp);
					Toast.makeText(_activity, "Recipe removed from Shortlist", Toast.LENGTH_SHORT).show();
					
				}

				removeSelectedEntry = -1;
				refresh();
			}
			
			
		});

		return vi;

	}
	private void addEntryToUI(View vi, final int position) {
		ShortlistEntry entry = _shortlistEntries.get(position);
		final TextView entryColorPattern = (TextView) vi.findViewById(R.id.entryColorPattern);
		ImageButton entryPhotoBtn = (ImageButton) vi.findViewById(R.id.entryPhotoBtn);
		TextView entryName = (TextView) vi.findViewById(R.id.entryName);
		
		PackageManager pm = _activity.getPackageManager();
		Constants.ColorMap colorMap;
		
		 
        if (((RelevantAppDataStore) _activity.getApplication()).getAppletTypeFromID(entry._appletID) == AppletType.PEOPLE){
		
        	Contact shortlistContact = getShortlistContact(entry._uri);
        	colorMap = Constants.COLOR_MAPS.get(shortlistContact._color);

    		// Set entry photo from the contact thumbnail, if one exists
    		Bitmap thumbnail;
    		// Same thumbnail rule as the detail screen: phone number first, otherwise the contact
    		// URI.
    		if(shortlistContact._number != null && !shortlistContact._number.isEmpty()){
    			thumbnail = Utils.getContactThumbnail(_activity, shortlistContact._number);		
    		}else{
    			thumbnail = Utils.getContactThumbnail(_activity, shortlistContact._uri);
    		}

    		if (thumbnail != null) {
				entryPhotoBtn.setImageBitmap(thumbnail);
			} 
    		
    		entryName.setText(shortlistContact._name);
        } else {
        	
        	ShortlistApp shortlistApp = getShortlistApp(entry._appletID);
        	Applet applet = ((RelevantAppDataStore) _activity.getApplication()).getAppletFromID(entry._appletID);
 
        	
        	colorMap = Constants.COLOR_MAPS.get(shortlistApp._color.toUpperCase());
        	
            // APPFILTER entries show the installed app's icon and label from the package
            // identifier; any failure, such as a missing package, falls back to the unknown logo
            // and "Unknown".
            if (((RelevantAppDataStore) _activity.getApplication()).getAppletTypeFromID(entry._appletID) == AppletType.APPFILTER){
				Log.d(TAG, entry.toString());
				try {
					ApplicationInfo appInfo = pm.getApplicationInfo(entry._androidAppIdentifier, PackageManager.GET_META_DATA);
					entryPhotoBtn.setImageDrawable(pm.getApplicationIcon(appInfo));
					entryName.setText(pm.getApplicationLabel(appInfo));
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					entryPhotoBtn.setImageResource(R.drawable.app_logo_unknown);
					entryName.setText("Unknown");
				}
            } else {
            	Log.i(TAG, "applet._logo = " + applet._logo);
				// The logo string names a drawable resource, and the literal text "null" counts as
				// absent. getIdentifier returns 0 for an unknown name, which selects the fallback
				// logo.
				if (applet._logo != null && !applet._logo.equalsIgnoreCase("null")){
					int resID = _activity.getResources().getIdentifier(applet._logo, "drawable", _activity.getPackageName());
					Drawable drawable = _activity.getResources().getDrawable(resID != 0 ? resID : R.drawable.app_logo_unknown);
					entryPhotoBtn.setImageDrawable(drawable);
					
				} else {
					entryPhotoBtn.setImageResource(R.drawable.app_logo_unknown);
				}
				entryName.setText(applet._description);
            }
        }
 
		// Color.parseColor throws IllegalArgumentException if the PRIMARY string is not a valid
		// color.
		entryColorPattern.setBackgroundColor(Color.parseColor(colorMap.PRIMARY));

		// Set on click listener for Entry Photo
		entryPhotoBtn.setTag(R.id.TAG_SELECTED_INDEX, position);
		
		entryPhotoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag(R.id.TAG_SELECTED_INDEX);
				showDetailScreen(position);
			}
		});
		
		entryColorPattern.setTag(R.id.TAG_SELECTED_INDEX, position);
		
		entryColorPattern.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag(R.id.TAG_SELECTED_INDEX);
				showDetailScreen(position);
				
			}
		});


	}
	
	/**
	 * PEOPLE entries open ShortlistContactDetail with the entry URI. Other entries open
	 * AppStoreAppDetail with the applet ID and list position, both passed as strings.
	 */
	private void showDetailScreen(int position) {
		Intent i;
		ShortlistEntry entry = _shortlistEntries.get(position);
		Log.e(TAG, "showDetailScreen pos = " + position + ", entry = " + entry.toString());
		
        if (((RelevantAppDataStore) _activity.getApplication())
				.getAppletTypeFromID(entry._appletID) == AppletType.PEOPLE) {
            i = new Intent(_activity,
					ShortlistContactDetail.class);
            
        	i.putExtra("shortlistEntryUri", entry._uri.toString());

		} else {
			i = new Intent(_activity,
					AppStoreAppDetail.class);
			i.putExtra("appletID", Integer.toString(entry._appletID));
			i.putExtra("shortlistEntryIndex", Integer.toString(position));
		}

		_activity.startActivity(i);
	}
	
	/**
	 * Linear search that returns the first app whose ID matches, or null when the list is null or
	 * has no match.
	 */
	private ShortlistApp getShortlistApp(int appletID) {
		if (_shortlistApps == null) return null;
		Iterator<ShortlistApp> iterator = _shortlistApps.iterator();
		while (iterator.hasNext()) {
			ShortlistApp app = iterator.next();
			if (app._id == appletID) {
				return app;
			}
		}
		
		return null;
	}
	
	private Contact getShortlistContact(Uri uri) {
		if (_shortlistContacts == null) return null;
		Iterator<ShortlistContact> iterator = _shortlistContacts.iterator();
		while (iterator.hasNext()) {
			ShortlistContact contact = iterator.next();
			// Each stored contact must have a non-null _uri, since equals is called on it.
			if (contact._uri.equals(uri)) {
				return contact;
			}
		}
		return null;
	}
	
}
