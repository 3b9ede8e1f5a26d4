/*
 * Feeds GPS fixes through the LocationManager into the running service, then checks the points of
 * interest that a later periodic compute builds from them. Before any fix, the current location is
 * null, the top list is empty and a details lookup returns NoSuchElement. After five fixes the
 * test checks the two places, their point counts, a details lookup under a comma-decimal locale,
 * and the time-zone offsets stored for each visit. The default time zone and locale are set in the
 * test and restored after it.
 */
package io.getrelevant.contextengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import io.getrelevant.contextengine.interfacelib.PointOfInterestInfo;
import io.getrelevant.contextengine.interfacelib.PointsOfInterestQueryInterface;
import io.getrelevant.contextengine.interfacelib.PointsOfInterestQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.contextengine.interfacelib.SeerLocation;
import io.getrelevant.service.CommonUtils;
import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.dal.LocationHandler;
import io.getrelevant.service.db.SeerDBAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PointsOfInterestContextPluginTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    /**
     * Captured when the class loads, so restoreDefaults can undo the changes the test makes to the
     * time zone and locale.
     */
    private static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    @After
    public void restoreDefaults() {
        TimeZone.setDefault(DEFAULT_TIME_ZONE);
        Locale.setDefault(DEFAULT_LOCALE);
    }

    /**
     * Builds a fix with 10 m accuracy, stamped with the current elapsed realtime so that it counts
     * as a fresh fix.
     */
    private static Location fix(double lat, double lon, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void fixesFromTheLocationManagerBecomePointsOfInterest() {
        // GMT+2 makes each stored visit offset 2 × 3600 = 7200 seconds.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install();
        ServiceParts.start(ctx);
        ServiceParts.idleFor(Duration.ofSeconds(5));
        PointsOfInterestQueryInterface poi = SeerContextEngineTask.getInstance().pointsOfInterestQueryInterface;

        // before any fix: empty answers
        assertNull(LocationHandler.getInstance().getCurrentLocation());
        assertEquals(0, poi.GetTopPointsOfInterest(SeerContextEngineServiceConstants.AnyTimeWindow, 0, 0, 0, 0).results.length);
        // No place exists yet, so a details lookup at home reports NoSuchElement.
        assertEquals(SeerContextEngineServiceConstants.NoSuchElement, poi.GetPointOfInterestDetails(new SeerLocation(37.4, -122.1)).nStatus);

        // three fixes at home, then two at work, ten minutes apart
        long t = System.currentTimeMillis() - 60 * 60 * 1000;
        // Fixes start an hour ago and are 10 minutes apart: the first three at home (37.4,
        // -122.1), the last two at work (37.45, -122.15). After each fix the service runs for 10
        // minutes.
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 5; i++, t += 10 * 60 * 1000) {
            shadowOf(lm).simulateLocation(i < 3 ? fix(37.4, -122.1, t) : fix(37.45, -122.15, t));
            ServiceParts.idleFor(Duration.ofMinutes(10));
        }
        // The current location is the last fix, the one at work.
        assertEquals(37.45, LocationHandler.getInstance().getCurrentLocation()._latLng.latitude, 1e-9);

        ServiceParts.idleFor(Duration.ofMinutes(30)); // the next periodic compute clusters the log
        PointsOfInterestQueryResult top = poi.GetTopPointsOfInterest(SeerContextEngineServiceConstants.AnyTimeWindow, 0, 0, 0, 0);
        // Two places, the one with more points first: home with 3 fixes, work with 2.
        assertEquals(2, top.results.length);
        assertEquals(3, top.results[0].numPoints);
        assertEquals(37.4, top.results[0].Centroid.dLatitude, 1e-5);
        assertEquals(2, top.results[1].numPoints);
        PointOfInterestInfo home = poi.GetPointOfInterestDetails(new SeerLocation(37.4, -122.1));
        assertEquals(SeerContextEngineServiceConstants.OK, home.nStatus);
        assertEquals(3, home.numPoints);
        // The German locale writes numbers with a decimal comma, and the details lookup must still
        // match home.
        Locale.setDefault(Locale.GERMANY); // a comma as the decimal separator
        assertEquals(3, poi.GetPointOfInterestDetails(new SeerLocation(37.4, -122.1)).numPoints);
        // POIToClusterId gives home a non-negative cluster id, and that id serves as the place for
        // top contacts and apps.
        assertTrue(CommonUtils.POIToClusterId(null, new SeerLocation(37.4, -122.1)) >= 0); // the place of top contacts and apps

        // visits keep their time-zone offset in seconds
        Cursor c = SeerDBAdapter._database.rawQuery("SELECT DISTINCT startTimeOffset, endTimeOffset FROM POIInferenceEngineDurations", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(7200, c.getInt(0));
        assertEquals(7200, c.getInt(1));
        c.close();
    }
}
