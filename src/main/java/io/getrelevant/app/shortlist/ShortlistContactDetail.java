/*
 * Shows and edits one contact's shortlist settings, all stored through the application object cast
 * to RelevantAppDataStore. The contact comes from one of three intent sources: an existing
 * shortlist entry URI, an index into the store's suggested contacts, or raw name, number and URI
 * extras. onCreate then fills in the name, thumbnail, color picker, expiration date and the list
 * of matching applets. Saving runs on a background task behind a progress dialog the user cannot
 * cancel; it then either finishes the activity or returns to ShortlistActivity. The expiration
 * date can only be changed when an existing entry was loaded.
 */
package io.getrelevant.app.shortlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.getrelevant.android.R;

import com.apptentive.android.sdk.Apptentive;
import com.devsmart.android.ui.HorizontalListView;
import com.parse.ParseAnalytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.getrelevant.app.Color_picker_adapter;
import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.AppType;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.types.ShortlistEntry;
import io.getrelevant.app.types.Variable;
import io.getrelevant.app.types.WidgetType;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;
import io.getrelevant.ui.contactslist.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShortlistContactDetail extends Activity implements
		DatePickerDialog.OnDateSetListener {
	private static final int ACTIVITY_COLOR_PICKER_COLOR_NUMBER = 1;
	private static final String TAG = ShortlistContactDetail.class
			.getSimpleName();
	/**
	 * The contact shown on screen and later saved; setSelectedColor changes it in memory only.
	 */
	private ShortlistContact contact;
	/**
	 * Non-null only when opened for an existing entry; it makes saving an update instead of an
	 * add, and marks the applets list as not for a new contact.
	 */
	private String shortlistEntryUri;
	/**
	 * Stays null unless opened by entry URI, so every expiration-date path checks it before use.
	 */
	private ShortlistEntry shortlistEntry;

	ProgressDialog ringProgressDialog;

	/**
	 * When the ADD_AND_RETURN extra is true, the contact is saved at once in onCreate and the
	 * activity finishes after the save instead of opening the shortlist.
	 */
	Boolean addAndReturn;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply its fonts to every view this activity
		// inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortlist_contact_detail);

		boolean newContact = true;

		// The launching intent must carry extras; getExtras() is dereferenced with no null check.
		shortlistEntryUri = this.getIntent().getExtras()
				.getString("shortlistEntryUri");
		String contactPositionStr = this.getIntent().getExtras()
				.getString("selectedShortlistContactPosition");

		// Source precedence: entry URI first, then suggested-contact position, then raw contact
		// extras.
		if (shortlistEntryUri != null) {
			contact = ((RelevantAppDataStore) getApplication())
					.getShortlistContact(Uri.parse(shortlistEntryUri));
			shortlistEntry = ((RelevantAppDataStore) getApplication())
					.getShortlistEntryForUri(Uri.parse(shortlistEntryUri));
		} else if (contactPositionStr != null) {
			// The position is sent as a string, so a non-numeric value throws
			// NumberFormatException and an out-of-range index throws on get.
			int contactPosition = Integer.parseInt(contactPositionStr);
			contact = ((RelevantAppDataStore) getApplication()).suggestedContacts
					.get(contactPosition);
		} else {
			String phone_number = this.getIntent().getExtras()
					.getString("CONTACT_PHONE_NUMBER");
			String name = this.getIntent().getExtras().getString("CONTACT_NAME");
			Uri contact_Uri = (Uri) this.getIntent().getExtras()
					.get("CONTACT_URI");
			Log.w("ShortlistContactDetail", "onCreate: phone_number = "
					+ phone_number + ", name = " + name + ", contact_Uri = "
					+ contact_Uri);
			// A contact built from raw extras starts with the color "RED".
			contact = new ShortlistContact(name, phone_number, contact_Uri,
					"RED", 0, true);
		}
		addAndReturn = getIntent().getBooleanExtra("ADD_AND_RETURN", false);

		if (addAndReturn) {
			// The save starts before the views are filled, so its progress dialog appears over a
			// screen still being set up.
			addOrUpdateShortlistContact();
		}

		loadContactInfo();

		// newContact is always true, so the flag is true exactly when no entry URI was given; a
		// suggested contact also counts as new.
		loadAppletsListForContact(shortlistEntryUri == null ? newContact
				: false);

		Apptentive.engage(this,
				"shortlist_contact_detail_activity.on_create");
		ParseAnalytics
				.trackEventInBackground("shortlist_contact_detail_activity.on_create");

	}

	@Override
	protected void onStart() {
		super.onStart();
		Apptentive.onStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		Apptentive.onStop(this);
	}

	private void removeShortlistContact() {
		((RelevantAppDataStore) getApplication())
				.removeShortlistContact(contact);

		Apptentive
				.engage(this,
						"shortlist_contact_detail_activity.contact_removed_from_shortlist");
		ParseAnalytics
				.trackEventInBackground("shortlist_contact_detail_activity.contact_removed_from_shortlist");
	}

	public void addNewShortlistContact(ShortlistContact contact, int position) {
		((RelevantAppDataStore) getApplication()).addShortlistContact(contact,
				position);

		Apptentive.engage(this,
				"shortlist_contact_detail_activity.contact_added_to_shortlist");
		ParseAnalytics
				.trackEventInBackground("shortlist_contact_detail_activity.contact_added_to_shortlist");
	}

	private void updateShortlistContact(ShortlistContact contact,
			int shortlistEntryIndex) {
		((RelevantAppDataStore) getApplication()).updateShortlistContact(
				contact, shortlistEntryIndex);
	}

	private void loadContactInfo() {
		TextView contactName = (TextView) findViewById(R.id.contactName);
		contactName.setText("Notify me when " + contact._name
				+ " tries to reach me");

		ImageButton contactPhotoBtn = (ImageButton) findViewById(R.id.contactPhoto);

		Bitmap thumbnail;
		// The thumbnail lookup prefers the phone number and falls back to the contact URI when the
		// number is null or empty.
		if (contact._number != null && !contact._number.isEmpty()) {
			thumbnail = Utils.getContactThumbnail(this, contact._number);
		} else {
			thumbnail = Utils.getContactThumbnail(this, contact._uri);
		}

		if (thumbnail != null) {
			contactPhotoBtn.setImageBitmap(thumbnail);
		}

		// Color picker
		HorizontalListView colorPickerList = (HorizontalListView) findViewById(R.id.color_picker);
		Color_picker_adapter colorPickerAdapter = new Color_picker_adapter(this,
				contact._color, false);
		colorPickerList.setAdapter(colorPickerAdapter);

		updateExpirationDateText();
		findViewById(R.id.expiration_date_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens on today's date unless the entry has a non-negative
						// expiration; in that case it opens on that date.
						Calendar now = Calendar.getInstance();

						if (shortlistEntry != null && shortlistEntry._expirationTimeUTC >= 0) {
							now.setTimeInMillis(shortlistEntry._expirationTimeUTC);
						}

						DatePickerDialog dpd = DatePickerDialog.newInstance(
								ShortlistContactDetail.this,
								now.get(Calendar.YEAR), now.get(Calendar.MONTH),
								now.get(Calendar.DAY_OF_MONTH));
						dpd.show(getFragmentManager(),
								"Datepickerdialog");
					}
				});

	}

	/**
	 * Changes only the in-memory contact; the color is persisted when the contact is later added
	 * or updated.
	 */
	public void setSelectedColor(String colorName) {
		contact._color = colorName;
	}

	private void loadAppletsListForContact(boolean isNewContact) {
		// Shorlist list of matching applets
		ListView list = (ListView) findViewById(R.id.applets_list);
		LinkedHashMap<Integer, Applet> appletList = ((RelevantAppDataStore) getApplication())
				.getAppletsList();

		List<Integer> matchingapplets = new ArrayList<Integer>();

		// First we make a list of applets that match
		for (Map.Entry<Integer, Applet> entry : appletList.entrySet()) {
			Integer key = entry.getKey();
			Applet applet = appletList.get(key);

			// An applet matches when its type is PEOPLE, its app type is not APP_STORE, and at
			// least one people_picker variable is flagged to show in the shortlist. The break adds
			// each key at most once.
			if (applet._type.equals(AppletType.PEOPLE)
					&& (!applet._appType.equals(AppType.APP_STORE))) {
				for (Variable currentVar : applet._variables.values()) {
					// Assumes every people_picker widget is a WidgetPeoplePickerMultiple; any
					// other class would throw ClassCastException.
					if (currentVar._widget.getType() == WidgetType.people_picker
							&& ((WidgetPeoplePickerMultiple) currentVar._widget)
									.get_showInShortList()) {
						matchingapplets.add(key);
						break;
					}
				}
			}

		}

		// Create adapter with applets list and selected keys
		final ShortlistContactAppletListAdapter adapter = new ShortlistContactAppletListAdapter(
				this, appletList, matchingapplets, contact, isNewContact);
		// The adapter receives the full applet map plus the matching keys, so it can tell which
		// applets apply to this contact.
		list.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shortlist_contact_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.action_done:
			addOrUpdateShortlistContact();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void addOrUpdateShortlistContact() {
		// The size is read on the UI thread before the task starts, and a new contact is appended
		// at that index; with 3 entries it goes in at position 3.
		final int shortlistSize = ((RelevantAppDataStore) getApplication())
				.getShortlistEntries().size();

		// Because the dialog cannot be cancelled, the screen stays blocked until onPostExecute
		// dismisses it.
		ringProgressDialog = ProgressDialog.show(this, "Please wait",
				"Adding to shortlist..", true);
		ringProgressDialog.setCancelable(false);

		new AsyncTask<Integer, Integer, Integer>() {

			protected Integer doInBackground(Integer... params) {
				if (shortlistEntryUri != null) {
					// An existing entry is updated with index -1 rather than a list position.
					updateShortlistContact(contact, -1);
				} else {
					addNewShortlistContact(contact, shortlistSize);

				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer integer) {
				// onPostExecute already runs on the main thread, so this Runnable executes right
				// away.
				ShortlistContactDetail.this.runOnUiThread(new Runnable() {
					public void run() {
						ringProgressDialog.dismiss();
						if (addAndReturn) {
							Toast.makeText(ShortlistContactDetail.this,
									"Added " + contact._name + " to Shortlist",
									Toast.LENGTH_LONG).show();

							finish();
						} else {
							Intent intent = new Intent(
									ShortlistContactDetail.this,
									ShortlistActivity.class);
							// CLEAR_TOP removes activities above an existing ShortlistActivity, so
							// the user returns to it instead of stacking a new copy.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				});
			}
		}.execute(0);

	}

	/**
	 * Needs a Button whose background is a ColorDrawable. Unlike setSelectedColor, this persists
	 * the color at once. The mask drops alpha: 0xFFFF0000 becomes "#FF0000".
	 */
	public void colorBtnClick(View v) {
		Button button = (Button) v;
		ColorDrawable buttonColor = (ColorDrawable) button.getBackground();

		String hexColor = String.format("#%06X",
				(0xFFFFFF & buttonColor.getColor()));

		((RelevantAppDataStore) getApplication()).updateShortlistContactColor(
				contact, hexColor);

		ImageButton contactPhotoBtn = (ImageButton) findViewById(R.id.contactPhoto);
		contactPhotoBtn.setBackground(new ColorDrawable(buttonColor.getColor()));
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int monthOfYear, int dayOfMonth) {
		// A contact that is not on the shortlist yet has no entry to update
		if (shortlistEntry == null) {
			return;
		}
		Calendar cal = Calendar.getInstance();
		// The time is set to 23:59:59 so the entry stays valid through the whole chosen day.
		cal.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
		// The in-memory entry is updated first, so updateExpirationDateText and the next picker
		// opening both see the new date.
		shortlistEntry._expirationTimeUTC = cal.getTimeInMillis();
		((RelevantAppDataStore) getApplication())
				.updateExpirationTimeForShortlistEntry(shortlistEntry._uri, shortlistEntry._expirationTimeUTC);
		updateExpirationDateText();
	}

	private void updateExpirationDateText() {
		// A negative expiration means none and shows "Never". Otherwise US English names are used
		// whatever the device locale, e.g. "Friday, 5 March".
		if (shortlistEntry != null && shortlistEntry._expirationTimeUTC >= 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(shortlistEntry._expirationTimeUTC);
			String date = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US) + ", "
					+ cal.get(Calendar.DAY_OF_MONTH) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
			((TextView) findViewById(R.id.expiration_text)).setText(date);
		} else {
			((TextView) findViewById(R.id.expiration_text)).setText("Never");
		}
	}
}
