/*
 * Tests AppStoreAppDetail on its two ways in. From a shortlist row, a colour chosen in the picker
 * must reach the in-memory shortlist and the database. After Done and a resume, it must also show
 * on that row's colour strip. From the store list, pressing Done without choosing a colour must
 * add the applet with GREEN and return to the shortlist. RelevantDB is opened on the shared
 * Application before each test and closed after.
 */
package io.getrelevant.app.shortlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import co.getrelevant.android.R;

import com.devsmart.android.ui.HorizontalListView;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.appstore.AppStore;
import io.getrelevant.app.types.Constants;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.service.db.RelevantDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStoreAppDetailTest {
    /**
     * The applet id these tests expect in the first store row.
     */
    private static final int MEETING_ALERT = 2;
    private RelevantAppDataStore store;

    @Before
    public void setUp() {
        store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();
        RelevantDB.getInstance().init(store);
    }

    @After
    public void closeDB() {
        RelevantDB.getInstance().CloseDBConnection();
    }

    @Test
    public void colourChosenForAShortlistedAppReachesItsEntry() {
        // Starts as GREEN, so the switch to BLUE can be seen in every place below.
        store.addShortlistApps(new ShortlistApp(MEETING_ALERT, "GREEN"));
        ActivityController<ShortlistActivity> shortlist = Robolectric.buildActivity(ShortlistActivity.class).setup();
        // Switches the shortlist to its services tab, where the shortlisted applet's row is shown.
        shortlist.get().findViewById(R.id.servicesSegmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = shortlist.get().findViewById(R.id.shortlist_list);
        list.getChildAt(0).findViewById(R.id.entryPhotoBtn).performClick();

        Intent toDetail = shadowOf(shortlist.get()).getNextStartedActivity();
        // The row index travels as a string, "0" for the first row.
        assertEquals("0", toDetail.getStringExtra("shortlistEntryIndex"));
        AppStoreAppDetail detail = Robolectric.buildActivity(AppStoreAppDetail.class, toDetail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // only the applet's text and multi-choice variables: note and moments, not its feed colour
        assertEquals(2, ((ListView) detail.findViewById(R.id.extra_widgets)).getAdapter().getCount());
        HorizontalListView colors = detail.findViewById(R.id.color_picker);
        colors.getChildAt(2).findViewById(R.id.selectedImage).performClick(); // BLUE

        // Both the store and the database already hold BLUE before Done is pressed, so the click
        // itself saves the choice.
        assertEquals("BLUE", store.getShortlistApps().get(0)._color);
        assertEquals("BLUE", RelevantDB.getInstance().getShortlistApps().get(0)._color);
        shadowOf(detail).clickMenuItem(R.id.action_done);
        assertEquals(ShortlistActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming the existing shortlist makes it show the entry again, so the strip
        // shows the new colour.
        shortlist.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ColorDrawable strip = (ColorDrawable) list.getChildAt(0).findViewById(R.id.entryColorPattern).getBackground();
        // The strip is filled with the PRIMARY shade of the chosen colour's map entry.
        assertEquals(Color.parseColor(Constants.COLOR_MAPS.get("BLUE").PRIMARY), strip.getColor());
    }

    @Test
    public void storeAppletAddedWithDoneJoinsTheShortlist() throws Exception {
        AppStore appStore = Robolectric.buildActivity(AppStore.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) appStore.findViewById(R.id.app_store_apps_list)).getChildAt(0).performClick();
        Intent fromStore = shadowOf(appStore).getNextStartedActivity();
        // The store passes the applet id as a string extra, "2" for MEETING_ALERT.
        assertEquals(String.valueOf(MEETING_ALERT), fromStore.getStringExtra("appletID"));
        AppStoreAppDetail detail = Robolectric.buildActivity(AppStoreAppDetail.class, fromStore).setup().get();

        shadowOf(detail).clickMenuItem(R.id.action_done);
        Intent next = null;
        // Polls up to 500 rounds of 10 ms, about 5 s, running main-looper work each time. next
        // stays null if nothing is started in that time.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(detail).getNextStartedActivity();
        }
        assertEquals(ShortlistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MEETING_ALERT, RelevantDB.getInstance().getShortlistApps().get(0)._id);
        // With no colour chosen, the entry gets GREEN.
        assertEquals("GREEN", RelevantDB.getInstance().getShortlistApps().get(0)._color);
        // Once added, the applet no longer appears in the store's list query.
        assertEquals(0, store.getAppStoreApps(true).size());
    }
}
