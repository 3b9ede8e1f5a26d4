/*
 * Tests the contacts plugin's ranking of contacts by interaction count, read through the engine's
 * contactsQueryInterface. addInteractions fills the FakeProviders tables for contacts, calls,
 * inbox and sent. ServiceParts then starts the service and advances time so that a compute runs,
 * and assertRanked checks the ranking. The second test starts with the call log unreadable so the
 * first compute fails. It then rings from Ann's number, restores the call log and advances two
 * minutes, expecting a later compute to produce the full ranking.
 */
package io.getrelevant.contextengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import io.getrelevant.contextengine.interfacelib.ContactsByNumberOfInteractionsQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.service.FakeProviders;
import io.getrelevant.service.ServiceParts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContactsContextPluginTest {
    @Rule
    public final ServiceParts parts = new ServiceParts();

    /**
     * One hour in milliseconds, used to date rows a whole number of hours before now.
     */
    private static final long HOUR = 3600 * 1000L;

    /** Ann: 3 outgoing calls and 2 texts received; Bob: 1 incoming call, 1 text sent; a stranger: 4 calls. */
    static void addInteractions(FakeProviders p) {
        // Rows are dated relative to the current time so that they all fall within the last few
        // hours.
        long now = System.currentTimeMillis();
        p.addContact(1, "Ann", "6505551234");
        p.addContact(2, "Bob", "6505550000");
        // Call type 2 is an outgoing call and type 1 an incoming one, as in Android's call log.
        for (int i = 1; i <= 3; i++)
            p.db.execSQL("INSERT INTO calls (number, date, type) VALUES ('6505551234', " + (now - i * HOUR) + ", 2)");
        p.db.execSQL("INSERT INTO calls (number, date, type) VALUES ('6505550000', " + (now - HOUR) + ", 1)");
        // The number '5559999' belongs to no contact, so its four calls must not appear in the
        // ranking.
        for (int i = 1; i <= 4; i++)
            p.db.execSQL("INSERT INTO calls (number, date, type) VALUES ('5559999', " + (now - i * HOUR) + ", 1)");
        p.db.execSQL("INSERT INTO inbox (address, date) VALUES ('6505551234', " + (now - 2 * HOUR) + ")");
        p.db.execSQL("INSERT INTO inbox (address, date) VALUES ('6505551234', " + (now - 3 * HOUR) + ")");
        p.db.execSQL("INSERT INTO sent (address, date) VALUES ('6505550000', " + (now - 4 * HOUR) + ")");
    }

    /**
     * Ann (id 1) has 3 calls and 2 texts, which makes 5; Bob (id 2) has 1 call and 1 text, which
     * makes 2. They are ranked most first, with the stranger left out and a status of 0.
     */
    static void assertRanked(ContactsByNumberOfInteractionsQueryResult r) {
        assertEquals(0, r.nStatus);
        assertEquals(2, r.results.length);
        assertEquals(1, r.results[0].nContactId);
        assertEquals(5, r.results[0].nNumInteractions);
        assertEquals(2, r.results[1].nContactId);
        assertEquals(2, r.results[1].nNumInteractions);
    }

    @Test
    public void callsAndTextsRankTheContactsByInteractions() {
        Context ctx = RuntimeEnvironment.getApplication();
        addInteractions(FakeProviders.install());
        ServiceParts.start(ctx);
        ServiceParts.idleFor(Duration.ofSeconds(5));

        assertRanked(SeerContextEngineTask.getInstance().contactsQueryInterface.GetTopContactsByNumberOfInteractions(
                SeerContextEngineServiceConstants.AnyPOI, SeerContextEngineServiceConstants.AnyTimeWindow, 0));
    }

    @Test
    public void aComputeThatFailsOnACallIsRetried() {
        Context ctx = RuntimeEnvironment.getApplication();
        FakeProviders p = FakeProviders.install();
        addInteractions(p);
        // Registering null for the "call_log" authority removes the provider, so the plugin's
        // call-log queries fail.
        ShadowContentResolver.registerProviderInternal("call_log", null); // call log unreadable: the compute fails
        ServiceParts.start(ctx);
        ServiceParts.idleFor(Duration.ofSeconds(5));
        // The ringing call from Ann's number starts a compute while the call log is still missing.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "6505551234");
        ServiceParts.idle();

        // Once the provider is back, two minutes of advanced time let the retried compute read the
        // call log.
        ShadowContentResolver.registerProviderInternal("call_log", p);
        ServiceParts.idleFor(Duration.ofMinutes(2));
        assertRanked(SeerContextEngineTask.getInstance().contactsQueryInterface.GetTopContactsByNumberOfInteractions(
                SeerContextEngineServiceConstants.AnyPOI, SeerContextEngineServiceConstants.AnyTimeWindow, 0));
    }
}
