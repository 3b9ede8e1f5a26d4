/*
 * Holds a longitude in degrees, stored wrapped into [0, 360), with the same 2^24-units-per-circle
 * integer scaling as the latitude class. getDegrees and getRadians report it as -180 to 180, and
 * ordering compares around the circle rather than numerically.
 */
package io.getrelevant.contextengine.poiinferenceengine;

public class POIEngineLongitude {
	private double lon;

	public POIEngineLongitude(double dLon)
	{
		lon=dLon;
		normalize();
	}
	public POIEngineLongitude(long iLon)
	{
		lon=iLon*FULL_DEG/TWO_PI;
		normalize();
	}
	public POIEngineLongitude(int nLon)
	{
		lon=nLon*FULL_DEG/TWO_PI;
		normalize();
	}

	public POIEngineLongitude(POIEngineLongitude l)
	{
		lon=l.lon;
		normalize();
	}

	public double getDegrees()
	{
		// Example: a stored 270 is reported as -90.
		return (lon > HALF_DEG ? lon-FULL_DEG : lon);
	}

	public double getRadians()
	{
		return M_PI*(lon > HALF_DEG ? lon-FULL_DEG : lon)/HALF_DEG;
	}

	public long getInt()
	{
		return (long)((lon/FULL_DEG)*TWO_PI);
	}

	public POIEngineLongitude sum(POIEngineLongitude b)
	{
		return new POIEngineLongitude(this.lon+b.lon);
	}

	public POIEngineLongitude difference(POIEngineLongitude b)
	{
		return new POIEngineLongitude(this.lon-b.lon);
	}

	public void add(POIEngineLongitude b)
	{
		this.lon+=b.lon;
		normalize();
	}

	public void subtract(POIEngineLongitude b)
	{
		this.lon-=b.lon;
		normalize();
	}

	public boolean eq(POIEngineLongitude b)
	{
		return this.lon==b.lon;
	}

	public boolean lt(POIEngineLongitude b)
	{
		double dTmp = this.lon - b.lon;

		if(dTmp < 0)
			dTmp+=FULL_DEG;
			
		// True when b lies less than half a circle east of this: 350 against 10 gives 340, so
		// true; reversed gives 20, so false.
		return (dTmp >= HALF_DEG);
	}

	public boolean lte(POIEngineLongitude b)
	{
		return this.lt(b) || this.eq(b);
	}

	public boolean gt(POIEngineLongitude b)
	{
		return !(this.lte(b));
	}

	public boolean gte(POIEngineLongitude b)
	{
		return !(this.lt(b));
	}
	
	public boolean neq(POIEngineLongitude b)
	{
		return !(this.eq(b));
	}

	private void normalize()
	{
		lon%=FULL_DEG;

		// Java's % keeps the dividend's sign, so -90 stays -90 and then becomes 270; the second %
		// turns a rounded result of exactly 360 into 0.
		if(lon < 0)
		{
			lon+=FULL_DEG;
			lon%=FULL_DEG;
		}
	}

	public static final double M_PI=3.14159265358979323846;
	private static final double HALF_DEG=180.0;
	private static final double FULL_DEG=2*HALF_DEG;
	private static final long TWO_PI=(1<<24);
	public static final double MAX_LAT=HALF_DEG/2;
	public static final double MIN_LAT=-HALF_DEG/2;
}
