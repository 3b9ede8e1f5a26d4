package io.getrelevant.appengine;

import org.mozilla.javascript.ScriptableObject;

import java.util.Map;

/**
 * An event's data as a script object: the applet reads trigger.number, trigger.name,
 * trigger.notificationID, ... from it.
 */
public class MapScriptable extends ScriptableObject {

    public MapScriptable(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            put(entry.getKey(), this, entry.getValue());
        }
    }

    @Override
    public String getClassName() {
        return "Object";
    }
}
