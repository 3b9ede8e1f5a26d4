/*
 * Robolectric tests of RelevantAppDataStore, the test's Application, together with the
 * process-wide RelevantDB. Each test calls init on the store before using it, and restart() closes
 * and reopens the database to see what survives a new start. The tests cover the two applets
 * loaded from assets, shortlist contacts and apps, app-filter applets made per package, which
 * applets getAppletswEvents returns, the persistent log, and a few null cases. The @After close
 * gives the next test's application its own database.
 */
package io.getrelevant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import io.getrelevant.app.types.AppType;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.types.ShortlistEntry;
import io.getrelevant.app.types.Variable;
import io.getrelevant.app.types.VariableType;
import io.getrelevant.app.types.WidgetType;
import io.getrelevant.app.widgets.WidgetColorPickerSingle;
import io.getrelevant.app.widgets.WidgetCustom;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;
import io.getrelevant.app.widgets.WidgetSpinnerSingle;
import io.getrelevant.service.db.RelevantDB;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelevantAppDataStoreTest {
    /**
     * Ids the asset applets are expected to receive on a fresh database.
     */
    private static final int CALL_ALERT = 1, MEETING_ALERT = 2;
    private RelevantAppDataStore store;

    @Before
    public void setUp() {
        // The cast holds only while the test application is a RelevantAppDataStore.
        store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();
    }

    @After
    public void closeDB() {
        // RelevantDB and its adapter are process-wide; the next test's application needs its own database
        RelevantDB.getInstance().CloseDBConnection();
    }

    // As after the app's process ends: the DB closed, then the service's start-up
    private void restart() {
        RelevantDB.getInstance().CloseDBConnection();
        // The same store object is passed back in, so any state init loads into it is read again
        // from the reopened DB.
        RelevantDB.getInstance().init(store);
    }

    private static LinkedHashMap<Integer, Applet> appletsInDB() {
        // Reads applets straight from the database, so a test can compare them with the store's
        // in-memory copies.
        return RelevantDB.getInstance().getAppletsList();
    }

    @Test
    public void freshStartCreatesTheDBWithTheAssetApplets() {
        RelevantDB.getInstance().init(store);

        LinkedHashMap<Integer, Applet> applets = appletsInDB();
        // A fresh database holds just the two asset applets.
        assertEquals(2, applets.size());
        Applet call = applets.get(CALL_ALERT);
        assertEquals("CallAlert", call._name);
        assertEquals(AppletType.PEOPLE, call._type);
        assertEquals(AppType.UNDEFINED, call._appType);
        assertTrue(call._active);
        assertEquals(Arrays.asList("notification.phone.call"), call._triggers._primary._eventTypes);
        // The map keeps the variables in their declared order, so the key list must match exactly.
        assertEquals(Arrays.asList("people", "vibrate", "headline", "places"), Arrays.asList(call._variables.keySet().toArray()));
        assertEquals(WidgetType.people_picker, call._variables.get("people")._widget.getType());
        // The spinner comes with a default headline before the user picks one.
        assertEquals("Incoming call", ((WidgetSpinnerSingle) call._variables.get("headline")._widget).get_value());
        Applet meeting = applets.get(MEETING_ALERT);
        assertEquals(AppType.APP_STORE, meeting._appType);
        assertEquals(-16711936, ((WidgetColorPickerSingle) meeting._variables.get("feedColor")._widget).get_value());
        assertEquals(WidgetType.spinnermulti, meeting._variables.get("moments")._widget.getType());

        List<Applet> called = store.getAppletswEvents("notification.phone.call");
        assertEquals(1, called.size());
        // assertSame shows the event lookup returns the store's own applet object, not a copy.
        assertSame(store.getAppletFromID(CALL_ALERT), called.get(0));
        assertEquals(1, store.getAppStoreApps(true).size());
        // Only MeetingAlert is an app-store applet.
        assertEquals(MEETING_ALERT, store.getAppStoreApps(true).get(0)._appletID);
        assertTrue(store.firstTimeLaunchNewMainScreen && store.firstTimeLaunchShortlistScreen);
    }

    @Test
    public void secondStartKeepsTheUserData() {
        RelevantDB.getInstance().init(store);
        // The value is set on applet CALL_ALERT's "headline" variable and must still be there
        // after restart.
        store.setSpinnerValue("Pick up!", CALL_ALERT, "headline");
        store.addShortlistContact(new ShortlistContact("Ann", "555 0100", Uri.parse("content://com.android.contacts/data/7"), "RED", 0, true), 0);
        store.firstTimeLaunchShortlistScreen = false;

        restart();

        assertEquals(2, appletsInDB().size());
        assertEquals("Pick up!", ((WidgetSpinnerSingle) store.getAppletFromID(CALL_ALERT)._variables.get("headline")._widget).get_value());
        assertEquals(1, store.getShortlistContacts().size());
        // The flag cleared before restart must still read false once init has run again.
        assertFalse(store.firstTimeLaunchShortlistScreen);
    }

    @Test
    public void shortlistContactAddedRecolouredAndRemovedReachesTheDB() throws Exception {
        RelevantDB.getInstance().init(store);
        // A plain activity is enough to host the async add.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = Uri.parse("content://com.android.contacts/data/7");
        // A one-element array gives the anonymous Runnable a counter it can change.
        final int[] done = { 0 };
        store.addShortlistContactAsync(activity, new ShortlistContact("Ann", "555 0100", uri, "RED", 0, true), new Runnable() {
            public void run() {
                // The completion callback has to run on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                done[0]++;
            }
        });
        // Polls for up to 200 times 10 ms, about two seconds, idling the main looper each time so
        // the posted callback can run.
        for (int i = 0; i < 200 && done[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The callback runs exactly once.
        assertEquals(1, done[0]);
        assertEquals("Ann", RelevantDB.getInstance().getShortlistContacts().get(0)._name);
        ShortlistEntry entry = RelevantDB.getInstance().getShortlistEntries().get(0);
        assertEquals(uri, entry._uri);
        // A contact's shortlist entry points to a PEOPLE applet.
        assertEquals(AppletType.PEOPLE, store.getAppletTypeFromID(entry._appletID));
        // the contact page shows the contact applets checked, so the contact is on their people pickers
        assertEquals(uri, ((WidgetPeoplePickerMultiple) appletsInDB().get(CALL_ALERT)._variables.get("people")._widget).get_value().get(0)._uri);

        store.updateShortlistContactColor(store.getShortlistContact(uri), "BLUE");
        restart();
        assertEquals("BLUE", store.getShortlistContact(uri)._color);
        // Both the colour change and the lookup by uri hold after reopening the database.
        assertEquals(uri, store.getShortlistEntryForUri(uri)._uri);

        store.removeShortlistContact(store.getShortlistContact(uri));
        assertTrue(store.getShortlistContacts().isEmpty() && store.getShortlistEntries().isEmpty());
        // Straight after removal the store's picker value is an empty list.
        assertTrue(((WidgetPeoplePickerMultiple) store.getAppletFromID(CALL_ALERT)._variables.get("people")._widget).get_value().isEmpty());
        restart();
        assertTrue(store.getShortlistContacts().isEmpty() && store.getShortlistEntries().isEmpty());
        // After a restart the same empty picker loads from the database as null, not as an empty
        // list.
        assertNull(((WidgetPeoplePickerMultiple) store.getAppletFromID(CALL_ALERT)._variables.get("people")._widget).get_value());
    }

    @Test
    public void aContactAddedAfterAnAppTakesTheNextShortlistPosition() throws Exception {
        RelevantDB.getInstance().init(store);
        // The app takes the first shortlist position, so the contact added next should get order
        // 1.
        store.addShortlistApps(new ShortlistApp(MEETING_ALERT, "GREEN"));
        final int[] done = { 0 };
        store.addShortlistContactAsync(Robolectric.buildActivity(Activity.class).setup().get(),
                new ShortlistContact("Ann", "555 0100", Uri.parse("content://com.android.contacts/data/7"), "RED", 0, true), new Runnable() {
            public void run() {
                done[0]++;
            }
        });
        for (int i = 0; i < 200 && done[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        restart();
        // The check runs after restart, so the order must have been written to the database.
        assertEquals(1, store.getShortlistEntries().get(1)._order);
    }

    @Test
    public void appFilterAppletIsMadeOncePerPackage() {
        RelevantDB.getInstance().init(store);
        int whatsapp = store.getAppletIDForForAndroidAppFilter("com.whatsapp");
        // Asking again for the same package returns the existing applet rather than making a new
        // one.
        assertEquals(whatsapp, store.getAppletIDForForAndroidAppFilter("com.whatsapp"));
        int mail = store.getAppletIDForForAndroidAppFilter("com.example.mail");
        // New app-filter ids come after the asset applets and differ per package.
        assertTrue(whatsapp > MEETING_ALERT && mail != whatsapp);

        Applet inDB = appletsInDB().get(whatsapp);
        // The applet name is "AndroidAppFilter." followed by the package, and its trigger is
        // "notification." followed by the package.
        assertEquals("AndroidAppFilter.com.whatsapp", inDB._name);
        assertEquals("com.whatsapp", inDB.getAppFilterAppletAndroidAppIdentifier());
        assertEquals(Arrays.asList("notification.com.whatsapp"), inDB._triggers._primary._eventTypes);
        assertEquals("Integer", ((WidgetCustom) inDB._variables.get("passed")._widget).get_type());
        // Two asset applets plus the two filters made above.
        assertEquals(4, appletsInDB().size());

        restart();
        assertEquals(whatsapp, store.getAppletIDForForAndroidAppFilter("com.whatsapp"));
        // After a restart the package is still matched to its applet, so no fifth applet is made.
        assertEquals(4, appletsInDB().size());
    }

    @Test
    public void appStoreAndAppFilterAppletsRunOnlyFromTheShortlistAndActiveOnes() {
        RelevantDB.getInstance().init(store);
        int whatsapp = store.getAppletIDForForAndroidAppFilter("com.whatsapp");
        // Neither the app-filter applet nor MeetingAlert responds to its events until it is on the
        // shortlist.
        assertTrue(store.getAppletswEvents("notification.com.whatsapp").isEmpty());
        assertTrue(store.getAppletswEvents("event.calendar.event.end").isEmpty());

        store.addShortlistApps(new ShortlistApp(whatsapp, "RED"));
        store.addShortlistApps(new ShortlistApp(MEETING_ALERT, "GREEN"));
        assertEquals(whatsapp, store.getAppletswEvents("notification.com.whatsapp").get(0)._id);
        assertEquals(MEETING_ALERT, store.getAppletswEvents("event.calendar.event.end").get(0)._id);
        // The whatsapp entry, added first, carries the package it filters.
        assertEquals("com.whatsapp", RelevantDB.getInstance().getShortlistEntries().get(0)._androidAppIdentifier);
        assertEquals(Arrays.asList(whatsapp), Arrays.asList(store.getAppletsList(AppletType.APPFILTER, true).keySet().toArray()));
        // With MeetingAlert shortlisted, getAppStoreApps(true) no longer lists it, while
        // getAppStoreApps(false) still does.
        assertTrue(store.getAppStoreApps(true).isEmpty());
        assertEquals(1, store.getAppStoreApps(false).size());

        // Removal works with a new ShortlistApp that carries the same applet id.
        store.removeShortlistApp(new ShortlistApp(whatsapp, "RED"));
        assertTrue(store.getAppletswEvents("notification.com.whatsapp").isEmpty());
        // Only the MeetingAlert entry is left.
        assertEquals(1, RelevantDB.getInstance().getShortlistEntries().size());

        // Turning an applet off takes it out of event lookup and is written through to the
        // database.
        store.setActiveStatus(false, CALL_ALERT);
        assertTrue(store.getAppletswEvents("notification.phone.call").isEmpty());
        assertFalse(appletsInDB().get(CALL_ALERT)._active);
    }

    @Test
    public void persistentLogEntryReadsBack() {
        RelevantDB.getInstance().init(store);
        RelevantDB.getInstance().InsertPersistentLogEntry("Received event from package: com.whatsapp");
        RelevantDB.getInstance().InsertPersistentLogEntry("Paired the Blinq");

        // Asking for one entry returns only the latest; each entry is a prefix, then ": " and the
        // message, ending with a newline.
        String latest = RelevantDB.getInstance().ReadPersistentLogEntries(1);
        assertTrue(latest, latest.endsWith(": Paired the Blinq\n"));
        assertTrue(RelevantDB.getInstance().ReadPersistentLogEntries(5).contains(": Received event from package: com.whatsapp\n"));
    }

    @Test
    public void variableWithoutAWidgetLoadsBack() {
        RelevantDB.getInstance().init(store);
        LinkedHashMap<String, Variable> variables = new LinkedHashMap<String, Variable>();
        variables.put("note", new Variable("note", "Note", "", VariableType.Custom, null));
        RelevantDB.getInstance().addApplet(new Applet(5, "Plain", "", true, "main", "plain.js", null, variables));

        // A variable stored with a null widget comes back with a null widget.
        assertNull(appletsInDB().get(5)._variables.get("note")._widget);
    }

    @Test
    public void deviceUsernameWithoutAnOwnerProfileIsNull() {
        RelevantDB.getInstance().init(store);
        // Robolectric's device has no owner profile, so no username can be read.
        assertNull(RelevantDB.getInstance().GetDeviceUsername());
    }
}
