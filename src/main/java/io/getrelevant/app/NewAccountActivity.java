/*
 * Registers a new user with an email and password, then sends them to LoginActivity. onCreate sets
 * the layout, hands APIHandler the application context and calls registerViews, which prefills the
 * email field from a device account and wires the create button. On click, the fields go through
 * InputValidation, and a valid form opens a progress dialog and starts Parse's background sign-up.
 * The sign-up callback closes that dialog, then either opens the login screen or shows an error
 * dialog. Apptentive is told of the onStart and onStop lifecycle calls.
 */
package io.getrelevant.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.getrelevant.android.R;

import com.apptentive.android.sdk.Apptentive;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import io.getrelevant.service.seerapi.APIHandler;

import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/** 
 * Activity for Signup. 
 * */
public class NewAccountActivity extends Activity{

	private final static String TAG = NewAccountActivity.class.getSimpleName();
	
	
	// UI Elements
	private ProgressDialog progressIndicator;

	// UI References
	private EditText mEmailAddressField;
	private EditText mPasswordField;
	private EditText mSignupCodeField;
	
	private Button   mNextButton;
	
	@Override
    protected void attachBaseContext(Context newBase) {
       // Wraps the base context so Calligraphy can apply custom fonts to the views this activity
       // inflates; it has to happen before setContentView runs in onCreate.
       super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_account);
		
		
		// Initialize APIHandler singleton
		APIHandler.getInstance().setContext(getApplicationContext());

		// Register UI elements handlers
		registerViews();
		
		
		// Both events fire on every onCreate, including a recreate after a configuration change.
		Apptentive.engage(this, "new_account_activity.on_create");
		ParseAnalytics.trackEventInBackground("new_account_activity.on_create");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Apptentive.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Apptentive.onStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated here, so the menu has no items and the action_settings branch below
		// has nothing to match.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	private void registerViews(){
		
		mEmailAddressField = (EditText) findViewById(R.id.email_address);
		mPasswordField     = (EditText) findViewById(R.id.password);
		mSignupCodeField   = (EditText) findViewById(R.id.signup_code);
		mNextButton        = (Button)   findViewById(R.id.btn_create);
		
		TextView instructionsText        = (TextView)  findViewById(R.id.account_instructions);
		// Without a movement method, links in the instructions text would show but could not be
		// tapped.
		instructionsText.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		// Must run after mEmailAddressField is looked up, because it writes into that field.
		populateDefaultEmailMobile();
		
		
		mNextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Each check runs even after an earlier one fails, so InputValidation sees both
				// fields before the toast asks the user to check them.
				boolean signupFormValid = true;
				
				if (!InputValidation.hasText(mPasswordField)) 
					signupFormValid = false;
				
				if (!InputValidation.isEmailAddress(mEmailAddressField,true)) 
					signupFormValid = false;
				
				//TODO maybe verify if signupcode is valid
				
				
				if (signupFormValid){
					
					// Show progress indicator
					progressIndicator = ProgressDialog.show(NewAccountActivity.this, "", "Creating Account...", true, false);
					
					ParseUser user = new ParseUser();
					// The same email string is used as both the username and the email.
					user.setUsername(mEmailAddressField.getText().toString());
					user.setPassword(mPasswordField.getText().toString());
					user.setEmail(mEmailAddressField.getText().toString());
					// The callback runs once the request finishes, so the progress dialog stays up
					// until then.
					user.signUpInBackground(new SignUpCallback() {
						
						@Override
						public void done(ParseException e) {
							
							// Get rid of the progress indicator
							if(progressIndicator != null) progressIndicator.dismiss();
							
							// A null exception means the sign-up succeeded.
							if (e==null){
								// Sign up complete - launch login page
								 Intent anIntent = new Intent(NewAccountActivity.this, LoginActivity.class);
								 startActivity(anIntent);
							     // Finishes a parent activity, if there is one, and then this one.
							     if (getParent() != null)
							     getParent().finish();
							     finish();
							}
							else{
								
								// Because it is not cancelable, the user must pick a button;
								// Cancel keeps the form filled in for another try.
								AlertDialog.Builder builder = new AlertDialog.Builder(NewAccountActivity.this);
								builder.setMessage("Sorry - we could not create your account. Most likely it's because your email is already registered. Error : " + e.getMessage())
										.setCancelable(false)
										.setPositiveButton("Login Page",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												Intent anIntent = new Intent(NewAccountActivity.this,LoginActivity.class);
												startActivity(anIntent);
												finish();
											}
										})
										.setNegativeButton("Cancel",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int id) {
														dialog.dismiss();
													}
												});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
						}
					});
				}
				else
					Toast.makeText(NewAccountActivity.this,"Please check the highlighted fields to proceed.",Toast.LENGTH_LONG).show();
			}
		});
			
	}
	
	
	// Prefill the email field with the first device account name that looks like an email address
	private void populateDefaultEmailMobile(){
		
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// If no accounts come back or none matches, the email field is left empty.
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				mEmailAddressField.setText(possibleEmail);
				// Stops at the first matching name, so with several email accounts the one listed
				// first is used.
				break;
			}
		}
	}
	
}
