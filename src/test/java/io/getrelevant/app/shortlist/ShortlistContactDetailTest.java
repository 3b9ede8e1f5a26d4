/*
 * Robolectric tests for the shortlist contact detail screen, run against a real RelevantDB that
 * setUp opens over the test application and closeDB shuts after each test. setUp also installs a
 * contacts provider holding contact 5, "Ann Lee". The first test opens the screen for a newly
 * picked contact, picks a colour, taps done and waits for the shortlist to start. The second
 * shortlists the contact first, opens the screen from the shortlist's photo button, sets an expiry
 * date, and switches the contact out of an applet and back in. After each step the tests read
 * RelevantDB directly.
 */
package io.getrelevant.app.shortlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.getrelevant.android.R;

import com.devsmart.android.ui.HorizontalListView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.TestContactsProvider;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;
import io.getrelevant.service.db.RelevantDB;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortlistContactDetailTest {
    /**
     * Index into RelevantDB's applet list of the applet whose "people" widget onCallAlertInDB
     * inspects.
     */
    private static final int CALL_ALERT = 1;
    /**
     * The contacts URI of the row setUp adds with id 5, so the id here and in
     * TestContactsProvider.add must match.
     */
    private static final Uri ANN = Uri.parse("content://com.android.contacts/contacts/5");
    private RelevantAppDataStore store;

    @Before
    public void setUp() {
        // The cast works only because the test application is the app's RelevantAppDataStore,
        // which the tests also use as a Context.
        store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();
        // The DB must be initialised before any activity or store call touches it.
        RelevantDB.getInstance().init(store);
        TestContactsProvider.install().add(5, "Ann Lee", "5550100");
    }

    @After
    public void closeDB() {
        RelevantDB.getInstance().CloseDBConnection();
    }

    /**
     * Looks at the DB, not the screen: a null people value counts as an empty list and gives
     * false, otherwise the result is true when some contact's _uri equals ANN.
     */
    private static boolean onCallAlertInDB() {
        WidgetPeoplePickerMultiple people = (WidgetPeoplePickerMultiple) RelevantDB.getInstance().getAppletsList().get(CALL_ALERT)._variables.get("people")._widget;
        for (Contact contact : people.get_value() == null ? new ArrayList<Contact>() : people.get_value()) {
            if (ANN.equals(contact._uri))
                return true;
        }
        return false;
    }

    @Test
    public void newContactIsSavedWithItsColour() throws Exception {
        // as the contact list opens it for a picked contact
        Intent picked = new Intent(store, ShortlistContactDetail.class).putExtra("CONTACT_PHONE_NUMBER", "")
                .putExtra("CONTACT_NAME", "Ann Lee").putExtra("CONTACT_URI", ANN);
        // setup() runs the activity through create, start and resume. Idling the main looper then
        // runs the work posted during those steps, so the views are filled before they are read.
        ShortlistContactDetail detail = Robolectric.buildActivity(ShortlistContactDetail.class, picked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notify me when Ann Lee tries to reach me", ((TextView) detail.findViewById(R.id.contactName)).getText().toString());
        // "Never" is the expiry text shown while no date has been chosen.
        assertEquals("Never", ((TextView) detail.findViewById(R.id.expiration_text)).getText().toString());
        ((HorizontalListView) detail.findViewById(R.id.color_picker)).getChildAt(3).findViewById(R.id.selectedImage).performClick(); // MAGENTA

        // Done saves the contact and is expected to start ShortlistActivity, but the start is not
        // recorded at once.
        shadowOf(detail).clickMenuItem(R.id.action_done);
        Intent next = null;
        // Polls with a 10 ms sleep and a looper idle each round, for at most 500 rounds (about 5
        // seconds). If no start is seen, next stays null and the getComponent call below throws.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(detail).getNextStartedActivity();
        }
        assertEquals(ShortlistActivity.class.getName(), next.getComponent().getClassName());
        // Takes the first shortlist contact stored in the DB, expected to be the one just saved.
        ShortlistContact saved = RelevantDB.getInstance().getShortlistContacts().get(0);
        assertEquals(ANN, saved._uri);
        assertEquals("MAGENTA", saved._color);
        assertTrue(onCallAlertInDB());
    }

    @Test
    public void shortlistedContactGetsAnExpiryAndLeavesAndRejoinsAnApplet() {
        // Shortlists the contact through the store at position 0, so it becomes the first row of
        // the shortlist list.
        store.addShortlistContact(new ShortlistContact("Ann Lee", "5550100", ANN, "RED", 0, true), 0);
        ShortlistActivity shortlist = Robolectric.buildActivity(ShortlistActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) shortlist.findViewById(R.id.shortlist_list)).getChildAt(0).findViewById(R.id.entryPhotoBtn).performClick();
        // The intent that the photo-button click recorded opens the detail screen exactly as the
        // shortlist would open it.
        ShortlistContactDetail detail = Robolectric.buildActivity(ShortlistContactDetail.class,
                shadowOf(shortlist).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        detail.findViewById(R.id.expiration_date_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expiry button shows the date picker as a fragment tagged "Datepickerdialog". The
        // test then calls onDateSet itself instead of clicking in the dialog.
        DatePickerDialog picker = (DatePickerDialog) detail.getFragmentManager().findFragmentByTag("Datepickerdialog");
        assertNotNull(picker);
        detail.onDateSet(picker, 2030, Calendar.JANUARY, 15);
        Calendar expiry = Calendar.getInstance();
        // The chosen date is stored in milliseconds in _expirationTimeUTC and read back in the
        // default time zone to check the year and the day.
        expiry.setTimeInMillis(RelevantDB.getInstance().getShortlistEntries().get(0)._expirationTimeUTC);
        assertEquals(2030, expiry.get(Calendar.YEAR));
        assertEquals(15, expiry.get(Calendar.DAY_OF_MONTH));
        // 15 January 2030 falls on a Tuesday; the label shows weekday, day and month without the
        // year.
        assertEquals("Tuesday, 15 January", ((TextView) detail.findViewById(R.id.expiration_text)).getText().toString());

        ListView applets = detail.findViewById(R.id.applets_list);
        // Only one applet row is listed for this contact.
        assertEquals(1, applets.getChildCount());
        ToggleButton callAlert = applets.getChildAt(0).findViewById(R.id.switch1);
        // Each click flips the switch and changes the applet's people list in the DB at once; no
        // looper idle happens between a click and the check.
        assertTrue(callAlert.isChecked());
        callAlert.performClick();
        assertFalse(onCallAlertInDB());
        callAlert.performClick();
        assertTrue(onCallAlertInDB());
    }
}
