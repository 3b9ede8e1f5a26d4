/*
 * Provides a manual test screen for a connected wearable. Four buttons fire the Call, Message,
 * General and Glow light patterns through ActionEngine in the color picked from a spinner, and
 * each also passes a short text to ActionEngine.PushToPebble. A fifth button sends a vibration
 * command over Bluetooth. The color field is the shared state: it starts as CYAN, the spinner
 * overwrites it on each selection, and every pattern button reads it at click time. The vibration
 * path runs checkVibrationControlData first, which parses and range-checks the two text fields
 * into byte arrays, then TriggerVibration joins those arrays and writes them out; a separate
 * routine exercises the device-info table of RelevantDB and prints what it reads.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.getrelevant.android.R;

import io.getrelevant.app.types.BlinqPattern;
import io.getrelevant.app.types.Constants;
import io.getrelevant.app.types.DeviceInfo;
import io.getrelevant.appengine.ActionEngine;
import io.getrelevant.service.dal.BluetoothDeviceHandler;
import io.getrelevant.service.db.RelevantDB;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TestScreen extends Activity {

	private static final String TAG = "TestScreen";
	private Spinner spinner1;
	/**
	 * Color name passed unchanged to every pattern trigger; it is also looked up among the spinner
	 * entries to preselect one when the screen opens.
	 */
	private String color = "CYAN";	
	/**
	 * Static references to the two input fields, looked up again with findViewById on every
	 * vibration check.
	 */
	public static EditText mEtVibrationDuration;
	public static EditText mEtVibrationIntensity;	
	/**
	 * Two-byte big-endian duration produced by checkVibrationControlData; it holds current input
	 * only after that method returns true.
	 */
	public byte[] vibrationDuration;		
	/**
	 * One-byte scaled intensity, set together with vibrationDuration and appended after it in the
	 * packet.
	 */
	public byte[] vibrationIntensity;
	public byte[] vibIntensity;	

	@Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to the views this
        // screen inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_screen);

		//set up back button
		TextView backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button callPatternBtn = (Button) findViewById(R.id.callPatternBtn);
		callPatternBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each pattern button reads color when clicked, so the most recent spinner choice
				// applies; the pattern argument is the string form of the BlinqPattern value.
				ActionEngine.BlinqPattern(String.valueOf(BlinqPattern.Call), color);
				ActionEngine.PushToPebble("", "", "Call pattern triggered "+color, true);
				showMessage("Call pattern triggered");
			}
		});

		Button messagePatternBtn = (Button) findViewById(R.id.messagePatternBtn);
		messagePatternBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionEngine.BlinqPattern(String.valueOf(BlinqPattern.Message), color);
				ActionEngine.PushToPebble("", "", "Message pattern triggered "+color, true);
				showMessage("Message pattern triggered");
			}
		});

		Button generalPatternBtn = (Button) findViewById(R.id.generalPatternBtn);
		generalPatternBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionEngine.BlinqPattern(String.valueOf(BlinqPattern.General), color);
				ActionEngine.PushToPebble("", "", "General pattern triggered "+color, true);
				showMessage("General pattern triggered");
			}
		});

		Button glowPatternBtn = (Button) findViewById(R.id.glowPatternBtn);
		glowPatternBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ActionEngine.BlinqPattern(String.valueOf(BlinqPattern.Glow),color);
                ActionEngine.PushToPebble("", "", "Glow pattern triggered "+color, true);
                showMessage("Glow pattern triggered");
			}
		});

        spinner1 = (Spinner) findViewById(R.id.colorsSpinner);

        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // Spinner entries are the keys of Constants.COLORS in that map's iteration order, so every
        // name offered is a key the pattern calls can receive.
        for (Map.Entry<String, String> colorEntry : Constants.COLORS.entrySet()) {
            list.add(colorEntry.getKey());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner1.setAdapter(dataAdapter);

        // Finds the entry equal to the current color so the spinner and the field agree when the
        // screen first shows.
        int spinnerPosition = dataAdapter.getPosition(color);

        //set the default according to value
        spinner1.setSelection(spinnerPosition);

        // This listener is the only place that changes color after start-up; the next pattern
        // click uses whatever it stored.
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // On selecting a spinner item
                color = parent.getItemAtPosition(pos).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button vibrationPatternBtn = (Button) findViewById(R.id.vibrationPatternBtn);
        vibrationPatternBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TriggerVibration();
            }
        });
	}

    private void TriggerVibration() {
        // Nothing is sent unless validation passed, because only then have both byte arrays been
        // refilled from the current input.
        if (checkVibrationControlData()) { // check it is these values are in range

            // duration bytes followed by intensity byte
            byte[] vibControl = new byte[vibrationDuration.length+vibrationIntensity.length];
            System.arraycopy(vibrationDuration, 0, vibControl, 0, vibrationDuration.length);
            System.arraycopy(vibrationIntensity, 0, vibControl, vibrationDuration.length, vibrationIntensity.length);
            // Java bytes are signed, so the log shows 0xFF as -1; the example above logs 1/44 and
            // -1.
            Log.i(TAG, "VibrationDuration: " + vibControl[0]+"/"+vibControl[1] + ", VibrationIntensity: " + vibControl[2] +
                ". Size = " + vibControl.length);
            // Written through the shared BluetoothDeviceHandler instance to the vibration
            // characteristic UUID held by ActionEngine.
            BluetoothDeviceHandler.getInstance().writeCharacteristic(
                    ActionEngine.BLINQ_VIBRATION_UUID, vibControl);
        }
    }

    /**
     * Returns true only when both fields hold integers that land in range, and only then fills
     * vibrationDuration and vibrationIntensity. Every failure shows a toast and leaves the arrays
     * from the previous call as they were.
     */
    private boolean checkVibrationControlData() {
        boolean check = false;
        mEtVibrationDuration = (EditText) findViewById(R.id.mEtVibrationDuration);
        mEtVibrationIntensity = (EditText) findViewById(R.id.mEtVibrationIntensity);

        String strDuration = mEtVibrationDuration.getText().toString();
        String strIntensity = mEtVibrationIntensity.getText().toString();
        if (!strDuration.matches("") && !strIntensity.matches("")) {
            int duration, intensity;
            try {
                // Integer.valueOf accepts a leading sign, so negative text parses and is then
                // rejected by the range check; non-numeric or too large text throws and is
                // reported instead.
                duration = Integer.valueOf(strDuration).intValue();
                intensity = Integer.valueOf(strIntensity).intValue();
            } catch (NumberFormatException e) {
                showMessage("The values are incorrect");
                return false;
            }
            // The field is a percentage mapped onto 0..255 with integer division: 100 gives 255,
            // 50 gives 127, 1 gives 2, 0 gives 0 and is rejected, and 101 gives 257 and is
            // rejected.
            intensity = 255*intensity/100; // calibrate the intensity value
            if ((duration > 0 && duration <= 65535) && (intensity > 0 && intensity <= 255)) {
                // Durations up to 65535 fit an unsigned 16-bit field; the short cast keeps the low
                // 16 bits, so 65535 becomes 0xFF 0xFF in ByteBuffer's default big-endian order.
                vibrationDuration = ByteBuffer.allocate(2).putShort((short) duration).array();
                // Intensities from 128 to 255 become negative Java bytes but keep the same bit
                // pattern on the wire.
                vibrationIntensity = ByteBuffer.allocate(1).put((byte) intensity).array();
                check = true;
            } else {
                showMessage("The values are incorrect");
            }

        } else {
            showMessage("Some values are empty");
        }
        return check;
    }

    /**
     * Exercises the stored device list: add device 1, read, remove it, read, add devices 2 and 1,
     * read, remove device 2, read. Each listing is appended under its heading to one growing
     * string shown in logEntriesText. Reads after an add ask for any device type, reads after a
     * remove ask for the jewel type only, and each is capped at 10 rows.
     */
    public void TestDeviceInfoDBCode()
    {
        TextView logEntriesText = (TextView) findViewById(R.id.logEntriesText);



        DeviceInfo deviceInfo1 = new DeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL,"device 1","addresss 1");


        RelevantDB.getInstance().StoreUserDeviceInfo( DeviceInfo.DVC_IMBUE_JEWEL, deviceInfo1._name, deviceInfo1._address);

        String deviceInfosString = "Reading Device info after adding device 1\n";

        List<DeviceInfo> deviceInfos = RelevantDB.getInstance().ReadUserDeviceInfo(DeviceInfo.DVC_ANY, 10);
        logEntriesText.setText(deviceInfosString);
        for ( int i = 0 ; i < deviceInfos.size(); i++)
            deviceInfosString = deviceInfosString + "Device: " + deviceInfos.get(i)._name + ", " + deviceInfos.get(i)._address + "\n";

        // remove it
        RelevantDB.getInstance().removeUserDeviceInfo( DeviceInfo.DVC_IMBUE_JEWEL, deviceInfo1._address);

        deviceInfosString += "Reading Device info after removing device 1\n";

        deviceInfos = RelevantDB.getInstance().ReadUserDeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL, 10);
        for ( int i = 0 ; i < deviceInfos.size(); i++)
            deviceInfosString = deviceInfosString + "Device: " + deviceInfos.get(i)._name + ", " + deviceInfos.get(i)._address + "\n";
        logEntriesText.setText(deviceInfosString);

        DeviceInfo deviceInfo2 = new DeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL,"device 2","addresss 2");

        // create second one and check again
        RelevantDB.getInstance().StoreUserDeviceInfo( DeviceInfo.DVC_IMBUE_JEWEL, deviceInfo2._name, deviceInfo2._address);
        // Device 1 is stored again so the next listing has both entries to show.
        RelevantDB.getInstance().StoreUserDeviceInfo( DeviceInfo.DVC_IMBUE_JEWEL, deviceInfo1._name, deviceInfo1._address);


        deviceInfosString += "Reading device info after adding device 1 and device 2\n";

        deviceInfos = RelevantDB.getInstance().ReadUserDeviceInfo(DeviceInfo.DVC_ANY, 10);
        for ( int i = 0 ; i < deviceInfos.size(); i++)
            deviceInfosString = deviceInfosString + "Device: " + deviceInfos.get(i)._name + ", " + deviceInfos.get(i)._address + "\n";
        logEntriesText.setText(deviceInfosString);

        // remove 2
        RelevantDB.getInstance().removeUserDeviceInfo( DeviceInfo.DVC_IMBUE_JEWEL, deviceInfo2._address);

        deviceInfosString += "Reading device info after removing device 2\n";

        deviceInfos = RelevantDB.getInstance().ReadUserDeviceInfo(DeviceInfo.DVC_IMBUE_JEWEL, 10);
        for ( int i = 0 ; i < deviceInfos.size(); i++)
            deviceInfosString = deviceInfosString + "Device: " + deviceInfos.get(i)._name + ", " + deviceInfos.get(i)._address + "\n";
        logEntriesText.setText(deviceInfosString);

    }

	/**
	 * Short toast used for every status and validation message on this screen.
	 */
	private void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
