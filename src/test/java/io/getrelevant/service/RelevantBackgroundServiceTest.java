package io.getrelevant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.EventType;
import io.getrelevant.app.types.NotificationFeedAppletData;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.UserLocation;
import io.getrelevant.app.widgets.WidgetCustom;
import io.getrelevant.service.dal.LocationHandler;
import io.getrelevant.service.dal.RelevantNotificationListenerService;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.stubs.StandInServer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RelevantBackgroundServiceTest {

    @Rule
    public final ServiceParts parts = new ServiceParts();

    /**
     * Filled by the callback handler while the waitFor conditions iterate it. A copy-on-write list
     * lets contains walk a snapshot, so an add during a check does not throw.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /** Starts the service as Android does, binds to it and waits until it is ready. */
    public RelevantBackgroundService startService() throws Exception {
        StandInServer.start();
        // Clearing the singletons before the providers and the service exist means the service
        // builds fresh handlers and a fresh database.
        ServiceParts.reset();
        FakeProviders.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as for a first
        // start.
        RelevantBackgroundService service = Robolectric.buildService(RelevantBackgroundService.class).create().startCommand(0, 1).get();
        RelevantBackgroundService.SeerBackgroundServiceBinder binder = (RelevantBackgroundService.SeerBackgroundServiceBinder)
                service.onBind(new Intent(service, RelevantBackgroundService.class));
        // Every message the service sends to the activity side lands here as its event type name.
        // The handler runs on the main looper, so events only grows while that looper is idled,
        // which waitFor does.
        binder.getService().mInterface.setActivityCallbackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(EventType.getEventType(msg));
            }
        });
        // Readiness arrives asynchronously from the service's startup work. Returning earlier
        // would let a test act before the handlers are started.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(EventType.BACKGROUND_SERVICE_READY);
            }
        });
        return service;
    }

    /**
     * Checks the condition first, so one that already holds returns at once. Otherwise the loop
     * idles the main looper so posted messages run, sleeps 10 ms so other threads progress, and
     * fails after 20 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Finds the applet by exact name among the store's applets. If none matches, it throws an
     * AssertionError naming the applet, so no missing id is passed on.
     */
    static int appletID(RelevantAppDataStore store, String name) {
        for (Applet applet : store.getAppletsList().values())
            if (applet._name.equals(name))
                return applet._id;
        throw new AssertionError("no applet " + name);
    }

    @Test
    public void aCallFromAPickedPersonRunsThePeopleApplet() throws Exception {
        RelevantBackgroundService service = startService();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        // Startup must have put the service in the foreground with a notification.
        assertNotNull(foreground);

        RelevantAppDataStore store = (RelevantAppDataStore) service.getApplication();
        // Mom is the contact picked for CallAlert's "people" variable. Only a call from her number
        // should reach the feed.
        store.addPeoplePickerContact(new Contact("Mom", "+1 555-0100", Uri.parse("content://com.android.contacts/contacts/7"), "RED"),
                appletID(store, "CallAlert"), "people");

        // A stranger's call is stored, runs the applet, logs nothing and is dropped; Mom's call is logged
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // 5550199 matches no picked contact.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550199");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // 15550100 is Mom's "+1 555-0100" without the plus sign, space and dash.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "15550100");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(EventType.ACTIVITY_FEED_UPDATE);
            }
        });

        List<NotificationFeedAppletData> feed = RelevantDB.getInstance().ReadNotificationAppletData(10, null, null);
        // A single feed entry shows the stranger's call added none.
        assertEquals(1, feed.size());
        assertEquals("Mom", feed.get(0)._personName);
        JSONObject entry = new JSONObject(feed.get(0)._contents);
        assertEquals("Mom is calling", entry.getString("message"));
        // The uri holds only the path of Mom's contact URI, without the scheme and authority.
        assertEquals("/contacts/7", entry.getString("uri"));
        assertEquals(1, RelevantDB.getInstance().ReadNotificationRawData(10).size());
        // The raw log's single row shares the feed entry's id, tying the entry to Mom's call.
        assertEquals(feed.get(0)._id, RelevantDB.getInstance().ReadNotificationRawData(10).get(0)._id);

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The broadcast list is copied before the loop so a broadcast sent meanwhile
                // cannot disturb the iteration.
                for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
                    if ("com.getpebble.action.app.SEND".equals(sent.getAction())
                            && sent.getStringExtra("msg_data").contains("Mom is calling"))
                        return true;
                return false;
            }
        });
    }

    @Test
    public void withPlacesChosenACallAlertsOnlyAtOneOfThem() throws Exception {
        RelevantBackgroundService service = startService();
        RelevantAppDataStore store = (RelevantAppDataStore) service.getApplication();
        int callAlert = appletID(store, "CallAlert");
        store.addPeoplePickerContact(new Contact("Mom", "+1 555-0100", Uri.parse("content://com.android.contacts/contacts/7"), "RED"), callAlert, "people");
        // CallAlert now has both a person and a place. The test expects it to alert only when the
        // device is at that place.
        store.addLocationPickerLocation(new UserLocation("Office", "Main St", new LatLng(51.5, -0.1)), callAlert, "places");
        // Shortlisting WhatsApp's filter applet gives a notification whose feed entry can serve as
        // a marker later.
        store.addShortlistApps(new ShortlistApp(store.getAppletIDForForAndroidAppFilter("com.whatsapp"), "BLUE"));

        // Mom calls where no place is named: no alert; the app notification after it is logged, so the call has run
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "15550100");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Idles the main looper so the call's state changes are delivered before the notification
        // is posted.
        shadowOf(Looper.getMainLooper()).idle();
        RelevantNotificationListenerService listener = Robolectric.buildService(RelevantNotificationListenerService.class).create().get();
        listener.onNotificationPosted(ServiceParts.notification("com.whatsapp", 7, "Ann", "lunch?", System.currentTimeMillis()));
        waitFor(feedHas(1));
        // The only entry is WhatsApp's, so the call away from the office added nothing.
        assertEquals("AndroidAppFilter.com.whatsapp", RelevantDB.getInstance().ReadNotificationAppletData(10, null, null).get(0)._appletName);

        // At the office she alerts
        Location office = new Location(LocationManager.GPS_PROVIDER);
        office.setLatitude(51.5);
        office.setLongitude(-0.1);
        // The fix is at the Office location's coordinates, 51.5 and -0.1, which puts the device at
        // the chosen place.
        LocationHandler.getInstance().onLocationChanged(office);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "15550100");
        waitFor(feedHas(2));
        // The second entry is CallAlert's, so the same call that was silent before now alerts.
        assertEquals(1, RelevantDB.getInstance().ReadNotificationAppletData(10, null, "CallAlert").size());
    }

    @Test
    public void anAppletWhoseFileIsGoneIsSkippedAndLaterEventsStillRun() throws Exception {
        // Writes an applet script whose trigger lists the phone call event into the app's market
        // directory before the service starts.
        File gone = new File(RuntimeEnvironment.getApplication().getDir("market", Context.MODE_PRIVATE), "gone.js");
        FileWriter out = new FileWriter(gone);
        out.write("var preferences = { name: \"Gone\", mainFunction: \"goneMain\", description: \"\", type: \"SERVICES\","
                + " appType: \"UNDEFINED\", trigger: { Primary: { eventTypes: [\"notification.phone.call\"] } }, variables: {} };");
        out.close();
        RelevantBackgroundService service = startService();
        RelevantAppDataStore store = (RelevantAppDataStore) service.getApplication();
        store.addPeoplePickerContact(new Contact("Mom", "+1 555-0100", Uri.parse("content://com.android.contacts/contacts/7"), "RED"),
                appletID(store, "CallAlert"), "people");
        // The file is deleted only after startup and picking, so it is gone when the calls arrive.
        assertTrue(gone.delete());

        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "15550100");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "15550100");
        // Both of Mom's calls reach the feed, showing the missing applet stops neither the first
        // call nor the later one.
        waitFor(feedHas(2));
    }

    /**
     * Builds a waitFor condition on an exact feed size. Going past the expected count keeps
     * waiting until the timeout fails the test.
     */
    private static Callable<Boolean> feedHas(final int entries) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return RelevantDB.getInstance().ReadNotificationAppletData(10, null, null).size() == entries;
            }
        };
    }

    @Test
    public void anAppsNotificationRunsItsAppFilterApplet() throws Exception {
        RelevantBackgroundService service = startService();
        final RelevantAppDataStore store = (RelevantAppDataStore) service.getApplication();
        final int whatsapp = store.getAppletIDForForAndroidAppFilter("com.whatsapp");
        store.addShortlistApps(new ShortlistApp(whatsapp, "BLUE"));

        RelevantNotificationListenerService listener = Robolectric.buildService(RelevantNotificationListenerService.class).create().get();
        // com.other has no shortlisted filter applet, so only WhatsApp's notification should reach
        // the feed.
        listener.onNotificationPosted(ServiceParts.notification("com.other", 8, "Bob", "hi", System.currentTimeMillis()));
        listener.onNotificationPosted(ServiceParts.notification("com.whatsapp", 7, "Ann", "lunch?", System.currentTimeMillis()));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the feed update and the applet's "passed" variable reading "1".
                // This way the assertions below run only after the applet has finished.
                return events.contains(EventType.ACTIVITY_FEED_UPDATE)
                        && "1".equals(((WidgetCustom<?>) store.getAppletFromID(whatsapp)._variables.get("passed")._widget).get_value());
            }
        });

        List<NotificationFeedAppletData> feed = RelevantDB.getInstance().ReadNotificationAppletData(10, null, null);
        assertEquals(1, feed.size());
        assertEquals("AndroidAppFilter.com.whatsapp", feed.get(0)._appletName);
        // The message takes the form "title: text", the same form as the ticker
        // ServiceParts.notification builds.
        assertEquals("Ann: lunch?", new JSONObject(feed.get(0)._contents).getString("message"));
    }

    @Test
    public void seerAppActivityBindsTheServiceAndCallsIt() throws Exception {
        RelevantBackgroundService service = startService();
        Intent intent = new Intent(service, RelevantBackgroundService.class);
        // Registers the running service's binder so the activity's bindService connects to this
        // instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));

        // setup takes the activity through create, start and resume, where it starts and binds the
        // service.
        Robolectric.buildActivity(SeerAppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RelevantBackgroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        boolean called = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SeerAppActivity"))
            called |= item.msg.endsWith("bound service: testApiCallResult");
        assertTrue(called);
    }

    @Test
    public void theBootBroadcastStartsTheService() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Resolving the intent through the package manager makes the check hold whether the
        // receiver names the service by class or by action.
        assertEquals(RelevantBackgroundService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
    }
}
