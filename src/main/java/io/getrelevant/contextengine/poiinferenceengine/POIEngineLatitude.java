/*
 * Holds a latitude in degrees, clamped to -90 to 90 by normalize after every construction or
 * in-place change. Integer inputs count 2^24 units per full circle and are scaled to degrees, and
 * getInt scales back. sum and difference return new clamped objects, while add and subtract mutate
 * this one.
 */
package io.getrelevant.contextengine.poiinferenceengine;

public class POIEngineLatitude {
	private double lat;

	public POIEngineLatitude(double dLat)
	{
		lat=dLat;
		normalize();
	}
	public POIEngineLatitude(long iLat)
	{
		// Example: 2^22 units times 360 over 2^24 gives 90 degrees.
		lat=iLat*FULL_DEG/TWO_PI;
		normalize();
	}
	public POIEngineLatitude(int nLat) {
		lat=nLat*FULL_DEG/TWO_PI;
		normalize();
	}

	public POIEngineLatitude(POIEngineLatitude l)
	{
		lat=l.lat;
		normalize();
	}

	public double getDegrees()
	{
		return lat;
	}

	public double getRadians()
	{
		return M_PI*lat/HALF_DEG;
	}

	public long getInt()
	{
		// The cast truncates toward zero, so fractional units are dropped.
		return (long)((lat/FULL_DEG)*TWO_PI);
	}

	public POIEngineLatitude sum(POIEngineLatitude b)
	{
		return new POIEngineLatitude(this.lat+b.lat);
	}

	public POIEngineLatitude difference(POIEngineLatitude b)
	{
		return new POIEngineLatitude(this.lat-b.lat);
	}

	public void add(POIEngineLatitude b)
	{
		this.lat+=b.lat;
		normalize();
	}

	public void subtract(POIEngineLatitude b)
	{
		this.lat-=b.lat;
		normalize();
	}

	public boolean eq(POIEngineLatitude b)
	{
		return this.lat==b.lat;
	}

	public boolean lt(POIEngineLatitude b)
	{
		return (this.lat < b.lat);
	}

	public boolean lte(POIEngineLatitude b)
	{
		return (this.lat <=  b.lat);
	}

	public boolean gt(POIEngineLatitude b)
	{
		// Negating lte and lt keeps gt and gte consistent with them.
		return !(this.lte(b));
	}

	public boolean gte(POIEngineLatitude b)
	{
		return !(this.lt(b));
	}
	
	public boolean neq(POIEngineLatitude b)
	{
		return !(this.eq(b));
	}

	private void normalize()
	{
		if(lat > MAX_LAT)
			lat=MAX_LAT;
		else if(lat < MIN_LAT)
			lat=MIN_LAT;
	}

	public static final double M_PI=3.14159265358979323846;
	private static final double HALF_DEG=180.0;
	private static final double FULL_DEG=2*HALF_DEG;
	private static final long TWO_PI=(1<<24);
	public static final double MAX_LAT=HALF_DEG/2;
	public static final double MIN_LAT=-HALF_DEG/2;
}
