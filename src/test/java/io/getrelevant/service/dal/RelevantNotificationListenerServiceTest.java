package io.getrelevant.service.dal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RelevantNotificationListenerServiceTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();


    @Test
    public void aPostedNotificationReachesTheHandlersAsParsedData() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install();
        ServiceParts.start(ctx);
        ServiceParts.Recorder recorder = new ServiceParts.Recorder();
        NotificationHandler.getInstance().registerEventHandler(recorder);
        RelevantNotificationListenerService listener = Robolectric.buildService(RelevantNotificationListenerService.class).create().get();

        StatusBarNotification sbn = ServiceParts.notification("com.whatsapp", 7, "Ann", "lunch?", 1700000000000L);
        listener.onNotificationPosted(sbn);
        ServiceParts.idle();
        listener.onNotificationRemoved(sbn);
        ServiceParts.idle();

        assertEquals(2, recorder.events.size());
        HashMap<String, Object> posted = recorder.events.get(0);
        assertEquals("notification.com.whatsapp", posted.get("event_type"));
        assertEquals("com.whatsapp", posted.get("package"));
        assertEquals(7, posted.get("id"));
        assertEquals("Ann", String.valueOf(posted.get("title")));
        assertEquals("lunch?", String.valueOf(posted.get("text")));
        assertEquals(1700000000000L, posted.get("posttime"));
        assertEquals("notification.removed.com.whatsapp", recorder.events.get(1).get("event_type"));
        assertEquals(true, NotificationHandler.getInstance().isAppEnabledToReceiveNotifications());
    }

    @Test
    public void aClearCommandCancelsTheNotificationItNames() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install();
        ServiceParts.start(ctx);
        RelevantNotificationListenerService listener = Robolectric.buildService(RelevantNotificationListenerService.class).create().get();
        StatusBarNotification sbn = ServiceParts.notification("com.whatsapp", 7, "Ann", "lunch?", System.currentTimeMillis());
        shadowOf(listener).addActiveNotification(sbn);
        shadowOf(listener).addActiveNotification(ServiceParts.notification("com.whatsapp", 8, "Bob", "hi", System.currentTimeMillis()));

        NotificationHandler.getInstance().cancelNotification(sbn.getKey(), sbn.getPackageName(), sbn.getTag(), sbn.getId());
        ServiceParts.idle();
        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals(8, listener.getActiveNotifications()[0].getId());
    }
}
