/*
 * Checks BluetoothDeviceHandler through a simulated GATT connection. While connecting, no
 * characteristic write is accepted. Once connected, the registered Recorder receives a connected
 * event and then a services-discovered event, and ActionEngine's vibration command is written to
 * the device. After disconnect, writes are refused again.
 */
package io.getrelevant.service.dal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import io.getrelevant.appengine.ActionEngine;
import io.getrelevant.service.ServiceParts;

import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceHandlerTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    @Test
    public void aConnectedJewelReportsItsEventsAndTakesTheVibration() {
        BluetoothDeviceHandler ble = BluetoothDeviceHandler.getInstance().setContext(RuntimeEnvironment.getApplication());
        ServiceParts.Recorder recorder = new ServiceParts.Recorder();
        ble.registerEventHandler(recorder);

        // connect only starts the connection, so the state stays connecting until the simulated
        // change below.
        ble.connect("BQ jewel", "00:11:22:33:44:55");
        assertEquals(BluetoothProfile.STATE_CONNECTING, ble.getConnectionState());
        // The handler's connect opened a GATT, and this test drives that first one.
        BluetoothGatt gatt = shadowOf(ble.getConnectedDevice()).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(ActionEngine.BLINQ_VIBRATION_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service carrying the vibration characteristic is offered for discovery, which
        // follows the connection.
        shadowOf(gatt).addDiscoverableService(service);
        // The write is refused while the connection is still only connecting.
        assertFalse(ble.writeCharacteristic(ActionEngine.BLINQ_VIBRATION_UUID, new byte[] {1}));

        shadowOf(ble.getConnectedDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The connection callbacks reach the recorder through the main looper.
        ServiceParts.idle();
        assertEquals(BluetoothProfile.STATE_CONNECTED, ble.getConnectionState());
        assertEquals("event.ble.device.connected", recorder.events.get(0).get("event_type"));
        assertEquals("00:11:22:33:44:55", recorder.events.get(0).get("device_id"));
        assertEquals("event.ble.device.servicesdiscovered", recorder.events.get(1).get("event_type"));

        // 500 ms at 50 %: two duration bytes, then 255 * 50 / 100
        ActionEngine.BlinqVibrator(500, 50);
        // 500 is 0x01F4, sent high byte first as 0x01 and 0xF4, and 255 * 50 / 100 is 12750 / 100,
        // which integer division cuts to 127.
        assertArrayEquals(new byte[] {0x01, (byte) 0xF4, 127}, shadowOf(gatt).getLatestWrittenBytes());

        ble.disconnect();
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, ble.getConnectionState());
        // After disconnect, the handler refuses the write again.
        assertFalse(ble.writeCharacteristic(ActionEngine.BLINQ_VIBRATION_UUID, new byte[] {1}));
    }
}
