/*
 * Builds a screen listing contacts suggested from interaction counts, leaving out numbers already
 * on the stored shortlist. On creation it reads the shortlist from the application object and
 * queries the context engine for the top contacts by interaction count. Stored contacts get their
 * counts refreshed in place, and new numbers are resolved to names through the phone lookup
 * provider. The resulting suggestion list is bound to a list adapter and also shared with the
 * application object. Buttons open a manual contact picker or go back, and feedback SDK start and
 * stop calls follow the activity lifecycle.
 */
package io.getrelevant.app.unused;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import co.getrelevant.android.R;

import com.apptentive.android.sdk.Apptentive;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.contextengine.SeerContextEngineTask;
import io.getrelevant.contextengine.interfacelib.ContactsByNumberOfInteractionsQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.ui.contactslist.ui.ContactsListActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Shortlist_contacts extends Activity {

    private Shortlist_contacts_adapter shortlistContactsAdapter;
    private List<ShortlistContact> shortlistContacts;
    /**
     * Filled only by GetRecentlyInteractedContacts, and the same list object is handed to both the
     * adapter and the application object, so all three see one list.
     */
    private List<ShortlistContact> suggestedContacts = new ArrayList<ShortlistContact>();
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortlist_contacts);

        // Must run after setContentView because it looks up the list view, and it also creates the
        // adapter that onResume later notifies.
        loadShortlistContactsList();

        // Set onClick Listener for addContactBtn:
        RelativeLayout addManualContactBtn = (RelativeLayout) findViewById(R.id.addManualContactBtn);
        addManualContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartAddManualContactActivity();
            }
        });

        // Google analytics
        RelevantAppDataStore application = (RelevantAppDataStore) getApplication();

        application.sendScreenViewToTracker(RelevantAppDataStore.TrackerName.APP_TRACKER, "Shortlist Screen");

        // Back btn
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void loadShortlistContactsList()
    {
        ListView contactsList = (ListView) findViewById(R.id.contacts_list);

        RelevantAppDataStore application = (RelevantAppDataStore) getApplication();
        // Must be loaded before GetRecentlyInteractedContacts, which reads its size and entries to
        // skip numbers that are already stored.
        shortlistContacts = application.getShortlistContacts();
        // show list of recommended contacts:
        GetRecentlyInteractedContacts();
        // Shares the reference rather than a copy, so later changes to suggestedContacts are
        // visible through the application object.
        application.suggestedContacts = suggestedContacts;

        shortlistContactsAdapter = new Shortlist_contacts_adapter(this, suggestedContacts);

        contactsList.setAdapter(shortlistContactsAdapter);
    }

    private void GetRecentlyInteractedContacts()
    {
        int numStoredContacts = shortlistContacts.size();
        // Asks for at most 20 contacts across any place and any time window, ranked by number of
        // interactions.
        ContactsByNumberOfInteractionsQueryResult recommentedContacts = SeerContextEngineTask.getInstance().contactsQueryInterface.GetTopContactsByNumberOfInteractions(SeerContextEngineServiceConstants.AnyPOI, SeerContextEngineServiceConstants.AnyTimeWindow, 20);

        for (int i = 0; i < recommentedContacts.results.length; i++)
        {
            ContactsByNumberOfInteractionsQueryResult.ContactsByInteractionsQueryResultRecord recommendedContact = recommentedContacts.results[i];

            boolean found = false;

            // A linear scan per result, so matching is by exact phone number string equality; a
            // number formatted differently from the stored one counts as new.
            for (int j = 0; j < numStoredContacts; j++)
            {
                // Already stored: update the numInteractions for the stored contact
                if (recommendedContact.phoneNumber.equals(shortlistContacts.get(j)._number))
                {
                    // Stored contacts are updated in place and are never added to the suggestion
                    // list.
                    shortlistContacts.get(j)._numInteractions = recommendedContact.nNumInteractions;
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                String name = "";
                Uri photo = null;

                // Workaround for getting contact name based on phone number
                Cursor cursor = null;
                try {
                    // The value kept as the contact's photo is this phone lookup filter URI built
                    // from the encoded number, not an image URI.
                    photo = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, android.net.Uri.encode(recommendedContact.phoneNumber));
                    cursor = getApplicationContext().getContentResolver().query(photo, null, null, null, null);

                    // Only the first matching row is used; if there is no row, the name stays the
                    // empty string.
                    if (cursor.moveToNext()) {
                        int columnIdx = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
                        name = cursor.getString(columnIdx);
                    }
                } catch (Exception ex)
                {
                    // Any failure in the lookup, including a null cursor, clears the URI while the
                    // name stays empty, and the contact is still added below.
                    photo = null;
                }
                if (cursor != null) cursor.close();

                // Each new suggestion starts with the string "RED", the engine's interaction count
                // and false for the last flag.
                ShortlistContact newContact = new ShortlistContact(name, recommendedContact.phoneNumber, photo, "RED", recommendedContact.nNumInteractions, false);
                suggestedContacts.add(newContact);
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.short_list, menu);
        return true;
    }
    private void StartAddManualContactActivity() {
        Intent i = new Intent(Shortlist_contacts.this, ContactsListActivity.class);
        startActivity(i);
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
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list each time the screen returns, such as after the manual contact picker
        // closes; it relies on onCreate having created the adapter first.
        shortlistContactsAdapter.notifyDataSetChanged();
    }
}
