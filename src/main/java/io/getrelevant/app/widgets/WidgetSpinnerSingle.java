/*
 * Spinner widget holding a list of custom options and a chosen value, both untyped objects.
 */
package io.getrelevant.app.widgets;

import io.getrelevant.app.types.WidgetType;

import java.util.List;

public class WidgetSpinnerSingle<T> extends Widget {
    private List<Object> _customValues;
    private Object _value;

    public WidgetSpinnerSingle(List<Object> customValues, Object value)
    {
        super(WidgetType.spinner);

        _customValues = customValues;
        _value = value;
    }

    /**
     * With multiSelect true the type tag becomes spinnermulti, so the same class and fields serve
     * the multi-select case.
     */
    public WidgetSpinnerSingle(List<Object> customValues, Object value, boolean multiSelect)
    {
        super(WidgetType.spinner);

        // Overwrites the spinner type that the superclass constructor set, since the type must be
        // passed to super before this check can run.
        if (multiSelect) _type = WidgetType.spinnermulti;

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
