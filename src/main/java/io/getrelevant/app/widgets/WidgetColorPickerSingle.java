/*
 * Single-choice color picker widget that holds a list of custom options and one chosen value, both
 * untyped objects. Both are stored as given, with no check that the value is in the list.
 */
package io.getrelevant.app.widgets;

import io.getrelevant.app.types.WidgetType;

import java.util.List;

public class WidgetColorPickerSingle extends Widget{
    /**
     * Kept by reference, so changes made by the caller to the list show through this widget.
     */
    private List<Object> _customValues;
    private Object _value;

    public WidgetColorPickerSingle(List<Object> customValues, Object value)
    {
        super(WidgetType.color_picker);

        _customValues = customValues;
        _value = value;
    }

    public List<Object> get_customValues() {
        return _customValues;
    }

    public void set_customValues(List<Object> _customValues) {
        this._customValues = _customValues;
    }

    public Object get_value() {
        return _value;
    }

    public void set_value(Object _value) {
        this._value = _value;
    }
}
