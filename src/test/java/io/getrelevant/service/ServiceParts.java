package io.getrelevant.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import io.getrelevant.app.types.EventType;
import io.getrelevant.appengine.ActionEngineEventGenerator;
import io.getrelevant.appengine.AppletEngine;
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
import io.getrelevant.service.dal.UIActivityHandler;
import io.getrelevant.service.db.RelevantDB;
import io.getrelevant.service.db.SeerDBAdapter;
import io.getrelevant.service.glass.MirrorApiClient;
import io.getrelevant.service.pebble.PebbleApiClient;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Starts the handlers and the context engine the way RelevantBackgroundService's MESSAGE_STARTUP does, after
 * dropping the singletons an earlier test left behind; as a rule, once the service's threads have finished what the
 * test set going, closes the database and drops them after the test.
 */
public class ServiceParts extends ExternalResource {

    /**
     * The service threads are drained before the database closes, since their queued work may
     * still write to it; the reset comes last so the next test finds no singletons.
     */
    @Override
    protected void after() {
        finishServiceWork();
        // Null when the test never called start(), as the Bluetooth and wearable tests don't.
        if (SeerDBAdapter._database != null)
            SeerDBAdapter._database.close();
        reset();
    }

    public static void start(Context ctx) {
        // Reset first, so each getInstance() below builds a new instance bound to ctx instead of
        // returning one an earlier test built.
        reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RelevantDB.getInstance().init(ctx);
        CalendarHandler.getInstance().setContext(ctx).start();
        LocationHandler.getInstance().setContext(ctx).start();
        ActivityRecognitionHandler.getInstance().setContext(ctx).start();
        NotificationHandler.getInstance().setContext(ctx).start();
        PhoneCallHandler.getInstance(ctx).start();
        SeerContextEngineTask.getInstance().Start(ctx);
        // Runs what the starts posted to the main looper, so the test sees them fully started.
        idle();
    }

    public static void reset() {
        // Every class here must declare the static field chosen below, or the test fails with an
        // AssertionError; a new singleton has to be added to this list to be dropped between
        // tests.
        for (Class<?> c : new Class<?>[] {SeerContextEngineTask.class, CalendarHandler.class, LocationHandler.class,
                ActivityRecognitionHandler.class, NotificationHandler.class, PhoneCallHandler.class,
                UIActivityHandler.class, RelevantDB.class, TextToSpeechHandler.class, BluetoothDeviceHandler.class,
                ServiceContainer.class, ActionEngineEventGenerator.class, PebbleApiClient.class, MirrorApiClient.class,
                AndroidWearApiClient.class, LocalBroadcastManager.class}) {
            try {
                // LocalBroadcastManager keeps its instance in mInstance, classes whose name
                // contains "ApiClient" in sInstance, all others in instance.
                Field f = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance"
                        : c.getName().contains("ApiClient") ? "sInstance" : "instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // A public static, so it is cleared directly; after() has already closed it when it was
        // open.
        SeerDBAdapter._database = null;
    }

    /**
     * Lets the service thread, which serves the whole process, hand this test's events to the applet engines and
     * take their feed updates back, so that none of it runs on once the database and Parse are gone.
     */
    private static void finishServiceWork() {
        HandlerThread service;
        try {
            Field f = RelevantBackgroundService.class.getDeclaredField("mBackgroundServiceThread");
            f.setAccessible(true);
            service = (HandlerThread) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Null when no test started the service thread; there is then nothing to drain.
        if (service == null)
            return;
        // First pass: the service thread hands the queued events to the applet engines.
        shadowOf(service.getLooper()).idle();
        // Only live threads are listed; an engine whose handler is still null has no queue to run.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof AppletEngine && ((AppletEngine) thread).getHandlerToMsgQueue() != null)
                shadowOf(((AppletEngine) thread).getHandlerToMsgQueue().getLooper()).idle();
        // Second pass takes the feed updates the engines posted back during their own idle; a
        // single pass would leave them queued.
        shadowOf(service.getLooper()).idle();
    }

    /** Runs what is due on the main thread, where the parts started. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main thread, running the timers that fall due. */
    public static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** A notification of the app pkg as the notification listener is handed it. */
    public static StatusBarNotification notification(String pkg, int id, String title, String text, long postTime) {
        // The ticker is "title: text", e.g. title "T" and text "x" give "T: x".
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication())
                .setContentTitle(title).setContentText(text).setTicker(title + ": " + text).build();
        return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, 0, n, Process.myUserHandle(), postTime);
    }

    /** An event handler that keeps the event data it is sent. */
    public static class Recorder extends Handler {
        /**
         * Events in arrival order; only the main thread adds to it.
         */
        public final List<HashMap<String, Object>> events = new ArrayList<HashMap<String, Object>>();

        public Recorder() {
            // Bound to the main looper, so messages arrive only when the test idles it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            events.add(EventType.getEventData(msg));
        }
    }
}
