/*
 * Describes one shortlist slot: its position, a Uri, an applet ID, an Android app identifier and
 * an expiration time in UTC.
 */
package io.getrelevant.app.types;

import android.net.Uri;

public class ShortlistEntry {

    public int _order;
    public Uri _uri;
    public int _appletID;
    public String _androidAppIdentifier;
    public long _expirationTimeUTC;
    
    /**
     * Sets _expirationTimeUTC to -1, so readers must treat -1 as "no expiration given" rather than
     * a real time.
     */
    public ShortlistEntry(int order, Uri uri, int appletID, String androidAppIdentifier) {
        _order = order;
        _uri = uri;
        _appletID = appletID;
        _androidAppIdentifier = androidAppIdentifier;
        _expirationTimeUTC = -1;
    }
    
    public ShortlistEntry(int order, Uri uri, int appletID, String androidAppIdentifier, long expirationTimeUTC) {
        _order = order;
        _uri = uri;
        _appletID = appletID;
        _androidAppIdentifier = androidAppIdentifier;
        _expirationTimeUTC = expirationTimeUTC;
    }

    @Override
    public String toString() {
        // Prints order, applet ID, Uri, then identifier, leaving out the expiration time; a null
        // Uri or identifier prints as "null".
        return _order + ", " + _appletID + ", " + _uri + ", " + _androidAppIdentifier;
    }
}
