/*
 * Keeps at most one BLE GATT connection for the process. connect() opens it to an address,
 * disconnect() closes it, and writeCharacteristic() writes through it once the connection is up
 * and services are discovered. The GATT callback updates the shared connection state. It also
 * turns connection changes, service discovery, characteristic notifications and RSSI readings into
 * events keyed by the device address, sent to the handlers registered with the inherited event
 * generator. setContext() must be called before start(), connect() or getBluetoothSupported().
 */
package io.getrelevant.service.dal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import io.getrelevant.app.types.EventType;
import io.getrelevant.service.SeerEventGenerator;

import java.util.HashMap;
import java.util.UUID;

/**
 * The connection to a BLE device (the Blinq jewel): scanning, connecting and writing its
 * characteristics. Sends the EventType.EVENT_BLE_DEVICE_* events, with the device's address
 * as "device_id", to the registered handlers.
 */
public class BluetoothDeviceHandler extends SeerEventGenerator {

    private static BluetoothDeviceHandler instance = null;

    private Context mCtx = null;
    private BluetoothDevice mDevice = null;
    /**
     * Non-null from connect() until disconnect(). The callback compares against it to tell the
     * current connection from closed or replaced ones.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * connect() sets this to CONNECTING and disconnect() sets it to DISCONNECTED. Otherwise it
     * follows the newState the current gatt's callback reports.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    protected BluetoothDeviceHandler() {
        TAG = "BluetoothDeviceHandler";
    }

    public static BluetoothDeviceHandler getInstance() {
        if (instance == null) {
            instance = new BluetoothDeviceHandler();
        }
        return instance;
    }

    public BluetoothDeviceHandler setContext(Context ctx) {
        mCtx = ctx;
        return this;
    }

    public void start() {
        Log.i(TAG, "start(): Bluetooth LE supported = " + getBluetoothSupported());
    }

    /**
     * Needs both a default adapter and the BLE system feature, so hardware with classic Bluetooth
     * only gives false.
     */
    public boolean getBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null
                && mCtx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean getBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * @return the device last connected to (whatever its state now), or null
     */
    public BluetoothDevice getConnectedDevice() {
        return mDevice;
    }

    /**
     * @return BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING or STATE_CONNECTED
     */
    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * Calls the default adapter directly, so on hardware without Bluetooth this throws
     * NullPointerException. Check getBluetoothSupported() first.
     */
    public void startLeScan(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter.getDefaultAdapter().startLeScan(callback);
    }

    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter.getDefaultAdapter().stopLeScan(callback);
    }

    /**
     * Expects disconnect() to be called first. This method overwrites mBluetoothGatt without
     * closing the gatt already held there.
     */
    public void connect(String name, String address) {
        Log.i(TAG, "connect(): " + name + ", " + address);
        // getRemoteDevice throws IllegalArgumentException unless the address is an upper-case MAC
        // string such as 00:11:22:AA:BB:CC.
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // With autoConnect false, the system makes one direct connection attempt. The outcome
        // arrives later in onConnectionStateChange.
        mBluetoothGatt = mDevice.connectGatt(mCtx, false, mGattCallback);
    }

    /**
     * The gatt is closed and cleared before the state is reset, so the callback's identity check
     * drops anything it still reports. No disconnected event is sent for a disconnect made here.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Writes the value to the connected device's characteristic with that UUID.
     * @return true if the write was started
     */
    public boolean writeCharacteristic(String uuid, byte[] value) {
        // The return value only tells whether the write was queued. Its outcome would arrive in
        // onCharacteristicWrite, which the callback below does not override.
        if (mBluetoothGatt == null || mConnectionState != BluetoothProfile.STATE_CONNECTED) {
            Log.e(TAG, "writeCharacteristic(): no connected device");
            return false;
        }
        // getServices() is empty until discovery finishes. A write made between the connected
        // event and the services-discovered event ends in the no-characteristic case.
        for (BluetoothGattService service : mBluetoothGatt.getServices()) {
            // The first service holding the UUID wins. A malformed UUID string makes
            // UUID.fromString throw IllegalArgumentException.
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic != null) {
                characteristic.setValue(value);
                return mBluetoothGatt.writeCharacteristic(characteristic);
            }
        }
        Log.e(TAG, "writeCharacteristic(): no characteristic " + uuid);
        return false;
    }

    private void sendEvent(String eventType, BluetoothGatt gatt) {
        HashMap<String, Object> eventData = EventType.createEventData(eventType);
        eventData.put("device_id", gatt.getDevice().getAddress());
        sendDataToRegisteredEventHandlers(eventType, eventData);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Callbacks from a gatt that connect() replaced or disconnect() cleared are dropped,
            // so they cannot overwrite mConnectionState.
            if (gatt != mBluetoothGatt) {
                return;
            }
            // Only newState is used here; status is not read.
            mConnectionState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendEvent(EventType.EVENT_BLE_DEVICE_CONNECTED, gatt);
                // Discovery starts right after connecting. writeCharacteristic() can find
                // characteristics only once it completes.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                sendEvent(EventType.EVENT_BLE_DEVICE_DISCONNECTED, gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Sent whatever the status is, so a failed discovery also produces this event.
            sendEvent(EventType.EVENT_BLE_DEVICE_SERVICES_DISCOVERED, gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification becomes an event holding the characteristic's UUID as a string and
            // its raw bytes under value.
            HashMap<String, Object> eventData = EventType.createEventData(EventType.EVENT_BLE_DEVICE_CHARACTERISTIC_DATA_AVAILABLE);
            eventData.put("device_id", gatt.getDevice().getAddress());
            eventData.put("uuid", characteristic.getUuid().toString());
            eventData.put("value", characteristic.getValue());
            sendDataToRegisteredEventHandlers(EventType.EVENT_BLE_DEVICE_CHARACTERISTIC_DATA_AVAILABLE, eventData);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Sent whatever the status is, with the rssi in dBm boxed as an Integer.
            HashMap<String, Object> eventData = EventType.createEventData(EventType.EVENT_BLE_DEVICE_RSSI_AVAILABLE);
            eventData.put("device_id", gatt.getDevice().getAddress());
            eventData.put("rssi", rssi);
            sendDataToRegisteredEventHandlers(EventType.EVENT_BLE_DEVICE_RSSI_AVAILABLE, eventData);
        }
    };
}
