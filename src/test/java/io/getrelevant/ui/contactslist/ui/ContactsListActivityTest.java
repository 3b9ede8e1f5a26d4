package io.getrelevant.ui.contactslist.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import co.getrelevant.android.R;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.TestContactsProvider;
import io.getrelevant.app.shortlist.ShortlistContactDetail;
import io.getrelevant.service.db.RelevantDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {
    private RelevantAppDataStore store;

    @Before
    public void setUp() {
        store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();
        RelevantDB.getInstance().init(store);
    }

    @After
    public void closeDB() {
        RelevantDB.getInstance().CloseDBConnection();
    }

    @Test
    public void searchFiltersTheContactsAndAPickOpensItsDetail() {
        TestContactsProvider contacts = TestContactsProvider.install();
        contacts.add(5, "Ann Lee", "5550100");
        contacts.add(6, "Bob Ray", "5550111");
        contacts.add(8, "Cy Raymond", "5550122");

        Intent search = new Intent(store, ContactsListActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ray");
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Search results for \"ray\"", activity.getTitle().toString());
        ListView list = ((ContactsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contact_list)).getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("Bob Ray", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Cy Raymond", ((TextView) list.getChildAt(1)).getText().toString());

        shadowOf(list).performItemClick(1);
        Intent toDetail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShortlistContactDetail.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("Cy Raymond", toDetail.getStringExtra("CONTACT_NAME"));
        assertEquals(Uri.parse("content://com.android.contacts/contacts/8"), toDetail.getParcelableExtra("CONTACT_URI"));
    }
}
