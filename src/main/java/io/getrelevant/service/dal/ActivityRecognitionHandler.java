/*
 * Connects to Play services activity recognition and asks for an update every minute. It turns
 * each result into an activity-recognized event for the registered handlers, and keeps the latest
 * most probable activity so callers can poll it. setContext() must come before start(). start()
 * registers the receiver, builds the PendingIntent that results arrive through and connects the
 * client, but updates are only requested once onConnected() fires. Both getters read what the
 * receiver last wrote.
 */
package io.getrelevant.service.dal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import io.getrelevant.app.types.EventType;
import io.getrelevant.service.SeerEventGenerator;

import java.util.HashMap;

/**
 * Sends the activities Play services recognizes as "event.activity.updated" events.
 */
public class ActivityRecognitionHandler extends SeerEventGenerator implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    private Context mCtx = null;
    protected String TAG = "ActivityRecognitionHandler";

    /** A word for each DetectedActivity type, indexed by DetectedActivity.getType(). */
    public static String[] ACTIVITY_NAMES = {
            "driving", "biking", "walking", "still", "unknown", "tilting", "unknown", "walking", "running" };

    public static final String ACTION_ACTIVITY_RECOGNIZED = "io.getrelevant.service.dal.ACTIVITY_RECOGNIZED";

    /**
     * Detection interval for requestActivityUpdates, in milliseconds: one update a minute.
     */
    private static final long DETECTION_INTERVAL_MS = 60000;
    /**
     * A confidence of exactly 50 does not count, because isActivelyEngagedInActivity() requires
     * strictly more.
     */
    private static final int MIN_CONFIDENCE = 50;

    private ActivityRecognitionClient mActivityRecognitionClient;
    private PendingIntent mActivityRecognitionPendingIntent;
    /**
     * The receiver writes this on each result and both getters read it. It stays null until the
     * first result arrives.
     */
    private DetectedActivity mMostProbableActivity = null;

    private static ActivityRecognitionHandler instance = null;

    protected ActivityRecognitionHandler()
    {
        // Exists only to defeat instantiation.
    }

    /**
     * Must be called before start(), which uses this context to register the receiver and build
     * the PendingIntent.
     */
    public ActivityRecognitionHandler setContext(Context ctx) {
        mCtx = ctx;
        return this;
    }

    /**
     * Creates the one shared instance on first use. The null check is not synchronized, so the
     * first call should come from a single thread.
     */
    public static ActivityRecognitionHandler getInstance()
    {
        if(instance == null) {
            instance = new ActivityRecognitionHandler();
        }
        return instance;
    }

    public void start()
    {
        Log.i(TAG, "start().");

        // Play services sends each result to this PendingIntent
        mCtx.registerReceiver(new ActivityRecognitionReceiver(), new IntentFilter(ACTION_ACTIVITY_RECOGNIZED));
        // The explicit package keeps the broadcast inside this app. With request code 0 and
        // FLAG_UPDATE_CURRENT, a later call reuses the same PendingIntent and replaces its extras.
        mActivityRecognitionPendingIntent = PendingIntent.getBroadcast(mCtx, 0,
                new Intent(ACTION_ACTIVITY_RECOGNIZED).setPackage(mCtx.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);

        // This handler serves as both the connection callback and the failure callback. Updates
        // cannot be requested here, because the client is not connected until onConnected().
        mActivityRecognitionClient = new ActivityRecognitionClient(mCtx, this, this);
        mActivityRecognitionClient.connect();
    }

    /** True when the most probable activity is moving (driving, biking, on foot) with confidence. */
    public boolean isActivelyEngagedInActivity() {
        // Example: WALKING with confidence 50 gives false, and WALKING with confidence 51 goes on
        // to the type check and gives true.
        if (mMostProbableActivity == null || mMostProbableActivity.getConfidence() <= MIN_CONFIDENCE)
            return false;
        int type = mMostProbableActivity.getType();
        // The types up to ON_FOOT are IN_VEHICLE (0), ON_BICYCLE (1) and ON_FOOT (2), and WALKING
        // (7) and RUNNING (8) are added. So STILL, UNKNOWN and TILTING are the ones left out.
        return type <= DetectedActivity.ON_FOOT || type == DetectedActivity.WALKING || type == DetectedActivity.RUNNING;
    }

    /** The most probable activity of the last result, null before the first. */
    public DetectedActivity getMostProbableActivity() {
        return mMostProbableActivity;
    }

    class ActivityRecognitionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a recognition result is ignored and leaves the last activity
            // unchanged.
            if (!ActivityRecognitionResult.hasResult(intent))
                return;
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            mMostProbableActivity = result.getMostProbableActivity();
            Log.d(TAG, "onReceive : " + mMostProbableActivity);

            // The event carries DetectedActivity objects, the most probable one and the full
            // probable list, not the words in ACTIVITY_NAMES.
            HashMap<String, Object> eventData = EventType.createEventData(EventType.EVENT_ACTIVITY_RECOGNIZED);
            eventData.put(EventType.EVENT_ACTIVITY_DATA_MOST_PROBABLE_ACTIVITY, mMostProbableActivity);
            eventData.put(EventType.EVENT_ACTIVITY_DATA_PROBABLE_ACTIVITIES, result.getProbableActivities());
            sendDataToRegisteredEventHandlers(EventType.EVENT_ACTIVITY_RECOGNIZED, eventData);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected : ActivityRecognitionClient Connected");
        // From here on, a result arrives through the PendingIntent built in start() about every
        // DETECTION_INTERVAL_MS.
        mActivityRecognitionClient.requestActivityUpdates(DETECTION_INTERVAL_MS, mActivityRecognitionPendingIntent);
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected : ActivityRecognitionClient DisConnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged. Nothing here retries the connection, so no updates are requested.
        Log.d(TAG, "onConnectionFailed : ActivityRecognitionClient Connection Failed");
    }
}
