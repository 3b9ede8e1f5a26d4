package io.getrelevant.contextengine.poiinferenceengine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class POIEngineCalendarTest {
    @Test
    public void mergingAVisitJoinsItWithBothNeighboursOfTheSamePlace() {
        POIEngineCluster home = new POIEngineCluster(37.4, -122.1);
        POIEngineCluster shop = new POIEngineCluster(37.45, -122.15);
        POIEngineCalendar calendar = new POIEngineCalendar();
        int[] times = {0, 600, 1200, 1800, 2400, 3000};
        POIEngineCluster[] places = {home, home, shop, shop, home, home};
        for (int i = 0; i < times.length; i++)
            calendar.addTime(new POIEngineTimestamp(times[i], 0), places[i]);
        assertEquals(3, calendar.getDurations().size());

        // the shop turns out to be part of home: its visit joins the visits before and after it
        POIEngineDuration shopVisit = calendar.getDurations().get(1);
        shopVisit.setCluster(home);
        calendar.mergeDuration(shopVisit);

        assertEquals(1, calendar.getDurations().size());
        assertEquals(0, calendar.getDurations().get(0).getStartTime().getTime());
        assertEquals(3000, calendar.getDurations().get(0).getEndTime().getTime());
    }
}
