package io.getrelevant.service.dal;

import android.content.Context;

import com.apptentive.android.sdk.Log;

import io.getrelevant.service.SeerEventGenerator;

/**
 * Note: Not Implemented - start and stop only log.
 */
public class UIActivityHandler extends SeerEventGenerator {

    private static UIActivityHandler instance = null;
    protected UIActivityHandler() {
        // Exists only to defeat instantiation.
    }

    private Context mCtx = null;
    protected String TAG = "UIActivityHandler";

    public UIActivityHandler setContext(Context mCtx) {
        this.mCtx = mCtx;
        return this;
    }

    /**
     * Returns the single UIActivityHandler instance, creating it on first use.
     * @return An instance of UI Activity Handle Service
     */
    public static UIActivityHandler getInstance() {
        if(instance == null) {
            instance = new UIActivityHandler();
        }
        return instance;
    }

    /**
     * Starts the UI Activity Handling Service
     */
    public void start() {
        Log.i(TAG, "Start(): UIActivityHandler");
    }

    /**
     * Stops the UI Activity Handling Service
     */
    public void stop(){
        Log.i(TAG, "Stop(): UIActivityHandler");
    }

}
