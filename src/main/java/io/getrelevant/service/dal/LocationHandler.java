/*
 * Tracks the user's position through a Play services LocationClient and publishes each fix to the
 * registered event handlers. start() connects the client, and onConnected then asks for
 * balanced-power updates at a one-minute interval. Each fix is matched against the saved places
 * held by the application object, which must be a RelevantAppDataStore, takes the name of the
 * first one it is near, is kept as the current location and is sent out as
 * "event.location.updated". setContext must be called before start.
 */
package io.getrelevant.service.dal;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.types.EventType;
import io.getrelevant.app.types.UserLocation;
import io.getrelevant.service.SeerEventGenerator;

import java.util.HashMap;

public class LocationHandler extends SeerEventGenerator implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {
    private Context mCtx=null;
    protected String TAG = "LocationHandler";

    private static final long MIN_DISTANCE_CHANGE_IN_METERS_FOR_UPDATES = 10;
    private static final long MIN_TIME_BETWEEN_UPDATES_IN_MS = 60000;

    private LocationClient mLocationClient;
    /**
     * Null until the first fix arrives, so callers of getCurrentLocation must handle null.
     */
    private UserLocation mCurrentLocation = null;

    private static LocationHandler instance = null;

    protected LocationHandler()
    {
        // Exists only to defeat instantiation.
    }

    public LocationHandler setContext(Context ctx) {
        mCtx = ctx;
        return this;
    }
    public static LocationHandler getInstance()
    {
        if(instance == null) {
            instance = new LocationHandler();
        }
        return instance;
    }

    public void start()
    {
        Log.i(TAG, "start().");

        mLocationClient = new LocationClient( mCtx, this, this );
        mLocationClient.connect( );
    }

    public void stop()
    {
        Log.i(TAG, "stop().");

        if ( null != mLocationClient )
        {
            mLocationClient.disconnect( );
        }
    }

    /**
     * Does nothing when the client is not yet connected, which is why it is called from
     * onConnected; the fastest interval stays at 30,000 ms whatever fixMs is.
     */
    public void requestPeriodicLocationUpdates(long fixMs)
    {
        LocationRequest mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(fixMs)
                .setFastestInterval(MIN_TIME_BETWEEN_UPDATES_IN_MS/2);

        if ( mLocationClient.isConnected( ) ) {
            mLocationClient.requestLocationUpdates(mLocationRequest, this);
        }
    }

    public UserLocation getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Returns null for a null fix; otherwise only the name of the first saved place it is near is
     * copied, so the order of the saved list decides ties.
     */
    public UserLocation getUserLocation(Location location) {
        UserLocation userLoc = null;
        if(location != null) {
            userLoc = new UserLocation(null,null,location);

            // lookup saved locations in the relevant app data store
            for(UserLocation ul : ((RelevantAppDataStore)mCtx.getApplicationContext()).userLocations) {
                if(userLoc.isNearLocation(ul)) {
                    Log.d(TAG, "getUserLocation: Matched with location = "+ul.toString());
                    userLoc._name = ul._name;
                    break;
                }
            }
        }
        return userLoc;
    }

    /**
     * The payload carries both the matched UserLocation and the raw Location, and mCurrentLocation
     * is updated before handlers are told.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged : "+location.toString());

        UserLocation ul = getUserLocation(location);
        mCurrentLocation = ul;

        HashMap<String, Object> eventData = EventType.createEventData("event.location.updated");
        eventData.put("user_location", ul);
        eventData.put("location", location);

        sendDataToRegisteredEventHandlers("event.location.updated", eventData);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected : LocationClient Connected");
        requestPeriodicLocationUpdates(MIN_TIME_BETWEEN_UPDATES_IN_MS);
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected : LocationClient DisConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed : LocationClient Connection Failed");
    }
}
