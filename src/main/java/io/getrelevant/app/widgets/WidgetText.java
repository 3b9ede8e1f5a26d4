/*
 * Text widget holding a single string value.
 */
package io.getrelevant.app.widgets;

import io.getrelevant.app.types.WidgetType;

public class WidgetText extends Widget {
    private String _value;

    public WidgetText ()
    {
        super(WidgetType.text);
        // Starts with an empty string rather than null, so get_value is non-null until something
        // else is set.
        set_value("");
    }

    public WidgetText (String value)
    {
        super(WidgetType.text);
        set_value(value);
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }
}
