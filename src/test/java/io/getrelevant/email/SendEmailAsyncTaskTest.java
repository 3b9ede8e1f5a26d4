/*
 * Checks that SendEmailAsyncTask delivers log text over SMTP. StandInServer is started and
 * cleared, and system properties point the host and port at it. The test waits for the task and
 * then reads the one message the server recorded.
 */
package io.getrelevant.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.getrelevant.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendEmailAsyncTaskTest {
    @Test
    public void logEntriesArriveAtTheSmtpServer() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        System.setProperty("relevant.smtp.host", "127.0.0.1");
        System.setProperty("relevant.smtp.port", String.valueOf(StandInServer.SMTP_PORT));

        // get() blocks until the task has finished, so the message is recorded before the asserts.
        new SendEmailAsyncTask("entry one\nentry two").execute().get();

        assertEquals(1, StandInServer.messages().size());
        JSONObject mail = StandInServer.messages().get(0);
        // The recipient address is set by the task itself, not by the test.
        assertEquals("recipient@mail.example", mail.getJSONArray("to").getString(0));
        String data = mail.getString("data");
        assertTrue(data, data.contains("Subject: Log Entries"));
        // The newline in the log text arrives as CRLF, the SMTP line ending.
        assertTrue(data, data.contains("entry one\r\nentry two"));
    }
}
