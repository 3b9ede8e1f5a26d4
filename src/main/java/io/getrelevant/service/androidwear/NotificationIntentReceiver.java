/*
 * Keeps one switch for the whole process that says whether messages go to the watch. A broadcast
 * with the enable action or the disable action sets it, and other code reads it through
 * isMessagesEnabled(). It starts as false and is not saved anywhere, so it goes back to false
 * whenever the process restarts.
 */
package io.getrelevant.service.androidwear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives AndroidWearApiClient's broadcasts that turn the messages to the watch on or off.
 */
public class NotificationIntentReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationIntentReceiver.class.getSimpleName();

    public static final String ACTION_ENABLE_MESSAGES = "io.seer.appservice.androidwear.ACTION_ENABLE_MESSAGES";
    public static final String ACTION_DISABLE_MESSAGES = "io.seer.appservice.androidwear.ACTION_DISABLE_MESSAGES";

    /**
     * Static, so every receiver instance and every reader share this one value.
     */
    private static boolean mEnableMessages = false;

    public static boolean isMessagesEnabled() {
        return mEnableMessages;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action leaves the switch as it was, but it is still logged below.
        if (ACTION_ENABLE_MESSAGES.equals(intent.getAction())) {
            mEnableMessages = true;
        } else if (ACTION_DISABLE_MESSAGES.equals(intent.getAction())) {
            mEnableMessages = false;
        }
        Log.i(TAG, "onReceive: " + intent.getAction() + ", messages enabled = " + mEnableMessages);
    }
}
