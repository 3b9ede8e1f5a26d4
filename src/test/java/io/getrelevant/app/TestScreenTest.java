/*
 * Checks the test screen against a connected jewel, with ServiceParts as the test rule. The test
 * turns Bluetooth on, opens the main screen and connects a device named "BQ jewel". After the fake
 * GATT connection completes, it opens the test screen from the main menu. It then asserts the
 * exact bytes the pattern buttons write to the latest GATT and the Pebble broadcast sent for the
 * call pattern.
 */
package io.getrelevant.app;

import static io.getrelevant.service.dal.BluetoothDeviceListActivityTest.bluetoothOn;
import static io.getrelevant.service.dal.BluetoothDeviceListActivityTest.jewelConnects;
import static io.getrelevant.service.dal.BluetoothDeviceListActivityTest.latestGatt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import co.getrelevant.android.R;

import io.getrelevant.service.RelevantBackgroundServiceTest;
import io.getrelevant.service.ServiceParts;
import io.getrelevant.service.dal.BluetoothDeviceHandler;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    @Rule
    public final ServiceParts parts = new ServiceParts();

    @Test
    public void aPatternBlinksTheJewelAndPushesToThePebble() throws Exception {
        bluetoothOn();
        NewMainActivity main = AppletPageTest.openMainScreen();
        BluetoothDeviceHandler.getInstance().connect("BQ jewel", "00:11:22:33:44:55");
        // The connect call alone does not finish the link; jewelConnects completes it on the GATT
        // that was just opened, so later writes have a target.
        jewelConnects(latestGatt());
        shadowOf(main).clickMenuItem(R.id.action_test_screen);
        // The screen is built from the intent the menu click started, as the system would do.
        TestScreen screen = Robolectric.buildActivity(TestScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Call is the first pattern: mode 1, then the colour (CYAN) as red, green, blue
        screen.findViewById(R.id.callPatternBtn).performClick();
        // Only the most recent write is compared, so this checks the write made by the call
        // pattern click.
        assertArrayEquals(new byte[] { 1, 0, (byte) 0xff, (byte) 0xff }, shadowOf(latestGatt()).getLatestWrittenBytes());
        final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The Pebble message is sent after the jewel write, so this polls until the last broadcast
        // has the Pebble SEND action, then checks its text.
        RelevantBackgroundServiceTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !sent.isEmpty() && sent.get(sent.size() - 1).getAction().equals("com.getpebble.action.app.SEND");
            }
        });
        assertTrue(sent.get(sent.size() - 1).getStringExtra("msg_data").contains("Call pattern triggered CYAN"));

        // 1000 ms at 50%: two duration bytes, then 255 * 50 / 100
        ((EditText) screen.findViewById(R.id.mEtVibrationDuration)).setText("1000");
        ((EditText) screen.findViewById(R.id.mEtVibrationIntensity)).setText("50");
        screen.findViewById(R.id.vibrationPatternBtn).performClick();
        // 1000 is 0x03E8, which gives 0x03 then 0xE8 high byte first. The intensity is 255 * 50 /
        // 100 = 12750 / 100 = 127 in integer division.
        assertArrayEquals(new byte[] { 0x03, (byte) 0xe8, 127 }, shadowOf(latestGatt()).getLatestWrittenBytes());
    }
}
