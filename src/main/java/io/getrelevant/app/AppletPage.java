/*
 * Shows one applet's details: it parses the applet id that the list adapter sent as a string
 * extra, fetches the Applet from RelevantAppDataStore, and fills the title, description and a
 * variables list backed by AppletVariablesAdapter. Pickers launched for a result return a chosen
 * contact or location to onActivityResult, which hands it to the same adapter. onResume then
 * refreshes the list, because Android delivers activity results before resuming the activity.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import co.getrelevant.android.R;

import com.google.android.gms.maps.model.LatLng;

import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.Constants;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppletPage extends Activity {
    private AppletVariablesAdapter varAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applet_page);

        // TODO: Consistent access to Applet IDs / Names?
        Integer selectedAppletId   = Integer.parseInt(getIntent().getStringExtra("selectedAppletId"));
        // TODO: there must be a better way to retrieve appletID values between activities?
        Applet  applet             = ( (RelevantAppDataStore) getApplication() ).getAppletFromID(selectedAppletId);

        setTitle(applet._name);
        TextView appDescription = (TextView) findViewById(R.id.application_description);
        appDescription.setText(applet._description);

        // TODO: move this into debugging?
        Log.i("AppletPage", "onCreate: set appDescription to " + applet._description);

        ListView varList = (ListView) findViewById(R.id.variables_list);
        // The adapter is kept in a field because onResume and onActivityResult both need it after
        // creation.
        this.varAdapter = new AppletVariablesAdapter(this, applet);
        varList.setAdapter(this.varAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.applet_page, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the variable rows so that a contact or location added in onActivityResult, which
        // runs just before this, is shown.
        this.varAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("AppletVariablesAdapter.java", "Entered onActivityResult");

        // switch based on requestCode, set in startActivityForResult
        switch (requestCode) {
            case Constants.ACTIVITY_SELECT_CONTACT_NUMBER : {
                Log.w("AppletVariablesAdapter.java", "requestCode mactches contact number");

                // Any result other than RESULT_OK, such as a cancelled pick, changes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Log.w("AppletVariablesAdapter.java", "Got OK results back");

                    // The contact picker is expected to return the number, display name and
                    // contact Uri under these extra keys.
                    String phone_number  = (String) data.getExtras().get("CONTACT_PHONE_NUMBER");
                    String name          = (String) data.getExtras().get("CONTACT_NAME");
                    Uri contact_Uri      = (Uri) data.getExtras().get("CONTACT_URI");

                    Log.w("AppletPage.java", "onActivityResult: phone_number = " + phone_number + ", name = " + name + ", contact_Uri = " + contact_Uri);

                    this.varAdapter.addContact(phone_number, name, contact_Uri);
                }
                break;
            }

            case Constants.ACTIVITY_SELECT_LOCATION : {
                Log.w("AppletVariablesAdapter.java", "requestCode mactches location");

                if (resultCode == Activity.RESULT_OK) {
                    Log.w("AppletVariablesAdapter.java", "Got OK results back");

                    // toString is called on the name extra, so it need not be a String, while the
                    // LatLng extra is cast directly.
                    String locationName = data.getExtras().get("LOCATION_NAME").toString();
                    Log.w("AppletVariablesAdapter.java", "locationName = " + locationName);
                    LatLng latlng       = (LatLng) data.getExtras().get("LOCATION_LATLNG");

                    Log.w("AppletPage.java", "onActivityResult: locationName = " + locationName + ", latlng.latitude = " + latlng.latitude + ", latlng.longitude = " + latlng.longitude);

                    this.varAdapter.addLocation(locationName, latlng);
                }
                break;
            }

            default: {
                // Unknown request codes are only logged.
                Log.e("AppletPage", "onActivityResult  requestCode " + requestCode +  "doesn't match.");
            }
        }
    }

}
