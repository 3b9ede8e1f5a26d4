/*
 * Drives the main screen's applet list and AppletPage under Robolectric, and checks that each
 * change made through a variable row reaches RelevantDB and shows when the row is rebuilt.
 * openMainScreen starts the background service and binds it before the activity is built.
 * appletList, openApplet and row then reach a page's rows, and inDB reads the stored value.
 * Contact and place pickers run as separate activities, and returnFrom hands their results back to
 * the page.
 */
package io.getrelevant.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.getrelevant.android.R;

import com.devsmart.android.ui.HorizontalListView;

import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.UserLocation;
import io.getrelevant.app.types.Variable;
import io.getrelevant.app.widgets.WidgetColorPickerSingle;
import io.getrelevant.app.widgets.WidgetLocationPickerMultiple;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;
import io.getrelevant.app.widgets.WidgetSpinnerSingle;
import io.getrelevant.app.widgets.WidgetSwitch;
import io.getrelevant.app.widgets.WidgetText;
import io.getrelevant.service.RelevantBackgroundService;
import io.getrelevant.service.RelevantBackgroundServiceTest;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.dal.LocationHandler;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.ui.contactslist.ui.ContactsListActivity;
import io.getrelevant.ui.contactslist.ui.ContactsListFragment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppletPageTest {
    /**
     * Arguments to getAppletsList().get; list rows 0, 1 and 2 show these applets in this order, so
     * a row's position is one less than its value.
     */
    private static final int CALL_ALERT = 1, MEETING_ALERT = 2, LAMP = 3;

    @Rule
    public final ServiceParts parts = new ServiceParts();

    /**
     * The test Application is the data store; its private "market" folder is where the lamp applet
     * file is written.
     */
    private final RelevantAppDataStore store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();

    // The main screen, bound to the running service
    public static NewMainActivity openMainScreen() throws Exception {
        RelevantBackgroundService service = new RelevantBackgroundServiceTest().startService();
        Intent intent = new Intent(service, RelevantBackgroundService.class);
        // Makes a bind to the service's component receive the binder that the running service
        // returns from onBind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Runs what setup posted to the main looper, such as the service connection callback,
        // before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // The applet list of the main screen's Applets action
    private static ListView appletList(NewMainActivity main) {
        // Each call clicks the menu item again, so the list is read from the newest dialog.
        shadowOf(main).clickMenuItem(R.id.action_applets);
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    // A tap on a row of the applet list opens the applet's page
    private ActivityController<AppletPage> openApplet(NewMainActivity main, int position) {
        ListView list = appletList(main);
        // The tap only starts an intent; the page is built from that intent, so it opens the
        // applet the tap chose.
        list.getAdapter().getView(position, null, list).performClick();
        return Robolectric.buildActivity(AppletPage.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    // The row of the page's variable at that position, as the page shows it now
    private static View row(AppletPage page, int position) {
        ListView variables = (ListView) page.findViewById(R.id.variables_list);
        // With no view to recycle, the adapter builds the row afresh from current data, so asserts
        // see the state after a change.
        return variables.getAdapter().getView(position, null, variables);
    }

    private static Object inDB(int appletID, String variable) {
        Variable v = RelevantDB.getInstance().getAppletsList().get(appletID)._variables.get(variable);
        // The value's type follows the widget: Boolean for a switch, String for a spinner or text,
        // an int colour, or a list for the pickers. Any widget type not named ends in the location
        // cast.
        return v._widget instanceof WidgetSwitch ? ((WidgetSwitch) v._widget).get_value()
                : v._widget instanceof WidgetSpinnerSingle ? ((WidgetSpinnerSingle) v._widget).get_value()
                : v._widget instanceof WidgetText ? ((WidgetText) v._widget).get_value()
                : v._widget instanceof WidgetColorPickerSingle ? ((WidgetColorPickerSingle) v._widget).get_value()
                : v._widget instanceof WidgetPeoplePickerMultiple ? ((WidgetPeoplePickerMultiple) v._widget).get_value()
                : ((WidgetLocationPickerMultiple) v._widget).get_value();
    }

    private static void yes() {
        // Confirms the newest dialog and lets the main looper run what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Back on the page with what the picker started for a result handed back
    private static void returnFrom(ActivityController<AppletPage> page, ShadowActivity.IntentForResult started, ShadowActivity picker) {
        // Pause, then result, then resume follows the order in which a returning activity gets its
        // result before onResume.
        assertEquals(AppletPage.RESULT_OK, picker.getResultCode());
        page.pause();
        shadowOf(page.get()).receiveResult(started.intent, picker.getResultCode(), picker.getResultIntent());
        page.resume();
    }

    @Test
    public void settingsChangedOnThePageReachTheDBAndShow() throws Exception {
        // Written before the main screen opens, so it is listed as the third applet, the one LAMP
        // names.
        FileWriter js = new FileWriter(new File(store.getDir("market", Context.MODE_PRIVATE), "lamp.js"));
        js.write("var preferences = { name: \"Lamp\", mainFunction: \"lampMain\", description: \"Glows\", type: \"THINGS\",\n"
                + "  appType: \"UNDEFINED\", logo: \"app_logo_call\", color: \"CYAN\", trigger: { Primary: { eventTypes: [], description: \"\" } },\n"
                + "  variables: { } };\nfunction lampMain(platform) { }\n");
        js.close();
        NewMainActivity main = openMainScreen();

        // only a thing's applet is switched on and off from the list
        ListView list = appletList(main);
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.toggle1).isEnabled());
        ToggleButton lamp = (ToggleButton) list.getAdapter().getView(2, null, list).findViewById(R.id.toggle1);
        // The lamp starts active, and one click sets its _active to false in the DB.
        assertTrue(lamp.isChecked());
        lamp.performClick();
        assertFalse(RelevantDB.getInstance().getAppletsList().get(LAMP)._active);

        // The page's title is the applet's name.
        AppletPage page = openApplet(main, 0).get();
        assertEquals("CallAlert", page.getTitle().toString());
        ((ToggleButton) row(page, 1).findViewById(R.id.switch1)).performClick();
        // One click on the vibrate switch leaves false in the DB and an unchecked switch in the
        // rebuilt row.
        assertEquals(false, inDB(CALL_ALERT, "vibrate"));
        assertFalse(((ToggleButton) row(page, 1).findViewById(R.id.switch1)).isChecked());

        row(page, 2).findViewById(R.id.select_option).performClick();
        // Picking the second option stores its text, which the row's button then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Pick up!", inDB(CALL_ALERT, "headline"));
        assertEquals("Pick up!", ((Button) row(page, 2).findViewById(R.id.select_option)).getText().toString());

        page = openApplet(main, 1).get();
        row(page, 0).findViewById(R.id.select_option).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The moments spinner stores the chosen option's text in the same way.
        assertEquals("Start,End", inDB(MEETING_ALERT, "moments"));
        assertEquals("Start,End", ((Button) row(page, 0).findViewById(R.id.select_option)).getText().toString());

        ((EditText) row(page, 1).findViewById(R.id.variable_text)).setText("Bring the slides");
        // Setting the text alone stores it, with no confirm step.
        assertEquals("Bring the slides", inDB(MEETING_ALERT, "note"));
        assertEquals("Bring the slides", ((EditText) row(page, 1).findViewById(R.id.variable_text)).getText().toString());

        row(page, 2).findViewById(R.id.button1).performClick();
        // a colour picked in the dialog: the hue strip touched half-way down gives cyan
        View hue = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ambilwarna_viewHue);
        // The dialog's views need a measured height before the touch, so the root is measured at
        // 480 wide and up to 800 tall.
        hue.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 2f, 0));
        yes();
        // The colour is stored as an ARGB int and shown as the colour filter on the row's button
        // background.
        assertEquals(0xff00ffff, inDB(MEETING_ALERT, "feedColor"));
        assertEquals(0xff00ffff, ((PorterDuffColorFilter) row(page, 2).findViewById(R.id.button1).getBackground().getColorFilter()).getColor());
    }

    @Test
    public void aContactAndAPlacePickedForTheAppletAreKeptUntilRemoved() throws Exception {
        NewMainActivity main = openMainScreen();
        // Adds contact id 5 with a name and number, read back below as the contact URI ending in
        // 5.
        TestContactsProvider.install().add(5, "Ann Lee", "5550100");
        ActivityController<AppletPage> controller = openApplet(main, 0);
        AppletPage page = controller.get();

        row(page, 0).findViewById(R.id.chooseContact).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Request code 1 starts the contact picker, and 2 below starts the place picker.
        assertEquals(1, started.requestCode);
        ActivityController<ContactsListActivity> picker = Robolectric.buildActivity(ContactsListActivity.class, started.intent);
        // The picker is given the page as its caller before setup runs.
        shadowOf(picker.get()).setCallingActivity(page.getComponentName());
        picker.setup();
        ListView all = ((ContactsListFragment) picker.get().getSupportFragmentManager().findFragmentById(R.id.contact_list)).getListView();
        // Tapping the first contact finishes the picker with RESULT_OK, which returnFrom checks.
        shadowOf(all).performItemClick(0);
        assertTrue(picker.get().isFinishing());
        returnFrom(controller, started, shadowOf(picker.get()));

        Contact ann = ((List<Contact>) inDB(CALL_ALERT, "people")).get(0);
        assertEquals("Ann Lee", ann._name);
        assertEquals("5550100", ann._number);
        assertEquals(Uri.parse("content://com.android.contacts/contacts/5"), ann._uri);
        HorizontalListView people = (HorizontalListView) row(page, 0).findViewById(R.id.listview);
        assertEquals(1, people.getAdapter().getCount());
        Button shown = (Button) people.getAdapter().getView(0, null, people).findViewById(R.id.clickbutton);
        assertEquals("Ann Lee", shown.getText().toString());
        shown.performClick();
        yes();
        // Removal leaves null, not an empty list, and hides the row's list of people.
        assertNull(inDB(CALL_ALERT, "people"));
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.listview).getVisibility());

        // a place: where the phone is now, named "Office"
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Feeds a GPS fix at latitude 37.45 and waits until LocationHandler holds a current
        // location, before the place picker opens.
        shadowOf(lm).simulateLocation(fix(37.45, System.currentTimeMillis()));
        RelevantBackgroundServiceTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LocationHandler.getInstance().getCurrentLocation() != null;
            }
        });
        row(page, 3).findViewById(R.id.chooseLocation).performClick();
        started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        LocationPickerActivity places = Robolectric.buildActivity(LocationPickerActivity.class, started.intent).setup().get();
        ListView choices = (ListView) places.findViewById(R.id.location_choices);
        assertEquals("Where I am now", choices.getAdapter().getItem(0));
        ((EditText) places.findViewById(R.id.location_name)).setText("Office");
        // The name typed before the choice travels with the current location in the picker's
        // result.
        shadowOf(choices).performItemClick(0);
        returnFrom(controller, started, shadowOf(places));

        UserLocation office = ((List<UserLocation>) inDB(CALL_ALERT, "places")).get(0);
        assertEquals("Office", office._name);
        // The stored latitude is the simulated 37.45, within 1e-5.
        assertEquals(37.45, office._latLng.latitude, 1e-5);
        HorizontalListView placesShown = (HorizontalListView) row(page, 3).findViewById(R.id.listview);
        shown = (Button) placesShown.getAdapter().getView(0, null, placesShown).findViewById(R.id.clickbutton);
        assertEquals("Office", shown.getText().toString());
        shown.performClick();
        yes();
        // As with the contact, removing the place leaves null and hides its row's list.
        assertNull(inDB(CALL_ALERT, "places"));
        assertEquals(View.GONE, row(page, 3).findViewById(R.id.listview).getVisibility());
    }

    /**
     * A GPS fix at the given latitude and time, with 10 m accuracy and a fixed longitude, stamped
     * with the current elapsed realtime.
     */
    private static Location fix(double lat, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-122.1);
        l.setAccuracy(10);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
