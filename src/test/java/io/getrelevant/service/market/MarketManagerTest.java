/*
 * Checks that refreshAppletsFromWeb downloads every file StandInServer lists into the app's
 * storage, and that RelevantDB.init then loads applets from them, skipping a file it cannot use.
 * The DB connection is closed after each test, so the next init starts from a fresh connection.
 */
package io.getrelevant.service.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.Applet;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.stubs.StandInServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketManagerTest {
    @After
    public void closeDB() {
        RelevantDB.getInstance().CloseDBConnection();
    }

    @Test
    public void refreshDownloadsTheListedAppletsWhereTheDBLoadsThemSkippingABrokenOne() throws Exception {
        RelevantAppDataStore store = (RelevantAppDataStore) RuntimeEnvironment.getApplication();
        StandInServer.start();
        StandInServer.reset();
        // An empty preferences array has no name or main function; the file is still downloaded
        // but yields no applet.
        StandInServer.addMarketFile("broken.js", "var preferences = [];");
        // A file name with a space and a leading line comment, which the loader has to accept.
        StandInServer.addMarketFile("sms alert.js", "// an applet file may have line comments\n"
                + "var preferences = { name: \"SmsAlert\", mainFunction: \"smsMain\",\n"
                + "  description: \"Texts\", type: \"SERVICES\", appType: \"APP_STORE\", logo: \"app_logo_call\", color: \"CYAN\",\n"
                + "  trigger: { Primary: { eventTypes: [\"notification.phone.SMS\"], description: \"A text\" } }, variables: {} };\n"
                + "function smsMain(platform) { }\n");

        MarketManager.getInstance().setContext(store).refreshAppletsFromWeb();

        String[] files = MarketManager.getInstance().getDownloadedFiles(store);
        // Sorted because getDownloadedFiles does not return the files in a fixed order.
        Arrays.sort(files);
        assertArrayEquals(new String[] {"broken.js", "sms alert.js"}, files);
        RelevantDB.getInstance().init(store);
        // init runs after the download so it sees the files; the list holds three applets, and the
        // valid downloaded file is the one with id 3.
        assertEquals(3, RelevantDB.getInstance().getAppletsList().size());
        Applet sms = store.getAppletFromID(3);
        assertEquals("SmsAlert", sms._name);
        assertEquals("sms alert.js", sms._JSfileName);
    }
}
