/*
 * Exercises the contacts list. A search intent filters TestContactsProvider's contacts by its
 * query, and picking a result opens ShortlistContactDetail with the contact's name and URI.
 * Without a query, the contacts called most that are not shortlisted are shown as suggestions.
 * Contacts and calls are written to the provider before ServiceParts.start, and the second test
 * idles five seconds so the call history work finishes before the shortlist changes and the
 * activity opens.
 */
package io.getrelevant.ui.contactslist.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.getrelevant.android.R;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.TestContactsProvider;
import io.getrelevant.app.shortlist.ShortlistContactDetail;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.service.ServiceParts;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {
    /**
     * One hour in milliseconds, used to place the call timestamps.
     */
    private static final long HOUR = 3600 * 1000L;

    @Rule
    public final ServiceParts parts = new ServiceParts();

    private final RelevantAppDataStore store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();

    @Test
    public void searchFiltersTheContactsAndAPickOpensItsDetail() {
        TestContactsProvider contacts = TestContactsProvider.install();
        contacts.add(5, "Ann Lee", "5550100");
        contacts.add(6, "Bob Ray", "5550111");
        contacts.add(8, "Cy Raymond", "5550122");
        ServiceParts.start(store);

        // The query "ray" matches "Bob Ray" and "Cy Raymond" but not "Ann Lee", and the title
        // quotes it.
        Intent search = new Intent(store, ContactsListActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ray");
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Search results for \"ray\"", activity.getTitle().toString());
        ListView list = ((ContactsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contact_list)).getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("Bob Ray", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Cy Raymond", ((TextView) list.getChildAt(1)).getText().toString());
        // With no calls in the provider, the suggestions label stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.suggested_contacts_label).getVisibility()); // no calls yet

        // Position 1 is "Cy Raymond", whose contact id 8 ends the URI passed to the detail screen.
        shadowOf(list).performItemClick(1);
        Intent toDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShortlistContactDetail.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("Cy Raymond", toDetail.getStringExtra("CONTACT_NAME"));
        assertEquals(Uri.parse("content://com.android.contacts/contacts/8"), toDetail.getParcelableExtra("CONTACT_URI"));
    }

    @Test
    public void contactsCalledMostAndNotShortlistedAreSuggested() {
        TestContactsProvider contacts = TestContactsProvider.install();
        contacts.add(5, "Ann Lee", "5550100");
        contacts.add(6, "Bob Ray", "5550111");
        long now = System.currentTimeMillis();
        // The second contact gets three calls, one, two and three hours ago; the first contact
        // gets one, an hour ago.
        for (int i = 1; i <= 3; i++)
            contacts.db.execSQL("INSERT INTO calls (number, date, type) VALUES ('5550111', " + (now - i * HOUR) + ", 2)");
        contacts.db.execSQL("INSERT INTO calls (number, date, type) VALUES ('5550100', " + (now - HOUR) + ", 1)");
        ServiceParts.start(store);
        ServiceParts.idleFor(Duration.ofSeconds(5));
        // Shortlisting the first contact leaves only the second as a suggestion, even though both
        // were called.
        store.addShortlistContact(new ShortlistContact("Ann Lee", "5550100", Uri.parse("content://com.android.contacts/contacts/5"), "RED", 0, true), 0);

        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ServiceParts.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.suggested_contacts_label).getVisibility());
        ListView suggestions = activity.findViewById(R.id.contacts_list);
        // One suggestion row, for the contact not on the shortlist.
        assertEquals(1, suggestions.getChildCount());
        View bob = suggestions.getChildAt(0);
        assertEquals("Bob Ray", ((TextView) bob.findViewById(R.id.contactName)).getText().toString());

        bob.findViewById(R.id.shortlistContactRow).performClick();
        ShortlistContactDetail detail = Robolectric.buildActivity(ShortlistContactDetail.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The detail screen builds its heading from the contact name passed in the intent.
        assertEquals("Notify me when Bob Ray tries to reach me", ((TextView) detail.findViewById(R.id.contactName)).getText().toString());
    }
}
