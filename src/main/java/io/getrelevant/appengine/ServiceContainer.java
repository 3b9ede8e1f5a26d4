package io.getrelevant.appengine;

import android.app.Service;
import android.util.Log;

/**
 * Holds the parts of the app engine that run inside the background service:
 * the EventEngine, which stores each event and hands it to the AppletEngine.
 */
public class ServiceContainer {

    private static final String TAG = "ServiceContainer";
    private static ServiceContainer instance = null;

    private Service mSrv;
    private EventEngine mEventEngine;

    protected ServiceContainer() {
    }

    public static ServiceContainer getInstance() {
        if (instance == null) {
            instance = new ServiceContainer();
        }
        return instance;
    }

    public ServiceContainer setContext(Service srv) {
        mSrv = srv;
        return this;
    }

    /**
     * Creates and starts the EventEngine; call on a thread with a Looper.
     */
    public void start() {
        Log.i(TAG, "start(): starting the EventEngine");
        mEventEngine = new EventEngine(mSrv);
        mEventEngine.start();
    }
}
