/*
 * Tests the insights engine and the app-notification queries against one shared setup. In that
 * setup Ann and Bob have calls and texts from ContactsContextPluginTest, and notifications are
 * posted from several apps. insights() runs the insights compute directly and collects the
 * insights by identifier. One test checks which person and app insights appear. Another checks
 * that top apps are counted only within the requested time range, most first. The last shows that
 * a shortlisted contact gets no person insight.
 */
package io.getrelevant.contextengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.Contact;
import io.getrelevant.contextengine.interfacelib.AppNotificationsQueryInterface;
import io.getrelevant.contextengine.interfacelib.AppNotificationsQueryResult;
import io.getrelevant.contextengine.interfacelib.InsightsQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.dal.RelevantNotificationListenerService;
import io.getrelevant.service.db.RelevantDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InsightsEngineTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;

    /** Starts the service's parts over the contacts' calls and texts, and posts app notifications. */
    private static void startWithInteractionsAndNotifications(Context ctx) {
        // Gives Ann 5 interactions and Bob 2, the counts the insight texts repeat.
        ContactsContextPluginTest.addInteractions(FakeProviders.install());
        ServiceParts.start(ctx);
        ServiceParts.idleFor(Duration.ofSeconds(5));

        // The listener is created as a service, and its callbacks are then called by hand.
        RelevantNotificationListenerService listener = Robolectric.buildService(RelevantNotificationListenerService.class).create().get();
        long now = System.currentTimeMillis();
        // Three notifications from com.whatsapp, one each from com.twitter.android and
        // co.getrelevant.android, and two from com.old.
        String[] apps = {"com.whatsapp", "com.whatsapp", "com.whatsapp", "com.twitter.android",
                "co.getrelevant.android", "com.old", "com.old"};
        for (int i = 0; i < apps.length; i++) {
            // com.old's notifications are dated 72 hours ago; every other app's is dated i hours
            // ago (0 to 4). The index i is also the notification id.
            long postTime = apps[i].equals("com.old") ? now - 72 * HOUR : now - i * HOUR;
            listener.onNotificationPosted(ServiceParts.notification(apps[i], i, "t", "x", postTime));
        }
        // Removes whatsapp notification 0. The tests still count 3 for whatsapp, so a removal does
        // not lower the count.
        listener.onNotificationRemoved(ServiceParts.notification("com.whatsapp", 0, "t", "x", now));
        ServiceParts.idle();
    }

    private static Map<String, String> insights() {
        // Running the compute here makes the insights reflect the current data. When two insights
        // share an identifier, the map keeps the last.
        SeerContextEngineTask.getInstance()._insightsEngine._computeEngine.Compute(null); // as CueManager does
        Map<String, String> byId = new HashMap<String, String>();
        for (InsightsQueryResult insight : SeerContextEngineTask.getInstance().insightsQueryInterface.GetInsights())
            byId.put(insight.identifier, insight.description);
        return byId;
    }

    @Test
    public void appNotificationsAndContactInteractionsGiveInsights() {
        startWithInteractionsAndNotifications(RuntimeEnvironment.getApplication());

        Map<String, String> insights = insights();
        // There are two person insights and two app insights. Neither co.getrelevant.android nor
        // com.old, posted 72 hours ago, gives an insight. The map's text is the failure message.
        assertEquals(insights.toString(), 4, insights.size());
        assertEquals("You interacted with Ann 5 times recently. Click to add to Shortlist.",
                insights.get("cue.insight.person.content://com.android.contacts/contacts/1"));
        assertEquals("You interacted with Bob 2 times recently. Click to add to Shortlist.",
                insights.get("cue.insight.person.content://com.android.contacts/contacts/2"));
        assertEquals("com.whatsapp notified you 3 times recently.", insights.get("cue.insight.app.com.whatsapp"));
        assertEquals("com.twitter.android notified you 1 times recently.", insights.get("cue.insight.app.com.twitter.android"));
    }

    @Test
    public void topAppsAreCountedInTheirTimeRangeMostFirst() {
        startWithInteractionsAndNotifications(RuntimeEnvironment.getApplication());
        AppNotificationsQueryInterface apps = SeerContextEngineTask.getInstance().appNotificationsQueryInterface;
        // In seconds, because the time-range bounds passed to getTopAppsByNotifications are in
        // seconds.
        long now = System.currentTimeMillis() / 1000;

        // The 96-hour range takes in com.old's two notifications, so whatsapp (3) and com.old (2)
        // lead the four apps. A limit of 0 returns all of them.
        AppNotificationsQueryResult[] all = apps.getTopAppsByNotifications(SeerContextEngineServiceConstants.AnyPOI,
                SeerContextEngineServiceConstants.AnyTimeWindow, new long[] {now - 96 * 3600, now}, 0);
        assertEquals(4, all.length);
        assertEquals("com.whatsapp", all[0].appIdentifier);
        assertEquals(3, all[0].numInteractions);
        assertEquals("com.old", all[1].appIdentifier);
        assertEquals(2, all[1].numInteractions);

        // The 48-hour range leaves out com.old, and the limit of 1 keeps only the top app.
        AppNotificationsQueryResult[] top = apps.getTopAppsByNotifications(SeerContextEngineServiceConstants.AnyPOI,
                SeerContextEngineServiceConstants.AnyTimeWindow, new long[] {now - 48 * 3600, now}, 1);
        assertEquals(1, top.length);
        assertEquals("com.whatsapp", top[0].appIdentifier);

        // A range lying wholly in the future gives no apps, even with a limit of 10.
        assertEquals(0, apps.getTopAppsByNotifications(SeerContextEngineServiceConstants.AnyPOI,
                SeerContextEngineServiceConstants.AnyTimeWindow, new long[] {now + 3600, now + 7200}, 10).length);
    }

    /** Needs the data store's real shortlist (RelevantAppDataStore.loadShortlistContactsFromDB/getShortlistContacts). */
    @Test
    public void shortlistedContactsGiveNoInsight() {
        Context ctx = RuntimeEnvironment.getApplication();
        startWithInteractionsAndNotifications(ctx);
        // Ann is added to the shortlist in the DB. The store then reloads its shortlist so that
        // the insights compute sees her.
        RelevantDB.getInstance().addShortlistContact(
                new Contact("Ann", "6505551234", Uri.parse("content://com.android.contacts/contacts/1"), "CYAN"));
        ((RelevantAppDataStore) ctx).loadShortlistContactsFromDB();

        Map<String, String> insights = insights();
        // Ann's person insight disappears while Bob's, not shortlisted, remains.
        assertFalse(insights.containsKey("cue.insight.person.content://com.android.contacts/contacts/1"));
        assertTrue(insights.containsKey("cue.insight.person.content://com.android.contacts/contacts/2"));
    }
}
