/*
 * Extends Contact with an interaction count and a flag recording whether the contact is already
 * shortlisted; the four Contact fields pass through to the superclass constructor.
 */
package io.getrelevant.app.types;

import android.net.Uri;

public class ShortlistContact extends Contact {
    public int _numInteractions;
  public boolean _alreadyAdded; // if already a shortlisted contact

    public ShortlistContact(String pName, String pNumber, Uri pUri, String pColor, int pNumInteractions, boolean pAlreadyAdded) {
        super(pName, pNumber, pUri, pColor);
        _numInteractions = pNumInteractions;
        _alreadyAdded = pAlreadyAdded;
    }
}
