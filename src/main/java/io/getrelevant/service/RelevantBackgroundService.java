/*
 * Runs a foreground Android service that starts the app's singleton subsystems on a background
 * looper thread and relays their events to whichever activity is bound. onCreate creates the
 * process-wide HandlerThread if it is absent and posts MESSAGE_STARTUP to a handler on it. The
 * startup branch initializes the database first, then the device, market and wearable clients, the
 * context engine and the service container, and finally registers the handler with four event
 * sources. Every other message is passed on to the bound activity's callback handler, if one is
 * set. Clients reach the service through the binder and the public mInterface object.
 */
package io.getrelevant.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.parse.ParseAnalytics;

import io.getrelevant.app.types.EventType;
import io.getrelevant.appengine.ActionEngineEventGenerator;
import io.getrelevant.appengine.ServiceContainer;
import io.getrelevant.contextengine.SeerContextEngineTask;
import io.getrelevant.service.androidwear.AndroidWearApiClient;
import io.getrelevant.service.dal.ActivityRecognitionHandler;
import io.getrelevant.service.dal.BluetoothDeviceHandler;
import io.getrelevant.service.dal.CalendarHandler;
import io.getrelevant.service.dal.LocationHandler;
import io.getrelevant.service.dal.NotificationHandler;
import io.getrelevant.service.dal.PhoneCallHandler;
import io.getrelevant.service.dal.TextToSpeechHandler;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.service.glass.MirrorApiClient;
import io.getrelevant.service.market.MarketManager;
import io.getrelevant.service.pebble.PebbleApiClient;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RelevantBackgroundService extends Service {
    /**
     * Message code that selects the startup branch; any other code takes the forwarding branch, so
     * event messages from the registered sources must not use this value.
     */
    private static final int MESSAGE_STARTUP = 11145233;

    /**
     * Static, so it is shared by every instance of the service. It is set through mInterface,
     * cleared in onUnbind and read on the background thread when forwarding.
     */
    private static Handler mBoundActivityCallbackHandler = null;


    /**
     * Holds this service so the binder and the startup branch can pass it on as a Context.
     */
    RelevantBackgroundService mBackgroundService;

    /**
     * Static so it survives the service being destroyed and recreated within the same process;
     * onCreate creates and starts it only while it is null.
     */
    private static HandlerThread mBackgroundServiceThread;

    private Handler mHandler;

    /**
     * Set at the end of the startup branch so that setActivityCallbackHandler knows the ready
     * event has already been sent.
     */
    private boolean mIsServiceStartupComplete = false;

    private ServiceContainer serviceContainer;

    private static final String TAG = "RelevantBackgroundService";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library's wrapper before any other code in
        // the service uses it.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public static void StartBackgroundService(Context ctx) {
        Intent mServiceIntent = new Intent(ctx, RelevantBackgroundService.class);
        ComponentName retval;
        // Started through the application context so the service is not tied to the caller's
        // lifetime; startService returns null when no matching service is found, and that null is
        // only logged.
        retval = ctx.getApplicationContext().startService(mServiceIntent);
        Log.i(TAG, "Sent intent to start RelevantBackgroundService. Result = " + retval);
    }


    @Override
    public void onCreate() {
        Log.i(TAG, "Service starting.");

        mBackgroundService = this;
        /* Create our Handler and start up the thread that will run it. */
        // One thread for the process: the handlers that the singletons make at startup stay bound to it
        if (mBackgroundServiceThread == null) {
            mBackgroundServiceThread = new HandlerThread("SeerBackgroundServiceThread");
            mBackgroundServiceThread.start();
        }
        // Each onCreate makes a new handler, but all of them run on the one shared looper.
        mHandler = new SeerBackgroundServiceHandler(mBackgroundServiceThread.getLooper());

        // Start as foreground process
        Notification notification = new SeerStatusBarNotificationMgr(this).buildNotification(true);
        startForeground(SeerStatusBarNotificationMgr.SERVICE_RUNNING_NOTIFICATION_ID, notification);

        // Startup is posted rather than run inline, so subsystem setup happens on the background
        // thread and onCreate returns without waiting for it.
        Log.i(TAG, "Started as foreground.");

        /* Queue up the startup message. */
        mHandler.sendEmptyMessage(MESSAGE_STARTUP);

        Log.i(TAG, "Sent MESSAGE_STARTUP message.");

        Map<String, String> metadata = new HashMap<String, String>();
        ParseAnalytics.trackEventInBackground("background_service_launched", metadata);
    }

    @Override
    public void onDestroy() {
        // Passing false leaves the status bar notification in place while the service leaves the
        // foreground state.
        stopForeground(false);
        // These four calls undo the registrations made at the end of startup, using the same
        // handler instance.
        ActivityRecognitionHandler.getInstance().unRegisterEventHandler(mHandler);
        SeerContextEngineTask.getInstance().unRegisterEventHandler(mHandler);
        BluetoothDeviceHandler.getInstance().unRegisterEventHandler(mHandler);
        ActionEngineEventGenerator.getInstance().unRegisterEventHandler(mHandler);
        super.onDestroy();
        Log.i(TAG, "onDestroy() called");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind() called");

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind() called");
        // Once this is cleared, forwarded events are dropped until a client calls
        // setActivityCallbackHandler again. Returning false means onRebind will not be called for
        // later binds.
        mBoundActivityCallbackHandler = null;
        return false;
    }

    private final IBinder mBinder = new SeerBackgroundServiceBinder();

    public SeerBackgroundServiceInterface mInterface = new SeerBackgroundServiceInterface() {

        public String testApiCall() {
            return "testApiCallResult";
        }

        public void setActivityCallbackHandler(Handler eventHandler) {
            mBoundActivityCallbackHandler = eventHandler;

            // If startup finished before the handler was set, the earlier ready event was never
            // forwarded to it, so it is sent here directly.
            if (mIsServiceStartupComplete)
                EventType.sendMessageToHandler(mBoundActivityCallbackHandler, "internal.service.ready",
                        EventType.createEventData("internal.service.ready"));
        }
    };

    public class SeerBackgroundServiceBinder extends Binder {
        public RelevantBackgroundService getService() {
            // Gives the enclosing service object itself, which lets only clients in the same
            // process use the service directly.
            return mBackgroundService;
        }
    }

    /**
     * Handles the startup message and forwards events to the bound activity.
     */
    private final class SeerBackgroundServiceHandler extends Handler {
        public SeerBackgroundServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STARTUP:
                    Log.i(TAG, "Handler received MESSAGE_STARTUP.  Starting up.");

                    // Start up the Storage / Query abstraction layer first
                    RelevantDB.getInstance().init(mBackgroundService);
                    // Start up the calendar handler
                    CalendarHandler.getInstance().setContext(mBackgroundService).start();
                    // Start up the location manager
                    LocationHandler.getInstance().setContext(mBackgroundService).start();
                    // Start up the activity recognition handler
                    ActivityRecognitionHandler.getInstance().setContext(mBackgroundService).start();

                    // Start up the Relevant Market Manager
                    MarketManager.getInstance().setContext(mBackgroundService).start();

                    // Start up the Notification Handler
                    NotificationHandler.getInstance().setContext(mBackgroundService).start();

                    //Set up the Mirror API client for Google Glass
                    MirrorApiClient.getInstance().setContext(mBackgroundService);

                    //Set up the Pebble client
                    PebbleApiClient.getInstance().setContext(mBackgroundService);
                    // Unlike the Glass and Wear clients, which only receive a context, the Pebble
                    // client also registers its callback handler.
                    PebbleApiClient.getInstance().registerCallBackHandler();

                    //Set up the Android Wear client
                    AndroidWearApiClient.getInstance().setContext(mBackgroundService);

                    // Start up the phone call handler
                    PhoneCallHandler.getInstance(mBackgroundService).start();

                    Log.i(TAG, "Handler received MESSAGE_STARTUP. Pre Context Engine Startup Complete");
                    // The context engine starts after the database, location and activity
                    // recognition handlers and before Bluetooth, text to speech and the service
                    // container.
                    SeerContextEngineTask.getInstance().Start(mBackgroundService);

                    // Start up the Bluetooth Manager
                    BluetoothDeviceHandler.getInstance().setContext(mBackgroundService).start();

                    // Start up the TextToSpeechManager
                    TextToSpeechHandler.getInstance().setContext(mBackgroundService).start();

                    serviceContainer = ServiceContainer.getInstance().setContext(mBackgroundService);
                    serviceContainer.start();


                    // Registration comes only after every subsystem has started, so this handler
                    // receives events from fully started sources.
                    ActivityRecognitionHandler.getInstance().registerEventHandler(mHandler);
                    SeerContextEngineTask.getInstance().registerEventHandler(mHandler);
                    BluetoothDeviceHandler.getInstance().registerEventHandler(mHandler);
                    ActionEngineEventGenerator.getInstance().registerEventHandler(mHandler);

                    mIsServiceStartupComplete = true;


                    Log.i(TAG, "Handler received MESSAGE_STARTUP.  Startup Complete");

                    // Sent to this service's own handler, so it goes through the default branch
                    // and reaches the activity only if a callback handler is set at that moment.
                    EventType.sendMessageToHandler(mHandler, "internal.service.ready", EventType.createEventData("internal.service.ready"));


                    // Refresh the status bar notification
                    new SeerStatusBarNotificationMgr(mBackgroundService).refreshNotification();

                    break;
                default:


                    // Copied to a local because the static field can be cleared by onUnbind on
                    // another thread between the null check and its use.
                    Handler callbackHandler = mBoundActivityCallbackHandler;
                    if (callbackHandler != null) {
                        // The new message takes only the data bundle; what and the arg fields of
                        // the original are not carried over.
                        Message m = callbackHandler.obtainMessage();
                        m.setData(msg.getData());
                        callbackHandler.sendMessage(m);
                    }

                    // Activity feed updates also refresh the status bar notification in addition
                    // to being forwarded.
                    if (EventType.getEventType(msg).equalsIgnoreCase("internal.activity_feed.update")) {
                        Log.d(TAG, "Updating activity feed");
                        new SeerStatusBarNotificationMgr(mBackgroundService).refreshNotification();

                    }


                    super.handleMessage(msg);
                    break;
            }
        }

    }
}
