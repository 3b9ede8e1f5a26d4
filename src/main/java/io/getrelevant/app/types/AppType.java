/*
 * Two app origins; Applet's shorter constructor falls back to UNDEFINED.
 */
package io.getrelevant.app.types;

public enum AppType {
    APP_STORE,
    UNDEFINED,
}
