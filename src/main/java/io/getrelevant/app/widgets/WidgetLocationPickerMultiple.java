/*
 * Location picker widget holding a list of custom locations and a list of chosen locations, with
 * index-based access and removal.
 */
package io.getrelevant.app.widgets;

import io.getrelevant.app.types.UserLocation;
import io.getrelevant.app.types.WidgetType;

import java.util.ArrayList;
import java.util.List;

public class WidgetLocationPickerMultiple extends Widget {
    private List<UserLocation> _customValues;
    /**
     * May be null when null is passed in; only addLocation creates a list on demand.
     */
    private List<UserLocation> _value;

    public WidgetLocationPickerMultiple(List<UserLocation> customValues, List<UserLocation> value)
    {
        super(WidgetType.location_picker);
        set_customValues(customValues);
        set_value(value);
    }

    public List<UserLocation> get_customValues() {
        return _customValues;
    }

    public void set_customValues(List<UserLocation> _customValues) {
        this._customValues = _customValues;
    }

    public List<UserLocation> get_value() {
        return _value;
    }

    public UserLocation get_locationAtPosition(int position)
    {
        // Index access on the chosen list; an index out of range or a null list throws.
        return _value.get(position);
    }

    public void set_value(List<UserLocation> _value) {
        this._value = _value;
    }

    public void removeLocation(int position)
    {
        // Removes by index, shifting later locations down by one.
        _value.remove(position);
    }

    public void addLocation(UserLocation location)
    {
        // Creates the list lazily, so a widget built with a null value can still take additions.
        if(_value == null){
            _value = new ArrayList<>();
        }
        _value.add(location);
    }


}
