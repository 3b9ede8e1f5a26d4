/*
 * Checks that ActionEngine.PushToGlass makes MirrorApiClient put a card with the given title and
 * text on StandInServer's timeline. The push does not finish on the test thread, so waitFor polls
 * until the server has recorded an item before the card is read.
 */
package io.getrelevant.service.glass;

import static io.getrelevant.service.RelevantBackgroundServiceTest.waitFor;
import static org.junit.Assert.assertEquals;

import io.getrelevant.appengine.ActionEngine;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.stubs.StandInServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MirrorApiClientTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    @Test
    public void pushToGlassPutsACardOnTheTimeline() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        // The client is a singleton reached through ActionEngine, so it needs the context before
        // the push.
        MirrorApiClient.getInstance().setContext(RuntimeEnvironment.getApplication());

        ActionEngine.PushToGlass("Mom", "is calling");
        // Polls until the timeline is non-empty; reading item 0 relies on the reset leaving this
        // push as the only one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !StandInServer.timelineItems().isEmpty();
            }
        });

        JSONObject card = StandInServer.timelineItems().get(0);
        assertEquals("Mom", card.getString("title"));
        assertEquals("is calling", card.getString("text"));
    }
}
