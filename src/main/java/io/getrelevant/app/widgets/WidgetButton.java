/*
 * A widget of type button whose only state is a string value, set through the setter at
 * construction.
 */
package io.getrelevant.app.widgets;

import io.getrelevant.app.types.WidgetType;

public class WidgetButton extends Widget {
    private String _value;

    public WidgetButton (String value) {
        super(WidgetType.button);

        set_value(value);
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }
}
