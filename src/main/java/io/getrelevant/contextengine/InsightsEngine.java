/*
 * Builds suggestions to add contacts or apps to the user's shortlist and serves them through a
 * query service. After init and start, the engine recomputes hourly and on notification events.
 * Each Compute clears the shared _currentInsights map and refills it from starred contacts, the
 * five most-interacted contacts and apps with many recent notifications, skipping anything already
 * shortlisted. Entries are keyed by a content-based identifier, and an update event is sent only
 * when the set of keys differs from the previous run. GetInsights copies the map's values out for
 * callers.
 */
package io.getrelevant.contextengine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.EventType;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.contextengine.interfacelib.AppNotificationsQueryResult;
import io.getrelevant.contextengine.interfacelib.ContactsByNumberOfInteractionsQueryResult;
import io.getrelevant.contextengine.interfacelib.InsightsQueryInterface;
import io.getrelevant.contextengine.interfacelib.InsightsQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.service.dal.NotificationHandler;
import io.getrelevant.service.db.SeerDBAdapter;
import io.getrelevant.ui.contactslist.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InsightsEngine {

	//********* Background Computation parameters *************//
	// Compute Interval
	private static final int COMPUTE_INTERVAL_MS_DEFAULT_VALUE = 60 * 60 * 1000; 	// Default value : Recompute every 60 minute 
	private static final int COMPUTE_RUN_TIME_DEFAULT_VALUE = -1; 					// Default value : -1 indicates infinite (run forever)
	private static final int COMPUTE_RETRY_DEFAULT_VALUE = 120 * 1000; 				// Default value : when retrying after errors, wait 2 minutes
	//*********************************************************//

	private static final String LOGTAG = "InsightsEngine";
	private final String COMPONENT_NAME = this.getClass().toString(); 
	private Context _context; 
	private SeerDBAdapter _dbAdapter;

	public InsightsComputeEngine _computeEngine;
	public InsightsQueryService insightsQueryService;

	public void init(Context context, SeerDBAdapter dbAdapter) { 
		Log.i(LOGTAG,"init()");
		// Set up DB
		this._context=context;
		this._dbAdapter = dbAdapter;

		// Set up Engine
		_computeEngine = new InsightsComputeEngine();
		_computeEngine._LogTag = "InsightsComputeEngine";
		_computeEngine._dbAdapter = this._dbAdapter;

		// Set up Query Service
		insightsQueryService = new InsightsQueryService();

		// Record component version information
		_dbAdapter.recordComponentVersion(COMPONENT_NAME, "");
	}

	public void start() {
		Log.i(LOGTAG,"start()");

		// 60 * 60 * 1000 is 3600000 ms, one hour between periodic runs; the values are set before
		// Start so it begins with them.
		_computeEngine._computeIntervalMs = COMPUTE_INTERVAL_MS_DEFAULT_VALUE;	// Recompute every 60 minute 
		_computeEngine._computeRunTimeParam = COMPUTE_RUN_TIME_DEFAULT_VALUE;	// Infinite (run forever)
		_computeEngine._computeRetryDelayMS = COMPUTE_RETRY_DEFAULT_VALUE;		// Wait 2 minutes before a retry in case of errors 
		_computeEngine.Start();

		// Only the notification source is registered, so notification events are the only
		// event-based trigger besides the hourly timer.
		NotificationHandler.getInstance().registerEventHandler(_computeEngine._handler);
	}

	public void stop() {
		Log.i(LOGTAG,"stop()");
		_computeEngine.Stop();
	}


	/*******************************************
	 * Insights Compute Engine
	 ******************************************/

	/**
	 * Compute Engine
	 */
	public class InsightsComputeEngine extends SeerComputeEngine {
		/**
		 * Maps each insight identifier to its insight; every Compute rebuilds it from empty, and
		 * GetInsights reads it directly.
		 */
		public HashMap<String, InsightsQueryResult> _currentInsights = new HashMap<String, InsightsQueryResult>();
		private SeerDBAdapter _dbAdapter;

		@Override
		public boolean Compute (Message msg) {

			if (msg == null) {
				Log.d(_LogTag, "Compute(): Periodic computation invocation");

			} else {
				Log.d(_LogTag, "Compute(): Event-based computation invocation : " + msg.toString());

			}
			// The old keys are copied before clear, because keySet is a live view that would empty
			// along with the map.
			HashSet<String> oldInsights = new HashSet<String>(_currentInsights.keySet());
			_currentInsights.clear();
			// Call order fixes the sequential ids. If two generators produce the same contact URI,
			// the later put replaces the earlier entry.
			generateFavoriteContactsInsights();
			generateFrequentContactsInsights();
			generateTopAppsInsights();
			_dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis() / 1000);
			// Only keys are compared. A run whose insights differ only in text, such as a new
			// interaction count, raises no event, while adding or dropping any suggestion does.
			if(!_currentInsights.keySet().equals(oldInsights)) {
				//insights have changed, so updated data needs to be rendered
				// Raise an event : context has been updated having desired types 
				HashMap<String, Object> eventData;
				eventData = EventType.createEventData("event.context.updated");
				eventData.put("context_type", "insights");
				sendDataToRegisteredEventHandlers("event.context.updated", eventData);
			}
			return true;
		}

		private void generateFavoriteContactsInsights() {
			// Get contacts that are in favorites
			String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED};
			// Selection STARRED='1' limits the query to favorite contacts; only _ID and
			// DISPLAY_NAME are read back.
			Cursor cursor = _context.getApplicationContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, 
					ContactsContract.Contacts.STARRED + "='1'", null, null);
			try {
				while (cursor.moveToNext()) {
					String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactID));
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					// check if this favorite contacts is in shortlist contacts already
					List<ShortlistContact> shortlistContacts = ((RelevantAppDataStore)_context.getApplicationContext()).getShortlistContacts();
					// The shortlist is fetched again for every starred contact. Matching compares
					// contact URIs, with each stored phone number resolved to a URI through Utils.
					int numStoredContacts = shortlistContacts.size();
					boolean found = false;
					for (int storedContactIndex = 0; storedContactIndex < numStoredContacts; storedContactIndex++) {
						if(uri.compareTo(Utils.getContactUriForPhoneNumber(_context, shortlistContacts.get(storedContactIndex)._number)) == 0) {
							found = true;
							break;
						}
					}
					if(!found) {
						InsightsQueryResult currentInsight = new InsightsQueryResult();
						// The id is the map size before insertion, so ids run 0, 1, 2 across all
						// three generators in call order, unless an identifier repeats and
						// replaces an entry.
						currentInsight.id = _currentInsights.size();
						currentInsight.type = "person";
						currentInsight.title = "Add " + name + " to shortlist?";
						currentInsight.description = name + " is in your Favorite list. Click to add to Shortlist.";
						currentInsight.imageBitmap = null;

						Bitmap icon = Utils.getContactThumbnail(_context, uri);
						if(icon != null) {
							currentInsight.imageBitmap = icon;
						}

						currentInsight.extraData.put("CONTACT_URI", uri);
						currentInsight.extraData.put("CONTACT_NAME", name);
						currentInsight.extraData.put("CONTACT_PHONE_NUMBER", Utils.getFirstPhoneNumberForContactUri(_context, uri));
						// A person's identifier is built from CONTACT_URI, so the URI must be in
						// extraData before this call.
						currentInsight.identifier = getIdentifier(currentInsight);
						_currentInsights.put(currentInsight.identifier, currentInsight);
					}
				}
			} finally {
				// Closing in finally releases the cursor even if a lookup inside the loop throws.
				cursor.close();
			}
		}

		private void generateFrequentContactsInsights() {
			// Asks for the top 5 contacts by interactions across any POI and time window. Unlike
			// the favorites pass, this pass fetches the shortlist once for the whole loop.
			ContactsByNumberOfInteractionsQueryResult frequentContacts = SeerContextEngineTask.getInstance().contactsQueryInterface.GetTopContactsByNumberOfInteractions(SeerContextEngineServiceConstants.AnyPOI,
					SeerContextEngineServiceConstants.AnyTimeWindow, 5);

			// check if this contact is in shortlist contacts already
			List<ShortlistContact> shortlistContacts = ((RelevantAppDataStore)_context.getApplicationContext()).getShortlistContacts();
			int numStoredContacts = shortlistContacts.size();

			for (int i = 0; i < frequentContacts.results.length; i++) {
				ContactsByNumberOfInteractionsQueryResult.ContactsByInteractionsQueryResultRecord recommendedContact = frequentContacts.results[i];
				boolean found = false;
				for (int storedContactIndex = 0; storedContactIndex < numStoredContacts; storedContactIndex++) {
					if(Utils.getContactUriForPhoneNumber(_context, recommendedContact.phoneNumber).compareTo(Utils.getContactUriForPhoneNumber(_context, shortlistContacts.get(storedContactIndex)._number)) == 0) {
						// A contact already on the shortlist gets no insight, but its stored
						// interaction count is overwritten on the shared ShortlistContact object.
						shortlistContacts.get(storedContactIndex)._numInteractions = recommendedContact.nNumInteractions;
						found = true;
						break;
					}
				}

				if(!found) {
					// The URI comes from the recommended phone number, so two numbers that resolve
					// to the same URI give the same identifier, and the second replaces the first.
					Uri uri = Utils.getContactUriForPhoneNumber(_context, recommendedContact.phoneNumber);
					String name = Utils.getContactNameForUri(_context, uri);
					InsightsQueryResult currentInsight = new InsightsQueryResult();
					currentInsight.id = _currentInsights.size();
					currentInsight.type = "person";
					currentInsight.title = "Add " + name + " to shortlist?";
					currentInsight.description = "You interacted with " + name + " " + recommendedContact.nNumInteractions + " times recently. Click to add to Shortlist.";
					currentInsight.imageBitmap = null;

					Bitmap icon = Utils.getContactThumbnail(_context, uri);
					if(icon != null) {
						currentInsight.imageBitmap = icon;
					}

					currentInsight.extraData.put("CONTACT_URI", uri);
					currentInsight.extraData.put("CONTACT_NAME", name);
					currentInsight.extraData.put("CONTACT_PHONE_NUMBER", recommendedContact.phoneNumber);
					currentInsight.identifier = getIdentifier(currentInsight);
					_currentInsights.put(currentInsight.identifier, currentInsight);
				}            	
			}

		}

		private void generateTopAppsInsights() {
			// The window is the last two days in seconds: 2*24*60*60 = 172800, so with now =
			// 1000000 the range is {827200, 1000000}. Up to 10 apps are requested.
			AppNotificationsQueryResult[] topApps = SeerContextEngineTask.getInstance().appNotificationsQueryInterface.getTopAppsByNotifications(SeerContextEngineServiceConstants.AnyPOI, SeerContextEngineServiceConstants.AnyTimeWindow, 
					new long[] {(System.currentTimeMillis() / 1000) - (2*24*60*60), System.currentTimeMillis() / 1000}, 10);
			PackageManager pm = _context.getPackageManager();

			List<String> shortlistedAppIdentifiers = new ArrayList<String>();
	        // Shortlisted apps are collected as package identifiers from the APPFILTER applets so
	        // the loop can skip them with a list lookup.
	        Map<Integer, Applet> shortlistAppFilterApplets = ((RelevantAppDataStore)_context.getApplicationContext()).getAppletsList(AppletType.APPFILTER, true);
	        for (Applet applet : shortlistAppFilterApplets.values()) {
	        	shortlistedAppIdentifiers.add(applet.getAppFilterAppletAndroidAppIdentifier());
	        }
	        
			int numAppInsights = 0;
			// Stops after 5 accepted apps or at the end of the list. For example, if the first 3
			// of 10 are shortlisted, entries 4 to 8 become the insights.
			for(int i = 0; i < topApps.length && numAppInsights < 5; i++) {
				// Besides shortlisted apps, one fixed package identifier is always excluded,
				// compared case-insensitively.
				if(!shortlistedAppIdentifiers.contains(topApps[i].appIdentifier)
						&& !topApps[i].appIdentifier.equalsIgnoreCase("co.getrelevant.android")) {
					ApplicationInfo ai = null;
					try {
						ai = pm.getApplicationInfo(topApps[i].appIdentifier, 0);
					} catch (final PackageManager.NameNotFoundException e) {
						// fall back to the package identifier below
					}
					// An unknown package leaves ai null, so the raw identifier is used as the name
					// and imageBitmap stays null.
					final String applicationName = (String)(ai != null ? pm.getApplicationLabel(ai) : topApps[i].appIdentifier);
					InsightsQueryResult currentInsight = new InsightsQueryResult();
					currentInsight.id = _currentInsights.size();
					currentInsight.type = "app";
					currentInsight.title = "Add " + applicationName + " to Shortlist?";
					currentInsight.description = applicationName + " notified you " + topApps[i].numInteractions + " times recently.";
					currentInsight.imageBitmap = ai != null ? Utils.drawableToBitmap(pm.getApplicationIcon(ai)) : null;
					currentInsight.extraData.put("APP_IDENTIFIER", topApps[i].appIdentifier);
					currentInsight.extraData.put("APP_NAME", applicationName);
					currentInsight.identifier = getIdentifier(currentInsight);
					_currentInsights.put(currentInsight.identifier, currentInsight);
					numAppInsights++;
				}
			}
		}
		
		/**
		 * Identifiers depend on content rather than position, so the same contact URI or package
		 * gives the same key across runs, which lets Compute detect changes by comparing key sets.
		 * Other types fall back to the sequential id.
		 */
		private String getIdentifier(InsightsQueryResult insight) {
			String identifier = "";
			if(insight.type.equals("person")) {
				identifier = "cue.insight.person." + insight.extraData.get("CONTACT_URI").toString();
			} else if(insight.type.equals("app")) {
				identifier = "cue.insight.app." + insight.extraData.get("APP_IDENTIFIER");
			} else {
				identifier = "cue.insight." + insight.type + "." + insight.id;
			}
			return identifier;
		}
	}

	/**
	 * Query Service for querying computed data
	 *
	 */ 
	class InsightsQueryService implements InsightsQueryInterface {
		private InsightsQueryService() {
		}

		/**
		 * Retrieves current insights
		 * @see InsightsQueryInterface
		 */    
		public InsightsQueryResult[] GetInsights() {
			InsightsQueryResult[] _result; 
			// The array is sized to the map, so toArray fills it in place; the order follows
			// HashMap iteration, not the id field.
			_result = new InsightsQueryResult[_computeEngine._currentInsights.size()]; 
			_result = _computeEngine._currentInsights.values().toArray(_result);
			Log.i(LOGTAG,"InsightsQueryService Run."); 
			return _result; 
		} 

		public void SetInsightAction(int insightId, int insightAction) {

		}      
	}
}
