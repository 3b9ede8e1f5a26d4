/*
 * Checks that one sendDataToWatch call broadcasts two intents in order: the watch app's START,
 * then SEND carrying BLINQ_UUID and a JSON payload holding the three strings. The shadow
 * application records the broadcasts, so no receiver is needed.
 */
package io.getrelevant.service.pebble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PebbleApiClientTest {
    @Test
    public void sendDataToWatchStartsTheAppAndSendsTheTexts() {
        Application app = RuntimeEnvironment.getApplication();
        PebbleApiClient.getInstance().setContext(app).sendDataToWatch("Mom", "calling", "pick up", true);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.getpebble.action.app.START", sent.get(0).getAction());
        assertEquals("com.getpebble.action.app.SEND", sent.get(1).getAction());
        assertEquals(PebbleApiClient.BLINQ_UUID, sent.get(1).getSerializableExtra("uuid"));
        String json = sent.get(1).getStringExtra("msg_data");
        // The JSON is the failure message so a failure shows it; matching quoted substrings keeps
        // the check independent of key names and order.
        assertTrue(json, json.contains("\"Mom\"") && json.contains("\"calling\"") && json.contains("\"pick up\""));
    }
}
