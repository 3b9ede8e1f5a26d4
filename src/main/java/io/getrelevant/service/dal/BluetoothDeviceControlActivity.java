/*
 * Screen for one BLE device, whose name and address come in the starting intent. It keeps no
 * connection state of its own. Each refresh asks the shared BluetoothDeviceHandler for the device
 * it last connected and that connection's state, so the screen also follows connections made
 * elsewhere. Events come through a Handler that is registered in onResume() and removed in
 * onPause(). Changes made while the screen is paused are picked up by the refresh in onResume().
 */
package io.getrelevant.service.dal;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.getrelevant.app.types.DeviceInfo;
import io.getrelevant.app.types.EventType;
import io.getrelevant.service.R;
import io.getrelevant.service.db.RelevantDB;

/**
 * One jewel, started from BluetoothDeviceListActivity with DEVICE_NAME and DEVICE_ADDRESS:
 * shows its connection state as BluetoothDeviceHandler reports it, and connects or disconnects it.
 * Connecting it makes it the user's jewel (UserDeviceInfoTable, DeviceInfo.DVC_IMBUE_JEWEL).
 */
public class BluetoothDeviceControlActivity extends Activity {
    public static final String TAG = "BluetoothDeviceControlActivity";

    private String mDeviceName;
    private String mDeviceAddress;
    private TextView mStateText;
    private Button mConnectButton;

    /**
     * A Handler created this way is bound to the Looper of the creating thread, here the main
     * thread, so showState() runs where views may be changed. Events for any other address are
     * ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mDeviceAddress.equals(EventType.getEventData(msg).get("device_id"))) {
                showState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ble_device_control);
        mDeviceName = getIntent().getStringExtra("DEVICE_NAME");
        mDeviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS");
        ((TextView) findViewById(R.id.device_name)).setText(mDeviceName);
        ((TextView) findViewById(R.id.device_address)).setText(mDeviceAddress);
        mStateText = (TextView) findViewById(R.id.connection_state);
        mConnectButton = (Button) findViewById(R.id.btn_connect);
        mConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothDeviceHandler handler = BluetoothDeviceHandler.getInstance();
                // If the handler is connecting or connected to this device, a tap disconnects.
                // STATE_DISCONNECTED, which also comes back when the handler holds a different
                // device, means connect.
                if (getState() != BluetoothProfile.STATE_DISCONNECTED) {
                    handler.disconnect();
                } else {
                    // The handler holds only one GATT connection, so any current one, even to
                    // another device, is closed before connecting.
                    handler.disconnect();
                    handler.connect(mDeviceName, mDeviceAddress);
                    // Each stored jewel is removed by its address before this device is stored, so
                    // storing replaces the kept jewel rather than adding another.
                    for (DeviceInfo jewel : RelevantDB.getInstance().ReadUserDeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL, 10)) {
                        RelevantDB.getInstance().removeUserDeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL, jewel._address);
                    }
                    RelevantDB.getInstance().StoreUserDeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL, mDeviceName, mDeviceAddress);
                    Log.i(TAG, "connecting and keeping the jewel " + mDeviceName + ", " + mDeviceAddress);
                }
                // connect() has already set the handler's state to STATE_CONNECTING for this
                // address, so the label reads connecting.. until the connected or disconnected
                // event triggers another refresh.
                showState();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes at once, because events sent while the screen was paused were not received.
        BluetoothDeviceHandler.getInstance().registerEventHandler(mHandler);
        showState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BluetoothDeviceHandler.getInstance().unRegisterEventHandler(mHandler);
    }

    // The handler's state if this is its device, else disconnected
    private int getState() {
        BluetoothDevice device = BluetoothDeviceHandler.getInstance().getConnectedDevice();
        // Addresses are compared, so a device the handler holds that is not this one reads here as
        // disconnected.
        if (device == null || !device.getAddress().equals(mDeviceAddress)) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        return BluetoothDeviceHandler.getInstance().getConnectionState();
    }

    private void showState() {
        int state = getState();
        if (state == BluetoothProfile.STATE_CONNECTED) {
            mStateText.setText("connected");
        } else if (state == BluetoothProfile.STATE_CONNECTING) {
            mStateText.setText("connecting..");
        } else {
            mStateText.setText("disconnected");
        }
        // Connecting counts as not disconnected, so the button also offers to disconnect while a
        // connection is still pending.
        mConnectButton.setText(state == BluetoothProfile.STATE_DISCONNECTED ? R.string.ble_connect : R.string.ble_disconnect);
    }
}
