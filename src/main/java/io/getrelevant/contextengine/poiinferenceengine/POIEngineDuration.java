/*
 * Represents a stay at a cluster as a sorted list of distinct timestamps, whose first and last
 * entries give the start, end and length of the stay. Comparators order stays by start time or by
 * length, and split and overlaps relate one stay to another by time range.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class POIEngineDuration 
{
	public static final Comparator<POIEngineDuration> startTimeComparator = 
	new Comparator<POIEngineDuration>()
    {
		@Override
		public int compare(POIEngineDuration object1, POIEngineDuration object2)
		{
			return object1.getStartTime().getTime() - object2.getStartTime().getTime();
		}
    };
	
	public static final Comparator<POIEngineDuration> durationComparator =
	new Comparator<POIEngineDuration>()
	{
		@Override
		public int compare(POIEngineDuration object1, POIEngineDuration object2)
		{
			return object1.getDuration() - object2.getDuration();
		}
	};
	
	private POIEngineCluster _cluster;
	/**
	 * Kept sorted and free of duplicates by addTime; while it is empty there is no start or end,
	 * and getFirst or getLast throws.
	 */
	private LinkedList<POIEngineTimestamp> _times;
	
	public POIEngineDuration(POIEngineCluster inCluster)
	{
		_times = new LinkedList<POIEngineTimestamp>();
		
		this.setCluster(inCluster);
	}
	
	public POIEngineDuration(POIEngineDuration inDuration)
	{
		// Copies the list of timestamps but shares the same timestamp objects and the same
		// cluster.
		_times = new LinkedList<POIEngineTimestamp>(inDuration._times);
		_cluster = inDuration._cluster;
	}
	
	public POIEngineDuration(POIEngineTimestamp inStartTime, POIEngineCluster inCluster)
	{
		this(inCluster);
		this.addTime(inStartTime);
	}
	
	public POIEngineDuration(POIEngineTimestamp inStartTime, POIEngineTimestamp inEndTime, POIEngineCluster inCluster)
	{
		this(inCluster);
		
		this.addTime(inStartTime);
		this.addTime(inEndTime);
	}
	
	public void addTime(POIEngineTimestamp inTime)
	{
		// A timestamp equal to one already present under POIEngineTimestamp.comparator is ignored.
		int nTimeIndex = Collections.binarySearch(_times, inTime, POIEngineTimestamp.comparator);
		
		if (nTimeIndex < 0)
		{
			_times.add(-nTimeIndex - 1, inTime);
		}
	}
	
	public POIEngineTimestamp getStartTime()
	{
		return _times.getFirst();
	}
	
	public POIEngineTimestamp getEndTime()
	{
		return _times.getLast();
	}
	
	public int getDuration()
	{
		return this.getEndTime().getTime() - this.getStartTime().getTime();
	}
	
	public boolean contains(POIEngineTimestamp time)
	{
		return time.gte(getStartTime()) && time.lte(getEndTime());
	}
	
	public boolean lt(POIEngineDuration rhs)
	{
		return durationComparator.compare(this, rhs) < 0;
	}
	
	public void setCluster(POIEngineCluster inCluster)
	{
		this._cluster = inCluster;
	}
	
	public POIEngineCluster getCluster()
	{
		return this._cluster;
	}
	
	/**
	 * Returns the parts of this stay lying before and after compDur, with null on a side where
	 * compDur does not start later or end earlier. Times 0, 10, 20, 30, 40 split by 15 to 25 give
	 * 0, 10 and 30, 40. A non-null part always holds at least this stay's first or last time.
	 */
	public POIEngineDuration[] split(POIEngineDuration compDur)
	{
		POIEngineDuration[] splits = new POIEngineDuration[2];
		
		if (compDur.getStartTime().gt(this.getStartTime()))
		{
			splits[0] = new POIEngineDuration(_cluster);

			for (POIEngineTimestamp curtime : _times)
			{
				if (curtime.lt(compDur.getStartTime()))
				{
					splits[0].addTime(curtime);
				}
			}
		} else
		{
			splits[0] = null;
		}
		
		if (compDur.getEndTime().lt(this.getEndTime()))
		{
			splits[1] = new POIEngineDuration(_cluster);
			
			for (POIEngineTimestamp curtime : _times)
			{
				if (curtime.gt(compDur.getEndTime()))
				{
					splits[1].addTime(curtime);
				}
			}
		} else
		{
			splits[1] = null;
		}

		return splits;
	}
	
	public LinkedList<POIEngineTimestamp> getTimes()
	{
		return this._times;
	}
	
	public boolean overlaps(POIEngineDuration compDur)
	{
		boolean overlaps;
		LinkedList<POIEngineTimestamp> compDurTimes = compDur.getTimes();
		POIEngineTimestamp compDurFirstTime = compDurTimes.getFirst();
		POIEngineTimestamp compDurLastTime = compDurTimes.getLast();
		
		POIEngineTimestamp selfFirstTime = _times.getFirst();
		POIEngineTimestamp selfLastTime = _times.getLast();
		
		// Because both lists are sorted, the two lines reduce to compDur ending at or after this
		// start and starting at or before this end. Touching ranges such as 10 to 20 and 20 to 30
		// count as overlapping.
		overlaps = compDurFirstTime.gte(selfFirstTime) || compDurLastTime.gte(selfFirstTime);
		overlaps = overlaps && (compDurFirstTime.lte(selfLastTime) || compDurLastTime.lte(selfLastTime));
		
		return overlaps;
	}	
	
}
