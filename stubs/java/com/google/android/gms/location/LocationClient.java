// Stand-in for Google Play services 6.1 (com.google.android.gms.location.LocationClient, removed in 6.5).
// Play services' fused provider is a device service; this stand-in joins the caller to Android's own
// LocationManager: once updates are requested, the fixes of its providers reach the listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
    private static final String TAG = "LocationClient";

    private final Context mCtx;
    private final ConnectionCallbacks mCallbacks;
    private final LocationManager mLocationManager;
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnected = false;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mCtx = context;
        mCallbacks = callbacks;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void connect() {
        // Always reports a connection, whereas Play services may fail to connect.
        new Handler(mCtx.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                mCallbacks.onConnected(new Bundle());
            }
        });
    }

    @Override
    public void disconnect() {
        for (android.location.LocationListener l : mListeners.values())
            mLocationManager.removeUpdates(l);
        mListeners.clear();
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mListeners.put(listener, forward);
        // Asks each enabled provider except the passive one, using the request's fastest interval
        // and no minimum distance, instead of the single fused stream Play services gives; a
        // provider refused for lack of permission is only logged.
        for (String provider : mLocationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider))
                continue;
            try {
                mLocationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0, forward,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider);
            }
        }
    }
}
