/*
 * Signs a user in with email and password through Parse and opens the main screen on success; a
 * second button opens account creation. Both fields are validated locally before any network call.
 * A blocking progress dialog covers the asynchronous sign-in until its callback dismisses it.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.getrelevant.android.R;

import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseUser;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-in with the email address and password of a Relevant account.
 */
public class LoginActivity extends Activity {

    /**
     * Shown from logIn until the sign-in callback runs.
     */
    private ProgressDialog progressIndicator;
    private EditText mEmailAddressField;
    private EditText mPasswordField;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailAddressField = (EditText) findViewById(R.id.email_address);
        mPasswordField = (EditText) findViewById(R.id.password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });

        findViewById(R.id.btn_new_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, NewAccountActivity.class));
            }
        });

        ParseAnalytics.trackEventInBackground("login_activity.on_create");
    }

    private void logIn() {
        // Run before the email check so both fields get their error marks in one pass. Written
        // inside the condition, the || would skip this check whenever the email failed.
        boolean passwordGiven = InputValidation.hasText(mPasswordField);
        if (!InputValidation.isEmailAddress(mEmailAddressField, true) || !passwordGiven) {
            Toast.makeText(this, "Please check the highlighted fields to proceed.", Toast.LENGTH_LONG).show();
            return;
        }

        // Indeterminate and not cancelable, so no second sign-in can be started while one is
        // pending.
        progressIndicator = ProgressDialog.show(this, "", "Signing in...", true, false);

        // The account's user name is its email address (NewAccountActivity signs up that way)
        ParseUser.logInInBackground(mEmailAddressField.getText().toString().trim(),
                mPasswordField.getText().toString(), new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (progressIndicator != null) progressIndicator.dismiss();

                        if (user != null) {
                            startActivity(new Intent(LoginActivity.this, NewMainActivity.class));
                            // Removes the login screen so Back from the main screen does not
                            // return to it.
                            finish();
                        } else {
                            // The error's message is shown, and the fields keep their values for
                            // another try.
                            Toast.makeText(LoginActivity.this, "Could not sign in: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
