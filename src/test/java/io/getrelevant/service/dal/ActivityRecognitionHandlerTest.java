/*
 * Checks that ActivityRecognitionHandler takes activity results from the broadcast PendingIntent
 * it registered, keeps the most probable activity and passes it on to the context engine's state.
 * recognize delivers each result the way Play services does and then idles the main looper so the
 * receiver runs. Each test installs the fake providers before ServiceParts.start, which starts the
 * handlers and the engine.
 */
package io.getrelevant.service.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import io.getrelevant.contextengine.SeerContextEngineTask;
import io.getrelevant.contextengine.interfacelib.StateQueryResult;
import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionHandlerTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();


    /** Delivers a result the way Play services does: through the PendingIntent the handler asked updates for. */
    private static void recognize(Context ctx, DetectedActivity... activities) throws PendingIntent.CanceledException {
        // FLAG_NO_CREATE returns only a PendingIntent that already exists. If the handler had not
        // requested updates, pi would be null and send would fail.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ActivityRecognitionHandler.ACTION_ACTIVITY_RECOGNIZED)
                .setPackage(ctx.getPackageName()), PendingIntent.FLAG_NO_CREATE);
        ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(activities), System.currentTimeMillis(), 0);
        pi.send(ctx, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result));
        // The broadcast is handled on the main looper, so the state is read only after idling.
        ServiceParts.idle();
    }

    @Test
    public void anActivityResultReachesTheStateEngine() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install();
        ServiceParts.start(ctx);
        ActivityRecognitionHandler handler = ActivityRecognitionHandler.getInstance();
        // Before any result, there is no most probable activity and the user is not counted as
        // active.
        assertNull(handler.getMostProbableActivity());
        assertFalse(handler.isActivelyEngagedInActivity());

        // In a vehicle at 80 outranks still at 20, so driving is taken as the most probable
        // activity.
        recognize(ctx, new DetectedActivity(DetectedActivity.IN_VEHICLE, 80), new DetectedActivity(DetectedActivity.STILL, 20));
        // The first state the engine reports reflects the driving activity as busy.
        StateQueryResult state = SeerContextEngineTask.getInstance().stateContextQueryInterface.GetCurrentState()[0];
        assertEquals("Busy", state.nState);
        assertEquals("Until you finish driving", state.stateDurationExplanation);
        assertEquals(DetectedActivity.IN_VEHICLE, handler.getMostProbableActivity().getType());
        assertTrue(handler.isActivelyEngagedInActivity());
    }

    @Test
    public void onlyAConfidentMovingActivityIsAnActiveOne() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install();
        ServiceParts.start(ctx);
        ActivityRecognitionHandler handler = ActivityRecognitionHandler.getInstance();
        recognize(ctx, new DetectedActivity(DetectedActivity.RUNNING, 90));
        assertTrue(handler.isActivelyEngagedInActivity());
        // Cycling at only 50 confidence does not count as active, while running at 90 did.
        recognize(ctx, new DetectedActivity(DetectedActivity.ON_BICYCLE, 50));
        assertFalse(handler.isActivelyEngagedInActivity());
        // Still at full confidence is not a moving activity, so it is not active either.
        recognize(ctx, new DetectedActivity(DetectedActivity.STILL, 100));
        assertFalse(handler.isActivelyEngagedInActivity());
        // ACTIVITY_NAMES is indexed by the activity type constant.
        assertEquals("still", ActivityRecognitionHandler.ACTIVITY_NAMES[handler.getMostProbableActivity().getType()]);
    }
}
