/*
 * Plain JUnit tests of the POI engine's visit bookkeeping. POIEngineCalendar turns a time-ordered
 * series of cluster assignments into durations and merges a re-assigned visit with its neighbours.
 * POIEngineClusters records durations on each cluster as points arrive, including when one point
 * joins two clusters. The comparator of POIEnginePoint is checked for points taken at the same
 * time.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class POIEngineCalendarTest {
    @Test
    public void mergingAVisitJoinsItWithBothNeighboursOfTheSamePlace() {
        POIEngineCluster home = new POIEngineCluster(37.4, -122.1);
        POIEngineCluster shop = new POIEngineCluster(37.45, -122.15);
        POIEngineCalendar calendar = new POIEngineCalendar();
        // Times in seconds, 10 minutes apart; the visits are home, home, shop, shop, home, home,
        // which makes three durations.
        int[] times = {0, 600, 1200, 1800, 2400, 3000};
        POIEngineCluster[] places = {home, home, shop, shop, home, home};
        for (int i = 0; i < times.length; i++)
            calendar.addTime(new POIEngineTimestamp(times[i], 0), places[i]);
        assertEquals(3, calendar.getDurations().size());

        // the shop turns out to be part of home: its visit joins the visits before and after it
        POIEngineDuration shopVisit = calendar.getDurations().get(1);
        // With the shop visit moved to home, merging joins it to the home visits on both sides,
        // giving one visit from 0 to 3000.
        shopVisit.setCluster(home);
        calendar.mergeDuration(shopVisit);

        assertEquals(1, calendar.getDurations().size());
        assertEquals(0, calendar.getDurations().get(0).getStartTime().getTime());
        assertEquals(3000, calendar.getDurations().get(0).getEndTime().getTime());
    }

    private static POIEnginePoint point(double lat, double lon, int time) {
        return new POIEnginePoint(new POIEngineLocation(lat, lon), new POIEngineTimestamp(time, 0));
    }

    @Test
    public void eachVisitStaysWithItsPlace() {
        // home, the shop, home again: one fix each
        POIEngineClusters clusters = new POIEngineClusters();
        // Home, the shop, then home again: the shop visit in between keeps home's two fixes as two
        // separate durations.
        clusters.addPoint(point(37.4, -122.1, 0));
        clusters.addPoint(point(37.45, -122.15, 600));
        clusters.addPoint(point(37.4, -122.1, 1200));
        assertEquals(2, clusters.elementAt(0).getDurations().size());
    }

    @Test
    public void aPlaceJoinedFromTwoKeepsTheirVisits() {
        // two fixes at home, two 90 m north of it, then one between that joins the two places
        POIEngineClusters clusters = new POIEngineClusters();
        // 0.0008 degrees of latitude is about 90 m. The fifth fix, at 37.4004, lies between the
        // two groups.
        double[] lats = {37.4, 37.4, 37.4008, 37.4008, 37.4004};
        for (int i = 0; i < lats.length; i++)
            clusters.addPoint(point(lats[i], -122.1, 600 * i));
        assertEquals(1, clusters.size());
        assertEquals(1, clusters.elementAt(0).getDurations().size());
        // The merged place keeps one duration, covering 0 to 4 × 600 = 2400 seconds.
        assertEquals(2400, clusters.elementAt(0).getDurations().get(0).getDuration());
    }

    @Test
    public void pointsOfTheSameTimeCompareEqual() {
        POIEnginePoint home = point(37.4, -122.1, 600), shop = point(37.45, -122.15, 600);
        // Two points taken at the same time compare equal in either order, even though their
        // places differ.
        assertEquals(0, POIEnginePoint.comparator.compare(home, shop));
        assertEquals(0, POIEnginePoint.comparator.compare(shop, home));
    }
}
