// Stand-in for the Toq SDK's deck-of-cards Resource (com.qualcomm.toq.smartwatch.api.v1.deckofcards.resource.Resource),
// the Parcelable base of Icon: its id and fields kept in a Bundle.
package com.qualcomm.toq.smartwatch.api.v1.deckofcards.resource;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.toq.smartwatch.api.v1.deckofcards.util.BundleUtil;

/**
 * Base class of the resources a deck of cards uses. Its fields are kept in a Bundle, so that
 * they compare, hash and print by value and cross IPC in one piece.
 */
public abstract class Resource implements Parcelable {

    private static final String ID_KEY = "id";

    protected Bundle bundle = new Bundle();

    /**
     * Constructs a new Resource.
     *
     * @param id The ID of the Resource
     */
    protected Resource(String id) {
        bundle.putString(ID_KEY, id);
    }

    /**
     * Used to regenerate this object across IPC.
     */
    protected Resource(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj != null && obj.getClass() == this.getClass()
                && BundleUtil.equals(bundle, ((Resource) obj).bundle));
    }

    @Override
    public int hashCode() {
        return BundleUtil.hashCode(bundle);
    }

    @Override
    public String toString() {
        return BundleUtil.toString(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(bundle);
    }

    /**
     * Reads parcelable fields into this object from a {@link android.os.Parcel}.
     *
     * @param in a parcel from which to read this object
     */
    protected void readFromParcel(Parcel in) {
        bundle = in.readBundle(Resource.class.getClassLoader());
    }
}
