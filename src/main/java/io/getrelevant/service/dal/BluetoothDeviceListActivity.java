/*
 * Shows a list of Bluetooth LE devices found by a timed scan, lets the user open a device's
 * control screen or start a connection, and tracks each listed device's connection state as text.
 * Scanning and connecting go through the BluetoothDeviceHandler singleton. Scan results reach
 * mLeScanCallback and are added to deviceList on the UI thread, while connection events come back
 * as messages to BluetoothDeviceMessageHandler, which updates the matching record's state string.
 * deviceList, devRssiValues and deviceAdapter are shared by the scan callback, the adapter and the
 * message handler, and populateList creates them before the first scan starts. The event handler
 * is registered in onCreate and onResume and unregistered in onPause, where the scan is also
 * stopped.
 */
package io.getrelevant.service.dal;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.getrelevant.service.R;
import io.getrelevant.service.db.RelevantDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothDeviceListActivity extends Activity {
	public static final String TAG = "BluetoothDeviceListActivity";
    /**
     * Scan length in milliseconds. The timed stop in scanLeDevice is posted at current uptime plus
     * 10000, so a scan runs about 10 seconds unless stopped sooner.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Request code passed to startActivityForResult for the enable-Bluetooth prompt and checked
     * again in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
	private ProgressBar mProgressBar;
	private TextView mEmptyList;
	private DeviceAdapter deviceAdapter;
	private ServiceConnection onService = null;
	private Handler mHandler;
	/**
	 * True from the start of a scan until the timed runnable or scanLeDevice(false) stops it. The
	 * cancel button reads it to choose between starting a new scan and closing the activity.
	 */
	private boolean mScanning;
	/**
	 * Last RSSI seen per device address. addDevice writes it for every result, including repeats,
	 * and getView reads it by address, so each listed device needs an entry here.
	 */
	Map<String, Integer> devRssiValues;
	
    /**
     * Backing list of the adapter, with one record per distinct address. The adapter holds this
     * same list, so changes show once notifyDataSetChanged is called.
     */
    List<DeviceAdapterRecord> deviceList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // can only set the title layout after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ble_device_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.ble_title_bar);
        
        // Asks for the window to sit at the top of the screen with a y offset of 200.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 200;
        
        mProgressBar = (ProgressBar) findViewById(R.id.device_activity_progress_indicator);
        mEmptyList = (TextView) findViewById(R.id.empty);
        mHandler = new BluetoothDeviceMessageHandler();

        // Two checks run in turn: the system must report the BLE feature, and the handler must
        // report Bluetooth as supported. Either failure shows the same toast and finishes.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        else if(!BluetoothDeviceHandler.getInstance().getBluetoothSupported()) {
        	Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
	        final Button cancelButton = (Button) findViewById(R.id.btn_cancel);
	        // The button acts as both Scan and Cancel, and its label follows mScanning. When no
	        // scan runs, a press starts one; during a scan, a press closes the activity.
	        cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (!mScanning) {
	                    scanLeDevice(true);
	                } else {
	                    finish();
	                }
	            }
	        });
	        BluetoothDeviceHandler.getInstance().registerEventHandler(mHandler);
	        populateList();
        }
    }
    
    /**
     * Creates the shared list, RSSI map and adapter, binds them to the ListView and starts a scan.
     * Calling it again would replace the list and drop any devices already shown.
     */
    private void populateList() {
        Log.d(TAG, "populateList");
        deviceList = new ArrayList<DeviceAdapterRecord>();
        deviceAdapter = new DeviceAdapter(this, deviceList);
        devRssiValues = new HashMap<String, Integer>();
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);
        scanLeDevice(true);
    }
    
    /**
     * Starts or stops a scan and keeps the button label, progress bar and mScanning in step. On
     * start it first lists the handler's current device with its connection state, then schedules
     * a stop after SCAN_PERIOD.
     */
    private void scanLeDevice(final boolean enable) {
	    final Button cancelButton = (Button) findViewById(R.id.btn_cancel);
	    if (enable) {
            // Stops scanning after a pre-defined scan period.
	    	if(BluetoothDeviceHandler.getInstance().getConnectedDevice() != null) {
	    		String state = "";
	    		int connectionState = BluetoothDeviceHandler.getInstance().getConnectionState();
	    		if(connectionState == BluetoothProfile.STATE_DISCONNECTED) {
	    			state = "disconnected";
	    		}
	    		else if(connectionState == BluetoothProfile.STATE_CONNECTING) {
	    			state = "connecting..";
	    			addDevice(BluetoothDeviceHandler.getInstance().getConnectedDevice(),0,state);
	    		}
	    		else if(connectionState == BluetoothProfile.STATE_CONNECTED) {
	    			state = "connected";
	    			addDevice(BluetoothDeviceHandler.getInstance().getConnectedDevice(),0,state);
	    		}
	    		RelevantDB.getInstance().InsertPersistentLogEntry("scanLeDevice: state = " + state);
	    		deviceAdapter.notifyDataSetChanged();
	    	}
	    	// drop the stop that an earlier scan posted
	    	mHandler.removeCallbacksAndMessages(mLeScanCallback);
	    	// The stop runnable is posted with mLeScanCallback as its token, so the
	    	// removeCallbacksAndMessages calls can cancel it. For example, a rescan started 4
	    	// seconds into a scan gets a fresh 10 second window instead of stopping 6 seconds
	    	// later.
	    	mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    BluetoothDeviceHandler.getInstance().stopLeScan(mLeScanCallback);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    cancelButton.setText("Scan");
                }
            }, mLeScanCallback, SystemClock.uptimeMillis() + SCAN_PERIOD);

            mScanning = true;
            BluetoothDeviceHandler.getInstance().startLeScan(mLeScanCallback);
            cancelButton.setText("Cancel");
            mProgressBar.setVisibility(View.VISIBLE); 
        } else {
            // Removes the pending timed stop, because this branch performs the same steps right
            // away.
            mHandler.removeCallbacksAndMessages(mLeScanCallback);
            mScanning = false;
            BluetoothDeviceHandler.getInstance().stopLeScan(mLeScanCallback);
            cancelButton.setText("Scan");
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Adds a record only when no listed device has the same address, and hides the empty-list
     * text. The RSSI is stored for new and known devices alike, so a second result for a known
     * address only updates its RSSI and does not redraw the list.
     */
    private void addDevice(BluetoothDevice device, int rssi, String state) {
    	boolean deviceFound = false;
    	for (DeviceAdapterRecord listDev : deviceList) {
    		if(listDev.mDevice.getAddress().equals(device.getAddress())) {
    			deviceFound = true;
    			break;
    		}
    	}
		devRssiValues.put(device.getAddress(), rssi);
    	if (!deviceFound) {
    		deviceList.add(new DeviceAdapterRecord(device, state));
    		mEmptyList.setVisibility(View.GONE);
    		deviceAdapter.notifyDataSetChanged();
    	}
    }
    
    /* If the deviceAddress is part of the list, set the associated device state and return true. 
     * If the deviceAddress is NOT part of the list, return false. */
    private boolean setDeviceState(String deviceAddress, String state) {
    	// The request is logged before the lookup, so unknown addresses are logged too. Callers
    	// must redraw the list for a changed state to show.
    	RelevantDB.getInstance().InsertPersistentLogEntry("setDeviceState: deviceAddress = " + deviceAddress + ", state = " + state);
    	boolean deviceFound = false;
    	for (DeviceAdapterRecord listDev : deviceList) {
    		if(listDev.mDevice.getAddress().equals(deviceAddress)) {
    			listDev.mDeviceState = state;
    			deviceFound = true;
    			break;
    		}
    	}
    	
    	return deviceFound;
    }
   
    /**
     * Each scan result is posted to the UI thread before it touches deviceList. Only devices whose
     * name starts with one of the listed prefixes are added, with RSSI kept and no state.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
		                	// A null device or null name is skipped before the prefix checks, so
		                	// unnamed devices are not added from scan results.
		                	if(device != null && device.getName() != null &&
		                			(device.getName().startsWith("BQ")
		                			|| device.getName().startsWith("blinq")
		                			|| device.getName().startsWith("PR"))) {
		                		addDevice(device, rssi, null);
		                	}
                		}
                	});
                }
            });
        }
    };
    
    /**
     * Opens the control screen for the tapped row, passing its name and address as extras. The
     * scan is stopped first.
     */
    private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final BluetoothDevice device = deviceList.get(position).mDevice;
            if (device == null) return;
            BluetoothDeviceHandler.getInstance().stopLeScan(mLeScanCallback);
            final Intent intent = new Intent(BluetoothDeviceListActivity.this, BluetoothDeviceControlActivity.class);
            intent.putExtra("DEVICE_NAME", device.getName());
            intent.putExtra("DEVICE_ADDRESS", device.getAddress());

            startActivity(intent);
        }
    };
    @Override
    public void onStart() {
        super.onStart();

        final IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        foundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        foundFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothDeviceHandler.getInstance().registerEventHandler(mHandler);
        if (!BluetoothDeviceHandler.getInstance().getBluetoothEnabled()) {
        	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        	startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        scanLeDevice(true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            // The activity closes and the superclass call is skipped.
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override 
    protected void onPause(){
        // Reverses onResume: stops the scan along with its timed stop and unregisters the handler,
        // so no scan results or events are handled here while the activity is paused.
        super.onPause();
        scanLeDevice(false);
        BluetoothDeviceHandler.getInstance().unRegisterEventHandler(mHandler);     
   }
    
    private void showMessage(String msg) 
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); 
    }
    
    /**
     * Pairs a device with a free-text state shown under its row. The state is null for scan
     * results until a connect or an event sets it, and a row tap compares it against "connected".
     */
    class DeviceAdapterRecord {
    	public DeviceAdapterRecord(BluetoothDevice device, String state) {
    		mDevice = device;
    		mDeviceState = state;
    	}
    	
    	public BluetoothDevice mDevice;
    	public String mDeviceState;
    }
    
    /**
     * Shows deviceList rows by position. It reads the same list the activity edits, so adapter
     * positions match deviceList indexes used by the click listeners.
     */
    class DeviceAdapter extends BaseAdapter {
        Context context;
        List<DeviceAdapterRecord> devices;
        LayoutInflater inflater;
        public DeviceAdapter(Context context, List<DeviceAdapterRecord> devices) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and otherwise inflates a row, then fills in name,
         * address, RSSI and a status line.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewGroup vg;

            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.ble_device_element, null);
            }

            final DeviceAdapterRecord deviceRecord = devices.get(position);

            final TextView tvadd = ((TextView) vg.findViewById(R.id.address));
            final TextView tvname = ((TextView) vg.findViewById(R.id.name));
            final TextView tvpaired = (TextView) vg.findViewById(R.id.paired);
            final TextView tvrssi = (TextView) vg.findViewById(R.id.rssi);

            final ImageButton ibdetails = (ImageButton) vg.findViewById(R.id.device_details_button);
            final View vgdetailsitem = vg.findViewById(R.id.device_details_item);
            
            // Listeners are rebuilt on every bind so they carry this row's current position. The
            // details button opens the control screen, while a tap on the item body starts a
            // connection.
            ibdetails.setOnClickListener(new DeviceDetailsOnClickListener(position, /* connectOnClick */ false));
            vgdetailsitem.setOnClickListener(new DeviceDetailsOnClickListener(position, /* connectOnClick */ true));

             	
             tvrssi.setVisibility(View.VISIBLE);
             // The stored RSSI is cast to byte before display. A stored 0, which addDevice
             // receives for the handler's current device, skips setting the RSSI text.
             byte rssival = (byte) devRssiValues.get(deviceRecord.mDevice.getAddress()).intValue();
             if (rssival != 0) {
                 tvrssi.setText("Rssi = " + String.valueOf(rssival));
             }

            tvname.setText(deviceRecord.mDevice.getName());
            tvadd.setText(deviceRecord.mDevice.getAddress());
            tvpaired.setTextColor(Color.GRAY);
            tvrssi.setVisibility(View.VISIBLE);

            // Status line precedence: a bonded device shows "paired" even when a connection state
            // is set. Otherwise the state string shows, and with neither the line is hidden.
            if (deviceRecord.mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                Log.i(TAG, "device::"+deviceRecord.mDevice.getName());
                tvpaired.setVisibility(View.VISIBLE);
                tvpaired.setText("paired");
            }
            else
            if(deviceRecord.mDeviceState != null) {
            	tvpaired.setVisibility(View.VISIBLE);
            	tvpaired.setText(deviceRecord.mDeviceState);
            }
            else {
            	tvpaired.setVisibility(View.GONE);
            }

            return vg;
        }
        
        /**
         * Acts on the record at the position captured when the row was bound.
         */
        class DeviceDetailsOnClickListener implements View.OnClickListener {
            private int mPosition;
            private boolean mConnectOnClick;

            public DeviceDetailsOnClickListener(int position, boolean connectOnClick) {
                mPosition = position;
                mConnectOnClick = connectOnClick;
            }

            @Override
            public void onClick(View v) {
                final DeviceAdapterRecord deviceRecord = devices.get(mPosition);
                if (deviceRecord != null) {
                    // Scanning is stopped before either action.
                    BluetoothDeviceHandler.getInstance().stopLeScan(mLeScanCallback);
                    if (!mConnectOnClick) {
                        final Intent intent = new Intent(BluetoothDeviceListActivity.this,
                                BluetoothDeviceControlActivity.class);
                        intent.putExtra("DEVICE_NAME", deviceRecord.mDevice.getName());
                        intent.putExtra("DEVICE_ADDRESS", deviceRecord.mDevice.getAddress());
                        // show details screen - device details are shown in the control activity.
                        startActivity(intent);
                        return;
                    } else {
                    	// A device already marked connected is connected again without a
                    	// disconnect first, and the row says so.
                    	if(deviceRecord.mDeviceState != null && deviceRecord.mDeviceState.equalsIgnoreCase("connected")) {
                    		TextView tv = (TextView) v.findViewById(R.id.paired);
                    		tv.setVisibility(View.VISIBLE);
                    		tv.setText("Device already connected.");
                    		mProgressBar.setVisibility(View.VISIBLE);
                    		BluetoothDeviceHandler.getInstance().connect(deviceRecord.mDevice.getName(), deviceRecord.mDevice.getAddress());
                    	}
                    	else {
	                    	TextView tv = (TextView) v.findViewById(R.id.paired);
	                    	tv.setVisibility(View.VISIBLE);
	                    	tv.setText("connecting..");
	                    	// The state is stored in the record as well as the view, so later
	                    	// redraws keep showing it until an event replaces it.
	                    	deviceRecord.mDeviceState = "connecting..";
	                    	mProgressBar.setVisibility(View.VISIBLE);
	                    	// Replace the prev device connection if any...
	                    	BluetoothDeviceHandler.getInstance().disconnect();
	                    	BluetoothDeviceHandler.getInstance().connect(deviceRecord.mDevice.getName(), deviceRecord.mDevice.getAddress());
                    	}
                    }
                    return;
                }
            }
        }

    }
    
    /**
     * Receives connection events from BluetoothDeviceHandler as a serialized map under
     * "event_data". It moves the matching record through the discovering services, connected and
     * disconnected states, then redraws the list.
     */
    class BluetoothDeviceMessageHandler extends Handler
    {
        public BluetoothDeviceMessageHandler() {}

        // Handles the messages from the message queue...
        @Override
        public void handleMessage(Message msgIncoming) {
        	  final HashMap<String,Object> event_data = (HashMap<String,Object>)msgIncoming.getData().getSerializable("event_data"); 
        	  try {
	        	  // Once the link is up, the row reads "discovering services.." and the progress
	        	  // bar hides until the services event arrives.
	        	  if(event_data.get("event_type") == "event.ble.device.connected") {
	        		  setDeviceState((String)event_data.get("device_id"), "discovering services..");
	        		  runOnUiThread(new Runnable() {
	                      @Override
	                      public void run() {
	     				  	mProgressBar.setVisibility(View.INVISIBLE);
	     					deviceAdapter.notifyDataSetChanged();
	                      }
	                  });
	        	  }
	        	  // Once services are discovered, the device is marked connected and the activity
	        	  // finishes.
	        	  if(event_data.get("event_type") == "event.ble.device.servicesdiscovered") {
	        		  setDeviceState((String)event_data.get("device_id"), "connected");
	        		  runOnUiThread(new Runnable() {
	                      @Override
	                      public void run() {
	     				  	mProgressBar.setVisibility(View.INVISIBLE);
	     					deviceAdapter.notifyDataSetChanged();
	     					finish();							// Add a call back to go back to Scanning?
	                      }
	                  });
	        	  }
	        	  // A disconnect only updates the row text; the device stays in the list.
	        	  if(event_data.get("event_type") == "event.ble.device.disconnected") {
	        		  setDeviceState((String)event_data.get("device_id"), "disconnected");
	        		  runOnUiThread(new Runnable() {
	                      @Override
	                      public void run() {
	     					deviceAdapter.notifyDataSetChanged();
	                      }
	                  });
	        	  }
        	  }
        	  catch (java.lang.NullPointerException nex) {} // HACK

        }
    }
}
