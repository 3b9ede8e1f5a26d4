/*
 * Lists the installed launcher activities, sorted by display name, and adds the tapped app to the
 * shortlist. mApps and the adapter's labels are built in the same order, so a list position
 * indexes both. The add runs asynchronously behind a non-cancelable progress dialog, and the
 * screen closes when its callback runs.
 */
package io.getrelevant.app.appstore;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.ShortlistApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launchable installed apps. The one picked joins the shortlist through its app filter applet, as an app cue
 * adds it (CueManager), and the screen returns.
 */
public class ApplicationPickerActivity extends ListActivity {

    private static final String TAG = ApplicationPickerActivity.class.getSimpleName();

    private List<ResolveInfo> mApps;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add an app");

        PackageManager pm = getPackageManager();
        // Matches activities that handle ACTION_MAIN with CATEGORY_LAUNCHER, the ones a home
        // screen lists as apps.
        mApps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));
        List<CharSequence> labels = new ArrayList<CharSequence>();
        for (ResolveInfo app : mApps) {
            labels.add(app.loadLabel(pm));
        }
        setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The label is read before the asynchronous add so the toast can name the app.
        final CharSequence appName = mApps.get(position).loadLabel(getPackageManager());
        RelevantAppDataStore store = (RelevantAppDataStore) getApplication();

        mProgressDialog = ProgressDialog.show(this, "Please wait", "Adding to shortlist..", true);
        mProgressDialog.setCancelable(false);
        // The app is added by the ID of the applet the store associates with its package name.
        int appID = store.getAppletIDForForAndroidAppFilter(mApps.get(position).activityInfo.packageName);
        store.addShortlistAppAsync(this, new ShortlistApp(appID, "RED"), new Runnable() {
            @Override
            public void run() {
                // Runs when the store's add completes. It dismisses the dialog shown above before
                // the screen finishes.
                mProgressDialog.dismiss();
                Toast.makeText(ApplicationPickerActivity.this, "Added " + appName + " to Shortlist", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
