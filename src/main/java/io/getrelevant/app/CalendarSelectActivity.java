/*
 * Shows every calendar from CalendarHandler in a multiple-choice list, pre-checks the ones marked
 * as in use, and when the done button is pressed stores the checked calendars' ids back through
 * CalendarHandler and closes. The list names and their checked states are both filled by walking
 * mCalendars in order, so a list position is also an index into mCalendars, which onClick relies
 * on to turn checked positions into calendar ids.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.getrelevant.android.R;

import com.apptentive.android.sdk.Apptentive;
import com.parse.ParseAnalytics;

import io.getrelevant.service.dal.CalendarHandler;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CalendarSelectActivity extends Activity implements View.OnClickListener {

    ListView listView ;
    ArrayAdapter<String> adapter ;
    Button button;
    /**
     * Calendars in list order, kept after onCreate so onClick can map a checked position p back to
     * mCalendars.get(p).
     */
    ArrayList<CalendarHandler.SeerCalendar> mCalendars;

    /**
     * Wraps the base context before the activity uses it so the Calligraphy library can apply its
     * fonts to inflated views.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.onStart(this);
    }
    @Override
    protected void onStop(){
        super.onStop();
        Apptentive.onStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_select);
        ((TextView)findViewById(R.id.list_view_select_description)).setText(
                "Select one or more Calendars from the list below that Relevant will use to " +
                        "determine when you are busy and to alert you before events start."
        );
        // Find the ListView resource.
        listView = (ListView)findViewById(R.id.multiselectlist);
        button = (Button)findViewById(R.id.donebutton);

        // Tie data to ListView through ArrayAdapter

        mCalendars = CalendarHandler.getInstance().getCalendars();
        // One slot per calendar; an empty calendar list gives an empty list, and pressing done
        // then stores an empty id array.
        String[] calendarArray = new String[mCalendars.size()];


        int i = 0;
        for (CalendarHandler.SeerCalendar cal : mCalendars) {
            calendarArray[i++] = cal.mCalendarName;
        }

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, calendarArray);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        // Runs after setChoiceMode and setAdapter because ListView ignores setItemChecked while
        // the choice mode is none.
        i = 0;
        for (CalendarHandler.SeerCalendar cal : mCalendars) {
            listView.setItemChecked(i++, cal.mIsBeingUsed);
        }

        button.setOnClickListener(this);
        Apptentive.engage(this,"calendar_select_activity.on_create");
        ParseAnalytics.trackEventInBackground("calendar_select_activity.on_create");
    }

    public void onClick(View v){

        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        ArrayList<String> itemCheckedAry = new ArrayList<String>();
        ArrayList<Integer> selectedCalendarIds = new ArrayList<Integer>();
        // The checked array can keep entries whose value is false for rows that were unchecked, so
        // only true values count; for example {0:true, 2:false} selects just mCalendars.get(0).
        for(int i=0; i < checkedItemPositions.size(); i++) {
            int p = checkedItemPositions.keyAt(i);
            if(checkedItemPositions.valueAt(i) == true) {
                selectedCalendarIds.add(mCalendars.get(p).mCalendarId);
            }
        }
        int i = 0;
        // Copies the boxed ids into the int array that setSelectedCalendars takes, keeping list
        // order.
        int[] calendarIdAry = new int[selectedCalendarIds.size()];
        for (Integer j : selectedCalendarIds) {
            calendarIdAry[i++] = j;
        }
        CalendarHandler.getInstance().setSelectedCalendars(calendarIdAry);

        finish();
    }
}
