/*
 * Builds and maintains a set of POIEngineCluster objects from timestamped points. Each point joins
 * the first cluster whose bounds contain it; any other cluster that also contains it is merged
 * into that one, and if none does, a new cluster is started. The point's timestamp is then
 * recorded in the calendar against the chosen cluster. After each addition the clusters are
 * reordered by descending point count, and filters drop clusters by count or by longest stay.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import java.util.Iterator;
import java.util.Vector;

public class POIEngineClusters 
{
	Vector<POIEngineCluster> cs;
	POIEngineCalendar calendar;
	
	public POIEngineClusters()
	{
		this.cs = new Vector<POIEngineCluster>();
		this.calendar = new POIEngineCalendar();
	}
	
	public POIEngineClusters(Vector<POIEnginePoint> ls)
	{
		this();
		this.addPoints(ls);
	}
	
	public void addPoints(Vector<POIEnginePoint> ls)
	{
		this.addPoints(ls.iterator());
	}
	
	public void addPoints(Iterator<POIEnginePoint> pointIterator)
	{
		while (pointIterator.hasNext())
		{
			clusterPoint(pointIterator.next());
		}
		
		// Sort the clusters in descending order according to number of points in each cluster
		this.sortClustersBySize();
	}
	
	public void addPoint(POIEnginePoint pt)
	{
		this.clusterPoint(pt);
		this.sortClustersBySize();
	}
	
	public void clusterPoint(POIEnginePoint curPoint)
	{
		int nClusterId = 0, nAdded = this.cs.size();
		POIEngineCluster curCluster, destCluster;
		
		while (nClusterId != cs.size())
		{
			curCluster = cs.elementAt(nClusterId);
			
			if (curCluster.containsLocation(curPoint.getLocation()))
			{
				// nAdded still equal to the size means no cluster has taken the point yet. Later
				// containing clusters are merged into the first one and removed, with their
				// durations re-pointed to it, so nClusterId is not advanced after a removal.
				if (nAdded == cs.size())
				{
					nAdded = nClusterId++;
					curCluster = cs.elementAt(nAdded);
					curCluster.addLocation(curPoint.getLocation());
				} else
				{
					destCluster = cs.elementAt(nAdded);
					
					destCluster.merge(curCluster);
					
					for (POIEngineDuration duration : curCluster.getDurations())
					{
						duration.setCluster(destCluster);
						this.calendar.mergeDuration(duration);
						destCluster.addDuration(duration);
					}
					
					curCluster.getDurations().clear();
					
					this.cs.remove(curCluster);
				}
			} else
			{
				nClusterId++;
			}
		}
	
		// When no cluster contained the point, the new cluster lands at the old size, which nAdded
		// still holds.
		if (nAdded == cs.size())
		{
			cs.add(new POIEngineCluster(curPoint.getLocation()));
		}
		
		this.calendar.addTime(curPoint.getTimestamp(), this.cs.elementAt(nAdded));
	}
	
	public void clear()
	{
		this.cs.removeAllElements();
	}
	
	public void filterClustersBySize(int nLimit)
	{
		int nClusterId = 0;
		
		while (nClusterId != this.cs.size())
		{
			// Clusters whose count equals nLimit are removed too.
			if (this.cs.elementAt(nClusterId).getN() <= nLimit)
			{
				this.cs.remove(nClusterId);
			} else
			{
				nClusterId++;
			}
		}
	}

	public void filterClustersByTime(int nDwellTime)
	{
		this.filterClustersByTime(null, nDwellTime);
	}
	
	public void filterClustersByTime(Vector<POIEnginePoint> ds, int nDwellTime)
	{		
		int nClusterId = 0;
		
		while (nClusterId != this.cs.size())
		{
			// When ds is null, each cluster's stored durations are used.
			if (this.cs.elementAt(nClusterId).getMaxDuration(ds).getDuration() < nDwellTime)
			{
				this.cs.remove(nClusterId);
			} else
			{
				nClusterId++;
			}
		}
	}
	
	public POIEngineCluster elementAt(int nIndex)
	{
		return this.cs.elementAt(nIndex);
	}
	
	public int size()
	{
		return this.cs.size();
	}
	
	private void sortClustersBySize()
	{
		Vector<POIEngineCluster> newarr = new Vector<POIEngineCluster>();
		int i;
		
		while (cs.size() > 0)
		{
			i = 0;
			
			// Each cluster goes after every one already placed with an equal or larger count,
			// giving descending order with ties kept in their previous order: sizes 3, 5, 3 become
			// 5, 3, 3.
			while (i < newarr.size() && newarr.elementAt(i).getN() >= cs.elementAt(0).getN())
			{
				i++;
			}
			
			newarr.add(i, cs.elementAt(0));
			cs.remove(0);
		}
		
		cs = newarr;
	}
	
}
