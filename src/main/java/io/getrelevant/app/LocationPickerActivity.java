/*
 * Builds the places to choose from: the phone's current location first when one is known, then the
 * context engine's top points of interest. It returns the tapped one to the caller. mLabels and
 * mPositions are filled in step, so a row's index selects both its text and its coordinates. The
 * result carries a name and a LatLng.
 */
package io.getrelevant.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import co.getrelevant.android.R;

import com.google.android.gms.maps.model.LatLng;

import io.getrelevant.app.types.UserLocation;
import io.getrelevant.contextengine.SeerContextEngineTask;
import io.getrelevant.contextengine.interfacelib.PointsOfInterestQueryInterface;
import io.getrelevant.contextengine.interfacelib.PointsOfInterestQueryResult;
import io.getrelevant.contextengine.interfacelib.SeerContextEngineServiceConstants;
import io.getrelevant.service.dal.LocationHandler;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Started for a result (Constants.ACTIVITY_SELECT_LOCATION) by the location_picker rows of AppletPage.
 * Offers where the phone is now and the places the context engine found the user spends time at;
 * the tapped one comes back as LOCATION_NAME (the name typed, else the row's text) and LOCATION_LATLNG.
 */
public class LocationPickerActivity extends Activity {

    private static final String TAG = "LocationPickerActivity";
    /**
     * Largest number of points of interest requested.
     */
    private static final int NUM_POINTS_OF_INTEREST = 10;

    private EditText mName;
    private List<String> mLabels = new ArrayList<String>();
    /**
     * Parallel to mLabels: index i of both lists describes the same row.
     */
    private List<LatLng> mPositions = new ArrayList<LatLng>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);
        mName = (EditText) findViewById(R.id.location_name);

        UserLocation current = LocationHandler.getInstance().getCurrentLocation();
        // With no current fix this row is left out, so the first row is then a point of interest.
        if (current != null) {
            mLabels.add(getString(R.string.current_location));
            mPositions.add(current._latLng);
        }

        // The context engine runs in the background service; before it has started there are no places
        PointsOfInterestQueryInterface pois = SeerContextEngineTask.getInstance().pointsOfInterestQueryInterface;
        if (pois != null) {
            // Asks for the top places regardless of time window, contact or charging state, at
            // most NUM_POINTS_OF_INTEREST of them.
            PointsOfInterestQueryResult top = pois.GetTopPointsOfInterest(SeerContextEngineServiceConstants.AnyTimeWindow,
                    SeerContextEngineServiceConstants.AnyContactId, SeerContextEngineServiceConstants.AnyChargingState,
                    NUM_POINTS_OF_INTEREST, 1);
            // A null results array gives no rows rather than failing.
            for (int i = 0; top.results != null && i < top.results.length; i++) {
                PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord poi = top.results[i];
                // The label is the first address line when an address was resolved, else the
                // centroid's string form. The coordinates always come from the centroid.
                mLabels.add(poi.address != null ? poi.address.getAddressLine(0) : poi.Centroid.toString());
                mPositions.add(new LatLng(poi.Centroid.dLatitude, poi.Centroid.dLongitude));
            }
        }
        Log.i(TAG, "onCreate: " + mLabels.size() + " places to choose from");

        ListView choices = (ListView) findViewById(R.id.location_choices);
        choices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLabels));
        choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mName.getText().toString().trim();
                Intent data = new Intent();
                // A typed name wins over the row's label for every row. For example, typing Gym
                // and tapping the current-location row returns LOCATION_NAME Gym with the current
                // position.
                data.putExtra("LOCATION_NAME", name.length() > 0 ? name : mLabels.get(position));
                data.putExtra("LOCATION_LATLNG", mPositions.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
