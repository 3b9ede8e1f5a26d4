/*
 * Static helpers over the Android contacts provider and bitmaps, with no shared state beyond the
 * log tag. A phone number or email is first resolved through a provider lookup table to a Contacts
 * row URI. Other methods then read that row's display name, first normalized phone number or
 * photo. Public photo methods all decode through fetchContactPhotoAsBitmap. Private helpers can
 * instead read a photo id or thumbnail URI and decode the raw blob from a Data row. API-level
 * checks gate the StrictMode setup, and a converter turns any Drawable into a Bitmap.
 */
package io.getrelevant.ui.contactslist.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.util.Log;

import io.getrelevant.ui.contactslist.ui.ContactDetailActivity;
import io.getrelevant.ui.contactslist.ui.ContactsListActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Utils
{
    /**
     * Log tag, resolves to "Utils".
     */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Every member is static, so the private constructor prevents instances.
     */
    private Utils() {};

    /**
     * On Gingerbread and later, installs thread and VM policies that detect every violation and
     * log it. Below Gingerbread the call does nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableStrictMode()
    {
        if(hasGingerbread())
        {
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder = (new StrictMode.ThreadPolicy.Builder())
                    .detectAll()
                    .penaltyLog();
            StrictMode.VmPolicy.Builder vmPolicyBuilder = (new StrictMode.VmPolicy.Builder())
                    .detectAll()
                    .penaltyLog();
            // Flash-screen penalties and class instance limits are Honeycomb APIs, hence this
            // guard. The limits flag more than one live instance of either activity.
            if(hasHoneycomb())
            {
                threadPolicyBuilder.penaltyFlashScreen();
                vmPolicyBuilder.setClassInstanceLimit(ContactsListActivity.class, 1)
                        .setClassInstanceLimit(ContactDetailActivity.class, 1);
            }

            // The thread policy applies to the calling thread, so call this from the main thread
            // early in startup.
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }

    }

    /**
     * Compares the running SDK_INT with a version code, e.g. on API 10 hasGingerbread (9) is true
     * while hasHoneycomb (11) is false.
     */
    public static boolean hasGingerbread()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Get a matching {@link android.net.Uri} for the {@link android.provider.ContactsContract.Contacts#CONTENT_URI} table
     * given a phone number by doing a lookup in the {@link android.provider.ContactsContract.PhoneLookup} table.
     * If there are multiple contacts which match the given phone number the first one from the list is returned
     *
     * @param context
     * @param phoneNumber
     * @return Uri
     */
    public static Uri getContactUriForPhoneNumber (Context context, String phoneNumber) {

        Uri contactUri = null;

        Cursor cursor = null;

        try {
            // The number is Uri-encoded before being appended as a path segment, so characters
            // such as '+' or '#' reach the lookup intact.
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)), null, null, null, null);

            // Only the first matching row is used; with no match contactUri stays null.
            if (cursor.moveToNext()) {

                int idColIndex = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
                int databaseId = cursor.getInt(idColIndex);

                contactUri = Uri.withAppendedPath (ContactsContract.Contacts.CONTENT_URI, String.valueOf(databaseId));
            }

        } catch (Exception ex) {
            // Any failure, including a null cursor throwing on moveToNext, is logged and the
            // method returns null instead of throwing.
            Log.e(TAG, "getContactUriForPhoneNumber: " + ex);
        }

        // Closing happens after the catch, so the cursor is released whether the lookup succeeded
        // or failed.
        if (cursor != null) { cursor.close(); }

        return  contactUri;
    }

    /**
     * Same flow as the phone lookup, but matches through the Email lookup table and reads the
     * row's CONTACT_ID.
     */
    public static Uri getContactUriForEmail (Context context, String email) {

        Uri contactUri = null;

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                            email),
                    null, null, null, null);

            if (cursor.moveToNext()) {

                int idColIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                int databaseId = cursor.getInt(idColIndex);

                // Builds the same Contacts row URI shape as the phone lookup, e.g. CONTACT_ID 42
                // gives .../contacts/42.
                contactUri = Uri.withAppendedPath (ContactsContract.Contacts.CONTENT_URI, String.valueOf(databaseId));
            }

        } catch (Exception ex) {
            Log.e(TAG, "getContactUriForEmail: " + ex);
        }

        if (cursor != null) { cursor.close(); }

        return  contactUri;
    }

    /**
     * Get the first phone number for a contact from the {@link android.provider.ContactsContract.CommonDataKinds.Phone} table
     * given the contact uri. If the contact has multiple numbers the first one is returned
     *
     * @param context
     * @param uri
     * @return String
     */
    public static String getFirstPhoneNumberForContactUri (Context context, Uri uri) {

        String phoneNumber = null;

        // Filters Phone data rows by CONTACT_ID equal to the URI's last path segment. The URI must
        // therefore end in the contact id, e.g. .../contacts/42 matches "42".
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[] { String.valueOf(uri.getLastPathSegment()) }, null);

        // Reads NORMALIZED_NUMBER rather than the number as typed.
        int phoneNumberIndex = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);

        if (cursor != null) {
            try {
                // No sort order is given, so "first" means the provider's default row order.
                if (cursor.moveToFirst()) {
                    phoneNumber = cursor.getString(phoneNumberIndex);
                }

            } finally {
                cursor.close();
            }
        }

        return phoneNumber;
    }


    /**
     * Get a thumbnail for a given contact {@link android.net.Uri}. If the Uri does not have a thumb associated with it
     * it returns null
     *
     * @param context
     * @param contactUri
     * @return Bitmap
     */
    public static Bitmap getContactThumbnail (Context context, Uri contactUri) {

        // Passes highres false, so the stream opened is the contact's small thumbnail.
        return fetchContactPhotoAsBitmap(context, contactUri, false);
    }

    /**
     * Queries the contact row for its PHOTO_THUMBNAIL_URI string and parses it. Returns null when
     * there is no row or the column is null.
     */
    private static Uri fetchThumbnailUriForUri(Context context, Uri contactUri)
    {
        final String[] PHOTO_ID_PROJECTION = new String[] { ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
        List<String> segments = contactUri.getPathSegments();
        Log.d(TAG, "fetchThumbnailUriForUri with URI, uri = " + contactUri.toString() + ", segments = " + segments.size());
        Uri rv;
        Cursor c = null;
        try {

            c = context.getContentResolver().query(contactUri, PHOTO_ID_PROJECTION,null, null, null);
            String thumbnailUri = null;
            if (c != null && c.moveToFirst()) {
                thumbnailUri = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI ));
            }
            if(thumbnailUri == null)
                rv = null;
            else
                rv = Uri.parse(thumbnailUri);
        }
        finally {
            if (c != null)
                c.close();
            // Clearing c happens inside finally, after the close.
            c = null;
        }
        return rv;

    }

    /**
     * Reads the PHOTO_ID column of the first row of contactUri. Returns null only when the query
     * yields no row.
     */
    private static Integer fetchPhotoIdForUri(Context context, Uri contactUri) {


        final String[] PHOTO_ID_PROJECTION = new String[] { ContactsContract.Contacts.PHOTO_ID};
        List<String> segments = contactUri.getPathSegments();
        Log.d(TAG, "fetchThumbnailIdForUri with URI, uri = " + contactUri.toString() + ", segments = " + segments.size());

        Integer thumbnailId = null;
        Cursor c = null;
        try {

            c = context.getContentResolver().query(contactUri, PHOTO_ID_PROJECTION,null, null, null);
            if (c != null && c.moveToFirst()) {
                thumbnailId = c.getInt(c.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_ID ));
            }
        }
        finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return thumbnailId;
    }


    /**
     * Get the contact name for a given contact {@link android.net.Uri}.
     *
     * @param context
     * @param contactUri
     * @return String
     */
    public static String getContactNameForUri(Context context, Uri contactUri)
    {

        String contactName = null;
        final String[] PHOTO_ID_PROJECTION = new String[] { ContactsContract.Contacts.DISPLAY_NAME};

        Cursor c = null;
        // contactUri must point at a Contacts row, such as those built by the lookup methods
        // above.
        c = context.getContentResolver().query(contactUri, PHOTO_ID_PROJECTION,null, null, null);
        try {

            // With no row contactName stays null.
            if (c.moveToFirst()) {
                contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
        }
        finally {
            c.close();
            c = null;
        }

        return contactName;
    }

    /**
     * Get the name of the contact a phone number belongs to, null when no contact has it.
     *
     * @param context
     * @param phoneNumber
     * @return String
     */
    public static String getContactName(Context context, String phoneNumber)
    {
        // Runs two queries in sequence: phone lookup, then name read. The second is skipped when
        // no contact matches.
        Uri contactUri = getContactUriForPhoneNumber(context, phoneNumber);
        return contactUri == null ? null : getContactNameForUri(context, contactUri);
    }

    /**
     * Get a thumbnail for a given phone number. If the phone number does not have a thumb associated with it
     * it returns null
     *
     * @param context
     * @param phoneNumber
     * @return Bitmap
     */
    public static Bitmap getContactThumbnail (Context context, String phoneNumber) {

        // Resolves the number to a contact, then decodes its thumbnail. Returns null when either
        // step finds nothing.
        Uri uri = getContactUriForPhoneNumber(context, phoneNumber);
        return uri == null ? null : fetchContactPhotoAsBitmap(context, uri, false);
    }

    /**
     * Matches Phone rows through the filter URI, sorted by display name ascending. With several
     * contacts sharing the number, the alphabetically first one's photo id wins.
     */
    private static Integer fetchThumbnailIdForPhoneNumber (Context context, String phoneNumber) {

        final String[] PHOTO_ID_PROJECTION = new String[] {ContactsContract.CommonDataKinds.Phone.PHOTO_ID};

        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        Cursor c = context.getContentResolver().query(uri, PHOTO_ID_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        Log.d(TAG, "fetchThumbnailIdForPhoneNumber uri = " + uri.toString());

        Integer thumbnailId = null;
        try {
            if (c.moveToFirst()) {
                thumbnailId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
            }
        }
        finally {
            c.close();
        }

        return thumbnailId;
    }

    private static Bitmap fetchThumbnailForThumbnailId (Context context, int thumbnailId) {

        final Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, thumbnailId);

        return fetchThumbnailForThumbnailUri(context, uri);
    }

    private static Bitmap fetchThumbnailForThumbnailUri (Context context, Uri uri) {

        final String[] PHOTO_BITMAP_PROJECTION = new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO};

        Cursor c = context.getContentResolver().query(uri, PHOTO_BITMAP_PROJECTION, null, null, null);

        Log.d(TAG, "fetchThumbnailForThumbnailUri uri = " + uri.toString());

        Bitmap thumbnailBitmap = null;
        try {
            if (c.moveToFirst()) {
                // The projection has one column, so index 0 is PHOTO. The blob is null when the
                // row stores no image.
                byte[] thumbnailBytes = c.getBlob(0);
                if (thumbnailBytes != null) {
                    // decodeByteArray returns null for bytes it cannot decode.
                    thumbnailBitmap = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                }
            }
        }
        finally {
            c.close();
        }

        return thumbnailBitmap;
    }

    /**
     * Get the Contact photo using the contact uri via
     * ContactsContract.Contacts.openContactPhotoInputStream. Returns null if the contact has no photo.
     *
     * @param context
     * @param uri
     * @param highres
     * @return Bitmap
     */
    public static Bitmap fetchContactPhotoAsBitmap (Context context, Uri uri, Boolean highres) {

        InputStream photoStream = null;

        ContentResolver cr = context.getContentResolver();
        // When highres is true the provider prefers the full display photo and falls back to the
        // thumbnail. Null means the contact has neither.
        photoStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, highres);

        if (photoStream == null)
        {

            return null;
        }
        try {
            // decodeStream returns null when the stream holds no decodable image.
            return BitmapFactory.decodeStream(photoStream);
        }
        finally {
            // Close errors are ignored, since the bitmap is already decoded or an exception is
            // already propagating.
            try { photoStream.close(); } catch (IOException e) { }
        }
    }

    /**
     * Convert the given drawable to a Bitmap. Supports {@link BitmapDrawable} and other generic
     * {@link Drawable} types
     *
     * @param drawable
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap without copying, so the caller shares it with the
            // drawable.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Other drawables need a positive intrinsic width and height, because createBitmap
            // rejects zero or negative sizes.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the full canvas so the drawable paints every pixel of the new
            // bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
