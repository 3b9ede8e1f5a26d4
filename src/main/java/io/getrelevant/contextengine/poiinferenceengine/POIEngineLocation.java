/*
 * Pairs a latitude and longitude and measures the great-circle distance between two points with
 * the haversine formula, scaled by EARTH_RADIUS. The no-argument constructor leaves both parts
 * null.
 */
package io.getrelevant.contextengine.poiinferenceengine;

public class POIEngineLocation {
	private POIEngineLatitude lat;
	private POIEngineLongitude lon;
	public POIEngineLocation()
	{
	}

	public POIEngineLocation(int nLat, int nLon)
	{
		lat=new POIEngineLatitude(nLat);
		lon=new POIEngineLongitude(nLon);
	}

	public POIEngineLocation(double dLat, double dLon)
	{
		lat=new POIEngineLatitude(dLat);
		lon=new POIEngineLongitude(dLon);
	}

	public POIEngineLocation(long iLat, long iLon)
	{
		lat=new POIEngineLatitude(iLat);
		lon=new POIEngineLongitude(iLon);
	}	

	public POIEngineLocation(POIEngineLocation l)
	{
		// Each part is copied, so the new location shares no mutable state with l.
		lat=new POIEngineLatitude(l.lat);
		lon=new POIEngineLongitude(l.lon);
	}

	public POIEngineLatitude getLatitude()
	{
		return lat;
	}

	public POIEngineLongitude getLongitude()
	{
		return lon;
	}

	public double distance(POIEngineLocation b)
	{
		// min caps the square root at 1 because rounding can push it slightly above, which would
		// make asin return NaN.
		double c = 2*Math.asin(this.min(1,Math.sqrt(this.haversin(this.lat.getRadians()-b.lat.getRadians())+Math.cos(this.lat.getRadians())*Math.cos(b.lat.getRadians())*this.haversin(this.lon.getRadians()-b.lon.getRadians()))));
		return EARTH_RADIUS*c;
	}

	public boolean eq(POIEngineLocation b)
	{
		// This is exact double equality on both parts, so nearly equal positions compare unequal.
		return this.lat.eq(b.lat) && this.lon.eq(b.lon); 
	}

	private double min(double a, double b)
	{
		if(a < b)
			return a;
		else
			return b;
	}

	private double haversin(double phi)
	{
		return Math.pow(Math.sin(phi/2),2);
	}
 
	public static final double EARTH_RADIUS=6371009.0;
}
