/*
 * Holds a contact's name, number, Android content Uri and optional color; the three-argument
 * constructor leaves the color null.
 */
package io.getrelevant.app.types;

import android.net.Uri;

public class Contact {

    public String _name;
    public String _number;
    public Uri _uri;
    public String _color;

    public Contact(String pName, String pNumber, Uri pUri, String pColor) {
        _name = pName;
        _number = pNumber;
        _uri = pUri;
        _color = pColor;
    }

    public Contact(String pName, String pNumber, Uri pUri) {
        _name = pName;
        _number = pNumber;
        _uri = pUri;
        _color = null;
    }
}
