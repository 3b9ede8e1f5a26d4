/*
 * Holds a custom widget value of any type T together with a string naming its type. The WidgetType
 * is always custom, and only the value can change after construction.
 */
package io.getrelevant.app.widgets;

import io.getrelevant.app.types.WidgetType;

public class WidgetCustom<T> extends Widget {
    private String _valueType;
    private T _value;

    public WidgetCustom(String type, T value) {
        super(WidgetType.custom);
        _valueType = type;
        _value = value;
    }

    public String get_type() {
        return _valueType;
    }

    public T get_value() {
        return _value;
    }

    public void set_value(T value) {
        _value = value;
    }
}
