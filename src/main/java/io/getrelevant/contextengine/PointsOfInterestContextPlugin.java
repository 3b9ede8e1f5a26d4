/*
 * Infers points of interest from the device's logged positions and answers queries about them.
 * Once init and start have run, the compute engine's handler gets location events and appends each
 * location to a position log. A timer re-reads the whole log, clusters the points and rewrites two
 * tables: one row per cluster, with its centroid, point count and bounds, and one row per visit
 * duration, tagged with its cluster index. The query service reads those same tables through the
 * shared database adapter. It either finds the cluster containing a location or ranks clusters by
 * point count or by visits in a time window. init must run before start, because start uses the
 * engine that init creates.
 */
package io.getrelevant.contextengine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.os.Message;
import android.util.Log;

import io.getrelevant.app.types.EventType;
import io.getrelevant.contextengine.interfacelib.PointOfInterestInfo;
import io.getrelevant.contextengine.interfacelib.PointsOfInterestQueryInterface;
import io.getrelevant.contextengine.interfacelib.PointsOfInterestQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.contextengine.interfacelib.SeerLocation;
import io.getrelevant.contextengine.interfacelib.SeerTimeWindow;
import io.getrelevant.contextengine.poiinferenceengine.POIEngineCluster;
import io.getrelevant.contextengine.poiinferenceengine.POIEngineClusters;
import io.getrelevant.contextengine.poiinferenceengine.POIEngineDuration;
import io.getrelevant.contextengine.poiinferenceengine.POIEngineLocation;
import io.getrelevant.contextengine.poiinferenceengine.POIEnginePoint;
import io.getrelevant.contextengine.poiinferenceengine.POIEngineTimestamp;
import io.getrelevant.contextengine.poiinferenceengine.PositionLocation;
import io.getrelevant.contextengine.poiinferenceengine.PositionLogReader;
import io.getrelevant.contextengine.poiinferenceengine.PositionLogWriter;
import io.getrelevant.service.CommonUtils;
import io.getrelevant.service.dal.LocationHandler;
import io.getrelevant.service.db.DBUtil;
import io.getrelevant.service.db.SeerDBAdapter;
import io.getrelevant.service.db.SeerDBConstants;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

public class PointsOfInterestContextPlugin {

	private static final String LOGTAG="PointsOfInterestContextPlugin";

	/**
	 * Class.toString yields "class " plus the fully qualified name, and that string keys this
	 * component's version and timestamp records in the database.
	 */
	private final String COMPONENT_NAME=this.getClass().toString();

	private Context					_context;
	private SeerDBAdapter		_dbAdapter;
	private PositionLogWriter	_positionLogWriter;
	public PointsOfInterestComputeEngine _computeEngine;
	public PointsOfInterestQueryService pointsOfInterestQueryService;

	/**
	 * With -1 there is no fixed time of day, so SeerComputeEngine.Start schedules the first
	 * periodic compute 5000 ms after start.
	 */
	private static final int	COMPUTE_RUN_TIME_DEFAULT_VALUE	= -1;
	/**
	 * 120000 ms: the delay before a failed compute is tried again.
	 */
	private static final int	COMPUTE_RETRY_DEFAULT_VALUE			= 2 * 60 * 1000;
	private static final int	COMPUTE_INTERVAL_MS_DEFAULT_VALUE		= 30 * 60 * 1000;

	public PointsOfInterestContextPlugin() {

	}

	/**
	 * Must be called before start or stop, since both dereference _computeEngine, which is created
	 * here.
	 */
	public void init(Context context, SeerDBAdapter dbAdapter) {

		Log.i(LOGTAG, "init()");

		_context = context;
		_dbAdapter = dbAdapter;

		_computeEngine = new PointsOfInterestComputeEngine();
		_computeEngine._LogTag = "PointsOfInterestComputeEngine";
		// The engine keeps its own reference to the adapter; recomputePointsOfInterest writes
		// through it, and the query service reads the same database through the outer field.
		_computeEngine._dbAdapter = _dbAdapter;

		_positionLogWriter = new PositionLogWriter(_context);

		pointsOfInterestQueryService = new PointsOfInterestQueryService();

		_dbAdapter.recordComponentVersion(COMPONENT_NAME, "");

	}

