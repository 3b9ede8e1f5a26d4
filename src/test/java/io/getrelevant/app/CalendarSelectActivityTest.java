/*
 * Robolectric test of the calendar picker, reached from the main screen's menu. It writes three
 * calendars, each with one upcoming meeting, into the database that FakeProviders.install()
 * returns, then ticks two rows and presses done. It checks the selection three ways: through
 * CalendarHandler, through the start alarms scheduled once the refresh alarm has been run, and
 * through the setting stored in RelevantDB. Reopening the picker must then show the same rows
 * ticked.
 */
package io.getrelevant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import co.getrelevant.android.R;

import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.dal.CalendarEventIntentService;
import io.getrelevant.service.dal.CalendarHandler;
import io.getrelevant.service.db.RelevantDB;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarSelectActivityTest {

    @Rule
    public final ServiceParts parts = new ServiceParts();

    private final Application app = RuntimeEnvironment.getApplication();

    // The calendars of the start alarms CalendarHandler has set, once its refresh alarm went off
    private Set<Integer> scheduledCalendars() {
        // The shadow only records alarms, so nothing here fires on its own; refresh alarms have to
        // be handed to the receiver by hand.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Delivering the refresh intent straight to CalendarEventIntentService.onReceive makes
            // CalendarHandler read the selected calendars and add their start alarms.
            if (intent.getIntExtra("intentType", -1) == CalendarHandler.INTENT_TYPE_REFRESH_CALENDAR_EVENTS)
                new CalendarEventIntentService().onReceive(app, intent);
        }
        // A TreeSet makes the result independent of alarm order and merges several start alarms
        // for one calendar into one id.
        Set<Integer> calendars = new TreeSet<Integer>();
        // The list is read a second time because the first loop's onReceive calls added alarms to
        // it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            HashMap<String, Object> event = (HashMap<String, Object>) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("eventData");
            // Alarms with no "eventData" map, such as the refresh alarm, give null here and are
            // skipped.
            if (event != null && "event.calendar.event.start".equals(event.get("event_type")))
                calendars.add((Integer) event.get("calendar_id"));
        }
        return calendars;
    }

    private ListView openCalendars(NewMainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_calendars);
        // getNextStartedActivity takes the intent the menu click started, so each call needs a
        // fresh click, and openCalendars can be used again to reopen the screen.
        CalendarSelectActivity activity = Robolectric.buildActivity(CalendarSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return (ListView) activity.findViewById(R.id.multiselectlist);
    }

    @Test
    public void tickedCalendarsAreTheOnesScheduled() throws Exception {
        NewMainActivity main = AppletPageTest.openMainScreen();
        // Only the calendars table is created here; the insert into instances below relies on that
        // table already existing in this database.
        SQLiteDatabase db = FakeProviders.install().db;
        db.execSQL("CREATE TABLE calendars (_id INTEGER, calendar_displayName TEXT, account_name TEXT)");
        // Two calendars share a name so the test can show that the selection is kept by id, not by
        // display name.
        String[] names = { "Holidays", "Holidays", "Work" };
        // The meetings start an hour from now and last 30 minutes, so each one is upcoming and can
        // get a start alarm.
        long inAnHour = System.currentTimeMillis() + 3600 * 1000;
        for (int id = 1; id <= 3; id++) {
            db.execSQL("INSERT INTO calendars VALUES (?, ?, ?)", new Object[] { id, names[id - 1], "account" + id });
            // Calendar ids 1, 2 and 3 get event ids 11, 12 and 13.
            db.execSQL("INSERT INTO instances (event_id, calendar_id, title, begin, end) VALUES (?, ?, 'Meeting', ?, ?)",
                    new Object[] { 10 + id, id, inAnHour, inAnHour + 1800 * 1000 });
        }
        ListView list = openCalendars(main);
        assertEquals(3, list.getCount());
        // Both "Holidays" rows are listed, so position 1 is calendar 2.
        assertEquals("Holidays", list.getItemAtPosition(1));
        assertEquals(0, list.getCheckedItemCount());

        // the second of the two calendars named "Holidays", and "Work"
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        CalendarSelectActivity activity = (CalendarSelectActivity) list.getContext();
        activity.findViewById(R.id.donebutton).performClick();

        assertTrue(activity.isFinishing());
        // Calendar 1 stays unselected even though it has the same name as the ticked calendar 2.
        assertFalse(CalendarHandler.getInstance().isCalendarSelected(1));
        assertTrue(CalendarHandler.getInstance().isCalendarSelected(2) && CalendarHandler.getInstance().isCalendarSelected(3));
        assertEquals(new TreeSet<Integer>(Arrays.asList(2, 3)), scheduledCalendars());
        // The setting holds the selected ids joined by commas.
        assertEquals("2,3", RelevantDB.getInstance().ReadSetting("mSelectedCalendarIds"));

        // shown ticked when the screen opens again
        list = openCalendars(main);
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1) && list.isItemChecked(2));
    }
}
