/*
 * Robolectric tests of starting up, signing up and signing in, run against StandInServer, which
 * setUp starts and resets before each test so no user is left over from an earlier test. The
 * launcher test checks that the splash screen starts RelevantBackgroundService and leads to
 * LoginActivity. The sign-up test sends two forms with a bad field each, expecting field errors, a
 * toast and no user, then a valid form that creates the account and opens LoginActivity. The
 * sign-in test makes a user, is refused with the wrong password, then signs in and reaches
 * NewMainActivity. nextActivity waits for activities started after background work.
 */
package io.getrelevant.app;

import static io.getrelevant.service.RelevantBackgroundServiceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import co.getrelevant.android.R;

import com.parse.ParseUser;

import io.getrelevant.service.RelevantBackgroundService;
import io.getrelevant.stubs.StandInServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Clearing the server's users keeps each test from seeing accounts made by another.
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent nextActivity() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so a result is kept in the
                // array the moment it appears.
                return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /**
     * Sets both fields before a button press, replacing what a previous attempt left.
     */
    private static void fill(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email_address)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void signedOutTheLauncherStartsTheServiceAndLeadsToSignIn() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();

        // The service must have been started for the check to pass; a signed-out launch then moves
        // on to sign-in.
        assertEquals(RelevantBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void signUpRefusesBadFieldsThenCreatesTheAccount() throws Exception {
        Activity signUp = Robolectric.buildActivity(NewAccountActivity.class).setup().get();
        EditText email = (EditText) signUp.findViewById(R.id.email_address), password = (EditText) signUp.findViewById(R.id.password);

        // The address has no dot after the "@", so only the email field is flagged.
        fill(signUp, "ann@example", "secret");
        signUp.findViewById(R.id.btn_create).performClick();
        assertNotNull(email.getError());
        assertNull(password.getError());
        // An empty password flags only the password field, and a toast asks the user to check the
        // fields.
        fill(signUp, "ann@example.com", "");
        signUp.findViewById(R.id.btn_create).performClick();
        assertNull(email.getError());
        assertNotNull(password.getError());
        assertEquals("Please check the highlighted fields to proceed.", ShadowToast.getTextOfLatestToast());
        // Neither refused form reached the server.
        assertTrue(StandInServer.users().isEmpty());

        fill(signUp, "ann@example.com", "secret");
        signUp.findViewById(R.id.btn_create).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The new account's username is its email address.
        assertEquals("ann@example.com", StandInServer.users().get(0).getString("username"));
    }

    @Test
    public void signInRefusesAWrongPasswordAndOpensTheMainScreen() throws Exception {
        ParseUser ann = new ParseUser();
        ann.setUsername("ann@example.com");
        ann.setPassword("secret");
        // The account is created, then signed out, so the login screen starts with no current
        // user.
        ann.signUp();
        ParseUser.logOut();

        Activity signIn = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(signIn, "ann@example.com", "wrong");
        signIn.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so the check returns false
                // instead of throwing while no toast has been shown yet.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Could not sign in");
            }
        });
        // A refused sign-in leaves nobody signed in.
        assertNull(ParseUser.getCurrentUser());

        fill(signIn, "ann@example.com", "secret");
        signIn.findViewById(R.id.btn_login).performClick();
        assertEquals(NewMainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("ann@example.com", ParseUser.getCurrentUser().getUsername());
        // On success the login screen finishes itself after opening the main screen.
        assertTrue(signIn.isFinishing());
    }
}
