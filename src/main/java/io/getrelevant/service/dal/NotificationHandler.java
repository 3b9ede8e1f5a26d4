/*
 * Relays notification events, which the listener service sends as local broadcasts, to each
 * registered Handler, and sends commands back to that service the same way. One shared instance
 * needs setContext before start, since start, stop, the settings calls and cancelNotification all
 * use that Context; stop only unregisters the receiver that start created. The persisted
 * "state.notifications.enabled" flag is reset to false by start and set to true by each received
 * broadcast, so it tells whether any event has arrived since the last check.
 */
package io.getrelevant.service.dal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.service.SeerStatusBarNotificationMgr;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationHandler {
    private Context mCtx=null;
    private String TAG;

    /**
     * Shared instance, created on the first getInstance call and then kept in this static field.
     */
    private static NotificationHandler instance = null;

    private NotificationReceiver nReceiver;

    /**
     * Handlers that each get a Message for every received event; registerEventHandler keeps
     * duplicates out.
     */
    private ArrayList<Handler> mEventHandlerList = new ArrayList<Handler>();

    protected NotificationHandler()
    {
        TAG = getClass().getSimpleName();
    }

    public static NotificationHandler getInstance()
    {
        if(instance == null) {
            instance = new NotificationHandler();
        }
        return instance;
    }

    /**
     * Returns this so calls can chain, for example getInstance().setContext(ctx).start().
     */
    public NotificationHandler setContext(Context ctx) {
        mCtx = ctx;
        return this;
    }

    public void start()
    {
        Log.i(TAG, "start().");

        nReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(RelevantNotificationListenerService.NOTIFICATION_SERVICE_ACTION_POSTED);
        filter.addAction(RelevantNotificationListenerService.NOTIFICATION_SERVICE_ACTION_REMOVED);
        // Registering through LocalBroadcastManager means only broadcasts sent within this app's
        // process reach the receiver.
        LocalBroadcastManager.getInstance(mCtx).registerReceiver(nReceiver,filter);
        initiateAppEnabledToReceiveNotificationsCheck();
    }

    public void stop()
    {
        Log.i(TAG, "stop().");

        LocalBroadcastManager.getInstance(mCtx).unregisterReceiver(nReceiver);
    }

    /*
     * if the app is enabled to receive notifications, the flag is set once the first notification
     * arrives; until then it stays false.
     */
    public void initiateAppEnabledToReceiveNotificationsCheck() {
        // set default to false, will get updated once we are able to read the first notification
        ((RelevantAppDataStore)mCtx.getApplicationContext()).mSettingsEditor.putBoolean("state.notifications.enabled", false);
        ((RelevantAppDataStore)mCtx.getApplicationContext()).mSettingsEditor.commit();
        // Runs after the commit, so the flag is already false when the status bar notification is
        // refreshed.
        new SeerStatusBarNotificationMgr(mCtx).refreshNotification();
    }

    public Boolean isAppEnabledToReceiveNotifications() {
        return ((RelevantAppDataStore)mCtx.getApplicationContext()).mSettings.getBoolean("state.notifications.enabled",false);
    }

    /**
     * Returns the handler it was given; registering the same handler twice leaves one entry, since
     * contains compares with equals.
     */
    public Handler registerEventHandler(Handler aHandler) {
        if(!mEventHandlerList.contains(aHandler)) {
            mEventHandlerList.add(aHandler);
        }
        return aHandler;
    }
    private void sendDataToRegisteredEventHandlers(String eventType, HashMap<String, Object> eventData) {
        Log.i(TAG, "Received Data for Handlers "+eventData);
        // Each handler gets its own Message from obtainMessage, because a Message can be queued
        // only once.
        for(int idx=0;idx<mEventHandlerList.size();idx++) {
            Handler h = mEventHandlerList.get(idx);
            Message m = h.obtainMessage();
            m.getData().putSerializable("event_data", eventData);
            h.sendMessage(m);
        }
    }

    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context c, Intent intent)
        {
            // Expects the "data" extra to be a HashMap holding an "event_type" String; a missing
            // extra or map throws here, before the flag is set.
            @SuppressWarnings("unchecked")
            HashMap<String, Object> data = (HashMap<String, Object>) intent.getExtras().get("data");

            // Handlers are served before the enabled flag is written.
            sendDataToRegisteredEventHandlers((String) data.get("event_type"), data);

            // this also now means we will start receiving notifications
            ((RelevantAppDataStore)mCtx.getApplicationContext()).mSettingsEditor.putBoolean("state.notifications.enabled", true);
            ((RelevantAppDataStore)mCtx.getApplicationContext()).mSettingsEditor.commit();
        }
    }

    /**
     * Sends a "clearone" command; key, pkg and tag are added only when non-null, so the service
     * sees no extra for null arguments, while id is always added.
     */
    public void cancelNotification(String key, String pkg, String tag, int id) {
        Intent intent = new Intent(RelevantNotificationListenerService.NOTIFICATION_SERVICE_ACTION_COMMAND);
        if(key != null)
            intent.putExtra("key", key);
        if(pkg != null)
            intent.putExtra("pkg", pkg);
        if(tag != null)
            intent.putExtra("tag", tag);
        intent.putExtra("id", id);
        intent.putExtra("command", "clearone");
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }
}
