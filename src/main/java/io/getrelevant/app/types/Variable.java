/*
 * Describes one named variable: display label, description, its VariableType category and the
 * Widget attached to it.
 */
package io.getrelevant.app.types;

import io.getrelevant.app.widgets.Widget;

public class Variable {
    public String _name;
    public String _label;
    public String _description;
    public VariableType _type;
    public Widget _widget;
    
    public Variable(String name, String label, String description, VariableType type, Widget widget) {
        _name = name;
        _label = label;
        _description = description;
        _type = type;
        _widget = widget;
    }
}
