/*
 * Runs a periodic and event-driven computation that stamps the current time, rewrites a key/value
 * table with one fixed row and announces a context update, then exposes that timestamp through a
 * query service. init must run first: it gives the engine the database adapter and creates the
 * query service. start then sets the engine's timing, starts it and registers its handler with the
 * location, calendar and activity-recognition sources. The engine's timestamp field is the only
 * state the query service reads.
 */
package io.getrelevant.contextengine;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Message;
import android.util.Log;

import io.getrelevant.app.types.EventType;
import io.getrelevant.contextengine.interfacelib.GenericContextQueryInterface;
import io.getrelevant.contextengine.interfacelib.GenericQueryResult;
import io.getrelevant.service.dal.ActivityRecognitionHandler;
import io.getrelevant.service.dal.CalendarHandler;
import io.getrelevant.service.dal.LocationHandler;
import io.getrelevant.service.db.DBUtil;
import io.getrelevant.service.db.SeerDBAdapter;
import io.getrelevant.service.db.SeerDBConstants;

import java.util.HashMap;

public class GenericContextPlugin {

	//********* Background Computation parameters *************//
	// Compute Interval
	private static final int COMPUTE_INTERVAL_MS_DEFAULT_VALUE = 10 * 60 * 1000; 	// Default value : Recompute every 10 minute 
	private static final int COMPUTE_RUN_TIME_DEFAULT_VALUE = -1; 					// Default value : -1 indicates infinite (run forever)
	private static final int COMPUTE_RETRY_DEFAULT_VALUE = 120 * 1000; 				// Default value : when retrying after errors, wait 2 minutes
	//*********************************************************//

	private static final String LOGTAG = "GenericQueryImpl";
	/**
	 * Holds the runtime class string, such as "class
	 * io.getrelevant.contextengine.GenericContextPlugin"; the inner engine uses it too, so the
	 * version record and the timestamp update share one key.
	 */
	private final String COMPONENT_NAME = this.getClass().toString(); 
	private Context _context; 
	private SeerDBAdapter _dbAdapter;

	public GenericComputeEngine _computeEngine;
	public GenericContextQueryService genericQueryService;

	public void init(Context context, SeerDBAdapter dbAdapter) { 
		Log.i(LOGTAG,"init()");
		// Set up DB
		this._context=context;
		this._dbAdapter = dbAdapter;

		// Set up Engine
		_computeEngine = new GenericComputeEngine();
		_computeEngine._LogTag = "SeerGenericComputeEngine";
		_computeEngine._dbAdapter = this._dbAdapter;

		// Set up Query Service
		genericQueryService = new GenericContextQueryService();

		// Record component version information
		_dbAdapter.recordComponentVersion(COMPONENT_NAME, "");
	}

	public void start() {
		Log.i(LOGTAG,"start()");

		// Timing values are set before Start so the engine begins with them: 10 * 60 * 1000 is
		// 600000 ms, and 120 * 1000 is 120000 ms.
		_computeEngine._computeIntervalMs = COMPUTE_INTERVAL_MS_DEFAULT_VALUE;	// Recompute every 10 minute 
		_computeEngine._computeRunTimeParam = COMPUTE_RUN_TIME_DEFAULT_VALUE;	// Infinite (run forever)
		_computeEngine._computeRetryDelayMS = COMPUTE_RETRY_DEFAULT_VALUE;		// Wait 2 minutes before a retry in case of errors 
		_computeEngine.Start();

		// Registration comes after Start, so events from these three sources can reach the
		// engine's handler alongside the periodic runs.
		LocationHandler.getInstance().registerEventHandler(_computeEngine._handler);
		CalendarHandler.getInstance().registerEventHandler(_computeEngine._handler);
		ActivityRecognitionHandler.getInstance().registerEventHandler(_computeEngine._handler);
	}

	public void stop() {
		Log.i(LOGTAG,"stop()");
		_computeEngine.Stop();
	}


	/*******************************************
	 * Generic Compute Engine
	 ******************************************/

	/**
	 * Compute Engine
	 */
	public class GenericComputeEngine extends SeerComputeEngine {
		/**
		 * Wall-clock milliseconds taken at the start of the latest Compute; it stays 0 until the
		 * first run and is what GetContext returns.
		 */
		public long _currentContextComputedByEngine; // Computed Data
		private SeerDBAdapter _dbAdapter;

		@Override
		public boolean Compute (Message msg) {

			// A null message marks a periodic run and a non-null one an event; both take the same
			// path below.
			if (msg == null) {
				Log.d(_LogTag, "Compute(): Periodic computation invocation");

			} else {
				Log.d(_LogTag, "Compute(): Event-based computation invocation : " + msg.toString());

			}

			_currentContextComputedByEngine = System.currentTimeMillis();
			{
				// Drop, recreate and insert share one transaction. Only an insert without
				// SQLiteException marks it successful, so endTransaction in finally commits it;
				// otherwise everything is rolled back.
				SeerDBAdapter._database.beginTransaction();
				
				//drop table based on its current schema and recreate
				DBUtil.recreate(SeerDBAdapter._database, "GenericKeyValuePairs", SeerDBConstants.GENERIC_KEY_VALUE_PAIR_TABLE_SCHEMA);
				
				try {
					Object[] data = new Object[] { "GenericComputeEngine.key", "GenericComputeEngine.value" };
					DBUtil.insert(SeerDBAdapter._database, "GenericKeyValuePairs",
							data, SeerDBConstants.GENERIC_KEY_VALUE_PAIR_TABLE_SCHEMA);
					SeerDBAdapter._database.setTransactionSuccessful();
				} catch (SQLiteException e) {
					Log.e(this._LogTag,e.toString());
				} finally {
					SeerDBAdapter._database.endTransaction();
				}
			}
			// Stored in whole seconds, so 5999 ms becomes 5. This runs even when the insert
			// failed, and Compute returns true either way.
			_dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis() / 1000);
			// Raise an event : context has been updated having desired types 
			HashMap<String, Object> eventData;
			eventData = EventType.createEventData("event.context.updated");
			eventData.put("context_type", "generic");
			sendDataToRegisteredEventHandlers("event.context.updated", eventData);
			return true;
		}
	}

	/**
	 * Query Service for querying computed data
	 *
	 */ 
	private class GenericContextQueryService implements GenericContextQueryInterface{
		/**
		 * Retrieves generic context 
		 * @see GenericContextQueryInterface
		 */    
		public GenericQueryResult[] GetContext() {
			// Always a one-element array: longResult carries the engine's last compute time and
			// stringResult is empty.
			int nNumResults = 1;
			GenericQueryResult[] _result; 
			_result = new GenericQueryResult[nNumResults]; 
			_result[0] = new GenericQueryResult(); 
			_result[0].longResult = _computeEngine._currentContextComputedByEngine;
			_result[0].stringResult = "";
			Log.i(LOGTAG,"GenericQueryInterface Run."); 
			return _result; 
		} 
	}
}
