/*
 * The system calls onNotificationPosted and onNotificationRemoved. Each notification is turned
 * into a map by NotificationsParser and, unless that gives null, sent on under the posted or
 * removed action in the "data" extra. Commands travel the other way: CommandReceiver is registered
 * in onCreate and unregistered in onDestroy, so cancellations are heard only while the service
 * exists.
 */
package io.getrelevant.service.dal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.HashMap;

/**
 * Hands the notifications posted and removed on the device to NotificationHandler as broadcasts with their parsed
 * data, and cancels the notifications NotificationHandler asks it to; these broadcasts stay inside the app.
 */
public class RelevantNotificationListenerService extends NotificationListenerService {
    /**
     * A local broadcast reaches a receiver only when the action matches its filter, so sender and
     * receiver must use these exact strings.
     */
    public static final String NOTIFICATION_SERVICE_ACTION_POSTED = "io.getrelevant.service.dal.NOTIFICATION_POSTED";
    public static final String NOTIFICATION_SERVICE_ACTION_REMOVED = "io.getrelevant.service.dal.NOTIFICATION_REMOVED";
    public static final String NOTIFICATION_SERVICE_ACTION_COMMAND = "io.getrelevant.service.dal.NOTIFICATION_COMMAND";

    private String TAG = this.getClass().getSimpleName();
    private NotificationsParser mParser = new NotificationsParser();
    private CommandReceiver mCommandReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mCommandReceiver = new CommandReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommandReceiver, new IntentFilter(NOTIFICATION_SERVICE_ACTION_COMMAND));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        HashMap<String, Object> data = mParser.GetNotificationsdata(sbn);
        if (data != null)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NOTIFICATION_SERVICE_ACTION_POSTED).putExtra("data", data));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        HashMap<String, Object> data = mParser.GetNotificationsdata(sbn);
        if (data != null) {
            // a removal must not pass for a new notification of the app
            data.put("event_type", "notification.removed." + sbn.getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NOTIFICATION_SERVICE_ACTION_REMOVED).putExtra("data", data));
        }
    }

    class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "clearone" command is acted on; any other command is ignored.
            if ("clearone".equals(intent.getStringExtra("command"))) {
                Log.i(TAG, "clearing " + intent.getStringExtra("key"));
                // A key, when given, picks the notification; otherwise package, tag and id do,
                // with id 0 when that extra is missing.
                if (intent.getStringExtra("key") != null)
                    cancelNotification(intent.getStringExtra("key"));
                else
                    cancelNotification(intent.getStringExtra("pkg"), intent.getStringExtra("tag"), intent.getIntExtra("id", 0));
            }
        }
    }
}
