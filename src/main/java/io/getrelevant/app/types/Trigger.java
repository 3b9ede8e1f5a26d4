/*
 * Lists the event-type strings tied to a trigger, plus a description; the list reference is kept,
 * not copied.
 */
package io.getrelevant.app.types;

import java.util.List;

public class Trigger {
    public List<String> _eventTypes;
    public String _description;
    
    public Trigger(List<String> eventTypes, String description) {
        _eventTypes = eventTypes;
        _description = description;
    }
}
