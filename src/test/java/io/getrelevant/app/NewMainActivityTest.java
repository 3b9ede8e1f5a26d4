/*
 * Robolectric tests of the main screen, opened by open() while bound to a background service
 * started the way RelevantBackgroundServiceTest starts it. One test logs two CallAlert feed
 * entries, waits until both rows are laid out, and taps a person's photo to filter the feed to
 * that person and back again. The other checks the four cue cards, swipes the last one away and
 * reads its dismissal back from RelevantDB, then checks that the shortlist menu item starts
 * ShortlistActivity. A test may change the default time zone; the zone saved in a field is put
 * back after every test.
 */
package io.getrelevant.app;

import static io.getrelevant.service.RelevantBackgroundServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.getrelevant.android.R;

import io.getrelevant.appengine.ActionEngine;
import io.getrelevant.service.RelevantBackgroundService;
import io.getrelevant.service.RelevantBackgroundServiceTest;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.db.RelevantDB;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Rule
    public final ServiceParts parts = new ServiceParts();

    /**
     * JUnit builds a new instance for each test, so this holds the zone as it was before that
     * test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    // The main screen, bound to the running service
    private NewMainActivity open() throws Exception {
        RelevantBackgroundService service = new RelevantBackgroundServiceTest().startService();
        Intent intent = new Intent(service, RelevantBackgroundService.class);
        // Registering the service's binder means the activity's bindService call receives this
        // running service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Idling the main looper runs work posted during setup, such as the bind callback, before
        // the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // A call the CallAlert applet logged, as its script does
    private static void logCall(String person) throws Exception {
        // The raw notification is stored first because its row id links the applet data logged
        // next.
        long id = RelevantDB.getInstance().StoreNotificationFeedRawData("notification.phone.call", "{}");
        ActionEngine.LogNotificationAppletData(id, new JSONObject().put("appletName", "CallAlert").put("appletType", "PEOPLE")
                .put("appletLogo", "app_logo_call").put("appletTriggered", true).put("color", "RED")
                .put("message", person + " is calling").put("personName", person).put("uri", "/contacts/1").toString());
    }

    /**
     * Only the list's laid-out children are searched, so rowOf finds a row only after waitForRows
     * has laid the feed out; a missing row fails the test with its text.
     */
    private static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.entryMainTxt)).getText().toString().equals(text))
                return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    private static void waitForRows(final ListView feed, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The feed is laid out on every check so its rows become child views that rowOf
                // can search.
                feed.layout(0, 0, 320, 2000);
                // Rows count as ready only when the adapter holds the expected number and that
                // many child views exist.
                return feed.getAdapter() != null && feed.getAdapter().getCount() == rows && feed.getChildCount() == rows;
            }
        });
    }

    @Test
    public void theFeedShowsWhatAppletsLoggedAndFiltersByPerson() throws Exception {
        // With the phone five hours ahead of UTC, treating UTC times as local would show a fresh
        // row as about 300 minutes old.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        NewMainActivity activity = open();
        ListView feed = (ListView) activity.findViewById(R.id.notification_feed);

        logCall("Mom");
        logCall("Bob");
        waitForRows(feed, 2);

        // The DB's timestamps are UTC: a row just logged is 0 minutes old wherever the phone is
        assertEquals("0 minutes ago", ((TextView) rowOf(feed, "Mom").findViewById(R.id.entryAgoTime)).getText().toString());
        // Tapping a person's photo filters the feed to that person, which leaves one row.
        rowOf(feed, "Mom").findViewById(R.id.entryPhotoBtn).performClick();
        waitForRows(feed, 1);
        assertEquals("Mom is calling", ((TextView) feed.getChildAt(0).findViewById(R.id.entrySubTxt)).getText().toString());

        // Mom's row is still on screen after filtering, and a second tap on her photo brings both
        // rows back.
        rowOf(feed, "Mom").findViewById(R.id.entryPhotoBtn).performClick();
        waitForRows(feed, 2);
    }

    @Test
    public void theCuesShowAndASwipedOneIsDismissed() throws Exception {
        NewMainActivity activity = open();
        // The cue cards sit two container levels below cues_view.
        ViewGroup cues = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.cues_view)).getChildAt(0)).getChildAt(0);
        assertEquals(4, cues.getChildCount());
        View access = cues.getChildAt(3);
        assertEquals("Notifications Access", ((TextView) access.findViewById(R.id.title)).getText().toString());

        // A synthetic swipe: down at x 10, then move to 200 and up at 300 within 100 ms, a
        // 290-pixel horizontal drag with y staying between 10 and 12.
        long t = SystemClock.uptimeMillis();
        access.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        access.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 12, 0));
        access.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 12, 0));
        assertEquals(3, cues.getChildCount());
        // Index 3 of the cue info holds the status the swipe writes.
        assertEquals("cue_dismissed", RelevantDB.getInstance().GetCueInfo("cue.onboarding.notifications_card").get(3));

        shadowOf(activity).clickMenuItem(R.id.action_shortlist);
        assertEquals("io.getrelevant.app.shortlist.ShortlistActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
