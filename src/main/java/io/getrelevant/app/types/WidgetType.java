/*
 * Widget kinds; constant names are lower case, so valueOf needs exactly these spellings.
 */
package io.getrelevant.app.types;

public enum WidgetType {
    onoff,
    spinner,
    color_picker,
    people_picker,
    location_picker,
    custom,
    button,
    text,
    spinnermulti
}
