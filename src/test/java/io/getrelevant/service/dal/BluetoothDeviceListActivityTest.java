/*
 * Drives the device list screen through a whole pairing run under Robolectric. Bluetooth LE is
 * switched on in the shadows, the list is opened from the main screen's menu, and scan results are
 * fed to every registered LE scan callback. A tap on a row makes BluetoothDeviceHandler open a
 * GATT connection, and jewelConnects completes it. The handler is a singleton used by both the
 * list and the control screen, so a connection made on one screen is seen on the other. The
 * helpers are public static so other tests can reuse them; latestGatt and jewelConnects only work
 * after the handler has started connecting.
 */
package io.getrelevant.service.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.getrelevant.app.AppletPageTest;
import io.getrelevant.app.NewMainActivity;
import io.getrelevant.app.types.DeviceInfo;
import io.getrelevant.appengine.ActionEngine;
import io.getrelevant.service.R;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.db.RelevantDB;

import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceListActivityTest {
    /**
     * Address of the scanned jewel; the handler's connected device and the stored record are both
     * checked against it.
     */
    private static final String JEWEL = "00:11:22:33:44:55";

    @Rule
    public final ServiceParts parts = new ServiceParts();

    // A phone with Bluetooth LE, switched on
    public static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    // The jewel on the other end of the connection: its service with the LED and vibration characteristics; connected
    public static void jewelConnects(BluetoothGatt gatt) {
        // The characteristics are write-only; addDiscoverableService makes the service part of
        // what discovery returns once the connection is reported.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("00001523-5ee7-1aab-1523-785feabcd123"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : new String[] { ActionEngine.BLINQ_LED_UUID, ActionEngine.BLINQ_VIBRATION_UUID })
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Reports the connection to the GATT callback for this device's address, which starts the
        // handler's service discovery.
        shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
        // The callbacks post their work to the main looper, so without this idle the caller's next
        // assertion would still see STATE_CONNECTING.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The connection BluetoothDeviceHandler opened last
    public static BluetoothGatt latestGatt() {
        // Each connect adds a BluetoothGatt to the device's shadow list, so the last one is the
        // live connection. For example, after disconnecting and connecting again it is index 1,
        // not 0. If no connection was opened, get(-1) throws.
        List<BluetoothGatt> gatts = shadowOf(BluetoothDeviceHandler.getInstance().getConnectedDevice()).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /**
     * Builds a fresh view for row 0 from the adapter, so the text reflects the adapter's data at
     * call time rather than a view made earlier.
     */
    private static String stateShown(ListView devices) {
        View row = devices.getAdapter().getView(0, null, devices);
        return ((TextView) row.findViewById(R.id.paired)).getText().toString();
    }

    @Test
    public void aJewelFoundIsListedConnectedOnATapAndKeptByTheControlScreen() throws Exception {
        bluetoothOn();
        NewMainActivity main = AppletPageTest.openMainScreen();
        // The menu click only records an intent; the activity is then built by hand from
        // getNextStartedActivity, because Robolectric does not launch it.
        shadowOf(main).clickMenuItem(co.getrelevant.android.R.id.action_ble_devices);
        ActivityController<BluetoothDeviceListActivity> controller = Robolectric.buildActivity(BluetoothDeviceListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        BluetoothDeviceListActivity list = controller.get();
        // The window title is looked up in the platform's title_container, whose first child holds
        // the text.
        ViewGroup title = (ViewGroup) list.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("title_container", "id", "android"));
        assertEquals("Jewels nearby", ((TextView) title.getChildAt(0)).getText().toString());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice jewel = adapter.getRemoteDevice(JEWEL);
        shadowOf(jewel).setName("BQ jewel");
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        // Both results go to every callback, but the list ends up with one row, so the second
        // device is left out.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(headset, -70, new byte[0]);
            scan.onLeScan(jewel, -60, new byte[0]);
        }
        ListView devices = (ListView) list.findViewById(R.id.new_devices);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("BQ jewel", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The row shows the RSSI passed to onLeScan, -60, in the "Rssi = " text.
        assertEquals("Rssi = -60", ((TextView) row.findViewById(R.id.rssi)).getText().toString());

        // its details, and back to the list
        row.findViewById(R.id.device_details_button).performClick();
        assertEquals(BluetoothDeviceControlActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming brings the list back to the foreground after the details screen was
        // started, as pressing back would.
        controller.pause().resume();

        row.findViewById(R.id.device_details_item).performClick();
        // The tap starts connecting at once, so the row shows the pending state before any
        // callback arrives.
        assertEquals("connecting..", stateShown(devices));
        BluetoothDeviceHandler handler = BluetoothDeviceHandler.getInstance();
        assertEquals(JEWEL, handler.getConnectedDevice().getAddress());
        assertEquals(BluetoothProfile.STATE_CONNECTING, handler.getConnectionState());
        jewelConnects(latestGatt());
        assertEquals(BluetoothProfile.STATE_CONNECTED, handler.getConnectionState());
        assertTrue(list.isFinishing()); // services discovered: connected
        assertEquals("connected", stateShown(devices));

        // the control screen shows it connected; disconnects it, and connecting it again keeps it
        row.findViewById(R.id.device_details_button).performClick();
        // Built from the intent that the details button just started, so the screen gets the same
        // extras the app would pass.
        BluetoothDeviceControlActivity control = Robolectric.buildActivity(BluetoothDeviceControlActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TextView state = (TextView) control.findViewById(R.id.connection_state);
        assertEquals("connected", state.getText().toString());
        // btn_connect toggles: the first click disconnects and the second connects again.
        control.findViewById(R.id.btn_connect).performClick();
        assertEquals("disconnected", state.getText().toString());
        // The connection made from the list stored no record of the jewel kind.
        assertTrue(RelevantDB.getInstance().ReadUserDeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL, 10).isEmpty());
        control.findViewById(R.id.btn_connect).performClick();
        assertEquals("connecting..", state.getText().toString());
        jewelConnects(latestGatt());
        assertEquals("connected", state.getText().toString());
        // Only after reconnecting from the control screen is there exactly one record, holding the
        // name and address from the scan.
        List<DeviceInfo> kept = RelevantDB.getInstance().ReadUserDeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL, 10);
        assertEquals(1, kept.size());
        assertEquals("BQ jewel", kept.get(0)._name);
        assertEquals(JEWEL, kept.get(0)._address);
        // Unlike the list screen, the control screen stays open once connected.
        assertFalse(control.isFinishing());
    }
}
