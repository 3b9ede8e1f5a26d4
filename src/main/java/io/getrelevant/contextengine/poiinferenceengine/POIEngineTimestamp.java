/*
 * Stores an instant as whole seconds since the epoch plus a separate timezone offset. All
 * comparisons and the comparator use only the seconds, so the offset matters only for
 * `getLocalTime` and `toString`.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import java.util.Comparator;
import java.util.Date;

public class POIEngineTimestamp {
	/* seconds since epoch (UTC) */
	private int t;

	/* Timezone offset */
	private int offset;

	public POIEngineTimestamp()
	{
		// Milliseconds are divided by 1000 and narrowed to int, dropping the sub-second part. The
		// offset defaults to zero.
		t=(int)(System.currentTimeMillis()/1000);
		offset=0;
	}

	public POIEngineTimestamp(POIEngineTimestamp ts)
	{
		t=ts.t;
		offset=ts.offset;
	}

	public POIEngineTimestamp(int nTime, int nOffset)
	{
		t=nTime;
		offset=nOffset;
	}

	public int getTime()
	{
		return t;
	}

	public int getOffset()
	{
		return offset;
	}

	/**
	 * Adds the offset to the stored seconds. For example, t = 1000 with offset 3600 gives 4600.
	 */
	public int getLocalTime()
	{
		return t+offset;
	}

	public int getGMTime()
	{
		return t;
	}

	/**
	 * Builds a `Date` from the local time, which `Date.toString` then renders in the JVM's default
	 * zone.
	 */
	public String toString()
	{
		Date d =new Date();
		// The sum is cast to long before multiplying by 1000. This keeps second counts above about
		// 2.1 million from overflowing int arithmetic.
		d.setTime((long)(t+offset)*1000);

		return d.toString();
	}

	/**
	 * Compares GMT seconds only. Two timestamps at the same instant with different offsets are
	 * therefore equal.
	 */
	public boolean eq(POIEngineTimestamp rhs)
	{
		return this.getGMTime()==rhs.getGMTime();
	}

	public boolean lt(POIEngineTimestamp rhs)
	{
		return this.getGMTime()<rhs.getGMTime();
	}

	public boolean lte(POIEngineTimestamp rhs)
	{
		 return this.getGMTime()<=rhs.getGMTime();
	}

	public boolean gt(POIEngineTimestamp rhs)
        {
                 return this.getGMTime()>rhs.getGMTime();
        }

	public boolean gte(POIEngineTimestamp rhs)
        {
                 return this.getGMTime()>=rhs.getGMTime();
        }

	public boolean neq(POIEngineTimestamp rhs)
	{
		return this.getGMTime()!=rhs.getGMTime();
	}

	/**
	 * Returns the difference of the GMT second counts, so its sign gives the order.
	 */
	public static final Comparator<POIEngineTimestamp> comparator=new Comparator<POIEngineTimestamp>() {
		public int compare(POIEngineTimestamp object1, POIEngineTimestamp object2) {
			return (object1.getGMTime()-object2.getGMTime());
		}
	};
}
