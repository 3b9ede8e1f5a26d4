package com.qualcomm.toq.smartwatch.api.v1.deckofcards.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * This class represents an Icon resource backed by a Bitmap.
 */
public class Icon extends Resource {

    /**
     * Static field used to regenerate this object across IPC.
     */
    public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
        @Override
        public Icon createFromParcel(Parcel in) {
            return new Icon(in);
        }

        @Override
        public Icon[] newArray(int size) {
            return new Icon[size];
        }
    };

    protected Bitmap icon;

    /**
     * Constructs a new Icon.
     *
     * @param id    The ID of the Icon.
     * @param icon  The Bitmap for this resource, must not be null
     */
    public Icon(String id, Bitmap icon) {
        super(id);
        // Rejecting null here lets equals, hashCode and writeToParcel dereference the bitmap
        // without checks.
        if (icon == null) {
            throw new IllegalArgumentException("icon must not be null");
        }
        this.icon = icon;
    }

    /**
     * Gets the Bitmap for this resource.
     *
     * @return The Bitmap for this resource
     */
    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;
        if (this != obj) {
            // Comparing exact classes means a subclass instance is never equal to a plain Icon.
            if (obj == null || obj.getClass() != this.getClass()) {
                isEqual = false;
            } else {
                Icon other = (Icon) obj;
                // sameAs compares the pixels, not the Bitmap references, so two separately decoded
                // copies of one image count as equal.
                isEqual = (
                        super.equals(other) &&
                                this.getIcon().sameAs(other.getIcon())
                );
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Only the dimensions are hashed. Bitmaps that are sameAs have equal dimensions, so this
        // agrees with equals. For example, a 10x20 icon gives 37 * superHash + 310 + 20.
        result = 37 * result + 31 * this.getIcon().getWidth() + this.getIcon().getHeight();
        return result;
    }

    @Override
    public String toString() {
        return"[" + super.toString() + ",icon=" + this.getIcon() + "]";
    }

    /**
     * Used to regenerate this object across IPC.
     * @see com.qualcomm.toq.smartwatch.api.v1.deckofcards.resource.Resource#Resource(android.os.Parcel)
     */
    protected Icon(Parcel in) {
        // The superclass constructor rebuilds this object from the parcel. Fields must come back
        // in the order writeToParcel wrote them: inherited fields first, then the bitmap bytes.
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write fields from inherited classes.
        super.writeToParcel(out, flags);

        // Write fields from this object.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, and the quality value is ignored for it.
        icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
        out.writeByteArray(baos.toByteArray());
    }

    /**
     * Reads parcelable fields into this object from a {@link android.os.Parcel}. This is used
     * as part of the internal Parcelable implementation.
     *
     * @param in a parcel from which to read this object
     */
    @Override
    protected void readFromParcel(Parcel in) {
        // Read fields from inherited classes.
        super.readFromParcel(in);

        // Read fields from this object.
        byte[] bitmapBytes = in.createByteArray();
        icon = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }
}
