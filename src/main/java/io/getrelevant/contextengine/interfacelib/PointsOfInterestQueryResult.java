package io.getrelevant.contextengine.interfacelib;

import android.location.Address;

/**
 * Points of interests, ranked by number of data points occurring at the POI,
 * given filters (such as distance to POI, etc), location, time window, and max
 * results.
 *
 */
public class PointsOfInterestQueryResult {
    public int nStatus;
    public int nTimeStamp;
    public int nConfidence;

    // The array.
    public PointsOfInterestQueryResultRecord[] results;

    /**
     * Points of interests, ranked by number of data points occurring at the POI,
     * given filters (such as distance to POI, etc), location, time window, and max
     * results.
     * This function needs to be called before using the array to populate the records.
     */
    public void setResultCount(int nSize) {
        results = new PointsOfInterestQueryResultRecord[nSize];
        for (int i = 0; i < results.length; i++ ) {
            results[i] = new PointsOfInterestQueryResultRecord();
        }
    }

    public String toString() {
        String Result = "POIQueryResult Status = " + nStatus +
                ", TimeStamp = " + nTimeStamp + ", Confidence = " + nConfidence +
                ", NumRecords = " + results.length;

        for (int i = 0; i < results.length; i++) {
            Result += ", {";
            Result += results[i].toString();
            Result += "}";
        }

        return Result;
    }

    public static class PointsOfInterestQueryResultRecord {
        public int numPoints;
        public SeerLocation Centroid;
        public Address address;

        public PointsOfInterestQueryResultRecord(){}; // Empty constructor.

        public String toString() {
            return "POIQueryResultRecord NumPoints = " + numPoints + ", " +
                    "Centroid = " + Centroid.toString();
        }
    }

}
