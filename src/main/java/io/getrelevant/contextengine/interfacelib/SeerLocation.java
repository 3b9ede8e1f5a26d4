/*
 * Mutable latitude/longitude pair: the default constructor gives 0,0, toString prints "[lat,lon]"
 * and equals compares both coordinates exactly.
 */
package io.getrelevant.contextengine.interfacelib;

public class SeerLocation {
    public double dLongitude;
    public double dLatitude;

    public SeerLocation() {
        this.dLongitude = 0.0;
        this.dLatitude = 0.0;
    }

    /**
     * Takes latitude first, though the fields are declared longitude first; e.g. new
     * SeerLocation(51.5, -0.1) sets dLatitude to 51.5.
     */
    public SeerLocation(double dLat, double dLon) {
        this.dLongitude = dLon;
        this.dLatitude = dLat;
    }

    public String toString() {
        String Result = "[";

        Result += dLatitude;
        Result += ",";
        Result += dLongitude;
        Result += "]";

        return Result;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof SeerLocation) {
            SeerLocation that = (SeerLocation) other;
            // Coordinates are compared with ==, so equality is exact with no tolerance; canEqual
            // lets a subclass refuse to match, keeping equals symmetric.
            result = (that.canEqual(this) && this.dLatitude == that.dLatitude &&
                    this.dLongitude == that.dLongitude);
        }
        return result;
    }

    public boolean canEqual(Object other) {
        return (other instanceof SeerLocation);
    }

}
