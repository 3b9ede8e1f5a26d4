/*
 * Creates and starts a set of context plugins and engines, each initialised with the shared
 * database adapter, and relays their events to this object's registered handlers. Start builds and
 * initialises five components, copies their query services into public fields, then posts a
 * startup message to mHandler. When that message is handled, startup is retried every second until
 * external storage is readable, and then each component is started and mHandler is registered with
 * its compute engine. Any other message reaching mHandler is treated as a component event and
 * forwarded through sendDataToRegisteredEventHandlers. Start must run before the startup message
 * is handled, because the handler dereferences the component fields.
 */
package io.getrelevant.contextengine;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.getrelevant.app.types.EventType;
import io.getrelevant.contextengine.interfacelib.AppNotificationsQueryInterface;
import io.getrelevant.contextengine.interfacelib.BrowserHistoryQueryInterface;
import io.getrelevant.contextengine.interfacelib.ContactsQueryInterface;
import io.getrelevant.contextengine.interfacelib.GenericContextQueryInterface;
import io.getrelevant.contextengine.interfacelib.InsightsQueryInterface;
import io.getrelevant.contextengine.interfacelib.PhoneNumbersQueryInterface;
import io.getrelevant.contextengine.interfacelib.PointsOfInterestQueryInterface;
import io.getrelevant.contextengine.interfacelib.StateContextQueryInterface;
import io.getrelevant.service.SeerEventGenerator;
import io.getrelevant.service.db.RelevantDB;

public class SeerContextEngineTask extends SeerEventGenerator {

	private final static String LOGTAG = "SeerContextEngineTask";

	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static SeerContextEngineTask instance = null;

	/**
	 * Message code reserved for the startup retry loop; every other code reaching mHandler is
	 * forwarded as an event.
	 */
	private static final int MESSAGE_STARTUP = 0x101;
	private static final long STARTUP_DELAY_MS = 1000;

	/**
	 * Component fields stay null until Start assigns them.
	 */
	public PointsOfInterestContextPlugin _pointsOfInterestContextPlugin;
	public ContactsContextPlugin _contactsContextPlugin;
	public StateEngine _stateEngine;
	public InsightsEngine _insightsEngine;
	public GenericContextPlugin _genericContextPlugin;
	public BrowserHistoryContextPlugin _browserHistoryContextPlugin;
	public AppNotificationsContextPlugin _appNotificationsContextPlugin;
	/**
	 * Six of these eight interfaces are assigned in Start from the matching component's query
	 * service; callers must not read them before Start.
	 */
	public PointsOfInterestQueryInterface pointsOfInterestQueryInterface;
	public ContactsQueryInterface contactsQueryInterface;
	public PhoneNumbersQueryInterface phoneNumbersQueryInterface;
	public StateContextQueryInterface stateContextQueryInterface;
	public InsightsQueryInterface insightsQueryInterface;
	public GenericContextQueryInterface genericContextQueryInterface;
	public BrowserHistoryQueryInterface browserHistoryQueryInterface;
	public AppNotificationsQueryInterface appNotificationsQueryInterface;

	protected SeerContextEngineTask() {

	}

	/**
	 * Returns the one shared instance, so every caller sees the same components and handler.
	 */
	public static SeerContextEngineTask getInstance() {
		if (instance == null)
			instance = new SeerContextEngineTask();

		return instance;
	}

	/**
	 * Each component is initialised before its query service is read, but none is started here;
	 * starting waits for the startup message.
	 */
	public void Start(Context ctx) {
		Log.i(LOGTAG, "Start() called.");

		// Initialize all the Context Plugins
		// POIContextPlugin
		_pointsOfInterestContextPlugin = new PointsOfInterestContextPlugin();
		_pointsOfInterestContextPlugin.init(ctx,
				RelevantDB.getInstance()._dbAdapter);
		pointsOfInterestQueryInterface = _pointsOfInterestContextPlugin.pointsOfInterestQueryService;

		// ContactsContextPlugin
		_contactsContextPlugin = new ContactsContextPlugin();
		_contactsContextPlugin.init(ctx, RelevantDB.getInstance()._dbAdapter);
		contactsQueryInterface = _contactsContextPlugin.contactsQueryService;
		phoneNumbersQueryInterface = _contactsContextPlugin.phoneNumbersQueryService;

		// StateEngine
		_stateEngine = new StateEngine();
		_stateEngine.init(ctx, RelevantDB.getInstance()._dbAdapter);
		stateContextQueryInterface = _stateEngine.stateQueryService;

		// InsightsEngine
		_insightsEngine = new InsightsEngine();
		_insightsEngine.init(ctx, RelevantDB.getInstance()._dbAdapter);
		insightsQueryInterface = _insightsEngine.insightsQueryService;

		// AppNotificationsContextPlugin
		_appNotificationsContextPlugin = new AppNotificationsContextPlugin();
		_appNotificationsContextPlugin.init(ctx,
				RelevantDB.getInstance()._dbAdapter);
		appNotificationsQueryInterface = _appNotificationsContextPlugin.appNotificationsQueryService;

		// Add the start of the context services and plugins to the message
		// queue.
		mHandler.sendEmptyMessage(MESSAGE_STARTUP);

		// The startup message has only been queued at this point, so components are not yet
		// running when Start returns.
		Log.i(LOGTAG, "Attempting startup.");

	}

	/**
	 * Only logs; nothing else is done here.
	 */
	public void Stop() {
		Log.i(LOGTAG, "Stop() called.");
	}

	/**
	 * Serves two roles: it runs the startup retry loop and receives events that the compute
	 * engines send once mHandler is registered with them.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STARTUP:
				// Check to see if the device is ready.
				if (DeviceReady()) {
					// Start the plugins and listen for their events.
					_pointsOfInterestContextPlugin.start();
					// Registering mHandler makes this plugin's events arrive back here under a
					// non-startup code, so they reach the default branch.
					_pointsOfInterestContextPlugin._computeEngine
							.registerEventHandler(mHandler);

					_contactsContextPlugin.start();
					_contactsContextPlugin._computeEngine
							.registerEventHandler(mHandler);

					_stateEngine.start();
					_stateEngine._computeEngine.registerEventHandler(mHandler);

					_insightsEngine.start();
					_insightsEngine._computeEngine
							.registerEventHandler(mHandler);

					_appNotificationsContextPlugin.start();
					_appNotificationsContextPlugin._computeEngine
							.registerEventHandler(mHandler);
				} else {
					// Storage is not ready, so the check is re-queued; if storage stays
					// unavailable for 3 seconds, the check runs about four times before the
					// components start.
					mHandler.sendEmptyMessageDelayed(MESSAGE_STARTUP,
							STARTUP_DELAY_MS);
				}
				break;
			default:
				try {
					// Unpacks the event type and data from the message and passes them to every
					// handler registered on this generator.
					sendDataToRegisteredEventHandlers(EventType.getEventType(msg),
							EventType.getEventData(msg));
				} catch (Exception ex) {
					Log.e(SeerContextEngineTask.this.TAG,
							"Exception trying to pass event data to registered handlers "
									+ ex);
				}
			}
		}
	};

	/**
	 * Reports readiness when external storage is mounted either writable or read-only; any other
	 * storage state returns false.
	 */
	public boolean DeviceReady() {
		boolean state = false;
		String ext = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(ext)) {
			state = true;
			Log.i(LOGTAG, "External storage is ready.");
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(ext)) {
			state = true;
			Log.i(LOGTAG, "External storage is ready.");
		}

		return state;
	}
}
