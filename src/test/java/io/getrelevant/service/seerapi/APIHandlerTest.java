/*
 * Drives APIHandler against StandInServer. An account is created only when the server's creator
 * key matches the app's resource key, and user info is returned only for the right password.
 * Results are checked both in APIResponse and in the app's SharedPreferences, which keep the
 * username and flags but no password. setUp resets the server and binds the singleton handler to
 * the application before each test.
 */
package io.getrelevant.service.seerapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.service.R;
import io.getrelevant.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIHandlerTest {
    private Application app;
    private APIHandler api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        StandInServer.reset();
        api = APIHandler.getInstance().setContext(app);
    }

    @Test
    public void accountIsCreatedOnlyWithTheCreatorsKey() throws Exception {
        // The server expects a key other than the app's, so creation is refused as unauthorized
        // and no account is made.
        StandInServer.setAccountCreator(app.getString(R.string.acct_creator_user), "another key");
        APIHandler.APIResponse refused = api.callUserCreateAPI("ann@mail.example", "secret", "CODE");
        assertFalse(refused.mSuccess);
        assertEquals(APIHandler.APIResponse.ERROR_REASON_UNAUTHORIZED, refused.mResult);
        assertTrue(StandInServer.accounts().isEmpty());

        // Now the app's own key matches, so the same call succeeds.
        StandInServer.setAccountCreator(app.getString(R.string.acct_creator_user), app.getString(R.string.acct_creator_api_key));
        APIHandler.APIResponse created = api.callUserCreateAPI("ann@mail.example", "secret", "CODE");
        assertTrue(created.mSuccess);
        assertEquals("ann@mail.example", StandInServer.accounts().get(0).getString("email"));
        SharedPreferences settings = ((RelevantAppDataStore) app).mSettings;
        assertEquals("ann@mail.example", settings.getString("username", null));
        assertTrue(settings.getBoolean("nextLoginForceOnline", false));
        assertFalse(settings.contains("password"));
        // The user entry appears later than the account, so this polls up to 100 times at 50 ms,
        // about 5 seconds.
        for (int i = 0; i < 100 && StandInServer.users().isEmpty(); i++)
            Thread.sleep(50);
        assertEquals("ann@mail.example", StandInServer.users().get(0).getString("username"));
    }

    @Test
    public void userInfoNeedsTheOwnersPassword() throws Exception {
        StandInServer.setAccountCreator(app.getString(R.string.acct_creator_user), app.getString(R.string.acct_creator_api_key));
        // Creates the account first so the info calls have a user to check against.
        api.callUserCreateAPI("bob@mail.example", "secret", "CODE");
        SharedPreferences settings = ((RelevantAppDataStore) app).mSettings;

        APIHandler.APIResponse refused = api.callUserInfoAPI("bob@mail.example", "wrong");
        assertFalse(refused.mSuccess);
        assertEquals(APIHandler.APIResponse.ERROR_REASON_UNAUTHORIZED, refused.mResult);
        // A refused info call leaves loginInfoUpdated unset; only the successful call below sets
        // it.
        assertFalse(settings.contains("loginInfoUpdated"));

        APIHandler.APIResponse info = api.callUserInfoAPI("bob@mail.example", "secret");
        assertTrue(info.mSuccess);
        assertEquals("bob@mail.example", info.mJSONResponse.getString("email"));
        assertTrue(settings.contains("loginInfoUpdated"));
        assertFalse(settings.contains("password"));
    }
}
