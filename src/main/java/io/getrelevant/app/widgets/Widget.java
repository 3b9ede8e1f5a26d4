/*
 * Base type for all settings widgets, holding only the widget type tag that subclasses pass up.
 */
package io.getrelevant.app.widgets;

import io.getrelevant.app.types.WidgetType;

public abstract class Widget {
    protected WidgetType _type;

    public Widget(WidgetType type)
    {
        _type = type;
    }

    public WidgetType getType() {
        return _type;
    }
}
