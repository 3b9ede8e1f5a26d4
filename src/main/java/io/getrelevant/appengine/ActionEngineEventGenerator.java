package io.getrelevant.appengine;

import io.getrelevant.service.SeerEventGenerator;

/**
 * Sends the events that applet actions raise (e.g. "internal.activity_feed.update")
 * to the handlers registered with it.
 */
public class ActionEngineEventGenerator extends SeerEventGenerator {

    private static ActionEngineEventGenerator instance = null;

    protected ActionEngineEventGenerator() {
        TAG = "ActionEngineEventGenerator";
    }

    public static ActionEngineEventGenerator getInstance() {
        if (instance == null) {
            instance = new ActionEngineEventGenerator();
        }
        return instance;
    }
}
