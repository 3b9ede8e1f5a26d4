/*
 * Computes whether the user is "Busy" or "Free", with a weight and two display strings, and
 * publishes the result. StateEngine.init builds a StateComputeEngine and a query service. start
 * then sets the engine's schedule, starts it and registers its handler with the location,
 * calendar, activity-recognition and UI handlers. Each Compute folds any event data into engine
 * fields and derives the state from recognized movement, or else from calendar and time of day. A
 * user override wins over both; the result is then written to the StateKeyValuePairs table and
 * sent as "event.state.updated". GetCurrentState reads the same engine fields, so it returns
 * whatever the last Compute left there.
 */
package io.getrelevant.contextengine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;

import io.getrelevant.app.types.EventType;
import io.getrelevant.contextengine.interfacelib.SeerState;
import io.getrelevant.contextengine.interfacelib.StateContextQueryInterface;
import io.getrelevant.contextengine.interfacelib.StateQueryResult;
import io.getrelevant.service.dal.ActivityRecognitionHandler;
import io.getrelevant.service.dal.CalendarHandler;
import io.getrelevant.service.dal.CalendarHandler.SeerCalendarEvent;
import io.getrelevant.service.dal.LocationHandler;
import io.getrelevant.service.dal.UIActivityHandler;
import io.getrelevant.service.db.DBUtil;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.service.db.SeerDBAdapter;
import io.getrelevant.service.db.SeerDBConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class StateEngine {
	private static final String LOGTAG = "State Engine: ";

	private SeerState nowState;

	private static final String STATE_FREE = "Free";

	private static final String STATE_BUSY = "Busy";

	/**
	 * One minute between periodic computations, 60,000 ms.
	 */
	private static final int COMPUTE_INTERVAL_MS_DEFAULT_VALUE = 1 * 60 * 1000;

	/**
	 * Ten minutes, 600,000 ms.
	 */
	private static final int COMPUTE_RETRY_DEFAULT_VALUE = 10 * 60 * 1000;

	private static final int COMPUTE_RUN_TIME_DEFAULT_VALUE = -1;

	private static final long OVERRIDE_STATE_LATER_TODAY_VALUE = 300;

	private final String COMPONENT_NAME = this.getClass().toString();

	/**
	 * Keeps the last computed state in public fields that StateContextQueryService reads; they
	 * hold Free with weight 1 until the first Compute replaces them.
	 */
	public class StateComputeEngine extends SeerComputeEngine {

		public String _currentStateTitle = "Free";

		public String _currentStateDescription = "You are Free";

		public String _currentStateDurationExplanation = "For the forseeable future";

		public double _currentStateWeight = 1;

		/**
		 * -1 means no activity accepted yet; the last accepted DetectedActivity type persists
		 * across runs, so later periodic runs still see it.
		 */
		private int _currentActivityType = -1;

		/**
		 * Set by an "action.ui.state.changed" event; while true, the override value replaces the
		 * computed title on every Compute until the expiry thread clears it.
		 */
		public boolean _forcedStateOverride = false;

		public String _forcedStateOverrideValue = STATE_FREE;

		public long _forcedStateOverrideExpirationTimeInMs = -1;

		@Override
		public synchronized boolean Compute(Message msg) {
			if (msg == null) {
				Log.d(_LogTag, "Compute(): Periodic computation invocation");
			} else {
				Log.d(_LogTag, "Compute(): Event-based computation invocation : " + msg.toString());

				if (EventType.getEventType(msg).equalsIgnoreCase("event.activity.updated")) {
					Log.d(LOGTAG, "EVENT_ACTIVITY_RECOGNIZED");
					HashMap<String, Object> eventData = EventType.getEventData(msg);

					DetectedActivity mostProbableActivity = (DetectedActivity) eventData
							.get("event.activity.mostProbableActivity");
					List<DetectedActivity> probableActivities = (List<DetectedActivity>) eventData
							.get("event.activity.probableActivities");

					// The top activity counts only above 50% confidence and with a type below 6;
					// otherwise the previous type stays.
					if (mostProbableActivity.getConfidence() > 50 && mostProbableActivity.getType() < 6) {
						_currentActivityType = mostProbableActivity.getType();
					}

					// Any listed activity above 50% confidence with type 0 to 2 (IN_VEHICLE,
					// ON_BICYCLE, ON_FOOT) replaces the top one; the last such entry in list order
					// wins.
					for (DetectedActivity activity : probableActivities) {
						if (activity.getConfidence() > 50 && activity.getType() <= 2) {
							Log.d(LOGTAG, "Overriding current activity: " + activity.getType());
							_currentActivityType = activity.getType();
						}
					}

				}

				if (EventType.getEventType(msg).equalsIgnoreCase("action.ui.state.changed")) {
					Log.d(LOGTAG, "ACTION_UI_STATE_CHANGED");
					HashMap<String, Object> eventData = EventType.getEventData(msg);
					Log.d(LOGTAG, "Action UI Update - State: " + eventData.get("state"));
					Log.d(LOGTAG, "Action UI Update - Time: " + eventData.get("time"));
					final String overrideTimeS = (String) eventData.get("time");

					// The time is a duration in minutes sent as a string; a null or non-numeric
					// value makes Long.parseLong throw NumberFormatException. Zero or negative
					// cancels any override.
					final long overrideDurationInMinsL = Long.parseLong(overrideTimeS);
					if (overrideDurationInMinsL <= 0) {
						_forcedStateOverride = false;
						_forcedStateOverrideValue = _currentStateTitle;
						_forcedStateOverrideExpirationTimeInMs = -1;
					} else {
						_forcedStateOverride = true;
						_forcedStateOverrideValue = (String) eventData.get("state");
						// Example: "30" gives the current time plus 1,800,000 ms.
						_forcedStateOverrideExpirationTimeInMs = (60 * overrideDurationInMinsL) * 1000
								+ System.currentTimeMillis();
						// Captured so the thread can tell later whether its override is still the
						// current one.
						final long overrideExpirationTimeInMs = _forcedStateOverrideExpirationTimeInMs;
						// Clear the override once its duration has elapsed, unless a newer one replaced it
						new Thread() {
							public void run() {
								try {
									final long overrideDurationFinalInMs = (60 * overrideDurationInMinsL) * 1000;

									Log.d(LOGTAG, "Going to sleep for (ms):" + overrideDurationFinalInMs);
									Log.d(LOGTAG, "Override state is:" + _forcedStateOverride);
									sleep(overrideDurationFinalInMs);

								} catch (InterruptedException e2) {
								} finally {
									synchronized (StateComputeEngine.this) {
										// A newer override changes the expiration time, so an
										// older thread waking late leaves it alone; an interrupt
										// also reaches this block and ends the override early.
										if (_forcedStateOverrideExpirationTimeInMs == overrideExpirationTimeInMs)
											_forcedStateOverride = false;
									}
									Log.d(LOGTAG, "Override state is:" + _forcedStateOverride);
								}
							}
						}.start();

					}

				}

			}

			Calendar c = null;

			// Types IN_VEHICLE through ON_FOOT are 0 to 2; movement always means Busy at full
			// weight and skips calendar and time-of-day scoring.
			if (_currentActivityType >= DetectedActivity.IN_VEHICLE
					&& _currentActivityType <= DetectedActivity.ON_FOOT) {
				_currentStateTitle = STATE_BUSY;
				_currentStateWeight = 1;
				_currentStateDescription = "You are " + _currentStateTitle;
				_currentStateDurationExplanation = "Until you finish "
						+ ActivityRecognitionHandler.ACTIVITY_NAMES[_currentActivityType];

			} else {

				String busyUntilMsg = null;

				c = Calendar.getInstance();

				long currentTime = c.getTimeInMillis();

				long endTime = currentTime + (60 * 1000);

				ArrayList<SeerCalendarEvent> calEvents = new ArrayList<SeerCalendarEvent>();

				// Queries with start and end both at the current instant; only the first returned
				// event supplies the "until" text.
				calEvents = CalendarHandler.getInstance().getCalendarEvents(
						currentTime, currentTime);
				for(SeerCalendarEvent event : calEvents) {
					Log.d(_LogTag, "Event Id is: " + event.mEventId);
					Log.d(_LogTag, "Event Name is: " + event.mTitle);
					Log.d(_LogTag, "Event date is: " + event.mStartTimeInMs);
				}

				// Only slots 0 to 2 are filled and the rest stay 0, so after sorting the last slot
				// holds the largest of the calendar, night and daytime weights.
				double eventBusyActual[] = new double[10];

				if (calEvents.isEmpty()) {
					eventBusyActual[0] = 0; 
				} else {
					eventBusyActual[0] = 1;
					SeerCalendarEvent calEvent = calEvents.get(0);

					Calendar calendar = Calendar.getInstance();

					if (calEvent.mTimezone != null) {
						calendar.setTimeZone(TimeZone
								.getTimeZone(calEvent.mTimezone));
					}
					// The end time is shown in the event's own time zone when it has one, e.g.
					// "Until end of Standup at 03:30 PM".
					calendar.setTimeInMillis(calEvent.mEndTimeInMs);


					busyUntilMsg = "Until end of " + calEvent.mTitle + " at "
							+ String.format("%1$tI:%1$tM %1$Tp", calendar);
				}

				// Together with AM_PM below, hours 1 to 12 let the ranges read like a clock.
				int hour = c.get(Calendar.HOUR);
				if (hour == 0)
					hour = 12;	// Calendar.HOUR reads 12 o'clock as 0
				int minute = c.get(Calendar.MINUTE);
				// Time-of-day busy weights
				if (c.get(Calendar.AM_PM) == Calendar.AM) {
					// Slot 1 scores 0.9 from midnight through 7:59 AM and from 10:00 to 11:59 PM.
					if (hour <= 7 && hour >= 1)
						eventBusyActual[1] = 0.9;
					else if (hour == 12)
						eventBusyActual[1] = 0.9;
					else
						eventBusyActual[1] = 0.0;
				}

				else {
					if (hour >= 10 && hour <= 11)
						eventBusyActual[1] = 0.9;
					else
						eventBusyActual[1] = 0.0;
				}

				// Slot 2 scores 0.7 from 9:00 to 11:59 AM and from 1:00 to 6:59 PM, and 0.3 in the
				// noon hour.
				if (c.get(Calendar.AM_PM) == Calendar.AM) {
					if (hour >= 9 && hour <= 11)
						eventBusyActual[2] = 0.7;
					else
						eventBusyActual[2] = 0.0;
				} else {
					if (hour >= 1 && hour <= 6)
						eventBusyActual[2] = 0.7;
					else if (hour == 12)
						eventBusyActual[2] = 0.3;
					else
						eventBusyActual[2] = 0.0;
				}

				// The highest weight wins
				Arrays.sort(eventBusyActual);

				double eventBusyWeight = eventBusyActual[eventBusyActual.length-1];

				Log.d(_LogTag, "Current event Weight is:" + eventBusyWeight);


				// Location contributes 0, so the state weight is 0.7 times the event weight.
				double locationBusyWeight = 0;
				Log.d(_LogTag, "Current location Weight is:" + locationBusyWeight);

				// Worked: a calendar event gives 0.7*1 = 0.7, which reaches 0.66, so Busy; time of
				// day alone peaks at 0.7*0.9 = 0.63, so Free. Without an override, only a calendar
				// event or movement yields Busy.
				_currentStateWeight = 0.7*eventBusyWeight + 0.3 * locationBusyWeight;

				_currentStateTitle = StateTitleCalculator(_currentStateWeight);

				_currentStateDescription = "You are " + _currentStateTitle;
				
				if (busyUntilMsg != null) {
					_currentStateDurationExplanation = busyUntilMsg;
				} else
					_currentStateDurationExplanation = "For the forseeable future";

			}

			// Applied last, so it beats both the activity and calendar results; any value other
			// than "Busy" becomes Free with weight 0.
			if (_forcedStateOverride) {

				if(STATE_BUSY.equals(_forcedStateOverrideValue)) {
					_currentStateTitle = STATE_BUSY;
					_currentStateWeight = 1;
				} else {
					_currentStateTitle = STATE_FREE;
					_currentStateWeight = 0;
				}
				
				_currentStateDescription = "You are " + _currentStateTitle;
				Calendar calendar = Calendar.getInstance();

				// Shows the override's expiry as hh:mm AM/PM in the device's default time zone.
				calendar.setTimeInMillis(_forcedStateOverrideExpirationTimeInMs);

				_currentStateDurationExplanation = "Until "
						+ String.format("%1$tI:%1$tM %1$Tp", calendar);

			}

			SQLiteDatabase db = RelevantDB.getInstance()._dbAdapter._database;

			// recreate runs inside the transaction, so the drop and the insert commit together
			// only once setTransactionSuccessful is reached. An SQLiteException from insert rolls
			// both back, and Compute still publishes afterwards.
			db.beginTransaction();

			DBUtil.recreate(db, "StateKeyValuePairs",
					SeerDBConstants.STATE_KEY_VALUE_PAIR_TABLE_SCHEMA);

			try {
				DBUtil.insert(
						db,
						"StateKeyValuePairs",
						new Object[] { "StateComputeEngine.key",
										"StateComputeEngine.value" },
								SeerDBConstants.STATE_KEY_VALUE_PAIR_TABLE_SCHEMA);

				db.yieldIfContendedSafely();
				db.setTransactionSuccessful();
			} catch (SQLiteException ex) {
				// ignore any errors resulting in State Record insert failure
				Log.e(_LogTag, ex.toString());
			} finally {
				db.endTransaction();
			}
			Log.d(_LogTag, "Completed db transaction for State");

			// Listeners get the same four values GetCurrentState returns.
			HashMap<String, Object> eventData = EventType
					.createEventData("event.state.updated");
			eventData.put("state", _currentStateTitle);
			eventData.put("weight", _currentStateWeight);
			eventData.put("state_description", _currentStateDescription);
			eventData.put("state_duration_explanation",
					_currentStateDurationExplanation);
			sendDataToRegisteredEventHandlers("event.state.updated",
					eventData);

			return true;
		}

		/**
		 * Threshold of 0.66: e.g. 0.7 gives Busy, 0.63 gives Free.
		 */
		private String StateTitleCalculator(double sWeight) {
			String nTitle;
			if (sWeight >= 0.66) {
				nTitle = STATE_BUSY;
			} else {
				nTitle = STATE_FREE;
			}
			return nTitle;
		}
	}

	public StateComputeEngine _computeEngine;

	public StateContextQueryService stateQueryService;

	class StateContextQueryService implements StateContextQueryInterface {

		private StateContextQueryService() {
		}

		@Override
		public StateQueryResult[] GetCurrentState() {
			int nNumResults = 1;

			StateQueryResult[] result = new StateQueryResult[nNumResults];

			result[0] = new StateQueryResult();
			result[0].nState = _computeEngine._currentStateTitle;
			result[0].nWeight = _computeEngine._currentStateWeight;
			result[0].stateDescription = _computeEngine._currentStateDescription;
			result[0].stateDurationExplanation = _computeEngine._currentStateDurationExplanation;

			Log.i(LOGTAG, "GetCurrentState Run.");

			return result;
		}

	}

	private Context _context;

	/**
	 * Must run before start or stop, since both use the engine created here.
	 */
	public void init(Context context, SeerDBAdapter dbAdapter) {
		Log.i(LOGTAG, "init()");
		_context = context;
		_computeEngine = new StateComputeEngine();
		_computeEngine._LogTag = "SeerStateComputeEngine";

		stateQueryService = new StateContextQueryService();

		RelevantDB.getInstance()._dbAdapter.recordComponentVersion(
				COMPONENT_NAME, "");
	}

	public void start() {
		Log.i(LOGTAG, "start()");
		
		// These schedule fields are set before Start so the engine's scheduled runs use them.
		_computeEngine._computeIntervalMs = COMPUTE_INTERVAL_MS_DEFAULT_VALUE;
		_computeEngine._computeRunTimeParam = COMPUTE_RUN_TIME_DEFAULT_VALUE;
		_computeEngine._computeRetryDelayMS = COMPUTE_RETRY_DEFAULT_VALUE;

		_computeEngine.Start();

		// Each source delivers its events to the engine's handler, which leads to event-based
		// Compute runs.
		LocationHandler.getInstance().registerEventHandler(
				_computeEngine._handler);
		CalendarHandler.getInstance().registerEventHandler(
				_computeEngine._handler);
		ActivityRecognitionHandler.getInstance().registerEventHandler(
				_computeEngine._handler);

		UIActivityHandler.getInstance().registerEventHandler(
				_computeEngine._handler);
	}

	public void stop() {
		Log.i(LOGTAG, "stop()");
		_computeEngine.Stop();
	}
}
