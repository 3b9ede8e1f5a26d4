/*
 * Checks that an Icon written to a Parcel and read back through CREATOR keeps its id and its
 * bitmap pixels, and that equality follows the id.
 */
package com.qualcomm.toq.smartwatch.api.v1.deckofcards.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconTest {
    @Test
    public void iconCrossesAParcelWithItsIdAndBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Icon icon = new Icon("deck.icon", bitmap);

        Parcel parcel = Parcel.obtain();
        icon.writeToParcel(parcel, 0);
        // Rewinds so the read starts where the write began.
        parcel.setDataPosition(0);
        Icon back = Icon.CREATOR.createFromParcel(parcel);

        // The icon part of toString is cut away here and compared by pixels through sameAs
        // instead.
        assertEquals(icon.toString().replaceAll(",icon=.*", ""), back.toString().replaceAll(",icon=.*", ""));
        assertTrue(back.getIcon().sameAs(bitmap));
        // Both sides share the same bitmap, so only the id decides equality.
        assertEquals(back, new Icon("deck.icon", back.getIcon()));
        assertNotEquals(back, new Icon("other.icon", back.getIcon()));
    }
}
