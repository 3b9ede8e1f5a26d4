/*
 * Backs a list of notification feed rows. A flag fixed at construction chooses whether the rows
 * show the applet-matched entries or the raw entries. getView inflates or reuses a row and passes
 * it to addSwipeEntryToUI, which parses the entry's JSON contents to set the time, color strip,
 * message, title and icon. Contact photos and app icons are cached per adapter in a map keyed by
 * contact path or package name. The context must be a NewMainActivity, because clicks and refresh
 * call back into it to reload the feed or change its filters, and its application context must be
 * a RelevantAppDataStore.
 */
package io.getrelevant.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.getrelevant.android.R;

import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.Constants;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.NotificationFeedAppletData;
import io.getrelevant.app.types.NotificationFeedRawData;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.service.SeerStatusBarNotificationMgr;
import io.getrelevant.service.db.RelevantDB;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

	public class Notification_feed_adapter extends BaseAdapter {
		
		private static final String TAG = Applet.class.getSimpleName();
		private List<NotificationFeedRawData> _notificationFeedRawEntries;
		private List<NotificationFeedAppletData> _notificationFeedAppletEntries;

		private List<ShortlistApp> _shortlistApps;
		private List<ShortlistContact> _shortlistContacts;

		private boolean _showFilteredOnly;
		private Context _context;
		private LayoutInflater inflater=null;
		/**
		 * Holds row images for the adapter's lifetime: contact photos keyed by URI path such as
		 * "/data/29865", and app icons keyed by package name. A null image is stored too, but
		 * lookups test for non-null, so it is fetched again on the next bind.
		 */
		private Map<String, Bitmap> thumbnailDict;
		

		/**
		 * Both feed lists are kept by reference, so getCount and getView read the caller's lists
		 * as they are now. The shortlists are taken once here from the application-wide store.
		 */
		public Notification_feed_adapter(Context ctx, List<NotificationFeedRawData> feedRawData, List<NotificationFeedAppletData> feedAppletData, boolean showFilteredOnly){
			
			thumbnailDict = new HashMap<String, Bitmap>();
			_context = ctx;

			inflater = (LayoutInflater)_context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			_notificationFeedRawEntries = feedRawData; 
			_notificationFeedAppletEntries = feedAppletData;
			_showFilteredOnly = showFilteredOnly;
			// The cast throws ClassCastException at construction if the application object is not
			// a RelevantAppDataStore.
			_shortlistApps = ((RelevantAppDataStore)ctx.getApplicationContext()).getShortlistApps();
			_shortlistContacts = ((RelevantAppDataStore)ctx.getApplicationContext()).getShortlistContacts();
		}
		
		public int getCount(){
		    // The flag picks which list backs the adapter, and getItem below must make the same
		    // choice so positions match getCount.
		    return _showFilteredOnly? _notificationFeedAppletEntries.size() : _notificationFeedRawEntries.size();
		}
		
		public Object getItem(int position) {
		    return _showFilteredOnly? _notificationFeedAppletEntries.get(position) : _notificationFeedRawEntries.get(position);
		}
		
		public long getItemId(int position) {
		    // Positions serve as ids, so an id changes whenever a reload reorders the lists.
		    return position;
		}
		
		/**
		 * Reloads the feed in the hosting activity, then rebuilds the status bar notification. The
		 * cast fails if the context is not a NewMainActivity.
		 */
		public void refresh() {
			((NewMainActivity)_context).loadNotificationFeed();
			(new SeerStatusBarNotificationMgr(_context)).refreshNotification();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi=convertView;
			// A recycled row is reused as it is, so each bind below must overwrite or clear every
			// field it sets, or data from another entry stays visible.
			if(convertView==null)
				vi = inflater.inflate(R.layout.widget_notification_feed_swipable_entry, null);
			addSwipeEntryToUI(vi,position);

			return vi;
		}
		
		private void addSwipeEntryToUI(View vi, int position)
		{
			
			TextView entryColorPattern = (TextView)vi.findViewById(R.id.entryColorPattern);
			
			// Only the applet-matched mode fills in the row here.
			if (_showFilteredOnly)
		    {			
				NotificationFeedAppletData entry = _notificationFeedAppletEntries.get(position);
				Log.d(TAG, "addSwipeEntryToUI : entry = " + entry.toString());
				
				//Now update the entry timestamp label 
				String agoTime = Utils.formatDateTime(_context.getApplicationContext(), entry._timestamp.toString());
				TextView entryAgoTime = (TextView)vi.findViewById(R.id.entryAgoTime);
				entryAgoTime.setText(agoTime);
				
				long entryId = entry._id;
				Timestamp timestamp = entry._timestamp;
				
				try
				{
					// getString and getBoolean throw JSONException when a key is missing. That
					// jumps to the outer catch and leaves the rest of the row as it was. Only
					// personName is optional, and it becomes null when it is absent or JSON null.
					JSONObject appletObjContent = new JSONObject(entry._contents);
					final String appletName = appletObjContent.getString("appletName");
					String appletType = appletObjContent.getString("appletType");
					String appletLogo = appletObjContent.getString("appletLogo");
					Boolean appletTriggered = appletObjContent.getBoolean("appletTriggered");
					
					String color = appletObjContent.getString("color");
					String message = appletObjContent.getString("message");
					final String personName = appletObjContent.isNull("personName")? null:appletObjContent.getString("personName");

					TextView entryMainTxt = (TextView)vi.findViewById(R.id.entryMainTxt);
					TextView entrySubTxt = (TextView)vi.findViewById(R.id.entrySubTxt);
					ImageView entryPhotoBtn = (ImageView)vi.findViewById(R.id.entryPhotoBtn);
					// Clears the icon left by any earlier binding of this recycled view before a
					// new one is chosen.
					entryPhotoBtn.setImageDrawable(null);
					
					
					try{
						if (appletLogo.length()>0)
						{
							// getIdentifier returns 0 for an unknown drawable name, and
							// getDrawable(0) then throws. The empty catch leaves the icon cleared.
							int resID = _context.getResources().getIdentifier(appletLogo, "drawable", _context.getPackageName());
							Drawable drawable = _context.getResources().getDrawable(resID );
							entryPhotoBtn.setImageDrawable(drawable);
					    }
					}
					catch(Exception ex)
					{}
					
					//Now update the entry color
				    Constants.ColorMap colorMap = Constants.COLOR_MAPS.get(color);
		            // A color not found in COLOR_MAPS falls back to transparent, so a recycled row
		            // drops the previous entry's strip color.
		            if (colorMap != null)
		            {
		            	entryColorPattern.setBackgroundColor(Color.parseColor(colorMap.PRIMARY));
		            }
		            else
		            {
		            	entryColorPattern.setBackgroundColor(Color.TRANSPARENT);
		            }
		        	

					//Now update the entry description
		            entrySubTxt.setText(message);
					
								
					//Now update the person name/app name
					if (appletType.equalsIgnoreCase("PEOPLE"))
					{
						String uriStr = appletObjContent.getString("uri");
						//content://com.android.contacts/data/29865
						Uri uri = Uri.parse("content://com.android.contacts"+uriStr);

						Contact shortlistContact = getShortlistContact(uri);

						Bitmap thumbnail = null;
						if (thumbnailDict.get(uri.getPath()) != null)
							thumbnail = thumbnailDict.get(uri.getPath());
						else
						{
							thumbnail  = io.getrelevant.ui.contactslist.util.Utils.getContactThumbnail(_context, uri);
							thumbnailDict.put(uri.getPath(), thumbnail);
						}
						
						if (thumbnail!=null)
						{
							entryPhotoBtn.setImageBitmap(thumbnail);
						}
						
						entryMainTxt.setText(personName);
					}
					else if (appletType.equalsIgnoreCase("APPFILTER"))
					{
						// Finds the originating app through the raw feed entry with the same id. A
						// null result leaves the title and icon unchanged.
						ApplicationInfo ai = getAppInfoForOriginatingApp(entry._id);
						if (ai!=null)
						{
							entryMainTxt.setText(_context.getPackageManager().getApplicationLabel(ai)); 

							Bitmap thumbnail = null;
							if (thumbnailDict.get(ai.packageName) != null)
								thumbnail = thumbnailDict.get(ai.packageName);
							else
							{
								thumbnail = io.getrelevant.ui.contactslist.util.Utils.drawableToBitmap(_context.getPackageManager().getApplicationIcon(ai));
								thumbnailDict.put(ai.packageName, thumbnail);
							}
							
							if (thumbnail!=null)
							{
								entryPhotoBtn.setImageBitmap(thumbnail);
							}
						}
					}
					else
						entryMainTxt.setText(appletName);
					
					// Copied into a final local so the click listeners below can capture it.
					final int rawFeedEntryID = entry._id; 
											
					entryMainTxt.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					launchApp(rawFeedEntryID);
	    				}
	    			});
					
					
				
					entrySubTxt.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					launchApp(rawFeedEntryID);
	    				}
	    			});
					
				
					// Toggle filtering the feed by this entry's person and applet
					entryPhotoBtn.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					((NewMainActivity)_context).setNotificationFilter = !((NewMainActivity)_context).setNotificationFilter;
	    					// Each tap flips the activity's filter flag. Turning it on narrows the
	    					// feed to this entry's person name (null when the JSON had none) and
	    					// applet name, and turning it off clears both. Either way the feed is
	    					// reloaded.
	    					if (((NewMainActivity)_context).setNotificationFilter)
	    					{
	    						((NewMainActivity)_context).personFilter = personName;
	    						((NewMainActivity)_context).appletFilter = appletName;
	    					}
	    					else
	    					{
	    						((NewMainActivity)_context).personFilter = null;
	    						((NewMainActivity)_context).appletFilter = null;
	    					}
	    					
							((NewMainActivity)_context).loadNotificationFeed();
	    				}
	    			});
					
					
				}catch(Exception e){
					// Any failure in parsing or binding is printed, and the row keeps whatever it
					// showed already.
					e.printStackTrace();
				}
			
		    }
		}
		
		
		/**
		 * Scans the shortlist linearly, comparing URIs with equals. Returns null when the
		 * shortlist is null or has no match.
		 */
		private Contact getShortlistContact(Uri uri)
		{
			if (_shortlistContacts != null)
			{
				for(Contact slc : _shortlistContacts)
			    	if (slc._uri.equals(uri))
			    		return slc;
			}

			return null;
		}
		
		/**
		 * Scans the in-memory raw list for a matching id. Returns null when the list is null or no
		 * entry matches.
		 */
		private NotificationFeedRawData getRawData(int notificationID)
		{
			if (_notificationFeedRawEntries != null)
			{
				for(NotificationFeedRawData rd : _notificationFeedRawEntries)
			    	if (rd._id == notificationID)
			    		return rd;
			}

			return null;
		}
		
		/**
		 * Reads the raw entry from the database, not the in-memory list, takes its "package" value
		 * and starts that package's launch activity. A package with no launch intent does nothing.
		 * A missing entry, a missing key or a failed start is logged and ignored.
		 */
		private void launchApp(int rawFeedEntryID){
			
			NotificationFeedRawData rawData = null;
			
   			try 
   			{ 
   				rawData = RelevantDB.getInstance().ReadNotificationRawDataForID(rawFeedEntryID);
   				JSONObject feedJson = new JSONObject(rawData._contents);
   				String packageStr = feedJson.getString("package");

   				Intent intent = _context.getPackageManager().getLaunchIntentForPackage(packageStr);
   				if (intent != null) {
   			        // We found the activity now start the activity
   			        _context.startActivity(intent);
   			    } 
   			} 
   			catch (Exception e) 
   			{ 
   				Log.e(TAG, "launchApp : Exception while trying to launch app: " + e.getMessage());
   			}
		}
		
		/**
		 * Returns null when the raw entry is not found (dereferencing the null entry throws
		 * NullPointerException, caught here), when "package" is missing, or when the package
		 * manager does not know the package, so callers need only a null check.
		 */
		private ApplicationInfo getAppInfoForOriginatingApp(int notificationID)
		{
			NotificationFeedRawData rd = getRawData(notificationID);
			
			ApplicationInfo applicationInfo = null;
			try {
				JSONObject feedJson = new JSONObject(rd._contents);
				String packageStr = feedJson.getString("package");
				applicationInfo = _context.getPackageManager().getApplicationInfo(packageStr, 0);
			} catch (Exception e) {
				applicationInfo = null;
			}
			return applicationInfo;
		}

	}
