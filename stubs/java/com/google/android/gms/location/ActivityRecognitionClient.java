// Stand-in for Google Play services 6.1 (com.google.android.gms.location.ActivityRecognitionClient, removed in 6.5).
// Activity recognition is a Play services device service that Android itself does not offer: this stand-in connects
// like LocationClient and takes the PendingIntent the results are to be sent to; each result arrives as that
// PendingIntent's Intent with an ActivityRecognitionResult in its extras (ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT).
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
