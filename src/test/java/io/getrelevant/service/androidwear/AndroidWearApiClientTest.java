/*
 * Checks that AndroidWearApiClient puts nothing into the Wearable data API before its connection
 * comes up. After the main looper is idled, one send puts exactly one item there, on the combined
 * path with title, text and colour. Counts are compared with a count taken first, so items already
 * in the data API don't affect the result.
 */
package io.getrelevant.service.androidwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import io.getrelevant.service.ServiceParts;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidWearApiClientTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    @Test
    public void sendDataToWatchPutsTitleTextAndColourOnceConnected() {
        Application app = RuntimeEnvironment.getApplication();
        // Dropping the singleton makes getInstance build a fresh client that has not connected
        // yet.
        ServiceParts.reset();
        AndroidWearApiClient wear = AndroidWearApiClient.getInstance().setContext(app);
        int before = Wearable.DataApi.getDataItems(null).size();

        wear.sendDataToWatch("Mom", "is calling", true, "#FF0000");
        // The count is unchanged because the connection callbacks only run when the main looper is
        // idled.
        assertEquals(before, Wearable.DataApi.getDataItems(null).size());

        ServiceParts.idle();
        // Once the callbacks have run, NotificationIntentReceiver reports messages as enabled.
        assertTrue(NotificationIntentReceiver.isMessagesEnabled());
        wear.sendDataToWatch("Mom", "is calling", true, "#FF0000");
        List<PutDataRequest> items = Wearable.DataApi.getDataItems(null);
        assertEquals(before + 1, items.size());
        // The newest item is the last one in the list.
        PutDataRequest item = items.get(items.size() - 1);
        assertEquals(AndroidWearApiClient.BOTH_PATH, item.getPath());
        assertEquals("Mom", item.getDataMap().getString(AndroidWearApiClient.KEY_TITLE));
        assertEquals("is calling", item.getDataMap().getString(AndroidWearApiClient.KEY_CONTENT));
        assertEquals("#FF0000", item.getDataMap().getString(AndroidWearApiClient.KEY_COLOR));
    }
}
