// Stand-in for the Apptentive 1.x feedback SDK (com.apptentive.android.sdk.Apptentive). The feedback service is
// not rebuilt: sessions and engaged events are only logged.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Apptentive {
    private static final String TAG = "Apptentive";

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity.getClass().getSimpleName());
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getClass().getSimpleName());
    }

    public static boolean engage(Activity activity, String event) {
        Log.i(TAG, "engage " + event);
        return false;
    }

    public static boolean setPendingPushNotification(Context context, Intent intent) {
        String data = intent.getStringExtra("com.parse.Data");
        Log.i(TAG, "push " + data);
        return data != null && data.contains("apptentive");
    }
}
