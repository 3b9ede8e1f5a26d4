/*
 * Tests the shortlist screen, its contact and app tabs, and swipe-to-remove. It also holds helpers
 * that other tests use: installApp, waitForToast and swipeLeft. The first test opens the shortlist
 * from a main screen bound to a started background service. It swipes the app row open and checks
 * that removal empties only the app tab. The second test opens the shortlist directly, with
 * RelevantDB initialised by hand and neither a contact photo nor an applet logo available. In that
 * case, rows must still show and swipe open.
 */
package io.getrelevant.app.shortlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.getrelevant.android.R;

import io.getrelevant.app.NewMainActivity;
import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.TestContactsProvider;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.service.RelevantBackgroundService;
import io.getrelevant.service.RelevantBackgroundServiceTest;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.db.RelevantDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortlistActivityTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    /**
     * The test Application, through which the shortlist is seeded.
     */
    private final RelevantAppDataStore store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();

    // The main screen, bound to the service started as after the phone's start-up
    private static NewMainActivity mainScreen() throws Exception {
        // Starts the service through the service test's own helper. It then registers the
        // service's binder so NewMainActivity's bindService connects to this instance.
        RelevantBackgroundService service = new RelevantBackgroundServiceTest().startService();
        Intent bind = new Intent(service, RelevantBackgroundService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    public static void installApp(String packageName, String label) {
        // The label set here is the name the app shows under, so the shortlist row reads "Chat".
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // Runs the main looper until the toast shows: work the screens hand to a background thread ends with one
    public static void waitForToast(String text) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about 5 s. The assertion then fails and shows the
        // last toast text seen.
        for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static void swipeLeft(ListView list, View row) {
        // Sends down, two moves and up at the row's vertical middle over 150 ms. For a list 360 px
        // wide, x goes 350, 250, 10.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static String rowName(ListView list, int position) {
        // The position counts the list's visible child views, not adapter items.
        return ((TextView) list.getChildAt(position).findViewById(R.id.entryName)).getText().toString();
    }

    @Test
    public void showsEachTypeAndRemovesASwipedEntry() throws Exception {
        NewMainActivity main = mainScreen();
        TestContactsProvider.install().add(5, "Ann Lee", "5550100");
        installApp("com.example.chat", "Chat");
        store.addShortlistContact(new ShortlistContact("Ann Lee", "5550100", Uri.parse("content://com.android.contacts/contacts/5"), "RED", 0, true), 0);
        // The applet id is looked up from the package, so the entry is the APPFILTER applet for
        // Chat.
        store.addShortlistApps(new ShortlistApp(store.getAppletIDForForAndroidAppFilter("com.example.chat"), "BLUE"));

        shadowOf(main).clickMenuItem(R.id.action_shortlist);
        ShortlistActivity activity = Robolectric.buildActivity(ShortlistActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.shortlist_list);
        // The contacts tab is the one shown first, and it holds only Ann's row.
        assertEquals(1, list.getChildCount());
        assertEquals("Ann Lee", rowName(list, 0));

        activity.findViewById(R.id.appsSegmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Chat", rowName(list, 0));

        View row = list.getChildAt(0);
        swipeLeft(list, row);
        // the front view slides away from the remove button behind it
        View removeEntryButton = row.findViewById(R.id.removeEntryButton);
        // A 1 px tolerance covers rounding of the translation.
        assertEquals(-removeEntryButton.getWidth(), row.findViewById(R.id.swipelist_frontview).getTranslationX(), 1);
        removeEntryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Recipe removed from Shortlist", ShadowToast.getTextOfLatestToast());
        // With its only row removed, the apps tab hides the list and shows the empty description.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shortlist_empty_description).getVisibility());
        assertTrue(RelevantDB.getInstance().getShortlistApps().isEmpty());
        // Only the app entry is gone; the contact entry stays in the database.
        assertEquals(1, RelevantDB.getInstance().getShortlistEntries().size());

        activity.findViewById(R.id.contactsSegmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching back to contacts shows the list again, since that tab still has a row.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Ann Lee", rowName(list, 0));
    }

    @Test
    public void rowsWithoutAPhotoOrALogoShowAndSwipeOpenOnTheFirstLoad() throws Exception {
        // No service is started here, so the database is opened by hand before it is seeded.
        RelevantDB.getInstance().init(store);
        TestContactsProvider.install(); // Ann's number is in no contact
        store.addShortlistContact(new ShortlistContact("Ann Lee", "5550100", Uri.parse("content://com.android.contacts/contacts/5"), "RED", 0, true), 0);
        store.addShortlistApps(new ShortlistApp(2, "GREEN"));
        // Applet 2's logo names no drawable, so its row must still show without a logo.
        store.getAppletFromID(2)._logo = "app_logo_none";

        // Built without an intent, as the first load of the screen.
        ShortlistActivity activity = Robolectric.buildActivity(ShortlistActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.shortlist_list);
        View row = list.getChildAt(0);
        swipeLeft(list, row);
        assertEquals(-row.findViewById(R.id.removeEntryButton).getWidth(), row.findViewById(R.id.swipelist_frontview).getTranslationX(), 1);

        activity.findViewById(R.id.servicesSegmentBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The services tab row shows applet 2's text.
        assertEquals("Tell me when my meetings start or end", rowName(list, 0));
    }
}
