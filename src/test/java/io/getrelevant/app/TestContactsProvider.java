package io.getrelevant.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's address book for tests (authority com.android.contacts): each contact has one phone data row,
 * whose id differs from the contact's. Answers the contacts list and its name filter, one contact,
 * the phone row the system picker hands back and the phone lookup; no photos.
 */
public class TestContactsProvider extends ContentProvider {
    private final List<Object[]> mContacts = new ArrayList<Object[]>(); // contact id, data id, name, number

    public static TestContactsProvider install() {
        return Robolectric.setupContentProvider(TestContactsProvider.class, "com.android.contacts");
    }

    public Uri add(long contactId, String name, String number) {
        mContacts.add(new Object[] { contactId, contactId + 100, name, number });
        return Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf(contactId + 100));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String last = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                : new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER });
        for (Object[] c : mContacts) {
            boolean match;
            Object id = c[0];
            if (path.size() == 1 && path.get(0).equals("contacts")) {
                match = true;
            } else if (path.size() == 3 && path.get(1).equals("filter")) {
                match = ((String) c[2]).toLowerCase().contains(last.toLowerCase());
            } else if (path.size() == 2 && path.get(0).equals("contacts")) {
                match = last.equals(String.valueOf(c[0]));
            } else if (path.size() == 3 && path.get(1).equals("phones")) {
                match = last.equals(String.valueOf(c[1]));
                id = c[1];
            } else if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
                match = last.equals(c[3]);
            } else {
                return null;
            }
            if (!match)
                continue;
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                String column = cursor.getColumnName(i);
                row[i] = column.equals(Contacts._ID) ? id : column.equals(Contacts.DISPLAY_NAME) ? c[2]
                        : column.equals(Phone.CONTACT_ID) ? c[0] : column.equals(Phone.NUMBER) || column.equals(PhoneLookup.NUMBER) ? c[3] : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
