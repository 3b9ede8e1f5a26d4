// Stand-in for Google Play services 6.1 (com.google.android.gms.location.ActivityRecognitionClient, removed in 6.5).
// It connects like LocationClient; requestActivityUpdates only logs, and nothing here detects activity.
// Results reach the app only as the broadcast of that PendingIntent's action with an ActivityRecognitionResult,
// which Play services would send.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

public class ActivityRecognitionClient implements GooglePlayServicesClient {
    private static final String TAG = "ActivityRecognitionClient";

    private final Context mCtx;
    private final ConnectionCallbacks mCallbacks;
    private boolean mConnected = false;

    public ActivityRecognitionClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        mCtx = context;
        mCallbacks = callbacks;
    }

    @Override
    public void connect() {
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
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        Log.i(TAG, "activity updates every " + detectionIntervalMillis + " ms to " + callbackIntent);
    }
}
