/*
 * Backs content URIs with one in-memory SQLite database. install builds a single provider and
 * registers it under four authorities, and onCreate creates the tables. query, insert, update and
 * delete use the URI's first path segment as the table name. Tests seed rows through db or
 * addContact, and the code under test reads them back through the content resolver.
 */
package io.getrelevant.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/**
 * The device's call log, SMS, contacts and calendar providers for tests: in-memory SQL tables named after the
 * first segment of the URIs the app reads, with the columns the app asks for.
 */
public class FakeProviders extends ContentProvider {
    /**
     * SQLiteDatabase.create(null) opens a database held in memory, so each provider built by
     * install starts with empty tables.
     */
    public final SQLiteDatabase db = SQLiteDatabase.create(null);

    public static FakeProviders install() {
        // Building with create() runs onCreate, so the tables exist before any authority points at
        // the provider.
        FakeProviders p = Robolectric.buildContentProvider(FakeProviders.class).create().get();
        // All four authorities share this one provider and database. A URI is matched by its first
        // path segment, whichever authority it names.
        for (String authority : new String[] {"call_log", "sms", "com.android.contacts", "com.android.calendar"})
            ShadowContentResolver.registerProviderInternal(authority, p);
        return p;
    }

    @Override
    public boolean onCreate() {
        db.execSQL("CREATE TABLE calls (number TEXT, date INTEGER, type INTEGER, duration INTEGER DEFAULT 60)");
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)");
        db.execSQL("CREATE TABLE sent (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0)");
        // The mimetype defaults to the phone-number type, so rows from addContact read as phone
        // entries without setting it.
        db.execSQL("CREATE TABLE data (contact_id INTEGER, data1 TEXT, data4 TEXT,"
                + " mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2')");
        db.execSQL("CREATE TABLE instances (event_id INTEGER, calendar_id INTEGER, title TEXT, begin INTEGER, end INTEGER,"
                + " eventTimezone TEXT DEFAULT 'UTC', eventLocation TEXT, allDay INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE attendees (event_id INTEGER, attendeeEmail TEXT, attendeeName TEXT)");
        return true;
    }

    /** A contact with one phone number. */
    public void addContact(int id, String name, String number) {
        db.execSQL("INSERT INTO contacts (_id, display_name) VALUES (?, ?)", new Object[] {id, name});
        db.execSQL("INSERT INTO data (contact_id, data1, data4) VALUES (?, ?, ?)", new Object[] {id, number, number});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        // "1" matches every row, so the conditions below can always be appended with AND. Wrapping
        // the caller's selection in parentheses keeps an OR inside it from binding to the appended
        // terms.
        String where = (selection == null || selection.isEmpty()) ? "1" : "(" + selection + ")";
        if (table.equals("phone_lookup"))
            return db.rawQuery("SELECT contact_id AS _id FROM data WHERE data1 = ?", new String[] {path.get(1)});
        if (table.equals("contacts") && path.size() > 2)
            return null; // no photos
        if (table.equals("contacts") && path.size() == 2)
            where += " AND _id = " + path.get(1);
        if (table.equals("instances")) // instances/when/<begin>/<end>: the events overlapping that time
            where += " AND begin <= " + path.get(3) + " AND end >= " + path.get(2);
        // selectionArgs fill the ? placeholders of the caller's selection only; the conditions
        // appended above use no placeholders.
        return db.query(table, projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert(uri.getPathSegments().get(0), null, values);
        // The URI passed in is handed back unchanged rather than one naming the new row.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
