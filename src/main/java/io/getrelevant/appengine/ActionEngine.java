package io.getrelevant.appengine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.BlinqPattern;
import io.getrelevant.app.types.Constants;
import io.getrelevant.app.types.EventType;
import io.getrelevant.service.dal.BluetoothDeviceHandler;
import io.getrelevant.service.dal.TextToSpeechHandler;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.service.glass.MirrorApiClient;
import io.getrelevant.service.pebble.PebbleApiClient;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * The actions an applet script calls (AppletEngine's RHINO_LOG binds each one by name).
 * Each hands the work to the part of the service that does it and catches its own errors,
 * since an exception thrown into the script would end the applet thread.
 */
public class ActionEngine {

    private static final String TAG = "ActionEngine";

    // The jewel's characteristics: vibration (2 duration bytes, 1 intensity byte, as TestScreen writes it)
    // and the LED (mode byte: 0 steady, else the BlinqPattern's ordinal + 1; then red, green, blue)
    public static final String BLINQ_VIBRATION_UUID = "00001234-5ee7-1aab-1523-785feabcd123";
    public static final String BLINQ_LED_UUID = "00001235-5ee7-1aab-1523-785feabcd123";

    private static Context mCtx;
    // Pebble pushes wait a second for the watch app to start: keep them off the caller's thread
    private static final ExecutorService mPushExecutor = Executors.newSingleThreadExecutor();

    public ActionEngine(Service srv, Context ctx) {
        mCtx = ctx;
    }

    private static Context getContext() {
        return mCtx != null ? mCtx : AppletEngine.ctxAndroid;
    }

    public static void BlinqLed(String color) {
        writeLed(0, color);
    }

    public static void BlinqPattern(String pattern, String color) {
        try {
            writeLed(BlinqPattern.valueOf(pattern).ordinal() + 1, color);
        } catch (Exception e) {
            Log.e(TAG, "BlinqPattern: " + e);
        }
    }

    private static void writeLed(int mode, String color) {
        String hex = color == null ? null : Constants.COLORS.get(color.toUpperCase());
        if (hex == null) {
            Log.e(TAG, "No such jewel color: " + color);
            return;
        }
        int c = Color.parseColor(hex);
        BluetoothDeviceHandler.getInstance().writeCharacteristic(BLINQ_LED_UUID,
                new byte[]{(byte) mode, (byte) Color.red(c), (byte) Color.green(c), (byte) Color.blue(c)});
    }

    /**
     * Vibrates the jewel for durationMs (1..65535) at intensityPercent (1..100).
     */
    public static void BlinqVibrator(int durationMs, int intensityPercent) {
        byte[] value = ByteBuffer.allocate(3).putShort((short) durationMs)
                .put((byte) (255 * intensityPercent / 100)).array();
        BluetoothDeviceHandler.getInstance().writeCharacteristic(BLINQ_VIBRATION_UUID, value);
    }

    public static void PlaceACall(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "PlaceACall: " + e);
        }
    }

    public static void SendLongSMS(String number, String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(message), null, null);
        } catch (Exception e) {
            Log.e(TAG, "SendLongSMS: " + e);
        }
    }

    /**
     * Texts the message to each contact: a people picker's contacts (JSON strings with a "number")
     * or a single number.
     */
    public static void SendPanicMessage(Object contacts, String message) {
        Object[] list = contacts instanceof Object[] ? (Object[]) contacts : new Object[]{contacts};
        for (Object contact : list) {
            try {
                String text = String.valueOf(contact);
                String number = text.startsWith("{") ? new JSONObject(text).getString("number") : text;
                SendLongSMS(number, message);
            } catch (Exception e) {
                Log.e(TAG, "SendPanicMessage: " + e);
            }
        }
    }

    public static void PushToGlass(String title, String text) {
        MirrorApiClient.getInstance().insertTimelineItem(title, text);
    }

    public static void PushToPebble(final String title, final String subTitle, final String message,
                                    final boolean vibrate) {
        mPushExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PebbleApiClient.getInstance().sendDataToWatch(title, subTitle, message, vibrate);
                } catch (Exception e) {
                    Log.e(TAG, "PushToPebble: " + e);
                }
            }
        });
    }

    public static void logger(String message) {
        Log.i(TAG, "Applet: " + message);
        try {
            RelevantDB.getInstance().InsertPersistentLogEntry(message);
        } catch (Exception e) {
            Log.e(TAG, "logger: " + e);
        }
    }

    /**
     * Calls the script function after delayMs, on the thread that set the timeout.
     */
    public static void setTimeout(final Function function, double delayMs) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                org.mozilla.javascript.Context ctxRhino = org.mozilla.javascript.Context.enter();
                try {
                    ctxRhino.setOptimizationLevel(-1);
                    ctxRhino.setWrapFactory(new EnhancedWrapFactory());
                    Scriptable scope = function.getParentScope();
                    function.call(ctxRhino, scope, scope, new Object[0]);
                } catch (Exception e) {
                    Log.e(TAG, "setTimeout: " + e);
                } finally {
                    org.mozilla.javascript.Context.exit();
                }
            }
        }, (long) delayMs);
    }

    public static void UpdateCustomVariable(String appletID, String variableName, Object value) {
        try {
            // Through the data store, so the applet's next run sees the new value
            ((RelevantAppDataStore) getContext().getApplicationContext()).updateCustomVariableValue(
                    (int) Double.parseDouble(appletID), variableName, String.valueOf(value));
        } catch (Exception e) {
            Log.e(TAG, "UpdateCustomVariable: " + e);
        }
    }

    public static void playAlarm() {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Log.e(TAG, "playAlarm: " + e);
        }
    }

    /**
     * Writes the bytes (0..255 each) to the connected BLE device's characteristic.
     */
    public static void BLEwriteAttribute(String characteristicUUID, int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        BluetoothDeviceHandler.getInstance().writeCharacteristic(characteristicUUID, bytes);
    }

    /**
     * Logs the applet's entry for the event to the feed (contents: the feed's JSON) and tells the service
     * the feed changed.
     */
    public static void LogNotificationAppletData(long notificationID, String contents) {
        try {
            RelevantDB.getInstance().StoreNotificationFeedAppletData(notificationID, contents);
            ActionEngineEventGenerator.getInstance().sendDataToRegisteredEventHandlers(EventType.ACTIVITY_FEED_UPDATE,
                    EventType.createEventData(EventType.ACTIVITY_FEED_UPDATE));
        } catch (Exception e) {
            Log.e(TAG, "LogNotificationAppletData: " + e);
        }
    }

    public static void Speak(String text) {
        TextToSpeechHandler.getInstance().speak(text);
    }
}
