/*
 * Hands each incoming push intent to Apptentive as a pending notification, then lets Parse's
 * broadcast receiver handle it as usual.
 */
package io.getrelevant.service;

import android.content.Context;
import android.content.Intent;

import com.apptentive.android.sdk.Apptentive;
import com.parse.ParsePushBroadcastReceiver;

public class ApptentivePushReceiver extends ParsePushBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Apptentive.setPendingPushNotification(context, intent);
        super.onReceive(context, intent);
    }
}
