package io.getrelevant.contextengine.interfacelib;

public interface PointsOfInterestQueryInterface {
    PointOfInterestInfo GetPointOfInterestDetails (SeerLocation seerLocation);
    PointsOfInterestQueryResult GetTopPointsOfInterest(SeerTimeWindow seerTimeWindow, int poiType, int numResults, int maxDistance, int type);
}
