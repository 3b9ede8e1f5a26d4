/*
 * Shows one applet's detail screen: its description, its icon, a colour picker and a list of
 * editable variables. onCreate reads the applet id and an optional shortlist index from the intent
 * extras and looks the applet up in the application-wide data store, then loadAppletInfo fills the
 * views. Colour picks arrive through setSelectedColor, which writes them into the shared applet
 * and updates the stored entry at once when the screen edits an existing one. The done action
 * either adds a new shortlist entry on a background task and then opens the shortlist, or just
 * opens it.
 */
package io.getrelevant.app.shortlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import co.getrelevant.android.R;

import com.apptentive.android.sdk.Apptentive;
import com.devsmart.android.ui.HorizontalListView;
import com.parse.ParseAnalytics;

import io.getrelevant.app.AppletVariablesAdapter;
import io.getrelevant.app.Color_picker_adapter;
import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.ShortlistApp;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppStoreAppDetail extends Activity {

    private Applet applet;
    ProgressDialog ringProgressDialog;
    private String shortlistEntryIndexStr;
    private static final String TAG = AppStoreAppDetail.class.getSimpleName();
    private AppletVariablesAdapter varAdapter;
    private static final int ACTIVITY_COLOR_PICKER_COLOR_NUMBER = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store_app_detail);

        // Get the applet to be shown
        int appletID = Integer.parseInt(getIntent().getExtras().getString("appletID"));

        // A missing index leaves this null, which marks the screen as adding a new app rather than
        // editing an existing shortlist entry.
        shortlistEntryIndexStr = getIntent().getExtras().getString("shortlistEntryIndex");

        applet = ((RelevantAppDataStore) getApplication()).getAppletFromID(appletID);

        Log.e(TAG, "applet = " + applet.toString());

        // This must run in onCreate because it creates varAdapter, which onResume refreshes.
        loadAppletInfo();

        //Send tracking code when the app detail screen is opened
        Apptentive.engage(AppStoreAppDetail.this, "app_store_app_detail_activity.on_create");
        ParseAnalytics.trackEventInBackground("app_store_app_detail_activity.on_create");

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

        // Refreshes the variables list each time the screen returns to the foreground; varAdapter
        // is already set because onCreate always runs before onResume.
        varAdapter.notifyDataSetChanged();


    }

    private void removeShortlistApp() {
        ShortlistApp shortlistApp = new ShortlistApp(applet._id, applet._color);
        ((RelevantAppDataStore) getApplication()).removeShortlistApp(shortlistApp);

        //Send tracking code when the app is removed from the shortlist
        Apptentive.engage(AppStoreAppDetail.this, "app_store_app_detail_activity.app_removed_from_shortlist");
        ParseAnalytics.trackEventInBackground("app_store_app_detail_activity.app_removed_from_shortlist");

    }

    //Add chosen app to shortlist
    public void addNewShortlistApp() {
        // Runs from the AsyncTask's doInBackground, off the UI thread, and stores the colour most
        // recently set by setSelectedColor.
        ShortlistApp shortlistApp = new ShortlistApp(applet._id, applet._color);
        ((RelevantAppDataStore) getApplication()).addShortlistApps(shortlistApp);

        //Send tracking code when the app is added to the shortlist
        Apptentive.engage(AppStoreAppDetail.this, "app_store_app_detail_activity.app_added_to_shortlist");
        ParseAnalytics.trackEventInBackground("app_store_app_detail_activity.app_added_to_shortlist");
    }

    private void updateShortlistApp(int shortlistEntryIndex) {

        // Overwrites the shortlist entry at the given position with the applet's current id and
        // colour; setSelectedColor calls this on every colour change for an existing entry.
        ShortlistApp shortlistApp = new ShortlistApp(applet._id, applet._color);
        ((RelevantAppDataStore) getApplication()).updateShortlistApps(shortlistApp, shortlistEntryIndex);


    }

    private void GoToShortlist() {
        Intent intent = new Intent(this, ShortlistActivity.class);
        // If a ShortlistActivity is already in the back stack, CLEAR_TOP returns to it and
        // finishes the activities above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void loadAppletInfo() {
        TextView appletNameTV = (TextView) findViewById(R.id.appletName);
        appletNameTV.setText(applet._description);

        try {
            // App-filter applets show the installed app's icon; an uninstalled package makes
            // getApplicationInfo throw NameNotFoundException, which the catch only logs, leaving
            // the layout's default image.
            if (applet._type == AppletType.APPFILTER) {
                PackageManager pm = getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(applet.getAppFilterAppletAndroidAppIdentifier(), PackageManager.GET_META_DATA);
                ImageButton appletImage = (ImageButton) findViewById(R.id.appletPhoto);
                appletImage.setImageDrawable(pm.getApplicationIcon(appInfo));

            } else {

                // Other applets name a drawable by its resource name, and an empty name keeps the
                // default image.
                if (applet._logo.length() > 0) {

                    int resID = getResources().getIdentifier(applet._logo, "drawable", getPackageName());
                    ImageButton appletImage = (ImageButton) findViewById(R.id.appletPhoto);
                    appletImage.setImageResource(resID);

                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        HorizontalListView colorPickerList = (HorizontalListView) findViewById(R.id.color_picker);
        // The colour adapter starts from the applet's current colour.
        Color_picker_adapter colorPickerAdapter = new Color_picker_adapter(this, applet._color, true);
        colorPickerList.setAdapter(colorPickerAdapter);

        ListView varList = (ListView) findViewById(R.id.extra_widgets);

        // Besides the applet, the adapter gets a comma-separated string naming text and
        // spinnermulti.
        varAdapter = new AppletVariablesAdapter(this, applet, "text,spinnermulti");
        varList.setAdapter(varAdapter);

    }

    public void setSelectedColor(String colorName) {
        // The colour goes into the shared applet object, so a later add also picks it up; for a
        // new app nothing is stored until the done action.
        applet._color = colorName;

        //If app is chosen from shortlist, edit app in shortlist
        if (shortlistEntryIndexStr != null) {
            updateShortlistApp(Integer.parseInt(shortlistEntryIndexStr));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_store_app_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity
        boolean retval = true;
        switch (item.getItemId()) {
            case R.id.action_done:
                // Goto shortlist when app is clicked on

                if (shortlistEntryIndexStr == null) {

                    // Show progress dialog
                    ringProgressDialog = ProgressDialog.show(AppStoreAppDetail.this, "Please wait", "Adding to shortlist..", true);
                    // Not cancelable, so the dialog stays up until the add has finished and the
                    // screen moves to the shortlist.
                    ringProgressDialog.setCancelable(false);

                    // The add runs off the UI thread; onPostExecute already runs on the UI thread,
                    // where runOnUiThread executes the Runnable immediately.
                    new AsyncTask<Integer, Integer, Integer>() {
                        protected Integer doInBackground(Integer... appletIDs) {
                            addNewShortlistApp();
                            // The result is ignored; onPostExecute only uses the completion to
                            // dismiss the dialog and navigate.
                            return null;
                        }

                        protected void onPostExecute(Integer res) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ringProgressDialog.dismiss();
                                    GoToShortlist();
                                }
                            });
                        }
                    }.execute(0);
                } else {
                    GoToShortlist();
                }
                break;
            default:
                // Any other item, including Home/Up, goes to the default handling, and its result
                // is what this method returns.
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }
}
