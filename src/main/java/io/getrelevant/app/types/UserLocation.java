/*
 * Names a place by label and search string and stores its coordinates as a LatLng, plus an Android
 * Location when built from one. isNearLocation compares two places by great-circle distance
 * against Constants.NEAR_LOCATION_RADIUS.
 */
package io.getrelevant.app.types;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class UserLocation {
    public String _name = null;
    public String _searchString = null;
    public LatLng _latLng = null;
    public Location _location = null;

    /**
     * pLocation must be non-null, since its latitude and longitude are copied into _latLng here.
     */
    public UserLocation(String pName, String pSearchString, Location pLocation) {
        _name = pName;
        _searchString = pSearchString;
        _location = pLocation;
        _latLng = new LatLng(pLocation.getLatitude(), pLocation.getLongitude());

    }
    
    /**
     * Leaves _location null, so toString prints "null" for it and only _latLng is available.
     */
    public UserLocation(String pName, String pSearchString, LatLng pLatLng) {
        _name = pName;
        _searchString = pSearchString;
        _latLng = pLatLng;

    }
    
    @Override
    public String toString() {
        return "UserLocation " + _name + " ( " + _searchString + " )" + _latLng + " , " + _location;
    }
    
    /**
     * Both locations need a non-null _latLng. Two points 0.004 degrees of latitude apart are about
     * 0.445 km, 445 m, so this returns true; 0.01 degrees gives about 1112 m and false.
     */
    public boolean isNearLocation(UserLocation other) {
        
        double d = distance(_latLng.latitude, _latLng.longitude, other._latLng.latitude,
                other._latLng.longitude, 'K');
        
        // distance is in kilometers, the radius in meters
        if (d * 1000 < Constants.NEAR_LOCATION_RADIUS)
            return true;
        return false;
    }
    
    /**
     * Uses the spherical law of cosines to get the central angle, turns it into degrees and then
     * into miles; 'K' gives kilometres, 'N' nautical miles, and any other unit keeps miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // rounding can push the value just above 1, which would make acos return NaN
        dist = Math.acos(Math.min(1.0, dist));
        dist = rad2deg(dist);
        // Each degree of arc counts as 60 nautical miles, and 1.1515 converts those to statute
        // miles.
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            // Miles to kilometres.
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            // Miles to nautical miles.
            dist = dist * 0.8684;
        }
        return (dist);
    }
    
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
    
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
