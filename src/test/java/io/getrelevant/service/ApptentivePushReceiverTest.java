/*
 * Sends a Parse push broadcast through the test application and checks that it produces exactly
 * one posted notification whose text is the push's alert field. The title field in the payload is
 * not checked.
 */
package io.getrelevant.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApptentivePushReceiverTest {
    @Test
    public void pushReachesParsesReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", "{\"alert\":\"New applets are in the store\",\"title\":\"Relevant\"}"));
        // Broadcast receivers run on the main looper, so nothing is posted until it is idled;
        // reading the notification manager before this step would find no notifications.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification means the push was handled once, not once per receiver.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New applets are in the store", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
