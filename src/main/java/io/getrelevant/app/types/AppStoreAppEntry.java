/*
 * Holds an applet ID together with a boolean flag, both set by the constructor and kept in public
 * fields.
 */
package io.getrelevant.app.types;

public class AppStoreAppEntry {
    public boolean _isPeapleTypeApp;
    public int _appletID;

    public AppStoreAppEntry(boolean isPeaplTypeApp, int appletID) {
        super();
        this._isPeapleTypeApp = isPeaplTypeApp;
        this._appletID = appletID;
    }
}
