/*
 * Wraps a location and a timestamp as one fix. Ordering and the comparator use only the timestamp,
 * while `eq` also requires matching locations.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import java.util.Comparator;

public class POIEnginePoint {
	private POIEngineLocation l;
	private POIEngineTimestamp t;

	public POIEnginePoint()
	{
		
	}

	/**
	 * Both arguments are copied through their copy constructors, so later changes to the caller's
	 * objects do not reach this point.
	 */
	public POIEnginePoint(POIEngineLocation loc, POIEngineTimestamp ts)
	{
		l=new POIEngineLocation(loc);
		t=new POIEngineTimestamp(ts);
	}

	public POIEngineLocation getLocation()
	{
		return l;
	}

	public POIEngineTimestamp getTimestamp()
	{
		return t;
	}

	public boolean lt(POIEnginePoint rhs)
	{
		return this.t.lt(rhs.t);
	}

	/**
	 * Defined as "not later", so two points with the same timestamp satisfy both `lte` and `gte`
	 * even when their locations differ.
	 */
	public boolean lte(POIEnginePoint rhs)
	{
		return !this.gt(rhs);
	}

	public boolean gt(POIEnginePoint rhs)
	{
		return this.t.gt(rhs.t);
	}

	public boolean gte(POIEnginePoint rhs)
	{
		return !this.lt(rhs);
	}

	public boolean eq(POIEnginePoint rhs)
	{
		return this.l.eq(rhs.l) && this.t.eq(rhs.t);
	}

	public boolean neq(POIEnginePoint rhs)
	{
		return !this.eq(rhs);
	}

	/**
	 * Sorts by timestamp alone. Points at the same second compare as 0 whatever their locations
	 * are.
	 */
	public static final Comparator<POIEnginePoint> comparator = new Comparator<POIEnginePoint>(){
		public int compare(POIEnginePoint a, POIEnginePoint b) {
			return (a.gt(b) ? 1 : (a.lt(b) ? -1 : 0));
		}
	};
}
