/*
 * Holds a primary and a secondary Trigger; constructors with fewer arguments leave the missing
 * ones null, so readers must check for null.
 */
package io.getrelevant.app.types;

public class Triggers {
    public Trigger _primary;
    public Trigger _secondary;
    
    public Triggers() {
        _primary = null;
        _secondary = null;
    }
    
    public Triggers(Trigger primary) {
        _primary = primary;
        _secondary = null;
    }
    
    public Triggers(Trigger primary, Trigger secondary) {
        _primary = primary;
        _secondary = secondary;
    }
    
}
