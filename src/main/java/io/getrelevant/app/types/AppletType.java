/*
 * Applet categories; APPFILTER names carry an Android app identifier, UNDEFINED is Applet's
 * fallback.
 */
package io.getrelevant.app.types;

public enum AppletType {
    PEOPLE,
    SERVICES,
    THINGS,
    APPFILTER,
    UNDEFINED,
}
