/*
 * Records each notification event that marks a post as a row of AppInteractionTable, and ranks
 * apps by how many such rows fall in a time range, optionally inside one POI's visits and one
 * time-of-day window. init has to run first: it keeps the DB adapter that both inner classes read,
 * and it builds the compute engine and the query service. start then registers the compute
 * engine's handler with NotificationHandler, so each notification message reaches Compute, which
 * writes the row that getTopAppsByNotifications later counts.
 */
package io.getrelevant.contextengine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Message;
import android.util.Log;

import io.getrelevant.app.types.EventType;
import io.getrelevant.contextengine.interfacelib.AppNotificationsQueryInterface;
import io.getrelevant.contextengine.interfacelib.AppNotificationsQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.contextengine.interfacelib.SeerLocation;
import io.getrelevant.contextengine.interfacelib.SeerTimeWindow;
import io.getrelevant.service.CommonUtils;
import io.getrelevant.service.dal.NotificationHandler;
import io.getrelevant.service.db.DBUtil;
import io.getrelevant.service.db.SeerDBAdapter;
import io.getrelevant.service.db.SeerDBConstants;

import java.util.HashMap;

public class AppNotificationsContextPlugin {

	// log tag
	private static final String LOGTAG = "AppNotificationsPluginImpl";

	/**
	 * getClass().toString() gives "class " followed by the fully qualified name; init records it
	 * with an empty version.
	 */
	private final String COMPONENT_NAME = this.getClass().toString();
	private SeerDBAdapter _dbAdapter;
	public AppNotificationsComputeEngine _computeEngine;
	public AppNotificationsQueryService appNotificationsQueryService;

/* ==================== SYSTEM SERVICE INTERFACE ==================== */
	public void init(Context context, SeerDBAdapter dbAdapter)
	{
		Log.i(LOGTAG, "init()");
		_dbAdapter = dbAdapter;

		// initialize compute engine
		_computeEngine = new AppNotificationsComputeEngine();
		_computeEngine._LogTag = "SeerAppNotificationsComputeEngine";

		// initialize query interface
		appNotificationsQueryService = new AppNotificationsQueryService();

		// record the component version
		_dbAdapter.recordComponentVersion(COMPONENT_NAME, "");
	}

	public void start()
	{
		// Relies on init having already created _computeEngine.
		Log.i(LOGTAG, "start()");

		// notifications are recorded as they arrive; there is nothing to recompute periodically
		NotificationHandler.getInstance().registerEventHandler(_computeEngine._handler);
	}

/* ==================== COMPUTE ENGINE ==================== */

	public class AppNotificationsComputeEngine extends SeerComputeEngine {

		/**
		 * Returns false only when the insert throws SQLiteException; a null message, or an event
		 * that is not a post, is skipped with true.
		 */
		public boolean Compute(Message msg)
		{
			if (msg == null)
				return true;

			// record each posted app notification (removals carry another event type)
			HashMap<String, Object> eventData = EventType.getEventData(msg);
			String appId = (String) eventData.get("package");
			// Only an event_type of "notification." plus the package counts: for package
			// com.example.chat, a post carries notification.com.example.chat and is stored, while
			// the listener service's removal, notification.removed.com.example.chat, is skipped.
			if (appId == null || !("notification." + appId).equals(eventData.get("event_type")))
				return true;

			// Integer division drops the milliseconds: a posttime of 1234567 becomes 1234, the
			// same unit that TimeRange is compared with.
			long nPostTime = ((Long) eventData.get("posttime")) / 1000L;	// table uses sec, notifications ms
			// Values are positional against AppInteractionTableSchema; the normalized time is what
			// the time-window filter reads back as normalizedTime.
			Object[] data = {appId, nPostTime, CommonUtils.NormalizeTime(nPostTime),
					SeerContextEngineServiceConstants.AppInteractionNotificationType};
			try {
				DBUtil.insert(_dbAdapter._database, "AppInteractionTable", data, SeerDBConstants.AppInteractionTableSchema);
			} catch (SQLiteException e) {
				Log.e(_LogTag, e.toString());
				return false;
			}
			return true;
		}
	}

/* ==================== QUERY INTERFACE ============================*/

	class AppNotificationsQueryService implements AppNotificationsQueryInterface
	{
		private final static String LOGTAG = "SeerAppNotificationsQueryService";

		private AppNotificationsQueryService()
		{
			// empty constructor
		}

		/**
		 * Groups matching rows by appId and orders by the second column, COUNT(*), descending. It
		 * limits the result to nResultSize rows, so 3 gives LIMIT 3, while zero or less returns
		 * every app. TimeRange holds the inclusive start and end in seconds.
		 */
		public AppNotificationsQueryResult[] getTopAppsByNotifications(SeerLocation POI, SeerTimeWindow TimeWindow,
				long[] TimeRange, int nResultSize)
		{
			Log.i(LOGTAG, "getTopAppsByNotifications()");

			// get linked clusterID for POI
			int nPOIId = -1;
			if (!POI.equals(SeerContextEngineServiceConstants.AnyPOI)) {
				nPOIId = CommonUtils.POIToClusterId(_dbAdapter, POI);
				if (nPOIId < 0) {
					Log.w(LOGTAG, "POI not found!");
					return new AppNotificationsQueryResult[0];
				}
			}

			StringBuffer from = new StringBuffer("AppInteractionTable");
			StringBuffer where = new StringBuffer("(type=" + SeerContextEngineServiceConstants.AppInteractionNotificationType + ")");
			where.append(" AND (timestamp>=" + TimeRange[0] + " AND timestamp<=" + TimeRange[1] + ")");
			// The join keeps a notification only when its timestamp lies within a visit interval
			// recorded for that cluster.
			if (nPOIId >= 0) {
				from.append(",POIInferenceEngineDurations vd");
				where.append(" AND (timestamp>=vd.startTime AND timestamp<=vd.endTime AND vd.clusterId=" + nPOIId + ")");
			}
			if (!TimeWindow.equals(SeerContextEngineServiceConstants.AnyTimeWindow)) {
				long[] TimeWindowRange = new long[2];
				CommonUtils.SeerTimeWindowToSeconds(TimeWindow, TimeWindowRange);
				where.append(" AND (normalizedTime>=" + TimeWindowRange[0] + " AND normalizedTime<=" + TimeWindowRange[1] + ")");
			}

			// most notifications first
			String queryString = SQLiteQueryBuilder.buildQueryString(false, from.toString(),
					new String[] {"appId", "COUNT(*)"}, where.toString(), "appId", null, "2 DESC",
					(nResultSize > 0) ? Integer.toString(nResultSize) : null);
			Log.i(LOGTAG, "Running query: " + queryString);

			AppNotificationsQueryResult[] results;
			Cursor c = null;
			try {
				c = _dbAdapter._database.rawQuery(queryString, null);
				// The array is sized from the row count, so the loop fills each slot; column 0 is
				// appId and column 1 the count.
				results = new AppNotificationsQueryResult[c.getCount()];
				for (int index = 0; c.moveToNext(); index++) {
					results[index] = new AppNotificationsQueryResult();
					results[index].appIdentifier = c.getString(0);
					results[index].numInteractions = c.getInt(1);
				}
				c.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				if (c != null)
					c.close();
				results = new AppNotificationsQueryResult[0];
			}
			return results;
		}
	}
}
