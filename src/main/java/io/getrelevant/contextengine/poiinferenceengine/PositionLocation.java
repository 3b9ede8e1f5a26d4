/*
 * Wraps an Android Location with a time zone offset in milliseconds, taken from the default time
 * zone at the location's timestamp, or 0 when the location is null; setTimeZoneOffset can override
 * it.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import android.location.Location;

import java.util.Calendar;

public class PositionLocation
{
    private Location _location;
    private int _timeZoneOffset;

    public PositionLocation(Location inLocation)
    {
        _location = inLocation;
        _timeZoneOffset = 0;

        if(_location != null)
            _timeZoneOffset = Calendar.getInstance().getTimeZone().getOffset(_location.getTime());
    }
    
    public Location location()
    {
        return _location;
    }
    
    public int timeZoneOffset()
    {
        return _timeZoneOffset;
    }

    public void setTimeZoneOffset(int inTimeZoneOffset)
    {
        _timeZoneOffset = inTimeZoneOffset;
    }
}
