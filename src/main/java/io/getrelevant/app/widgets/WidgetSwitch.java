/*
 * On/off switch widget holding a single boolean value.
 */
package io.getrelevant.app.widgets;

import io.getrelevant.app.types.WidgetType;

public class WidgetSwitch extends Widget {
    private boolean _value;

    /**
     * The no-argument constructor starts the switch on rather than at the Java default of false.
     */
    public WidgetSwitch(){
        super(WidgetType.onoff);
        set_value(true);
    }

    public WidgetSwitch(boolean value)
    {
        super(WidgetType.onoff);

        set_value(value);
    }

    public boolean get_value() {
        return _value;
    }

    public void set_value(boolean _value) {
        this._value = _value;
    }
}
