/*
 * Turns the device calendar into timed start and end events for the rest of the service, through
 * one shared instance that must get a Context via setContext before use. start() loads the chosen
 * calendar ids from RelevantDB and sets a wake-up alarm, and a refresh with zero delay reads event
 * instances for the next 24 hours from the calendar provider, attaches their attendees and sets
 * one exact alarm for each start and end notification. Each alarm is a broadcast to
 * CalendarEventIntentService tagged with an intent type, and a refresh re-arms itself for the next
 * day. The set of chosen calendar ids is held in one field that filters every query and is saved
 * to the database whenever it changes.
 */
package io.getrelevant.service.dal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import io.getrelevant.app.types.EventType;
import io.getrelevant.service.SeerEventGenerator;
import io.getrelevant.service.db.RelevantDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class CalendarHandler extends SeerEventGenerator
{
    private static CalendarHandler instance = null;
    /**
     * Values of the "intentType" extra on every alarm, so the receiver can tell a refresh alarm
     * (0) from an event dispatch alarm (1).
     */
    public static int INTENT_TYPE_REFRESH_CALENDAR_EVENTS = 0;
    public static int INTENT_TYPE_DISPATCH_CALENDAR_EVENT = 1;

    /**
     * Used for every provider query and alarm; it stays null until setContext is called, so
     * start() or any query before that fails.
     */
    private Context mCtx=null;

    protected String TAG = "CalendarHandler";

    /**
     * 86,400,000 ms; both the width of the query window and the delay until the next automatic
     * refresh, so each refresh covers the time up to the next one.
     */
    private long CALENDAR_EVENT_LOOKAHEAD_TIME_MS = 24*3600*1000;// 1 day worth of look-ahead
    /**
     * Alarms fire this many ms ahead of the event, so an event at 10:00:00 has its start alarm set
     * for 09:59:00.
     */
    private long CALENDAR_EVENT_BEGIN_NOTIFY_DELTA_MS = 60*1000;// notify 1 min before the calendar event scheduled starttime
    private long CALENDAR_EVENT_END_NOTIFY_DELTA_MS = 60*1000;// notify 1 min before the calendar event scheduled endtime

    // calendar events to filter, all others will be ignored
    private int[] mSelectedCalendarIds = null;

    protected CalendarHandler()
    {
        // Exists only to defeat instantiation.
    }

    public CalendarHandler setContext(Context ctx) {
        mCtx = ctx;
        return this;
    }
    /**
     * Lazily creates the single shared instance; the check is not synchronized, so first use
     * should come from one thread.
     */
    public static CalendarHandler getInstance()
    {
        if(instance == null) {
            instance = new CalendarHandler();
        }
        return instance;
    }

    /**
     * Ids are loaded before the refresh so that, when the alarm 5 seconds later leads to a query,
     * it is filtered by the saved selection.
     */
    public void start()
    {
        Log.i(TAG, "start().");
        readCalendarIdsFromDB();
        refreshScheduledCalendarEvents(5000);
    }

    public void stop()
    {
        Log.i(TAG, "stop().");
    }

    /*
     * If delayInMs is 0, then we start right-away.
     * for all other values, we just schedule for a future refresh on the alarm manager, which calls us to execute.
     */
    public void refreshScheduledCalendarEvents(long delayInMs)
    {
        if(delayInMs == 0) {
            // The window runs from now to now plus one day; the provider returns instances
            // overlapping it, so an event already in progress is included.
            ArrayList<SeerCalendarEvent> calEvent = getCalendarEvents(System.currentTimeMillis(), System.currentTimeMillis()+CALENDAR_EVENT_LOOKAHEAD_TIME_MS);
            scheduleCalendarEventTimers(calEvent);

            // set next refresh, when we should wake-up and refresh calendar-events.
            delayInMs = CALENDAR_EVENT_LOOKAHEAD_TIME_MS;
        }

        final AlarmManager am = (AlarmManager)mCtx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mCtx, CalendarEventIntentService.class);
        intent.putExtra("intentType", INTENT_TYPE_REFRESH_CALENDAR_EVENTS);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
        // extras.
        PendingIntent pi = PendingIntent.getBroadcast(mCtx, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+delayInMs, pi);
    }

    /*
     * Read the current set of calendars to use.
     */
    private void readCalendarIdsFromDB() {
        String calListStr = RelevantDB.getInstance().ReadSetting("mSelectedCalendarIds");
        if(calListStr != null && calListStr.trim().length() > 0) {
            // Each piece goes straight to Integer.valueOf, so entries must be bare integers; a
            // space after a comma, as in "3, 7", throws NumberFormatException.
            List<String> calList = new ArrayList<String>(Arrays.asList(calListStr.trim().split(",")));
            mSelectedCalendarIds = new int[calList.size()];
            int i=0;
            for(String calStr : calList) {
                mSelectedCalendarIds[i++] = Integer.valueOf(calStr);
            }
        }
        else {
            mSelectedCalendarIds = null;
        }
        if(mSelectedCalendarIds != null) {
            Log.d(TAG, "readCalendarIdsFromDB : "+calListStr+" "+Arrays.toString(mSelectedCalendarIds));
        }
        else {
            Log.d(TAG, "readCalendarIdsFromDB : "+calListStr+" "+mSelectedCalendarIds);
        }
    }

    /*
     * Write current set of calendars to use.
     */
    private void writeCalendarIdsToDB() {
        String calListStr="";
        if(mSelectedCalendarIds != null && mSelectedCalendarIds.length > 0) {
            for(int i=0;i<mSelectedCalendarIds.length;i++) {
                calListStr += mSelectedCalendarIds[i];
                if(i < mSelectedCalendarIds.length-1) {
                    calListStr += ",";
                }
            }
        }
        Log.d(TAG, "writeCalendarIdsToDB : "+calListStr);
        RelevantDB.getInstance().StoreSettings("mSelectedCalendarIds", calListStr);
    }

    /**
     * Plain holder for one calendar row; mIsBeingUsed is filled in by getCalendars from the
     * current selection, not by the constructor.
     */
    public class SeerCalendar
    {
        public int mCalendarId;
        public String mCalendarName;
        public String mAccountName;
        public boolean mIsBeingUsed=false;

        public SeerCalendar(int calendarId, String calendarName, String accountName)
        {
            mCalendarId = calendarId;
            mCalendarName = calendarName;
            mAccountName = accountName;
        }

        @Override
        public String toString() {
            return "SeerCalendar "+String.valueOf(mCalendarId)+" "+mCalendarName+"("+mAccountName+") "+mIsBeingUsed;
        }
    }

    /**
     * Lists every calendar the provider returns, selected or not, flagging those in the current
     * selection; if the query yields a null cursor the list is empty.
     */
    public ArrayList<SeerCalendar> getCalendars()
    {
        ArrayList<SeerCalendar> seerCalendars = new ArrayList<SeerCalendar>();

        String[] INSTANCE_PROJECTION = new String[] {
                CalendarContract.Calendars._ID,           // 0
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,      // 1
                CalendarContract.Calendars.ACCOUNT_NAME,      // 2
        };


        Cursor cursor = mCtx.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, INSTANCE_PROJECTION, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String displayName = cursor.getString(1);
                String accountName = cursor.getString(2);
                SeerCalendar scal = new SeerCalendar(id, displayName, accountName);
                if(isCalendarSelected(scal.mCalendarId)) {
                    scal.mIsBeingUsed = true;
                }
                Log.v(TAG, scal.toString());
                seerCalendars.add(scal);
            }
            cursor.close();
        }
        return seerCalendars;
    }

    /**
     * Replaces the selection, persists it and schedules a refresh in 2 seconds so the new filter
     * reaches the event alarms; passing null or an empty array removes the filter.
     */
    public void setSelectedCalendars(int[] calList) {
        mSelectedCalendarIds = calList;
        if(mSelectedCalendarIds != null) {
            Log.d(TAG, "setSelectedCalendars: "+mSelectedCalendarIds.toString());
        }
        writeCalendarIdsToDB();

        // refresh events
        refreshScheduledCalendarEvents(2000);
    }

    /**
     * Linear scan of the selection; duplicates in the array do no harm, and a null selection
     * returns false.
     */
    public boolean isCalendarSelected(int calId) {
        if(mSelectedCalendarIds != null) {
            for(int i=0;i<mSelectedCalendarIds.length;i++) {
                if(mSelectedCalendarIds[i] == calId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds one event occurrence in epoch milliseconds; the attendee lists stay null until
     * setAttendees is called, which getCalendarEventsWithAllDayEvents always does.
     */
    public class SeerCalendarEvent
    {
        public long mEventId;
        public int  mCalendarId;
        public String mTitle;
        public long mStartTimeInMs;
        public long mEndTimeInMs;
        public String mLocation;
        public String mTimezone;
        public ArrayList<String> mAttendeeNames;
        public ArrayList<String> mAttendeeEmails;

        public SeerCalendarEvent(int calendarId, long eventId, String title, long startTimeMs, long endTimeMs, String location, String tz)
        {
            mCalendarId = calendarId;
            mEventId = eventId;
            mTitle = title;
            mStartTimeInMs = startTimeMs;
            mEndTimeInMs = endTimeMs;
            mLocation = location;
            mTimezone = tz;
        }

        public void setAttendees(ArrayList<String> attendeeNames, ArrayList<String> attendeeEmails) {
            mAttendeeEmails = attendeeEmails;
            mAttendeeNames = attendeeNames;
        }

        @Override
        public String toString() {
            return "SeerCalendarEvent "+mCalendarId+" "+
                    String.valueOf(mEventId)+" "+mTitle+
                    ": ("+String.valueOf(mStartTimeInMs)+","+String.valueOf(mEndTimeInMs)+") "+
                    "TZ: "+mTimezone+" "+mLocation+" "+mAttendeeNames+" "+mAttendeeEmails;
        }
    }


    /**
     * Same query with long and all-day events left out; this is the form used by the scheduled
     * refresh.
     */
    public ArrayList<SeerCalendarEvent> getCalendarEvents(long startTimeMillis, long endTimeMillis)
    {
        return getCalendarEventsWithAllDayEvents(startTimeMillis, endTimeMillis, false);
    }
    /**
     * Queries the Instances table, so a recurring event yields one entry per occurrence in the
     * window, each carrying the same event id.
     */
    public ArrayList<SeerCalendarEvent> getCalendarEventsWithAllDayEvents(long startTimeMillis, long endTimeMillis,
                                                                          boolean showAllDayEvents)
    {
        ArrayList<SeerCalendarEvent> seerCalendarEvents = new ArrayList<>();

        String[] INSTANCE_PROJECTION = new String[] {
                CalendarContract.Instances.EVENT_ID,      // 0
                CalendarContract.Instances.BEGIN,         // 1
                CalendarContract.Instances.TITLE,          // 2
                CalendarContract.Instances.END,       // 3
                CalendarContract.Instances.EVENT_TIMEZONE,       // 4
                CalendarContract.Instances.EVENT_LOCATION,       // 5
                CalendarContract.Instances.ALL_DAY,       // 6
                CalendarContract.Instances.CALENDAR_ID,       // 7
        };

        // The filter is written into the SQL text as "calendar_id in (3,7)" from the int array, so
        // no selection arguments are needed; with no selection the empty string queries all
        // calendars.
        String sel = "";
        String[] selargs = {};
        if(mSelectedCalendarIds != null && mSelectedCalendarIds.length > 0) {
            sel = CalendarContract.Instances.CALENDAR_ID+" in (";
            for(int i=0;i<mSelectedCalendarIds.length;i++) {
                sel += mSelectedCalendarIds[i];
                if(i < mSelectedCalendarIds.length-1) {
                    sel += ",";
                }
            }
            sel += ")";
        }

        // Construct the query with the desired date range.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the window start and then the end as path segments; this order
        // is required by the provider.
        ContentUris.appendId(builder, startTimeMillis);
        ContentUris.appendId(builder, endTimeMillis);

        Cursor cur = mCtx.getContentResolver().query(builder.build(), INSTANCE_PROJECTION, sel, selargs, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                int calId = 0;
                long eventId = 0;
                long beginVal = 0;
                long endVal = 0;
                String timezone = null;
                String title = null;
                String location = null;
                int allDay = 0;

                // Get the field values
                eventId = cur.getLong(0);
                beginVal = cur.getLong(1);
                title = cur.getString(2);
                endVal = cur.getLong(3);
                timezone = cur.getString(4);
                location = cur.getString(5);
                allDay = cur.getInt(6);
                calId = cur.getInt(7);

                // apply the event's timezone to the begin/end calendars
                Calendar beginTime = Calendar.getInstance();
                Calendar endTime = Calendar.getInstance();
                if(timezone != null) {
                    beginTime.setTimeZone(TimeZone.getTimeZone(timezone));
                    endTime.setTimeZone(TimeZone.getTimeZone(timezone));
                }
                beginTime.setTimeInMillis(beginVal);
                endTime.setTimeInMillis(endVal);

                // unless requested, skip all-day events and events longer than 4 hours
                if(showAllDayEvents || (!showAllDayEvents && (endVal-beginVal <= (4*3600*1000) && allDay != 1))) {
                    SeerCalendarEvent calEvent = new SeerCalendarEvent(calId, eventId, title, beginTime.getTimeInMillis(), endTime.getTimeInMillis(), location, timezone);
                    // Costs one extra provider query per kept event.
                    setAttendeesForCalendarEvent(calEvent);

                    seerCalendarEvents.add(calEvent);
                    Log.i(TAG, "getCalendarEvents() : "+calEvent.toString());
                }
            }
            cur.close();
        }

        return seerCalendarEvents;
    }

    /**
     * Names and emails are parallel lists, index i in each belonging to the same attendee row;
     * both are set even if empty or if the query returns no cursor.
     */
    private SeerCalendarEvent setAttendeesForCalendarEvent(SeerCalendarEvent calendarEvent) {
        String[] INSTANCE_PROJECTION = new String[] {
                CalendarContract.Attendees.ATTENDEE_EMAIL,         // 0
                CalendarContract.Attendees.ATTENDEE_NAME,          // 1
        };
        ArrayList<String> attendeeNames = new ArrayList<>();
        ArrayList<String> attendeeEmails = new ArrayList<>();

        // attendees of this event
        String selection = CalendarContract.Attendees.EVENT_ID + " = ?";
        String[] selectionArgs = new String[] {String.valueOf(calendarEvent.mEventId)};

        Uri.Builder builder = CalendarContract.Attendees.CONTENT_URI.buildUpon();

        Cursor cur = mCtx.getContentResolver().query(builder.build(), INSTANCE_PROJECTION, selection, selectionArgs, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                // Get the field values
                String attendeeName = cur.getString(1);
                String attendeeEmail = cur.getString(0);

                attendeeNames.add(attendeeName);
                attendeeEmails.add(attendeeEmail);
            }
            cur.close();
        }

        calendarEvent.setAttendees(attendeeNames, attendeeEmails);

        return calendarEvent;
    }

    /**
     * Sets up to two alarms per event, each carrying a copy of the event's fields in eventData so
     * the receiver needs no further query.
     */
    private void scheduleCalendarEventTimers(ArrayList<SeerCalendarEvent> calendarEvents) {
        Calendar curCalTime = Calendar.getInstance();
        long curTime = curCalTime.getTimeInMillis();

        AlarmManager am = (AlarmManager)mCtx.getSystemService(Context.ALARM_SERVICE);
        for(final SeerCalendarEvent calEvent : calendarEvents) {
            // A start alarm is set for events still ahead or already under way; for a running
            // event the notify time is in the past, and AlarmManager fires such an alarm right
            // away.
            if(calEvent.mStartTimeInMs > curTime || (calEvent.mEndTimeInMs > curTime && calEvent.mStartTimeInMs < curTime)) {
                HashMap<String, Object> eventData = EventType.createEventData("event.calendar.event.start");
                eventData.put("event_id", calEvent.mEventId);
                eventData.put("calendar_id", calEvent.mCalendarId);
                eventData.put("event_title", calEvent.mTitle);
                eventData.put("event_starttime_in_ms", calEvent.mStartTimeInMs);
                eventData.put("event_endtime_in_ms", calEvent.mEndTimeInMs);
                eventData.put("event_location", calEvent.mLocation);
                eventData.put("event_attendee_names", calEvent.mAttendeeNames);
                eventData.put("event_attendee_emails", calEvent.mAttendeeEmails);
                eventData.put("event_timezone", calEvent.mTimezone);
                long eventNotifyTime = calEvent.mStartTimeInMs - CALENDAR_EVENT_BEGIN_NOTIFY_DELTA_MS;
                Log.d(TAG, "scheduleCalendarEventTimers() scheduled start for "+eventData.toString()+", eta = "+eventNotifyTime);
                Intent intent = new Intent(mCtx, CalendarEventIntentService.class);
                intent.putExtra("intentType", INTENT_TYPE_DISPATCH_CALENDAR_EVENT);
                intent.putExtra("eventData", eventData);
                // The event id is the request code, so a later refresh for the same event replaces
                // this alarm and its extras instead of adding one.
                PendingIntent pi = PendingIntent.getBroadcast(mCtx, (int)calEvent.mEventId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setExact(AlarmManager.RTC_WAKEUP, eventNotifyTime, pi);
            }
            // An end alarm is set for every event that has not yet ended, including ones whose
            // start alarm was set above.
            if(calEvent.mEndTimeInMs > curTime) {
                HashMap<String, Object> eventData = EventType.createEventData("event.calendar.event.end");
                eventData.put("event_id", calEvent.mEventId);
                eventData.put("calendar_id", calEvent.mCalendarId);
                eventData.put("event_title", calEvent.mTitle);
                eventData.put("event_starttime_in_ms", calEvent.mStartTimeInMs);
                eventData.put("event_endtime_in_ms", calEvent.mEndTimeInMs);
                eventData.put("event_location", calEvent.mLocation);
                eventData.put("event_attendee_names", calEvent.mAttendeeNames);
                eventData.put("event_attendee_emails", calEvent.mAttendeeEmails);
                eventData.put("event_timezone", calEvent.mTimezone);
                long eventNotifyTime = calEvent.mEndTimeInMs - CALENDAR_EVENT_END_NOTIFY_DELTA_MS;
                Log.d(TAG, "scheduleCalendarEventTimers() scheduled end for "+eventData.toString()+", eta = "+eventNotifyTime);
                Intent intent = new Intent(mCtx, CalendarEventIntentService.class);
                intent.putExtra("intentType", INTENT_TYPE_DISPATCH_CALENDAR_EVENT);
                intent.putExtra("eventData", eventData);
                // Adding 1,000,000 gives the end alarm a request code apart from the start alarm
                // for the same event, so both stay pending.
                PendingIntent pi = PendingIntent.getBroadcast(mCtx,  (int)(1000000+calEvent.mEventId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setExact(AlarmManager.RTC_WAKEUP, eventNotifyTime, pi);
            }
        }
    }
}
