/*
 * Round-trips GPS fixes through the position log file and clusters what is read back.
 * PositionLogWriter writes fixes to the app's files, and PositionLogReader.getLocations iterates
 * them back. The first test drops a fix that comes too soon, turns the rest into POIEnginePoints,
 * clusters them and filters the clusters by visit length. The second forces truncation and checks
 * that only fixes inside the window survive and that the temporary file is gone.
 */
package io.getrelevant.contextengine.poiinferenceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionLogTest {
    /**
     * A fixed start time in epoch milliseconds, so the first fix read back can be compared
     * exactly.
     */
    private static final long T0 = 1700000000000L;
    private static final long TEN_MINUTES = 10 * 60 * 1000;

    private static Location fix(double lat, double lon, long time) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(time);
        return l;
    }

    @Test
    public void logsFixesAndClustersThemByPlace() {
        Context ctx = RuntimeEnvironment.getApplication();
        PositionLogWriter writer = new PositionLogWriter(ctx);
        long t = T0;
        for (int i = 0; i < 5; i++, t += TEN_MINUTES)
            writer.writeLocationToLog(fix(37.4, -122.1, t));
        // One minute after the last home fix; the writer drops it as too soon.
        writer.writeLocationToLog(fix(37.5, -122.2, t - TEN_MINUTES + 60 * 1000)); // too soon: dropped
        for (int i = 0; i < 3; i++, t += TEN_MINUTES)
            writer.writeLocationToLog(fix(37.5, -122.2, t));

        List<PositionLocation> read = new ArrayList<PositionLocation>();
        PositionLogReader.PositionLocationFromFile it = PositionLogReader.getLocations(ctx);
        while (it.hasNext())
            read.add(it.next());
        // Five home fixes and three at the second place; the dropped fix is not in the log.
        assertEquals(8, read.size());
        assertEquals(T0, read.get(0).location().getTime());
        assertEquals(37.5, read.get(7).location().getLatitude(), 1e-9);

        Vector<POIEnginePoint> points = new Vector<POIEnginePoint>();
        for (PositionLocation p : read)
            points.add(new POIEnginePoint(new POIEngineLocation(p.location().getLatitude(), p.location().getLongitude()),
                    new POIEngineTimestamp((int) (p.location().getTime() / 1000), 0)));
        POIEngineClusters clusters = new POIEngineClusters(points);
        assertEquals(2, clusters.size());
        assertEquals(5, clusters.elementAt(0).getN());
        assertEquals(3, clusters.elementAt(1).getN());
        assertEquals(37.4, clusters.elementAt(0).getCentroid().getLatitude().getDegrees(), 1e-4);

        // A 30-minute threshold, given in seconds. Five fixes 10 minutes apart span 40 minutes and
        // three span 20, so only home remains.
        clusters.filterClustersByTime(points, 30 * 60); // home was visited for 40 minutes, the other place for 20
        assertEquals(1, clusters.size());
        assertEquals(5, clusters.elementAt(0).getN());
    }

    @Test
    public void truncationKeepsOnlyTheFixesOfTheTimeWindow() {
        Context ctx = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis(), day = 24 * 60 * 60 * 1000L;
        PositionLogWriter writer = new PositionLogWriter(ctx);
        // One fix 40 days old and one a day old.
        writer.writeLocationToLog(fix(37.4, -122.1, now - 40 * day));
        writer.writeLocationToLog(fix(37.4, -122.1, now - day));
        // A negative interval makes truncation due at the next write.
        writer._logTruncateIntervalMs = -1; // truncation is due before the next fix
        writer.writeLocationToLog(fix(37.4, -122.1, now));

        List<Long> times = new ArrayList<Long>();
        PositionLogReader.PositionLocationFromFile it = PositionLogReader.getLocations(ctx);
        while (it.hasNext())
            times.add(it.next().location().getTime());
        // The 40-day-old fix is gone; the others keep their order.
        assertEquals(Arrays.asList(now - day, now), times);
        // The temporary file the truncation writes is removed afterwards.
        assertFalse(ctx.getFileStreamPath("seerpositionlog.tmp").exists());
    }
}
