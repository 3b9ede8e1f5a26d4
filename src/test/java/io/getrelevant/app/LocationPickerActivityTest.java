package io.getrelevant.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;

import co.getrelevant.android.R;

import com.google.android.gms.maps.model.LatLng;

import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationPickerActivityTest {

    @Rule
    public final ServiceParts parts = new ServiceParts();

    @Test
    public void placesTheContextEngineFoundArePickedUnderTheirPosition() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install();
        ServiceParts.start(ctx);
        // three fixes at one place, then two at another, ten minutes apart; then the engine's next compute
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Starting an hour back puts the fixes at 60, 50 and 40 minutes ago at latitude 37.4, and
        // at 30 and 20 minutes ago at 37.45.
        long t = System.currentTimeMillis() - 60 * 60 * 1000;
        for (int i = 0; i < 5; i++, t += 10 * 60 * 1000) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(i < 3 ? 37.4 : 37.45);
            fix.setLongitude(-122.1);
            fix.setAccuracy(10);
            fix.setTime(t);
            // The fix is stamped with the current elapsed realtime, as a live fix would be.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            ServiceParts.idleFor(Duration.ofMinutes(10));
        }
        ServiceParts.idleFor(Duration.ofMinutes(30));

        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        ListView choices = (ListView) picker.findViewById(R.id.location_choices);
        // One row for the current position plus one for each of the two places.
        assertEquals(3, choices.getCount());
        assertEquals("Where I am now", choices.getItemAtPosition(0));
        // Row 1 is the first found place; the latitude check below expects it to be the one with
        // three fixes.
        shadowOf(choices).performItemClick(1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(choices.getItemAtPosition(1), shadowOf(picker).getResultIntent().getStringExtra("LOCATION_NAME"));
        LatLng home = shadowOf(picker).getResultIntent().getParcelableExtra("LOCATION_LATLNG");
        // The 1e-5 tolerance lets the coordinates come back through a computed position rather
        // than as exact copies.
        assertEquals(37.4, home.latitude, 1e-5);
        assertEquals(-122.1, home.longitude, 1e-5);
    }
}
