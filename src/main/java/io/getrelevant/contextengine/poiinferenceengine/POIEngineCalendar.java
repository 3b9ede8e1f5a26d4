/*
 * Keeps a list of POIEngineDuration entries sorted by start time, each tied to a cluster, and
 * keeps each cluster's own duration record in step through addDuration and deleteDuration. addTime
 * places a new single-timestamp duration by binary search. It may split an overlapping entry from
 * another cluster around it, fold the time into an earlier entry of the same cluster, or insert it
 * as a new entry. mergeDuration takes an entry already in the list and absorbs same-cluster
 * neighbours into it. Both methods depend on the list staying ordered by startTimeComparator.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import java.util.Collections;
import java.util.LinkedList;

public class POIEngineCalendar 
{

	private LinkedList<POIEngineDuration> durations;
	
	public POIEngineCalendar()
	{
		this.durations = new LinkedList<POIEngineDuration>();
	}
	
	public LinkedList<POIEngineDuration> getDurations()
	{
		return durations;
	}
	
	public void mergeDuration(POIEngineDuration newDuration)
	{
		// Only a duration found by start time is merged; a negative result leaves the list
		// unchanged.
		int nDuration = Collections.binarySearch(this.durations, newDuration, POIEngineDuration.startTimeComparator);
		POIEngineDuration curDuration;

		if (nDuration >= 0)
		{
			if (nDuration > 0)
			{
				curDuration = this.durations.get(nDuration - 1);
				
				if (curDuration.getCluster().eq(newDuration.getCluster()))
				{
					for (POIEngineTimestamp curtime : curDuration.getTimes())
					{
						newDuration.addTime(curtime);
					}

					curDuration.getCluster().deleteDuration(curDuration);
					this.durations.remove(nDuration - 1);
					nDuration--;	// newDuration moved down into the removed place
				} 
			}
			
			// After a left merge the index points at newDuration again. For example, with [A,B,C]
			// and B at 1, merging A leaves [B,C] with B at 0, so C is checked next.
			if (nDuration < this.durations.size() - 1)
			{
				curDuration = this.durations.get(nDuration + 1);
				
				if (curDuration.getCluster().eq(newDuration.getCluster()))
				{
					for (POIEngineTimestamp curtime : curDuration.getTimes())
					{
						newDuration.addTime(curtime);
					}

					curDuration.getCluster().deleteDuration(curDuration);
					this.durations.remove(nDuration + 1);
				} 
			}
		}		
	}
	
	public void addTime(POIEngineTimestamp inTime, POIEngineCluster inCluster)
	{
		POIEngineDuration newDuration = new POIEngineDuration(inTime, inCluster);
		POIEngineDuration curDuration;
		
		int nDuration = Collections.binarySearch(this.durations, newDuration, POIEngineDuration.startTimeComparator);
		
		if (nDuration < 0)
		{
			// Decodes the insertion point; for example, a result of -3 means the new duration
			// belongs at index 2. An exact start-time match skips this block and changes nothing.
			nDuration = -nDuration - 1;
		
			if (nDuration > 0)
			{
				curDuration = this.durations.get(nDuration - 1);
				
				if (curDuration.overlaps(newDuration))
				{
					if (curDuration.getCluster().neq(newDuration.getCluster()))
					{
						// Splits the old entry into a piece before and a piece after the new
						// duration; either piece may be null.
						POIEngineDuration[] splits = curDuration.split(newDuration);
						
						this.durations.remove(curDuration);
						// After removal, the index points at the old entry's slot, so the before
						// piece, the new duration and the after piece go back there in order.
						nDuration--;
						
						curDuration.getCluster().deleteDuration(curDuration);
						
						if (splits[0] != null)
						{
							this.durations.add(nDuration++, splits[0]);
							splits[0].getCluster().addDuration(splits[0]);
						}
						
						this.durations.add(nDuration++, newDuration);
						newDuration.getCluster().addDuration(newDuration);
						
						if (splits[1] != null)
						{
							this.durations.add(nDuration++, splits[1]);
							splits[1].getCluster().addDuration(splits[1]);
						}
					}
				} else if (curDuration.getCluster().eq(newDuration.getCluster()))
				{
					for (POIEngineTimestamp curtime : newDuration.getTimes())
					{
						curDuration.addTime(curtime);
					}
				} else
				{
					this.durations.add(nDuration++, newDuration);
					newDuration.getCluster().addDuration(newDuration);
				}
			} else
			{
				// Reached when the list is empty or the new duration starts before every entry.
				this.durations.add(nDuration++, newDuration);
				newDuration.getCluster().addDuration(newDuration);
			}

		}
	}
	
}
