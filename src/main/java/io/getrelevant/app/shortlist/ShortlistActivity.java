/*
 * Shows the user's shortlist entries in a swipe list, filtered by a three-way segmented control
 * for apps, contacts and services. loadShortlist reads the checked segment and maps it to an
 * AppletType. It then sizes the segment buttons, filters the application-wide entry list by that
 * type, and swaps between the list and an empty-state panel. onCheckedChanged runs the same three
 * steps when the user picks another segment, and onResume reruns loadShortlist so the list is
 * rebuilt every time the screen comes back to the front. The action-bar add item opens the
 * AppStore activity.
 */
package io.getrelevant.app.shortlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.getrelevant.android.R;

import com.apptentive.android.sdk.Apptentive;
import com.parse.ParseAnalytics;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.appstore.AppStore;
import io.getrelevant.app.swipelistview.SwipeListView;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.ShortlistEntry;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the segment listener so filter changes arrive in onCheckedChanged.
 */
public class ShortlistActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Rebuilt as a fresh list on every filter load and holds only the entries of the current
     * filter; showOrHideEmptyShortListDescription reads its size.
     */
    private List<ShortlistEntry> _shortlistEntries;
    private SwipeListView shortlistList;
    /**
     * Stays null until some filter yields at least one entry, and is not replaced when a later
     * filter yields none.
     */
    private ShortlistEntriesAdapter _shortlistEntriesAdapter;
    AppletType shortlistFilter;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so layouts inflated by this activity go through Calligraphy's
        // font handling.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortlist_new);
        
        ((RelevantAppDataStore) getApplication()).sendScreenViewToTracker(RelevantAppDataStore.TrackerName.APP_TRACKER,"Shortlist App Screen");

        final LinearLayout emptyShortlistDescription = (LinearLayout) findViewById(R.id.shortlist_empty_description);
        // Tapping the empty-state panel fades out the add-to-shortlist hint, but only if it is
        // currently visible.
        emptyShortlistDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayOnboardingDescription(false, true);
            }
        });

        shortlistList = (SwipeListView) findViewById(R.id.shortlist_list);
        loadShortlist();

        //Send tracking code if user enters shortlist
        Apptentive.engage(ShortlistActivity.this, "shortlist_activity.on_create");
        ParseAnalytics.trackEventInBackground("shortlist_activity.on_create");
    }

    public void loadShortlist() {
        // The listener is set again on every call (onCreate and onResume), replacing the earlier
        // one rather than stacking.
        SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.shortlistFilterSegment);
        segmentedGroup.setOnCheckedChangeListener(this);
        // get selected radio button from radioGroup
        int selectedId = segmentedGroup.getCheckedRadioButtonId();
        // Find the radiobutton by returned id
        RadioButton selectedSegment = (RadioButton) findViewById(selectedId);
        // Relies on one segment being checked in the layout. Apps maps to APPFILTER and contacts
        // to PEOPLE. Any other id, including the services button, falls to SERVICES.
        switch (selectedSegment.getId()) {
            case R.id.appsSegmentBtn:
                shortlistFilter = AppletType.APPFILTER;
                break;
            case R.id.contactsSegmentBtn:
                shortlistFilter = AppletType.PEOPLE;
                break;
            default:
                shortlistFilter = AppletType.SERVICES;
                break;
        }

        setSegmentSettings();

        // Must run before the visibility check below, which reads the list this call rebuilds.
        loadShortlistForAppletType(shortlistFilter);

        showOrHideEmptyShortListDescription();

    }

    private void loadShortlistForAppletType(AppletType appletType) {

        // The store's list is only read; matching entries are copied into a new list, so the store
        // keeps all types.
        List<ShortlistEntry> _shortlistEntriesTemp = ((RelevantAppDataStore) getApplication()).getShortlistEntries();
        _shortlistEntries = new ArrayList<ShortlistEntry>();
        for (ShortlistEntry entry:_shortlistEntriesTemp) {
            if (((RelevantAppDataStore)getApplication()).getAppletTypeFromID(entry._appletID) == appletType) {
                _shortlistEntries.add(entry);
            }
        }

        // Attach list adapter to shortlist
        if (_shortlistEntries.size() > 0) {
            //Set swipe offset
            int px = Math.round(100 * (getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
            shortlistList.setOffsetLeft(getApplicationContext().getResources().getDisplayMetrics().widthPixels - px);
            _shortlistEntriesAdapter = new ShortlistEntriesAdapter(this, _shortlistEntries);
            shortlistList.setAdapter(_shortlistEntriesAdapter);
            shortlistList.setChoiceMode(shortlistList.CHOICE_MODE_MULTIPLE);
        }
    }


    private void showOrHideEmptyShortListDescription() {
        final LinearLayout emptyShortlistDescription = (LinearLayout) findViewById(R.id.shortlist_empty_description);
        // Empty shows the explanation panel and hides the list. Non-empty also clears the
        // shortlist onboarding flag in the store and hides the hint text.
        if (_shortlistEntries.size() == 0) {
            emptyShortlistDescription.setVisibility(View.VISIBLE);
            shortlistList.setVisibility(View.GONE);
        } else {
            emptyShortlistDescription.setVisibility(View.GONE);
            ((RelevantAppDataStore) getApplication()).SetShortlistScreenOnboarding(false);
            final TextView add_to_shortlistbtn_description = (TextView) findViewById(R.id.add_to_shortlistbtn_description);
            add_to_shortlistbtn_description.setVisibility(View.GONE);
            shortlistList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null check covers the case where no filter has produced entries yet, so no adapter
     * exists.
     */
    private void notifyDataSetChanged() {
        if (_shortlistEntriesAdapter != null) {
            _shortlistEntriesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Same id-to-type mapping as loadShortlist, here driven by the newly checked id.
        switch (checkedId) {
            case R.id.appsSegmentBtn:
                shortlistFilter = AppletType.APPFILTER;
                break;
            case R.id.contactsSegmentBtn:
                shortlistFilter = AppletType.PEOPLE;
                break;
            default:
                shortlistFilter = AppletType.SERVICES;
                break;
        }
        
        setSegmentSettings();

        loadShortlistForAppletType(shortlistFilter);

        showOrHideEmptyShortListDescription();

    }

    private void setSegmentSettings() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Each of the three buttons gets a third of the display width, so 1080 pixels gives 360
        // each. It is recomputed on every load and filter change.
        int newWidth = width / 3;

        RadioButton contactsSegmentBtn = (RadioButton) findViewById(R.id.contactsSegmentBtn);
        contactsSegmentBtn.setWidth(newWidth);
        contactsSegmentBtn.setTextColor(Color.WHITE);
        RadioButton servicesSegmentBtn = (RadioButton) findViewById(R.id.servicesSegmentBtn);
        servicesSegmentBtn.setWidth(newWidth);
        servicesSegmentBtn.setTextColor(Color.WHITE);
        RadioButton appsSegmentBtn = (RadioButton) findViewById(R.id.appsSegmentBtn);
        appsSegmentBtn.setWidth(newWidth);
        appsSegmentBtn.setTextColor(Color.WHITE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.short_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean retval = true;
        switch (item.getItemId()) {


            // Clears the onboarding flag before leaving for the AppStore screen.
            case R.id.action_add_service:
                ((RelevantAppDataStore) getApplication()).SetShortlistScreenOnboarding(false);
                StartAddNewServiceActivity();
                break;
            default:
                // Every other item, including Home/Up, goes to the framework's default handling.
                retval = super.onOptionsItemSelected(item);
                break;

        }

        return retval;
    }


    private void StartAddNewServiceActivity() {
        Intent intent = new Intent(this, AppStore.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the list from the data store on every return to the foreground. The notify call
        // only reaches an adapter that already exists.
        loadShortlist();
        notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with Apptentive.onStop in onStop so the SDK sees the activity's visible lifetime.
        Apptentive.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Apptentive.onStop(this);
    }
    
    /**
     * With display true, shows the hint and clears the store's first-launch flag. With false,
     * hides it only if visible, either by fade-out or at once.
     */
    private void displayOnboardingDescription(boolean display, boolean doFadeOut) {

        final TextView add_to_shortlistbtn_description = (TextView) findViewById(R.id.add_to_shortlistbtn_description);
        if (display) {
            add_to_shortlistbtn_description.setVisibility(View.VISIBLE);
            ((RelevantAppDataStore) getApplication()).firstTimeLaunchShortlistScreen = false;
        } else if (add_to_shortlistbtn_description.getVisibility() == View.VISIBLE) {
            if (doFadeOut) {
                Animation fadeoutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                add_to_shortlistbtn_description.startAnimation(fadeoutAnimation);
                // The view is set to GONE only when the animation ends, so the text stays visible
                // while it fades.
                fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        add_to_shortlistbtn_description.setVisibility(View.GONE);
                    }

                });
            } else {
                add_to_shortlistbtn_description.setVisibility(View.GONE);
            }
        }
    }
    
}
