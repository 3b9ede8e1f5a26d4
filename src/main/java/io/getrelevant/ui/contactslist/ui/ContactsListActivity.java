/*
 * Shows the user's contacts through a list fragment, with a second list of suggested contacts
 * above it. On creation it loads the layout. If it was started with a search intent, it also
 * switches the fragment to that query. It then builds suggestions from the context engine's top 20
 * contacts by interaction count. A suggestion whose number matches a shortlisted contact only
 * updates that contact's count. Any other suggestion becomes a new entry, named through the phone
 * lookup provider. When a contact is picked, the activity either opens the detail screen or, if it
 * was started for a result, returns the contact to its caller.
 */
package io.getrelevant.ui.contactslist.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.getrelevant.android.R;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.Utils;
import io.getrelevant.app.shortlist.ShortlistContactDetail;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.unused.Shortlist_contacts_adapter;
import io.getrelevant.contextengine.SeerContextEngineTask;
import io.getrelevant.contextengine.interfacelib.ContactsByNumberOfInteractionsQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;

import java.util.ArrayList;
import java.util.List;

public class ContactsListActivity extends FragmentActivity
        implements ContactsListFragment.OnContactsInteractionListener
{

    private ContactDetailFragment mContactDetailFragment;
    /**
     * Set only when launched with a search intent, and read by onSearchRequested.
     */
    private boolean isSearchResultView = false;
    private boolean isTwoPaneLayout;
    private List<ShortlistContact> shortlistContacts;
    private Shortlist_contacts_adapter shortlistContactsAdapter;
    /**
     * Created eagerly and filled by GetRecentlyInteractedContacts. The same list object is handed
     * to the application store and to the adapter, so onResume can refresh rows without
     * rebuilding.
     */
    private List<ShortlistContact>  suggestedContacts = new ArrayList<ShortlistContact>();

    /**
     * Request code that onActivityResult checks before forwarding a result.
     */
    private static final int ACTIVITY_SELECT_CONTACT_NUMBER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_picker_activity_main);
        // Resource boolean that can differ per configuration. Only onSelectionCleared reads it.
        isTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);
        // If started from a search, find the query to show search results instead of
        // all contacts.
        final Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            final String searchQuery = intent.getStringExtra(SearchManager.QUERY);
            final ContactsListFragment fragment = (ContactsListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.contact_list);
            // Marks search mode, so onSearchRequested stops opening another search dialog on this
            // screen.
            isSearchResultView = true;
            fragment.setSearchQuery(searchQuery);
            final String namedSearches =
                    getString(R.string.contacts_list_search_results_title, searchQuery);
            setTitle(namedSearches);
        }
        // Runs for both normal and search launches.
        loadShortlistContactsList();
    }

    /**
     * Load Shortlist Contacts list view
     */
    private void loadShortlistContactsList()
    {
        // get a ref to the list View:
        final ListView contactsList = (ListView) findViewById(R.id.contacts_list);

        //Get the data-store for the app:
        shortlistContacts = ((RelevantAppDataStore)getApplication()).getShortlistContacts();

        // Get recently interacted contacts
        GetRecentlyInteractedContacts();
        ((RelevantAppDataStore)getApplication()).suggestedContacts = suggestedContacts;
        // With no suggestions, the header above the list is hidden instead of showing over an
        // empty list.
        if(suggestedContacts.isEmpty())
        {
            LinearLayout l = (LinearLayout) findViewById(R.id.suggested_contacts_label);
            l.setVisibility(View.GONE);
        }
        shortlistContactsAdapter = new Shortlist_contacts_adapter(this, suggestedContacts);
        contactsList.setAdapter(shortlistContactsAdapter);
        Utils.setListViewHeightBasedOnChildren(contactsList);
    }

    /**
     *
     * Query for recently interacted contacts
     */
    private void GetRecentlyInteractedContacts()
    {
        // Read once before the loop. The loop only reads and updates shortlisted entries, so the
        // size stays fixed.
        int numStoredContacts = shortlistContacts.size();

        // Top 20 contacts across any point of interest and any time window.
        ContactsByNumberOfInteractionsQueryResult recommentedContacts =
                SeerContextEngineTask.getInstance().contactsQueryInterface.GetTopContactsByNumberOfInteractions(SeerContextEngineServiceConstants.AnyPOI, SeerContextEngineServiceConstants.AnyTimeWindow, 20);

        for (int i=0; i<recommentedContacts.results.length; i++)
        {
            ContactsByNumberOfInteractionsQueryResult.ContactsByInteractionsQueryResultRecord recommendedContact = recommentedContacts.results[i];

            boolean found = false;
            // Linear scan per result, for example 20 results against 10 shortlisted contacts is up
            // to 200 comparisons. Numbers must be exactly equal strings, so differently formatted
            // numbers do not match.
            for (int storedContactIndex=0; storedContactIndex<numStoredContacts; storedContactIndex++)
            {
                if ( recommendedContact.phoneNumber.equals(shortlistContacts.get(storedContactIndex)._number) )
                {
                    // A shortlisted contact takes the engine's count and is not added to the
                    // suggestions.
                    shortlistContacts.get(storedContactIndex)._numInteractions = recommendedContact.nNumInteractions;
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                // Try and find the contact
                String name = "";

                Cursor c = null;
                Uri contact_uril = null;
                try {
                    contact_uril = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(recommendedContact.phoneNumber));
                    c = getApplicationContext().getContentResolver().query(contact_uril,
                            null, null, null, null);

                    // Only the first matching row's display name is used.
                    if (c.moveToNext()) {
                        int nameColIndex = c
                                .getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME);
                        name = c.getString(nameColIndex);
                    }
                } catch (Exception e) {
                    // On any failure the new contact gets a null URI, but the cursor may already
                    // be open, so it is still closed below.
                    contact_uril = null;
                }

                // Closed outside the try, so the cursor is released on both the success and
                // failure paths.
                if (c != null) { c.close(); }

                ShortlistContact newContact = new ShortlistContact(name, recommendedContact.phoneNumber, contact_uril, "RED", recommendedContact.nNumInteractions, false);

                suggestedContacts.add(newContact);
            }
        }
    }

    @Override
    public void onContactSelected(Uri contactUri)
    {

        String contactName = io.getrelevant.ui.contactslist.util.Utils.getContactNameForUri(this,contactUri);
        Intent intent = new Intent(this, ShortlistContactDetail.class);

            // The phone number starts empty and is filled only on the result path below.
            intent.putExtra("CONTACT_PHONE_NUMBER", "");
            intent.putExtra("CONTACT_NAME", contactName);
            intent.putExtra("CONTACT_URI", contactUri);
        // Started for a result (AppletPage's people picker): the picked contact goes back to the caller
        if (getCallingActivity() != null) {
            // Overwrites the empty number so the caller gets the contact's first phone number.
            intent.putExtra("CONTACT_PHONE_NUMBER", io.getrelevant.ui.contactslist.util.Utils.getFirstPhoneNumberForContactUri(this, contactUri));
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // On a normal launch this activity stays on the back stack beneath the detail screen.
        startActivity(intent);


    }

    @Override
    public void onSelectionCleared()
    {
        // Acts only in the two-pane layout and only when a detail fragment is held.
        if (isTwoPaneLayout && mContactDetailFragment != null) {
            mContactDetailFragment.setContact(null);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // This is the case where a user clicks the search icon while on the search result
        // screen. In this scenario, return false so that we don't reopen a search dialog.
        return !isSearchResultView && super.onSearchRequested();
    }

    @Override
    protected void onActivityResult(int FORM_REQUEST_CODE, int resultCode, Intent intent)
    {
        // Check the request code matches the one we're expecting
        if (FORM_REQUEST_CODE ==ACTIVITY_SELECT_CONTACT_NUMBER)
        {
            Log.w("ContactListActivity.java", "requestCode mactches");
            // Check the result code is OK
            if (resultCode == RESULT_OK)
            {
                // The OK result and its intent are passed unchanged to this activity's own caller,
                // which then closes.
                Log.w("ContactListActivity.java", "Got OK results back");
                // Success!
                setResult(resultCode, intent); // pass them along
                finish();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The adapter wraps the same suggestedContacts list, so this redraws its rows when the
        // user comes back. It is created in onCreate, which always runs before onResume, so it is
        // not null here.
        shortlistContactsAdapter.notifyDataSetChanged();

    }
}
