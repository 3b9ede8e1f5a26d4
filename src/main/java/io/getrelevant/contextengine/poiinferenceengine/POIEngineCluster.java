/*
 * Groups nearby locations into one cluster. Each added location moves a running-mean centroid and
 * widens a bounding rectangle, which is padded by a latitude and longitude margin around every
 * point. containsLocation then tests later points against that rectangle. Two clusters merge with
 * a size-weighted centroid and a merged rectangle. Each cluster also keeps a list of
 * POIEngineDuration objects ordered by length, which addDuration and deleteDuration maintain
 * through durationIndex. getMaxDuration either reads that list or scans a point sequence for the
 * longest stay inside the rectangle.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Vector;

public class POIEngineCluster 
{
	/**
	 * Default margins passed to POIEngineLatitude and POIEngineLongitude by the constructors that
	 * take no margins.
	 */
	public static final int DLAT = 28;
	public static final int DLON = 28;
	
	private static final int SEARCH_DIRECTION_BOTH = 0;
	private static final int SEARCH_DIRECTION_UP = 1;
	private static final int SEARCH_DIRECTION_DOWN = -1;
	
	/**
	 * Kept in ascending order of getDuration by addDuration, so the last element is the longest.
	 */
	private LinkedList<POIEngineDuration> durations;
	
	/**
	 * Number of locations added or merged in; while it is zero, centroid and bounds stay null.
	 */
	private int N;
	
	private POIEngineLocation centroid;
	private POIEngineRectangle bounds;
	
	/**
	 * Margins added on each side of every point when growing the bounds; merging into an empty
	 * cluster replaces them with the other cluster's margins.
	 */
	private POIEngineLatitude lat;
	private POIEngineLongitude lon;
	
	/**
	 * Stays -1 until setID is called.
	 */
	private int ID;

	/**
	 * Orders clusters by ascending N, using subtraction.
	 */
	public static final Comparator<POIEngineCluster> numPointsComparator = 
	new Comparator<POIEngineCluster>()
    {
		@Override
		public int compare(POIEngineCluster object1, POIEngineCluster object2)
		{
			return object1.N - object2.N;
		}
    };
	
	public POIEngineCluster()
	{
		this(DLAT, DLON);
	}
	
	public POIEngineCluster(int nLat, int nLon)
	{
		this.lat = new POIEngineLatitude(nLat);
		this.lon = new POIEngineLongitude(nLon);
		
		init();
	}
	
	public POIEngineCluster(double dLat, double dLon)
	{
		this.lat = new POIEngineLatitude(dLat);
		this.lon = new POIEngineLongitude(dLon);
		
		init();
	}
	
	public POIEngineCluster(POIEngineLocation p)
	{
		this(DLAT, DLON);
		this.addLocation(p);
	}
	
	public POIEngineCluster(POIEngineLocation p, int nLat, int nLon)
	{
		this(nLat, nLon);
		this.addLocation(p);
	}
	
	public POIEngineCluster(POIEngineLocation p, double dLat, double dLon)
	{
		this(dLat, dLon);
		this.addLocation(p);
	}
	
	private void init()
	{
		this.N = 0;
		this.ID = -1;
		
		this.centroid = null;
		this.bounds = null;
		this.durations = new LinkedList<POIEngineDuration>();
	}
	
	public void addLocation(POIEngineLocation p)
	{
		// The first location fixes the centroid at a copy of the point and sets the bounds to the
		// point padded by the margins on all four sides.
		if (this.N == 0)
		{
			this.N = 1;
			this.centroid = new POIEngineLocation(p);
			
			POIEngineLatitude top = p.getLatitude().sum(this.lat);
			POIEngineLatitude bottom = p.getLatitude().difference(this.lat);
			POIEngineLongitude left = p.getLongitude().difference(this.lon);
			POIEngineLongitude right = p.getLongitude().sum(this.lon);
			
			this.bounds = new POIEngineRectangle(top, bottom, left, right);
		} else
		{
			double dCLat = this.centroid.getLatitude().getDegrees(), dCLon = this.centroid.getLongitude().getDegrees(), 
				   dPLat = p.getLatitude().getDegrees(), dPLon = p.getLongitude().getDegrees();
			
			double dla, dlo;
			
			// Example: a centroid longitude of 179 and a point at -179 differ by 358, so the point
			// becomes 181, and with N of 1 the new centroid longitude is (179 + 181) / 2 = 180
			// instead of 0.
			if ((dCLon - dPLon < 0 ? dPLon - dCLon : dCLon - dPLon) > 180.0)	// if difference between longitudes is greater than 180 degrees
			{ // Rolling over the 180 boundary: move negative longitudes onto a 0-360 degree scale
							
				if (dCLon < 0)
				{
					dCLon += 360;
				}
								
				if (dPLon < 0)
				{
					dPLon += 360;
				}				
				
			}
			
			// Running mean: with N of 3, centroid latitude 10 and point latitude 14, the result is
			// (3*10 + 14) / 4 = 11; N is incremented only after both averages have used the old
			// count.
			dla = (this.N * dCLat + dPLat) / (N + 1);
			dlo = (this.N * dCLon + dPLon) / (N + 1);
							
			this.centroid = new POIEngineLocation(dla, dlo);
			this.N++;
			
			POIEngineLatitude top = this.bounds.getTop();
			POIEngineLatitude bottom = this.bounds.getBottom();
			POIEngineLongitude left = this.bounds.getLeft();
			POIEngineLongitude right = this.bounds.getRight();
			
			// Each edge moves outward only if the padded point lies beyond it, so the rectangle
			// never shrinks.
			if (top.lt(p.getLatitude().sum(this.lat)))
				top = p.getLatitude().sum(this.lat);
			
			if (bottom.gt(p.getLatitude().difference(this.lat)))
				bottom = p.getLatitude().difference(this.lat);
			
			if (left.gt(p.getLongitude().difference(this.lon)))
				left = p.getLongitude().difference(this.lon);
			
			if (right.lt(p.getLongitude().sum(this.lon)))
				right = p.getLongitude().sum(this.lon);
			
			this.bounds = new POIEngineRectangle(top, bottom, left, right);
		}
	}
	
	public void merge(POIEngineCluster c)
	{
		// Merging into an empty cluster copies the other cluster's count, centroid, bounds and
		// margins instead of averaging them.
		if (this.N == 0)
		{
			this.N = c.N;
			
			if (c.centroid != null)
			{
				this.centroid = new POIEngineLocation(c.centroid);
			}
			
			if (c.bounds != null)
			{
				this.bounds = new POIEngineRectangle(c.bounds);
			}
				
			this.lat = new POIEngineLatitude(c.lat);
			this.lon = new POIEngineLongitude(c.lon);
		} else
		{
			if (c.centroid != null)
			{
				double dCLat = this.centroid.getLatitude().getDegrees(), dCLon = this.centroid.getLongitude().getDegrees(), 
						dPLat = c.centroid.getLatitude().getDegrees(), dPLon = c.centroid.getLongitude().getDegrees();
					
				double dla, dlo;
				
				if ((dCLon - dPLon < 0 ? dPLon - dCLon : dCLon - dPLon) > 180.0)	// if difference between longitudes is greater than 180 degrees
				{ // Rolling over the 180 boundary: move negative longitudes onto a 0-360 degree scale

					if (dCLon < 0)
					{
						dCLon += 360;
					}

					if (dPLon < 0)
					{
						dPLon += 360;
					}				

				}
			
				// Size-weighted mean: 2 points at latitude 10 merged with 6 points at latitude 14
				// give (2*10 + 6*14) / 8 = 13.
				dla = (this.N * dCLat + c.N * dPLat) / (this.N + c.N);
				dlo = (this.N * dCLon + c.N * dPLon) / (this.N + c.N);
								
				this.centroid = new POIEngineLocation(dla, dlo);
			}

			// The count grows even when c has no centroid, and the bounds are widened in place by
			// POIEngineRectangle.merge.
			this.N += c.N;
			
			if (c.bounds != null)
			{
				this.bounds.merge(c.bounds);
			}
		}
	}
	
	public boolean containsLocation(POIEngineLocation p)
	{
		// With no location added there are no bounds, so nothing is contained.
		return this.bounds == null ? false : this.bounds.contains(p);
	}
	
	public POIEngineDuration getMaxDuration()
	{
		return this.getMaxDuration(null);
	}
	
	/**
	 * With point data, walks the points in order through two states, outside (0) and inside (1).
	 * Each inside run spans from the timestamp of its first contained point to that of its last
	 * contained point. The longest run wins, and on ties the earlier one stays because lt is
	 * strict.
	 */
	public POIEngineDuration getMaxDuration(Vector<POIEnginePoint> pointData)
	{
		POIEngineDuration maxDuration = null;
		
		if (pointData != null)
		{
			int nIndex, nState = 0;
			int nLastIndex = pointData.size() - 1;
			
			POIEngineTimestamp nStartTime = null;
	
			// Example: points inside at 0 and 10, outside at 20, then inside at 30 and 60 give
			// runs of 10 and 30, so the second run is returned.
			for (nIndex = 0; nIndex < pointData.size(); nIndex++)
			{
				switch (nState)
				{
					case 0: 
						if (this.containsLocation(pointData.elementAt(nIndex).getLocation()))
						{
							nLastIndex = nIndex;
							nStartTime = pointData.elementAt(nIndex).getTimestamp();
							
							nState = 1;
						}
						break;
					case 1:
						if (!this.containsLocation(pointData.elementAt(nIndex).getLocation()))
						{
							POIEngineTimestamp nEndTime = pointData.elementAt(nLastIndex).getTimestamp();
							
							nState = 0;
							
							POIEngineDuration nDuration = new POIEngineDuration(nStartTime, nEndTime, this);
	
							if (maxDuration == null || maxDuration.lt(nDuration))
								maxDuration = nDuration;
	
						} else
						{
							nLastIndex = nIndex;
						}
						
						break;
				}
			}
	
			if (nState == 1)
			{
				// We're still inside the cluster at the end of the dataset, so just
				// calculate the last duration
				
				POIEngineTimestamp nEndTime = pointData.elementAt(nLastIndex).getTimestamp();	
				POIEngineDuration nDuration = new POIEngineDuration(nStartTime, nEndTime, this);
		
				if (maxDuration == null || maxDuration.lt(nDuration))
				{
					maxDuration = nDuration;
				}
			}
		} else
		{
			// Without point data the stored list is used, and its last element is the longest.
			// Null is returned when nothing is stored, or when no point in pointData lies inside.
			if (!this.durations.isEmpty())
			{
				maxDuration = this.durations.getLast();
			}
		}
		
		return maxDuration;
	}
	
	public int getN()
	{
		return N;
	}
	
	public POIEngineLocation getCentroid()
	{
		return centroid;
	}
	
	public POIEngineRectangle getBounds()
	{
		return bounds;
	}
	
	public int getID()
	{
		return ID;
	}
	
	public void setID(int nId)
	{
		this.ID = nId;
	}
	
	/**
	 * Compares N by value but centroid, bounds and margins by reference, so separately built
	 * clusters with equal values are not eq.
	 */
	public boolean eq(POIEngineCluster b)
	{
		return	this.N == b.N &&
				this.centroid == b.centroid &&
				this.bounds == b.bounds &&
				this.lat == b.lat && 
				this.lon == b.lon;
	}
	
	/**
	 * The ordering methods compare only N; lte and gte are the negations of gt and lt.
	 */
	public boolean lt(POIEngineCluster b)
	{
		return N < b.N;
	}
	
	public boolean lte(POIEngineCluster b)
	{
		return !this.gt(b);
	}
	
	public boolean gt(POIEngineCluster b)
	{
		return N > b.N;
	}
	
	public boolean gte(POIEngineCluster b)
	{
		return !this.lt(b);
	}
	
	public boolean neq(POIEngineCluster b)
	{
		return !this.eq(b);
	}

	/**
	 * Returns the index of this exact duration object, or -(insertion point) - 1 as
	 * Collections.binarySearch does when the object is absent. This tells the object apart from
	 * other durations of equal length.
	 */
	public int durationIndex(POIEngineDuration newDuration)
	{
		int currResult = Collections.binarySearch(this.durations, newDuration, POIEngineDuration.durationComparator);
		
		// search result has been ambiguous with duration comparator
		if (currResult >= 0)
		{
			// binarySearch only lands somewhere within a run of equal-length entries, so the run
			// is searched for the identical object. Probes alternate around the hit at +1, -1, +2,
			// -2 and so on. Once one side leaves the run, the search jumps to the next unvisited
			// index on the other side and continues one way.
			int currSearchStrat = SEARCH_DIRECTION_BOTH, currSearchDir = SEARCH_DIRECTION_UP, num = 1;
	
			POIEngineDuration fromVec = this.durations.get(currResult);
			
			while (fromVec != newDuration)
			{
				if (POIEngineDuration.durationComparator.compare(fromVec, newDuration) == 0)
				{
					switch(currSearchStrat)
					{
						case SEARCH_DIRECTION_BOTH: // currently searching in both directions
							currResult += currSearchDir * num;
							currSearchDir *= -1;
							num++;
							
							if (currResult >= 0 && currResult < this.durations.size() &&
								POIEngineDuration.durationComparator.compare(this.durations.get(currResult), newDuration) == 0)
							{
								
							} else
							{
								// Undoes this probe and steps past the start to the untried side;
								// the direction just flipped becomes the one-way strategy.
								currResult += currSearchDir * num;
								currSearchStrat = currSearchDir;
							}
							break;
						case SEARCH_DIRECTION_UP: // searching in an upwards direction
							currResult++;
							break;
						case SEARCH_DIRECTION_DOWN: // searching in a downwards direction
							currResult--;
							break;
					}
					
					if (currResult >= 0 && currResult < this.durations.size())
					{
						fromVec = this.durations.get(currResult);
					} else
					{
						break;
					}
				} else
				{
					break;
				}
			}
			
			// Trace with lengths 5, 10, 10, 20, a new length-10 object and a hit at index 1. Probe
			// 2 matches the length, probe 0 does not, so the search jumps to 3 moving up. Length
			// 20 ends the search, and -3 - 1 = -4 encodes insertion at 3, after the equal run.
			if (fromVec != newDuration)
			{
				if (currSearchStrat == SEARCH_DIRECTION_DOWN)
				{
					currResult++;	// the downward search stopped one below the place to insert at
				}
				currResult = -currResult - 1;
			}
		}
		
		return currResult;
	}
	
	public void deleteDuration(POIEngineDuration duration)
	{
		// Only the identical object is removed; another duration of the same length stays in
		// place.
		int nDurationIndex = this.durationIndex(duration);
		
		if (nDurationIndex >= 0)
		{
			this.durations.remove(nDurationIndex);
		}	
	}
	
	public void addDuration(POIEngineDuration duration)
	{
		// Inserting at the decoded position keeps the list sorted by length, and an object already
		// present is not added twice.
		int nDurationIndex = this.durationIndex(duration);
		
		if (nDurationIndex < 0)
		{
			this.durations.add(-nDurationIndex - 1, duration);
		}
	}
	
	/**
	 * Returns the list itself, so anything added through it directly is not kept in length order.
	 */
	public LinkedList<POIEngineDuration> getDurations()
	{
		return durations;
	}
	
}
