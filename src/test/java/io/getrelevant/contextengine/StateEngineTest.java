/*
 * Tests the state engine through the first result of GetCurrentState after ServiceParts has
 * started the service over FakeProviders. A calendar instance running now turns Free into Busy,
 * with an explanation naming the event. localTimeIs moves the default time zone so the local time
 * is half past a given hour, which changes the weight the state carries. overrideState sends a UI
 * state-change event and returns the StateEngine timer threads then alive, so the last test can
 * end a short override's timer while a longer override still holds.
 */
package io.getrelevant.contextengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.getrelevant.app.types.EventType;
import io.getrelevant.contextengine.interfacelib.StateQueryResult;
import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.dal.UIActivityHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StateEngineTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    /**
     * Saved so that restoreTimeZone can undo the zone changes made by localTimeIs.
     */
    private static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(DEFAULT_TIME_ZONE);
    }

    private static StateQueryResult state() {
        return SeerContextEngineTask.getInstance().stateContextQueryInterface.GetCurrentState()[0];
    }

    @Test
    public void aCalendarEventInProgressMakesTheUserBusy() {
        FakeProviders p = FakeProviders.install();
        ServiceParts.start(RuntimeEnvironment.getApplication());
        ServiceParts.idleFor(Duration.ofSeconds(5));
        assertEquals("Free", state().nState);

        long now = System.currentTimeMillis();
        // The event began 10 minutes ago and ends in 20, so it is in progress now.
        p.db.execSQL("INSERT INTO instances (event_id, calendar_id, title, begin, end) VALUES (7, 1, 'Standup', "
                + (now - 10 * 60 * 1000) + ", " + (now + 20 * 60 * 1000) + ")");
        // A minute of run time lets a periodic compute read the new calendar row.
        ServiceParts.idleFor(Duration.ofMinutes(1));
        assertEquals("Busy", state().nState);
        assertTrue(state().stateDurationExplanation, state().stateDurationExplanation.startsWith("Until end of Standup at "));
    }

    /** Sets the default time zone so that the local time is now hh:30. */
    private static void localTimeIs(int hour) {
        // Minutes since midnight UTC.
        long minuteOfDayUtc = System.currentTimeMillis() / 60000 % (24 * 60);
        // The offset in minutes that puts local time at hour:30, brought into 0..1439 because
        // Java's % keeps the sign. Example: UTC 14:10 is 850; for hour 12, 750 − 850 = −100, and
        // (−100 + 1440) % 1440 = 1340, giving GMT+22:20, and 14:10 + 22:20 is 12:30.
        long offset = ((hour * 60 + 30 - minuteOfDayUtc) % (24 * 60) + 24 * 60) % (24 * 60);
        // The ID is always written as GMT+hh:mm, with hours from 0 to 23.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
    }

    @Test
    public void twelveOClockHasItsOwnWeight() {
        FakeProviders.install();
        ServiceParts.start(RuntimeEnvironment.getApplication());
        localTimeIs(12); // noon: 0.3 of the time of day, 0.7 of that in the state
        ServiceParts.idleFor(Duration.ofSeconds(5));
        // 0.7 × 0.3 = 0.21 at half past twelve.
        assertEquals(0.7 * 0.3, state().nWeight, 1e-9);
        localTimeIs(0); // midnight: 0.9
        ServiceParts.idleFor(Duration.ofMinutes(1));
        // 0.7 × 0.9 = 0.63 at half past midnight, and the state stays Free.
        assertEquals(0.7 * 0.9, state().nWeight, 1e-9);
        assertEquals("Free", state().nState);
    }

    /** Overrides the state for the given minutes through a UI action event; returns the override timers then running. */
    private static Set<Thread> overrideState(String state, String minutes) {
        HashMap<String, Object> data = EventType.createEventData("action.ui.state.changed");
        data.put("state", state);
        data.put("time", minutes);
        // The event goes through the UI activity handler as a real UI action would, and idling
        // lets the state engine handle it.
        UIActivityHandler.getInstance().sendDataToRegisteredEventHandlers("action.ui.state.changed", data);
        ServiceParts.idle();
        Set<Thread> timers = new HashSet<Thread>();
        // Timer threads are found by class name: any thread whose class is nested in StateEngine.
        // A later call's set therefore also includes timers from earlier calls that are still
        // running.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().startsWith(StateEngine.class.getName() + "$"))
                timers.add(t);
        return timers;
    }

    @Test
    public void aLongerOverrideOutlastsTheTimerOfTheOneBefore() throws InterruptedException {
        FakeProviders.install();
        ServiceParts.start(RuntimeEnvironment.getApplication());
        ServiceParts.idleFor(Duration.ofSeconds(5));
        Set<Thread> firstTimer = overrideState("Busy", "5");
        Set<Thread> timers = overrideState("Busy", "60");
        assertEquals("Busy", state().nState);

        // Interrupting the first timer and joining it ends that timer early, and its expiry work
        // has finished before the state is read. The 60-minute override must keep the state Busy.
        for (Thread t : firstTimer) { // the first five minutes are up
            t.interrupt();
            t.join();
        }
        ServiceParts.idleFor(Duration.ofMinutes(1));
        assertEquals("Busy", state().nState);
        // Interrupts the remaining timers so that none outlives the test.
        for (Thread t : timers)
            t.interrupt();
    }
}
