/*
 * Shows the catalog of addable apps and lets the user add either an app or a phone contact to the
 * shortlist. onCreate fills the list from the application-wide RelevantAppDataStore, wires the two
 * add rows and records analytics events; onResume only asks the adapter to redraw. Picking a
 * contact goes out through the system contact picker and comes back in onActivityResult, which
 * builds a ShortlistContact and hands it to the data store. A refresh routine downloads applets on
 * a background thread, then rebuilds the database tables and the list on the UI thread.
 */
package io.getrelevant.app.appstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import co.getrelevant.android.R;

import com.apptentive.android.sdk.Apptentive;
import com.parse.ParseAnalytics;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.AppStoreAppEntry;
import io.getrelevant.app.types.Constants;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.service.market.MarketManager;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppStore extends Activity {
	
	SwipeRefreshLayout mSwipeLayout;

	private List<AppStoreAppEntry> appStoreApps;

    private AppStoreRecipeListAdapter appStoreRecipeListAdapter;

    /**
     * Shared by the contact-add and refresh paths; each shows a dialog here and dismisses it from
     * its own completion step.
     */
    private ProgressDialog mProgressDialog;
	@Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_store);

		setTitle("Add to Shortlist");

		// Runs before the swipe layout is set up and creates the adapter that onResume later uses.
		loadAppStoreAppsList();
		
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.appstore_swipe_container);

		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling to refresh only clears the indicator straight away; this path reloads no
				// data.
				mSwipeLayout.setRefreshing(false);
			}
		});
		
		LinearLayout addRecipeLayout = (LinearLayout) findViewById(R.id.app_store_add_app);
	
		
		addRecipeLayout.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 // Opens ApplicationPickerActivity without asking for a result.
	        	 Intent i = new Intent(AppStore.this, ApplicationPickerActivity.class);
	        	 startActivity(i);
	         }});
		
		LinearLayout addContactLayout = (LinearLayout) findViewById(R.id.app_store_add_contact);
		addContactLayout.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	        	 StartAddNewContactActivity();
	         }});

        // Two analytics calls: an engagement event and a background-tracked event under the same
        // name.
        Apptentive.engage(this, "appstore_activity.on_create");
        ParseAnalytics.trackEventInBackground("appstore_activity.on_create");
	}

    private void StartAddNewContactActivity() {
        // Picks from phone-number rows rather than whole contacts, so the returned URI points at
        // one number whose name, number and contact ID can be read from a single row.
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(i, Constants.ACTIVITY_SELECT_CONTACT_NATIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        Log.w("ShortList.java","Entered onActivityResult");

        // Two request codes are handled; any other is only logged.
        switch (requestCode) {
            case Constants.ACTIVITY_SELECT_CONTACT_NUMBER:
            {
                Log.w("ShortList.java","requestCode mactches contact number");

                // For this request code the returned intent must carry the extras
                // CONTACT_PHONE_NUMBER, CONTACT_NAME and CONTACT_URI.
                if (resultCode == RESULT_OK) {
                    Log.w("ShortList.java","Got OK results back");

                    String phone_number = (String)data.getExtras().get("CONTACT_PHONE_NUMBER");
                    String name	= (String)data.getExtras().get("CONTACT_NAME");
                    Uri contact_Uri = (Uri)data.getExtras().get("CONTACT_URI");

                    Log.w("ShortList.java", "onActivityResult: phone_number = "+ phone_number + ", name = "+ name + ", contact_Uri = " + contact_Uri);

                    ShortlistContact contact = new ShortlistContact(name, phone_number,
                            contact_Uri, "#FF0000", 0,
                            true);

                    // Added synchronously, with position 0 and color #FF0000.
                    addNewShortlistContact(contact, 0);

                }
            }
            break;

            case Constants.ACTIVITY_SELECT_CONTACT_NATIVE:
            {
                if (resultCode == RESULT_OK) {
                    // The returned URI names a single phone row; moveToFirst puts the cursor on it
                    // before any column is read.
                    Uri contactUri = data.getData();
                    Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // The contact URI is built by appending the row's CONTACT_ID to
                    // Contacts.CONTENT_URI, so it names the whole contact rather than the phone
                    // row; the color here is the name RED, not the hex string used for the other
                    // request code.
                    final ShortlistContact contact = new ShortlistContact(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)), cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                            Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))), "RED", 0,
                            true);
                    // Closing here is possible because every value needed has already been copied
                    // into contact before the async add starts.
                    cursor.close();
                    //Beginning to add a new contact. In the mean time show spinner
                    mProgressDialog = ProgressDialog.show(this, "Please wait", "Adding to shortlist..", true);
                    mProgressDialog.setCancelable(false); //Don't let people cancel. Could conflict with view updates later on.
                    ((RelevantAppDataStore) getApplication()).addShortlistContactAsync(AppStore.this, contact, new Runnable() {
                        @Override
                        public void run() {
                            // The completion Runnable dismisses the dialog that mProgressDialog
                            // holds and confirms with a toast naming the contact.
                            mProgressDialog.dismiss();
                            Toast.makeText(AppStore.this, "Added " + contact._name + " to Shortlist", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            break;
            default:
                Log.e("Shortlist", "onActivityResult  requestCode "+requestCode+"doesn't match.");

        }


    }

    public void addNewShortlistContact(ShortlistContact contact, int position) {
        ((RelevantAppDataStore) getApplication()).addShortlistContact(contact, position);
    }

	/**
	 * Builds a new appStoreApps list and a new adapter from the data store, so calling it again
	 * rebinds the list view rather than updating the old adapter.
	 */
	private void loadAppStoreAppsList() {
		ListView appstoreAppsList = (ListView) findViewById(R.id.app_store_apps_list);
		
		appStoreApps = ((RelevantAppDataStore) getApplication()).getAppStoreApps(true);
		
		appStoreRecipeListAdapter = new AppStoreRecipeListAdapter(this, appStoreApps);
		
		appstoreAppsList.setAdapter(appStoreRecipeListAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.app_store, menu);
		return true;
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
	protected void onResume() {
		super.onResume();

		// Redraws rows from the list the adapter holds; this depends on the adapter created in
		// onCreate.
		appStoreRecipeListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Blocks the screen with a dialog while MarketManager fetches applets off the UI thread.
	 * Afterwards the database tables are dropped and recreated, then the list is reloaded, and
	 * only then are the dialog and the swipe indicator cleared.
	 */
	private void RefreshApplets() {
    	mProgressDialog = ProgressDialog.show(this, "Refreshing RelevantAppDataStore", "Please wait. Downloading RelevantAppDataStore from the Web.", true);
    	
    	AsyncTask<Integer, Integer, Integer> loadUserAppletsTask = 
 				new AsyncTask<Integer, Integer, Integer>(){
 			@Override
 			protected Integer doInBackground(Integer... params) {
 				//Get the app from Relevant server
                MarketManager.getInstance().refreshAppletsFromWeb();
 				// onPostExecute does not read this result.
 				return null;		
 			}
 			@Override
 			protected void onPostExecute(Integer i){
 				
 				AppStore.this.runOnUiThread(new Runnable() {
 					@Override
 					public void run() {
 						
 						// delete database tables and create them new
                        RelevantDB.getInstance().DeteleteSeerDBTables();
 						RelevantDB.getInstance().CreateSeerDBandTables();

                        // update the appstore apps
                        loadAppStoreAppsList();
    					mProgressDialog.dismiss();
                        mSwipeLayout.setRefreshing(false);

 					}
 				});	 				
 			}		
 		};
 		// The argument 0 reaches doInBackground, which does not read it.
 		loadUserAppletsTask.execute(0);		
	}
}
