/*
 * Exercises RelevantNotificationListenerService between the system and NotificationHandler. Posted
 * and removed notifications become events on the recorder, a cancel from the handler removes the
 * active notification it names, and the service's broadcasts neither leave the app nor are taken
 * from outside it. startListener installs providers, starts the handlers and registers the
 * recorder before the service is created, and ServiceParts.idle runs the queued work between each
 * call and its checks.
 */
package io.getrelevant.service.dal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RelevantNotificationListenerServiceTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();


    /** Starts the handlers with the recorder on NotificationHandler, and the listener service. */
    private static RelevantNotificationListenerService startListener(ServiceParts.Recorder recorder) {
        FakeProviders.install();
        ServiceParts.start(RuntimeEnvironment.getApplication());
        NotificationHandler.getInstance().registerEventHandler(recorder);
        return Robolectric.buildService(RelevantNotificationListenerService.class).create().get();
    }

    @Test
    public void aPostedNotificationReachesTheHandlersAsParsedData() {
        ServiceParts.Recorder recorder = new ServiceParts.Recorder();
        RelevantNotificationListenerService listener = startListener(recorder);

        // The arguments are package, id, title, text and post time, which reappear as fields of
        // the parsed event.
        StatusBarNotification sbn = ServiceParts.notification("com.whatsapp", 7, "Ann", "lunch?", 1700000000000L);
        listener.onNotificationPosted(sbn);
        ServiceParts.idle();
        listener.onNotificationRemoved(sbn);
        ServiceParts.idle();

        assertEquals(2, recorder.events.size());
        HashMap<String, Object> posted = recorder.events.get(0);
        assertEquals("notification.com.whatsapp", posted.get("event_type"));
        assertEquals("com.whatsapp", posted.get("package"));
        // The id stays a boxed Integer and posttime a Long, so each is compared with a literal of
        // the same type.
        assertEquals(7, posted.get("id"));
        // Title and text go through String.valueOf because they may be CharSequences rather than
        // Strings.
        assertEquals("Ann", String.valueOf(posted.get("title")));
        assertEquals("lunch?", String.valueOf(posted.get("text")));
        assertEquals(1700000000000L, posted.get("posttime"));
        assertEquals("notification.removed.com.whatsapp", recorder.events.get(1).get("event_type"));
        // Receiving a notification leaves the handler reporting that the app may receive
        // notifications.
        assertEquals(true, NotificationHandler.getInstance().isAppEnabledToReceiveNotifications());
    }

    @Test
    public void aClearCommandCancelsTheNotificationItNames() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install();
        ServiceParts.start(ctx);
        // No recorder here; the result is read from the service's active notifications.
        RelevantNotificationListenerService listener = Robolectric.buildService(RelevantNotificationListenerService.class).create().get();
        StatusBarNotification sbn = ServiceParts.notification("com.whatsapp", 7, "Ann", "lunch?", System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        // A second active notification, id 8, shows that only the one named by the command is
        // cancelled.
        shadowOf(listener).addActiveNotification(ServiceParts.notification("com.whatsapp", 8, "Bob", "hi", System.currentTimeMillis()));

        // Key, package, tag and id all come from the first notification.
        NotificationHandler.getInstance().cancelNotification(sbn.getKey(), sbn.getPackageName(), sbn.getTag(), sbn.getId());
        ServiceParts.idle();
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals(8, listener.getActiveNotifications()[0].getId());
    }

    /**
     * Builds a notification from that package with only a ticker and an optional tag, using id 1,
     * uid 10001 and post time 0 for the current user.
     */
    private static StatusBarNotification facebook(String tag, String ticker) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication()).setTicker(ticker).build();
        return new StatusBarNotification("com.facebook.katana", "com.facebook.katana", 1, tag, 10001, 0, 0, n, Process.myUserHandle(), 0);
    }

    @Test
    public void facebookTextsThatTheParserDoesNotKnowPassWithoutTheirParts() {
        ServiceParts.Recorder recorder = new ServiceParts.Recorder();
        RelevantNotificationListenerService listener = startListener(recorder);

        listener.onNotificationPosted(facebook(null, null)); // unrecognised: dropped
        listener.onNotificationPosted(facebook("t_mid.1", "New message"));
        listener.onNotificationPosted(facebook("comment.1", "Ann commented on your post."));
        listener.onNotificationPosted(facebook(null, "Ann invited you to Bob's party."));
        ServiceParts.idle();

        // Four posts and three events: the notification with neither a tag nor a ticker is
        // dropped.
        assertEquals(3, recorder.events.size());
        // The message-tagged post yields no name, while the comment and invite tickers give a name
        // taken from the ticker text.
        assertEquals(null, recorder.events.get(0).get("name"));
        assertEquals("Ann", recorder.events.get(1).get("name"));
        assertEquals("Ann", recorder.events.get(2).get("name"));
        // No event carries a comment field, not even the one whose ticker is a comment.
        for (HashMap<String, Object> event : recorder.events)
            assertEquals(null, event.get("comment"));
    }

    @Test
    public void theNotificationBroadcastsStayInsideTheApp() {
        Context ctx = RuntimeEnvironment.getApplication();
        ServiceParts.Recorder recorder = new ServiceParts.Recorder();
        RelevantNotificationListenerService listener = startListener(recorder);
        StatusBarNotification sbn = ServiceParts.notification("com.whatsapp", 7, "Ann", "lunch?", System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        final List<Intent> heard = new ArrayList<Intent>();
        // Listens on the application context for the same action the service uses for posted
        // notifications.
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(RelevantNotificationListenerService.NOTIFICATION_SERVICE_ACTION_POSTED));

        // another app's receiver does not hear the notification, nor is what another app sends taken
        listener.onNotificationPosted(sbn);
        ServiceParts.idle();
        // The service's broadcast for the posted notification never reaches the receiver
        // registered through the context.
        assertEquals(0, heard.size());
        // A posted broadcast with empty data, and a clearone command naming the active
        // notification, both sent from outside the service.
        ctx.sendBroadcast(new Intent(RelevantNotificationListenerService.NOTIFICATION_SERVICE_ACTION_POSTED)
                .putExtra("data", new HashMap<String, Object>()));
        ctx.sendBroadcast(new Intent(RelevantNotificationListenerService.NOTIFICATION_SERVICE_ACTION_COMMAND)
                .putExtra("command", "clearone").putExtra("key", sbn.getKey()));
        ServiceParts.idle();

        // Only the listener's own event was recorded, and the clearone command left the active
        // notification in place.
        assertEquals(1, recorder.events.size());
        assertEquals(1, listener.getActiveNotifications().length);
    }
}
