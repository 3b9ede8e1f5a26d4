/*
 * Checks that PhoneCallHandler turns ringing calls and SMS_RECEIVED broadcasts into events, and
 * looks up each number among the contacts in FakeProviders. Calls come from the TelephonyManager
 * shadow's call state, and texts come from broadcasts carrying PDUs in the "pdus" extra with the
 * 3gpp format. The second test shows that a text is only taken from a sender holding SMS_SENDER,
 * and that several PDUs in one intent are joined into one text.
 */
package io.getrelevant.service.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallHandlerTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    /** A GSM SMS-DELIVER from 6505551234 saying "Hi". */
    private static final byte[] SMS_PDU = {0x00, 0x04, 0x0A, (byte) 0x81, 0x56, 0x50, 0x55, 0x21, 0x43, 0x00, 0x00,
            0x42, 0x10, 0x31, 0x21, 0x43, 0x65, 0x00, 0x02, (byte) 0xC8, 0x34};
    /**
     * The permission a broadcaster must hold; granting it to the application makes the test's own
     * sendBroadcast count as sent by a holder.
     */
    private static final String SMS_SENDER = "android.permission.BROADCAST_SMS";

    @Test
    public void callsAndTextsArriveWithTheContactsName() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install().addContact(1, "Ann", "6505551234");
        ServiceParts.start(ctx);
        ServiceParts.Recorder recorder = new ServiceParts.Recorder();
        PhoneCallHandler.getInstance(ctx).registerEventHandler(recorder);

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Each switch to RINGING with a number gives one event, in order, so events 0 and 1 are
        // the two calls and event 2 is the text.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "6505551234");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SMS_SENDER); // held by the system, which sends texts
        ctx.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {SMS_PDU}).putExtra("format", "3gpp"));
        // Runs the handler's queued work so the recorder holds every event before the checks.
        ServiceParts.idle();

        // Two calls and one text, three events in all.
        assertEquals(3, recorder.events.size());
        assertEquals("notification.phone.call", recorder.events.get(0).get("event_type"));
        assertEquals("6505551234", recorder.events.get(0).get("number"));
        assertEquals("Ann", recorder.events.get(0).get("name"));
        assertNull(recorder.events.get(1).get("name")); // a number no contact has
        assertEquals("notification.phone.SMS", recorder.events.get(2).get("event_type"));
        assertEquals("6505551234", recorder.events.get(2).get("number"));
        assertEquals("Hi", recorder.events.get(2).get("contents"));
        assertEquals("Ann", recorder.events.get(2).get("name"));
    }

    @Test
    public void aTextIsTakenOnlyFromTheSystemAndWhole() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders.install();
        ServiceParts.start(ctx);
        ServiceParts.Recorder recorder = new ServiceParts.Recorder();
        PhoneCallHandler.getInstance(ctx).registerEventHandler(recorder);

        // Two copies of the same PDU in one intent make a text in two parts.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {SMS_PDU, SMS_PDU}).putExtra("format", "3gpp");
        ctx.sendBroadcast(sms); // by a sender without the system's permission: not taken
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SMS_SENDER);
        ctx.sendBroadcast(sms); // the system's, a text in two parts
        ServiceParts.idle();

        // The first broadcast added nothing, and the two parts of the second were joined in "pdus"
        // order into one contents string.
        assertEquals(1, recorder.events.size());
        assertEquals("HiHi", recorder.events.get(0).get("contents"));
    }
}
