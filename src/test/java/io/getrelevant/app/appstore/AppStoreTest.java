/*
 * Tests the "Add to Shortlist" store screen as the shortlist's Add action opens it. One test adds
 * a contact handed back by the system contact picker. Another adds an app chosen in the
 * application picker. A third checks the logo fallback for an applet whose logo names no drawable.
 * Each test uses the shared test Application as the store. RelevantDB is opened on it before the
 * test and closed after, so the database calls the screens make have a live connection.
 */
package io.getrelevant.app.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.getrelevant.android.R;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.TestContactsProvider;
import io.getrelevant.app.shortlist.ShortlistActivity;
import io.getrelevant.app.shortlist.ShortlistActivityTest;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.types.ShortlistEntry;
import io.getrelevant.service.db.RelevantDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
    private RelevantAppDataStore store;

    @Before
    public void setUp() {
        store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();
        // Must run before any screen reads the shortlist. closeDB below closes the connection
        // after each test.
        RelevantDB.getInstance().init(store);
    }

    @After
    public void closeDB() {
        RelevantDB.getInstance().CloseDBConnection();
    }

    // "Add to Shortlist", as the shortlist's Add action opens it
    private AppStore openStore() {
        ShortlistActivity shortlist = Robolectric.buildActivity(ShortlistActivity.class).setup().get();
        // Clicking the menu item only queues the start intent, and the next line builds AppStore
        // from that intent.
        shadowOf(shortlist).clickMenuItem(R.id.action_add_service);
        return Robolectric.buildActivity(AppStore.class, shadowOf(shortlist).getNextStartedActivity()).setup().get();
    }

    @Test
    public void contactFromTheSystemPickerJoinsUnderItsContactUri() throws Exception {
        // Registers the fake provider under the contacts authority, so the store's lookups of the
        // picked row reach these rows.
        TestContactsProvider contacts = TestContactsProvider.install();
        // Bob gives the table a second contact, so the result must come from the picked phone row
        // and not from whichever contact comes first.
        contacts.add(5, "Bob Ray", "5550111");
        Uri pickedPhoneRow = contacts.add(7, "Ann Lee", "5550100");
        AppStore appStore = openStore();

        appStore.findViewById(R.id.app_store_add_contact).performClick();
        // The add button must launch ACTION_PICK on phone numbers, and receiveResult then answers
        // it as if Ann's phone row had been chosen.
        ShadowActivity.IntentForResult pick = shadowOf(appStore).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        shadowOf(appStore).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pickedPhoneRow));
        ShortlistActivityTest.waitForToast("Added Ann Lee to Shortlist");

        // The phone row's id is not 7, so this shows that the entry is stored under the contact id
        // read from that row.
        Uri contactUri = Uri.parse("content://com.android.contacts/contacts/7");
        ShortlistContact added = RelevantDB.getInstance().getShortlistContacts().get(0);
        assertEquals(contactUri, added._uri);
        assertEquals("5550100", added._number);
        assertEquals(contactUri, RelevantDB.getInstance().getShortlistEntries().get(0)._uri);
    }

    @Test
    public void appPickedInTheAppListJoinsAsAnAppFilterApplet() throws Exception {
        ShortlistActivityTest.installApp("com.example.chat", "Chat");
        ComponentName main = new ComponentName("com.example.chat", "com.example.chat.Main");
        // Registers a MAIN/LAUNCHER activity for the installed package, so queries for launchable
        // apps find "Chat".
        shadowOf(store.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(store.getPackageManager()).addIntentFilterForActivity(main, launcher);
        AppStore appStore = openStore();

        appStore.findViewById(R.id.app_store_add_app).performClick();
        ApplicationPickerActivity picker = Robolectric.buildActivity(ApplicationPickerActivity.class,
                shadowOf(appStore).getNextStartedActivity()).setup().get();
        ListView apps = picker.getListView();
        // Finds Chat's position by each adapter item's toString, so other installed apps listed
        // before it do not matter.
        int chat = 0;
        while (!"Chat".equals(apps.getAdapter().getItem(chat).toString()))
            chat++;
        shadowOf(apps).performItemClick(chat);
        ShortlistActivityTest.waitForToast("Added Chat to Shortlist");

        // Picking an app closes the picker.
        assertTrue(picker.isFinishing());
        // The shortlisted app's id must resolve to an APPFILTER applet that carries the package
        // name, and the entry must point to that same applet.
        Applet applet = store.getAppletFromID(RelevantDB.getInstance().getShortlistApps().get(0)._id);
        assertEquals(AppletType.APPFILTER, applet._type);
        assertEquals("com.example.chat", applet.getAppFilterAppletAndroidAppIdentifier());
        ShortlistEntry entry = RelevantDB.getInstance().getShortlistEntries().get(0);
        assertEquals(applet._id, entry._appletID);
        assertEquals("com.example.chat", entry._androidAppIdentifier);
    }

    @Test
    public void anAppletWhoseLogoIsNoDrawableShowsTheUnknownLogo() {
        // Applet 2 is given a logo name with no drawable behind it, and the first list row is
        // expected to fall back to app_logo_unknown.
        store.getAppletFromID(2)._logo = "app_logo_none";
        ListView apps = openStore().findViewById(R.id.app_store_apps_list);
        // Runs posted work so the list has laid out its rows before getChildAt(0).
        shadowOf(Looper.getMainLooper()).idle();
        ImageView logo = apps.getChildAt(0).findViewById(R.id.appImage);
        assertEquals(R.drawable.app_logo_unknown, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
