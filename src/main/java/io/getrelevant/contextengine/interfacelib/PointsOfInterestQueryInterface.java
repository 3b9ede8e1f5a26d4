/*
 * Declares a detail lookup for one location and a filtered, size-limited top-points query.
 */
package io.getrelevant.contextengine.interfacelib;

public interface PointsOfInterestQueryInterface {
    PointOfInterestInfo GetPointOfInterestDetails (SeerLocation seerLocation);
    PointsOfInterestQueryResult GetTopPointsOfInterest(SeerTimeWindow seerTimeWindow, int contactId, int chargingState, int resultSize, int threshold);
}