	public void start() {
		Log.i(LOGTAG, "start()");

		// Every 30 minutes (1800000 ms), a successful periodic compute is followed by the next
		// one.
		_computeEngine._computeIntervalMs = COMPUTE_INTERVAL_MS_DEFAULT_VALUE;
		_computeEngine._computeRunTimeParam = COMPUTE_RUN_TIME_DEFAULT_VALUE;
		_computeEngine._computeRetryDelayMS = COMPUTE_RETRY_DEFAULT_VALUE;
		_computeEngine.Start();

		// Location updates now arrive as messages on this handler and reach Compute with a
		// non-null msg.
		LocationHandler.getInstance().registerEventHandler(_computeEngine._handler);
	}

	public void stop() {
		Log.i(LOGTAG, "stop()");
		_computeEngine.Stop();
	}

	public class PointsOfInterestComputeEngine extends SeerComputeEngine {

		private SeerDBAdapter _dbAdapter;

		@Override
		public boolean Compute(Message msg) {

			boolean nRetVal = true;

			// A null msg comes only from the engine's internal timer; any other message is a
			// location event, whose "location" entry in the event_data map is appended to the log,
			// and that path always returns true.
			if (msg == null) {
				//Periodic computation invocation
				Log.d(_LogTag, "Compute(): Periodic computation invocation. Re-calculating POI's");
				PositionLogReader.PositionLocationFromFile locations = PositionLogReader.getLocations(_context);

				// A false result makes the handler retry after _computeRetryDelayMS instead of
				// waiting the full interval.
				nRetVal = recomputePointsOfInterest(locations);
				locations.close();
			} else {
				//Event-based computation invocation (location update occurred)
				Log.d(_LogTag, "Compute(): Event-based computation invocation : " + msg.toString());

				// Log new location
				_positionLogWriter.writeLocationToLog((Location) ((HashMap)msg.getData().getSerializable("event_data")).get("location"));
			}

			return nRetVal;
		}

		/**
		 * Adapts the position log reader to the Iterator that POIEngineClusters.addPoints
		 * consumes, converting lazily one location per next call; remove does nothing.
		 */
		private class LocationToPOIPointIterator implements Iterator<POIEnginePoint> {

			private PositionLogReader.PositionLocationFromFile _locations;

			public LocationToPOIPointIterator(PositionLogReader.PositionLocationFromFile locations) {
				_locations = locations;
			}

			@Override
			public boolean hasNext() {
				return _locations.hasNext();
			}

			@Override
			public POIEnginePoint next() {
				PositionLocation location = _locations.next();
				// Both the fix time and the time zone offset are converted from milliseconds to
				// seconds; the fix time is cast to int.
				return new POIEnginePoint(new POIEngineLocation(location.location().getLatitude(),
				                                                location.location().getLongitude()),
				                          new POIEngineTimestamp((int) (location.location().getTime() / 1000),
				                                                 location.timeZoneOffset() / 1000));	// ms to s
			}

			@Override
			public void remove() {
			}
		}

