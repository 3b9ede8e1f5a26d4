// Stand-in for Google Play services 6.1 (com.google.android.gms.location.ActivityRecognitionResult): the result
// Play services puts in the extras of the PendingIntent given to ActivityRecognitionClient.requestActivityUpdates.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionResult implements Parcelable {
    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final List<DetectedActivity> mProbableActivities;
    /**
     * Play services exposes this value and mElapsedRealtimeMillis through getTime() and
     * getElapsedRealtimeMillis(); this stub has no such getters.
     */
    private final long mTime;
    private final long mElapsedRealtimeMillis;

    /** probableActivities: most probable first. */
    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        // Play services rejects a null or empty list here; this stub accepts one, and
        // getMostProbableActivity then throws.
        mProbableActivities = probableActivities;
        mTime = time;
        mElapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getParcelableExtra(EXTRA_ACTIVITY_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        return mProbableActivities.get(0);
    }

    public List<DetectedActivity> getProbableActivities() {
        return mProbableActivities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mProbableActivities.size());
        for (DetectedActivity activity : mProbableActivities) {
            out.writeInt(activity.getType());
            out.writeInt(activity.getConfidence());
        }
        out.writeLong(mTime);
        out.writeLong(mElapsedRealtimeMillis);
    }

    public static final Creator<ActivityRecognitionResult> CREATOR = new Creator<ActivityRecognitionResult>() {
        @Override
        public ActivityRecognitionResult createFromParcel(Parcel in) {
            List<DetectedActivity> activities = new ArrayList<DetectedActivity>();
            for (int n = in.readInt(); n > 0; n--)
                activities.add(new DetectedActivity(in.readInt(), in.readInt()));
            return new ActivityRecognitionResult(activities, in.readLong(), in.readLong());
        }

        @Override
        public ActivityRecognitionResult[] newArray(int size) {
            return new ActivityRecognitionResult[size];
        }
    };
}
