/*
 * Checks that events from the selected calendar become start and end events through AlarmManager.
 * Rows are inserted into the instances and attendees tables that FakeProviders installs, the
 * handlers are started, and only calendar 1 is selected. ShadowAlarmManager alarms are then fired
 * by hand, and ServiceParts.idle after each firing lets the queued work run before anything is
 * counted.
 */
package io.getrelevant.service.dal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


@RunWith(RobolectricTestRunner.class)
public class CalendarHandlerTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();


    @Test
    public void theSelectedCalendarsEventsStartAndEndOnTheirAlarms() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders p = FakeProviders.install();
        long now = System.currentTimeMillis(), minute = 60 * 1000;
        // Both events have the same times, but only calendar 1 is selected, so the second one must
        // produce no alarms and no events.
        p.db.execSQL("INSERT INTO instances (event_id, calendar_id, title, begin, end) VALUES (7, 1, 'Standup', "
                + (now + 10 * minute) + ", " + (now + 40 * minute) + ")");
        p.db.execSQL("INSERT INTO instances (event_id, calendar_id, title, begin, end) VALUES (8, 2, 'Gym', "
                + (now + 10 * minute) + ", " + (now + 40 * minute) + ")");
        p.db.execSQL("INSERT INTO attendees VALUES (7, 'ann@mail.example', 'Ann')");
        ServiceParts.start(ctx);
        CalendarHandler.getInstance().setSelectedCalendars(new int[] {1}); // as the calendar picker does
        ServiceParts.Recorder recorder = new ServiceParts.Recorder();
        CalendarHandler.getInstance().registerEventHandler(recorder);

        // the refresh alarm then schedules the events' alarms, and the next refresh a day later
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Right after start, only the refresh alarm is scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ServiceParts.idle();
        // The three alarms are the next day's refresh plus the start and end alarms of event 7;
        // the event in calendar 2 adds none.
        assertEquals(3, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm start = alarms.peekNextScheduledAlarm();
        // Each alarm fires one minute early: begin at now + 10 min gives a trigger at now + 9 min,
        // and end at now + 40 min gives now + 39 min.
        assertEquals(now + 9 * minute, start.getTriggerAtMs());
        alarms.fireAlarm(start);
        ShadowAlarmManager.ScheduledAlarm end = alarms.peekNextScheduledAlarm();
        assertEquals(now + 39 * minute, end.getTriggerAtMs());
        alarms.fireAlarm(end);
        ServiceParts.idle();

        assertEquals(2, recorder.events.size());
        assertEquals("event.calendar.event.start", recorder.events.get(0).get("event_type"));
        assertEquals("Standup", recorder.events.get(0).get("event_title"));
        // The attendee names come from the attendees row for event 7 and are compared through
        // String.valueOf, since the value is a collection.
        assertEquals("[Ann]", String.valueOf(recorder.events.get(0).get("event_attendee_names")));
        assertEquals("event.calendar.event.end", recorder.events.get(1).get("event_type"));
        // The id is stored as a Long, so it is compared with 7L; an int 7 would box to Integer and
        // not be equal.
        assertEquals(7L, recorder.events.get(1).get("event_id"));
    }
}
