package io.getrelevant.app;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import io.getrelevant.service.FakeProviders;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * FakeProviders with what the contact screens read besides: the contacts whose name matches a filter, a phone
 * data row as the system picker hands it back (its id is not the contact's), and names by phone lookup.
 */
public class TestContactsProvider extends FakeProviders {

    /**
     * One instance serves all four authorities, so rows added through it show under each of them.
     */
    public static TestContactsProvider install() {
        TestContactsProvider p = Robolectric.buildContentProvider(TestContactsProvider.class).create().get();
        for (String authority : new String[] {"call_log", "sms", "com.android.contacts", "com.android.calendar"})
            ShadowContentResolver.registerProviderInternal(authority, p);
        return p;
    }

    // The contact's phone data row, as the system contact picker returns it
    public Uri add(int contactId, String name, String number) {
        addContact(contactId, name, number);
        // Takes the newest data row as the phone row addContact just wrote.
        Cursor c = db.rawQuery("SELECT max(rowid) FROM data", null);
        c.moveToFirst();
        // The uri ends in the data row id, which need not equal contactId.
        Uri phoneRow = Uri.withAppendedPath(Phone.CONTENT_URI, c.getString(0));
        c.close();
        return phoneRow;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String join = " FROM data JOIN contacts ON contacts._id = data.contact_id WHERE ";
        // .../filter/<text> matches names containing the text; '%' or '_' in it act as wildcards.
        if (path.size() == 3 && path.get(1).equals("filter"))
            return db.rawQuery("SELECT _id, display_name FROM contacts WHERE display_name LIKE ? ORDER BY display_name",
                    new String[] {"%" + path.get(2) + "%"});
        // .../phones/<data row id> returns the row the picker handed back.
        if (path.size() == 3 && path.get(1).equals("phones"))
            return db.rawQuery("SELECT data.rowid AS _id, contact_id, display_name, data1" + join + "data.rowid = ?",
                    new String[] {path.get(2)});
        // phone_lookup/<number> matches the stored number exactly.
        if (path.get(0).equals("phone_lookup"))
            return db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number" + join + "data1 = ?",
                    new String[] {path.get(1)});
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
