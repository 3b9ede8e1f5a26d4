package io.getrelevant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.ListView;

import co.getrelevant.android.R;

import io.getrelevant.service.dal.CalendarEventIntentService;
import io.getrelevant.service.dal.CalendarHandler;
import io.getrelevant.service.db.RelevantDB;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarSelectActivityTest {

    // The device's calendar provider: its tables, queried with the caller's selection
    public static class CalendarProvider extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RelevantDB.getInstance().init(app);
        CalendarHandler.getInstance().setContext(app).setSelectedCalendars(null);
        SQLiteDatabase db = CalendarProvider.db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER, calendar_displayName TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE instances (event_id INTEGER, begin INTEGER, title TEXT, end INTEGER, eventTimezone TEXT,"
                + " eventLocation TEXT, allDay INTEGER, calendar_id INTEGER)");
        db.execSQL("CREATE TABLE attendees (attendeeEmail TEXT, attendeeName TEXT, event_id INTEGER)");
        String[] names = { "Holidays", "Holidays", "Work" };
        long inAnHour = System.currentTimeMillis() + 3600 * 1000;
        for (int id = 1; id <= 3; id++) {
            db.execSQL("INSERT INTO calendars VALUES (?, ?, ?)", new Object[] { id, names[id - 1], "account" + id });
            db.execSQL("INSERT INTO instances VALUES (?, ?, 'Meeting', ?, 'UTC', '', 0, ?)",
                    new Object[] { 10 + id, inAnHour, inAnHour + 1800 * 1000, id });
        }
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        RelevantDB.getInstance().CloseDBConnection();
        CalendarProvider.db.close();
    }

    private ListView openCalendarList() {
        CalendarSelectActivity activity = Robolectric.buildActivity(CalendarSelectActivity.class).setup().get();
        return (ListView) activity.findViewById(R.id.multiselectlist);
    }

    // The calendars of the start alarms CalendarHandler has set, after its refresh alarm went off
    private Set<Integer> scheduledCalendars() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Set<Integer> calendars = new TreeSet<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("intentType", -1) == CalendarHandler.INTENT_TYPE_REFRESH_CALENDAR_EVENTS) {
                new CalendarEventIntentService().onReceive(app, intent);
            }
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            HashMap<String, Object> event = (HashMap<String, Object>) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("eventData");
            if (event != null && "event.calendar.event.start".equals(event.get("event_type")))
                calendars.add((Integer) event.get("calendar_id"));
        }
        return calendars;
    }

    @Test
    public void tickedCalendarsAreTheOnesScheduled() {
        ListView list = openCalendarList();
        assertEquals(3, list.getCount());
        assertEquals("Holidays", list.getItemAtPosition(1));
        assertEquals(0, list.getCheckedItemCount());

        // the second of the two calendars named "Holidays", and "Work"
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        ((CalendarSelectActivity) list.getContext()).findViewById(R.id.donebutton).performClick();

        assertTrue(((CalendarSelectActivity) list.getContext()).isFinishing());
        assertFalse(CalendarHandler.getInstance().isCalendarSelected(1));
        assertTrue(CalendarHandler.getInstance().isCalendarSelected(2) && CalendarHandler.getInstance().isCalendarSelected(3));
        assertEquals(new TreeSet<Integer>(java.util.Arrays.asList(2, 3)), scheduledCalendars());
        assertEquals("2,3", RelevantDB.getInstance().ReadSetting("mSelectedCalendarIds"));

        // shown ticked when the screen opens again
        list = openCalendarList();
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1) && list.isItemChecked(2));
    }
}