		/**
		 * Rebuilds both inference tables from scratch on every run, so rows never accumulate
		 * across runs. A cluster's position i in the clusters collection becomes its clusterId in
		 * both tables, and the queries below join on it.
		 */
		public boolean recomputePointsOfInterest(PositionLogReader.PositionLocationFromFile locations) {
			boolean retval = true;

			try {
				DBUtil.recreate(_dbAdapter._database, "POIInferenceEngineDurations",
						SeerDBConstants.POI_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
				DBUtil.recreate(_dbAdapter._database, "POIInferenceEngineClusters",
						SeerDBConstants.POI_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);

				POIEngineClusters clusters = new POIEngineClusters();
				clusters.addPoints(new LocationToPOIPointIterator(locations));

				// Each cluster's duration rows and its cluster row share the same id i; the values
				// in each data array are positional and are passed together with the matching
				// schema constant.
				for (int i = clusters.size() - 1; i >= 0; i--) {
					POIEngineCluster c = clusters.elementAt(i);
					LinkedList<POIEngineDuration> durations = c.getDurations();
					for (POIEngineDuration duration : durations) {
						// TOW values come from CommonUtils.GetTOW on the GMT seconds;
						// GetTopPointsOfInterest filters durations by these startTimeTOW and
						// endTimeTOW columns.
						Object[] data = {
								i,
								duration.getStartTime().getGMTime(),
								duration.getStartTime().getOffset(),
								CommonUtils.GetTOW(duration.getStartTime().getGMTime()),
								duration.getEndTime().getGMTime(),
								duration.getEndTime().getOffset(),
								CommonUtils.GetTOW(duration.getEndTime().getGMTime())
						};
						DBUtil.insert(_dbAdapter._database, "POIInferenceEngineDurations",
								data, SeerDBConstants.POI_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
					}
					Object[] data = {
							i,
							c.getCentroid().getLatitude().getDegrees(),
							c.getCentroid().getLongitude().getDegrees(),
							c.getN(),
							c.getBounds().getTop().getDegrees(),
							c.getBounds().getLeft().getDegrees(),
							c.getBounds().getBottom().getDegrees(),
							c.getBounds().getRight().getDegrees()
					};
					DBUtil.insert(_dbAdapter._database, "POIInferenceEngineClusters",
							data, SeerDBConstants.POI_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
				}

				Log.i(LOGTAG, String.format("Inference engine updated. %d clusters inferred.", clusters.size()));
			} catch (SQLiteException e) {
				e.printStackTrace();
				retval = false;
				return retval;
			}

			// Stored in seconds; GetTopPointsOfInterest reports this value as nTimeStamp.
			_dbAdapter.updateComponentTimestamp(COMPONENT_NAME, System.currentTimeMillis()/1000);

			HashMap<String, Object> eventData = EventType.createEventData("event.context.updated");
			eventData.put("context_type", "poi");
			// Listeners learn that the POI context changed only after both tables have been fully
			// rewritten.
			sendDataToRegisteredEventHandlers("event.context.updated", eventData);

			return retval;
		}
	}

	/**
	 * Exposes a query interface (based on PointsOfInterestQueryInterface) for points of interest data.
	 *
	 */
	class PointsOfInterestQueryService implements PointsOfInterestQueryInterface {

		private final static String LOGTAG = "PointsOfInterestQueryService";

		private PointsOfInterestQueryService() {
		}

		/**
		 * Sorts by numPoints in descending order, for example comparing a record with 5 against
		 * one with 9 returns 1, so the 9 comes first.
		 */
		private Comparator<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord> POIQueryResultRecordNumPointsDescendingComparator =
				new Comparator<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord>() {

					@Override
					public int compare(PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord object1,
							PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord object2) {
						return (object2.numPoints < object1.numPoints ? -1 : (object2.numPoints > object1.numPoints ? 1 : 0));
					}
				};

		/**
		 * {@inheritDoc}
		 */
		@Override
		public PointOfInterestInfo GetPointOfInterestDetails(SeerLocation POI) {
			// Returned unchanged when no cluster contains the location or the query fails.
			PointOfInterestInfo retval = new PointOfInterestInfo(1);

			Cursor c = null;
			try {
				// Matches clusters whose bounding box contains the location: right >= longitude,
				// left <= longitude, top >= latitude and bottom <= latitude.
				c = _dbAdapter._database.query("POIInferenceEngineClusters", null,
						String.format("%s>=? AND %s<=? AND %s>=? AND %s<=?",
								"right",
								"left",
								"top",
								"bottom"),
						new String[] {String.valueOf(POI.dLongitude), String.valueOf(POI.dLongitude),
								String.valueOf(POI.dLatitude), String.valueOf(POI.dLatitude)},
						null, null, null);

				// Only the first matching row is used, even if several bounding boxes overlap the
				// location.
				if (c.moveToFirst()) { //TODO Use all records returned instead of just 1.
					int bottomIndex = c.getColumnIndex("bottom");
					int latIndex = c.getColumnIndex("lat");
					int leftIndex = c.getColumnIndex("left");
					int longIndex = c.getColumnIndex("long");
					int nIndex = c.getColumnIndex("N");
					int rightIndex = c.getColumnIndex("right");
					int topIndex = c.getColumnIndex("top");

					SeerLocation centroid = new SeerLocation(c.getFloat(latIndex), c.getFloat(longIndex));
					PointOfInterestInfo.SeerBounds bounds = new PointOfInterestInfo.SeerBounds(
						c.getFloat(topIndex), c.getFloat(leftIndex), c.getFloat(bottomIndex), c.getFloat(rightIndex));

					retval = new PointOfInterestInfo(c.getInt(nIndex), centroid, bounds);
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}

			return retval;
		}

		@Override
		public PointsOfInterestQueryResult GetTopPointsOfInterest(SeerTimeWindow TimeWindow, int contactId, int chargingState,
				int resultSize, int threshold) {
			PointsOfInterestQueryResult retval = null;

			boolean noResults = false;
			StringBuilder query = new StringBuilder();
			HashMap<Integer, Integer> clusterToFrequencyMap = new HashMap<Integer, Integer>();
			// With AnyTimeWindow this block is skipped and the frequency map stays empty, so each
			// record's numPoints later falls back to the cluster's N column.
			if (!TimeWindow.equals(SeerContextEngineServiceConstants.AnyTimeWindow)) {
				long TimeWindowRange[] = new long[2];
				CommonUtils.SeerTimeWindowToSeconds(TimeWindow, TimeWindowRange);

				try {
					// Selects the durations whose time-of-week values fall within the window's
					// second range.
					Cursor c = _dbAdapter._database.query("POIInferenceEngineDurations", null,
							CommonUtils.GetRangeQueryString(new String[]{
									"startTimeTOW",
									"endTimeTOW"}, TimeWindowRange),
							null, null, null, null);

					int clusterIdIndex = c.getColumnIndex("clusterId");

					// Counts how many durations of each cluster fall in the window.
					if (c.moveToFirst()) {
						do {
							Integer clusterId = c.getInt(clusterIdIndex);
							if (clusterToFrequencyMap.containsKey(clusterId)) {
								clusterToFrequencyMap.put(clusterId, clusterToFrequencyMap.get(clusterId) + 1);
							} else {
								clusterToFrequencyMap.put(clusterId, 1);
							}
						} while (c.moveToNext());

						// Builds an OR filter over the clusters seen, for example ids 3 and 7 give
						// "clusterId=3 OR clusterId=7 OR ", and the line after trims the trailing
						// " OR ".
						for (Map.Entry<Integer, Integer> clusterToFrequency : clusterToFrequencyMap.entrySet()) {
							query.append(String.format("%s=%d OR ",
									"clusterId",
									clusterToFrequency.getKey()));
						}
						query.setLength(query.length() - 4);
					} else {
						// No visits in the window means an empty result, without querying the
						// clusters table.
						noResults = true;
					}
					c.close();
				} catch (SQLiteException e) {
					e.printStackTrace();
					noResults = true;
				}
			}

			retval = new PointsOfInterestQueryResult();
			retval.nConfidence = 1;
			retval.nStatus = 0;
			// The time of the last successful recompute, in seconds, read back from the component
			// record.
			retval.nTimeStamp = _dbAdapter.getComponentTimestamp(COMPONENT_NAME);

			if (noResults) {
				retval.setResultCount(0);
			} else {

				try {
					Cursor c = _dbAdapter._database.query("POIInferenceEngineClusters", null,
							query.toString(), null, null, null, null);

					int latIndex = c.getColumnIndex("lat");
					int longIndex = c.getColumnIndex("long");
					int nIndex = c.getColumnIndex("N");
					int clusterIdIndex = c.getColumnIndex("clusterId");

					int resultCount = c.getCount();
					int thresholdedResultCount = 0;

					Vector<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord> resultVector =
							new Vector<PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord>(resultCount);

					if (resultCount > 0 && c.moveToFirst()) {

						do {
							PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord resultRecord =
								new PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord();

							resultRecord.Centroid = new SeerLocation(c.getFloat(latIndex), c.getFloat(longIndex));
							// Inside a time window, the score is the number of visits in that
							// window; otherwise it is the cluster's total point count.
							if (!clusterToFrequencyMap.isEmpty() && clusterToFrequencyMap.containsKey(c.getInt(clusterIdIndex))) {
								resultRecord.numPoints = clusterToFrequencyMap.get(c.getInt(clusterIdIndex));
							} else {
								resultRecord.numPoints = c.getInt(nIndex);
							}

							// For example, with threshold 3, scores 5, 2, 9 and 4 keep 5, 9 and 4.
							if (resultRecord.numPoints >= threshold) {
								resultVector.add(resultRecord);
								thresholdedResultCount++;
							}
						} while (c.moveToNext());

						resultCount = thresholdedResultCount;
						// Continuing the example, sorting gives 9, 5, 4; with resultSize 2 the
						// count drops to 2, and a resultSize of zero or less keeps all of them.
						Collections.sort(resultVector, POIQueryResultRecordNumPointsDescendingComparator);
						if (resultSize > 0 && resultSize < resultCount)
							resultCount = resultSize;

						// Trims the sorted vector to the reported count, so only the top records
						// (9 and 5 in the example) are copied into retval.results.
						resultVector.setSize(resultCount);
						retval.setResultCount(resultCount);
						resultVector.toArray(retval.results);
					} else {
						retval.setResultCount(0);
					}

					c.close();
				}
				catch (SQLiteException e) {
					retval.setResultCount(0);
					e.printStackTrace();
				}
			}

			return retval;
		}
	}
}
