package io.getrelevant.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import io.getrelevant.app.RelevantAppDataStore;
import io.getrelevant.app.Utilities;
import io.getrelevant.app.types.AppType;
import io.getrelevant.app.types.Applet;
import io.getrelevant.app.types.AppletType;
import io.getrelevant.app.types.Contact;
import io.getrelevant.app.types.DeviceInfo;
import io.getrelevant.app.types.NotificationFeedAppletData;
import io.getrelevant.app.types.NotificationFeedRawData;
import io.getrelevant.app.types.ShortlistApp;
import io.getrelevant.app.types.ShortlistContact;
import io.getrelevant.app.types.ShortlistEntry;
import io.getrelevant.app.types.Trigger;
import io.getrelevant.app.types.TriggerType;
import io.getrelevant.app.types.Triggers;
import io.getrelevant.app.types.UserLocation;
import io.getrelevant.app.types.Variable;
import io.getrelevant.app.types.VariableType;
import io.getrelevant.app.types.WidgetType;
import io.getrelevant.app.widgets.Widget;
import io.getrelevant.app.widgets.WidgetButton;
import io.getrelevant.app.widgets.WidgetColorPickerSingle;
import io.getrelevant.app.widgets.WidgetCustom;
import io.getrelevant.app.widgets.WidgetLocationPickerMultiple;
import io.getrelevant.app.widgets.WidgetPeoplePickerMultiple;
import io.getrelevant.app.widgets.WidgetSpinnerSingle;
import io.getrelevant.app.widgets.WidgetSwitch;
import io.getrelevant.app.widgets.WidgetText;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the one shared database facade. The static instance, the Context and the adapter live for
 * the whole process once init has run, and every reader and writer below shares that adapter's
 * open database.
 */
public class RelevantDB {
    //DATABASE ADAPTERS
    public SeerDBAdapter _dbAdapter;

    /**
     * Key of the MetadataTable row that records the app version the tables were built for.
     * CheckIfDBNeedsCreation reads it and CreateSeerDBandTables writes it.
     */
    private static final String VERSION_NAME_KEY = "version";
    /**
     * Set only by init. GetDeviceUsername uses it for the content resolver, and the version checks
     * and application-object calls use it too, so those paths need init to have run first.
     */
    private Context mCtx = null;

    /**
     * Created lazily by getInstance. It stays without an adapter until init is called on it.
     */
    private static RelevantDB instance = null;

    private String TAG = getClass().getSimpleName();

    public boolean connectedToDevice = false;

    /**
     * Joins list elements into one column value in convertArrayToString and splits them again in
     * convertStringToArray. An element that itself contains this text comes back as two elements
     * after a round trip.
     */
    public static String strSeparator = "__,__";

    /**
     * Protected so that outside the package and subclasses the object is obtained through
     * getInstance rather than constructed directly.
     */
    protected RelevantDB()
    {

    }

    /**
     * Returns the same object on every call after the first. The returned object is only usable
     * after init has been called on it once.
     */
    public static RelevantDB getInstance() {
        if(instance == null) {
            instance = new RelevantDB();
        }
        return instance;
    }

    /**
     * Must run before any database method. It stores the context, builds the adapter, then runs
     * CreateSeerDBandTables, which opens the connection, may rebuild the tables and triggers the
     * application object's load calls. Returning this allows getInstance().init(ctx) in one
     * expression. The application context must be a RelevantAppDataStore, or the casts in
     * CreateSeerDBandTables throw ClassCastException.
     */
    public RelevantDB init ( Context ctx )
    {
        mCtx = ctx;
        _dbAdapter = new SeerDBAdapter(ctx);
        CreateSeerDBandTables();
        return this;
    }

    //Returns true if the database exists
    public Boolean DBExists ()
    {
        // Passes the stored Context to the adapter, so calling this before init fails on the null
        // adapter.
        return _dbAdapter.DBExists(mCtx);

    }

    public Boolean TableExists ( String tableName )
    {
        return _dbAdapter.TableExists(tableName);

    }

    /**
     * Delegates to the adapter with the stored Context and returns its answer unchanged.
     */
    public Boolean DeleteDatabase ( )
    {
        return _dbAdapter.DeleteDB(mCtx);
    }

    public void OpenDBConnection ()
    {
        _dbAdapter.open();
    }

    public void CloseDBConnection ()
    {
        _dbAdapter.close();
    }

    /**
     * Returns true when the tables must be built, and deletes the old tables itself in one of the
     * two true cases. With no MetadataTable it returns true without deleting anything. With a
     * table but no version row, or with a stored version that differs from the running one and
     * appears in appVersionsRequiringDBDeletion, it drops the tables first. Example: stored
     * "0.9.9" with current "1.0.0" rebuilds; stored "0.9.8" with current "1.0.0" returns false and
     * keeps the data; stored equal to current returns false.
     */
    private Boolean CheckIfDBNeedsCreation ()
    {
        // Versions whose tables cannot be reused by a later version. A stored version that is not
        // in this set keeps its data across upgrades.
        Set<String> appVersionsRequiringDBDeletion = new HashSet<>();
        appVersionsRequiringDBDeletion.add ( "0.9.9" );

        //If we've never created a table before or the database has been deleted or damaged
        if ( !TableExists ( "MetadataTable" ) ) {
            return true;
        }
        else
        {
            // Null when MetadataTable exists but holds no version row, which counts as needing a
            // rebuild below.
            String storedVersion = GetMetaData ( VERSION_NAME_KEY );

            if ( storedVersion == null ||
                    ( !storedVersion.equals( Utilities.getAppVersionNumber(mCtx) )
                        && appVersionsRequiringDBDeletion.contains( storedVersion ) ) )
            {
                Log.w(TAG, "CheckIfDBNeedsCreation YES. metaData.version = " + storedVersion + ", currentApp.version = " + Utilities.getAppVersionNumber(mCtx) + ", appVersionsRequiringDBDeletion = " + appVersionsRequiringDBDeletion );

                DeteleteSeerDBTables();
                return true;
            }
        }


        return false;
    }
    //Create all the tables as required
    public void CreateSeerDBandTables ()
    {
        Log.i( TAG, "CreateSeerDBandTables" );

        // The connection must be open before CheckIfDBNeedsCreation, because TableExists and
        // GetMetaData both query through the adapter.
        OpenDBConnection();

        // On a rebuild, the first-launch flags are set back to true, because the applets are
        // inserted afresh.
        if ( CheckIfDBNeedsCreation() )
        {  //Reset the first-launch flags since the applets get added again.

            ((RelevantAppDataStore)mCtx.getApplicationContext()).firstTimeLaunchNewMainScreen = true;
            ((RelevantAppDataStore)mCtx.getApplicationContext()).firstTimeLaunchShortlistScreen = true;
            // Tables must exist before addApplets writes the default applets into them.
            CreateSeerDBTables();

            ( (RelevantAppDataStore)mCtx.getApplicationContext()).addApplets ( mCtx. getApplicationContext() );

            // The version row is written last. If table creation or applet insertion throws first,
            // no version row exists, so the next launch reads null and rebuilds again.
            InsertOrUpdateMetadata(VERSION_NAME_KEY, Utilities.getAppVersionNumber ( mCtx ));

        }

        //Load applets and apps from DB
        (( RelevantAppDataStore )mCtx.getApplicationContext()).LoadAppletsFromDB();
        (( RelevantAppDataStore )mCtx.getApplicationContext()).loadAppStoreAppsFromDB();


        (( RelevantAppDataStore )mCtx.getApplicationContext()).loadShortlistContactsFromDB();
        (( RelevantAppDataStore )mCtx.getApplicationContext()).loadShortlistAppsFromDB();
        (( RelevantAppDataStore )mCtx.getApplicationContext()).loadShortlistEntriesFromDB();

    }
    //Delete all the tables
    public void DeteleteSeerDBTables ()
    {
        Log.i( TAG, "DeteleteSeerDBTables" );

        DBUtil.delete(_dbAdapter._database, "MetadataTable");
        DBUtil.delete(_dbAdapter._database, "AppletsTable");
        DBUtil.delete(_dbAdapter._database, "TriggersTable");
        DBUtil.delete(_dbAdapter._database, "VariableTable");
        DBUtil.delete(_dbAdapter._database, "WidgetSwitchTable");
        DBUtil.delete(_dbAdapter._database, "WidgetButtonTable");
        DBUtil.delete(_dbAdapter._database, "WidgetSpinnerTable");
        DBUtil.delete(_dbAdapter._database, "WidgetPeoplePickerTable");
        DBUtil.delete(_dbAdapter._database, "ContactTable");
        DBUtil.delete(_dbAdapter._database, "ShortlistContactsTable");
        DBUtil.delete(_dbAdapter._database, "ShortlistAppsTable");
        DBUtil.delete(_dbAdapter._database, "ShortlistEntriesTable");
        DBUtil.delete(_dbAdapter._database, "WidgetLocationPickerTable");
        DBUtil.delete(_dbAdapter._database, "UserLocationTable");
        DBUtil.delete(_dbAdapter._database, "WidgetCustomTable");
        DBUtil.delete(_dbAdapter._database, "WidgetColorPickerSingleTable");
        DBUtil.delete(_dbAdapter._database, "PersistentLogsTable");
        DBUtil.delete(_dbAdapter._database, "UserDeviceInfoTable");
        DBUtil.delete(_dbAdapter._database, "SettingsTable");

        DBUtil.delete(_dbAdapter._database, "NotificationsFeedRawDataTable");
        DBUtil.delete(_dbAdapter._database, "NotificationsFeedAppletDataTable");

        DBUtil.delete(_dbAdapter._database, "CuesTable");
        DBUtil.delete(_dbAdapter._database, "WidgetTextTable");
    }

    /**
     * Creates each table from its schema string in SeerDBConstants. It assumes the connection is
     * already open, as CreateSeerDBandTables ensures. SettingsTable and the two notification-feed
     * tables are also created on demand by their own writers if missing.
     */
    public void CreateSeerDBTables() {

        Log.i( TAG, "CreateSeerDBTables" );

        DBUtil.create(_dbAdapter._database, "MetadataTable", SeerDBConstants.MetadataTableSchema);
        DBUtil.create(_dbAdapter._database, "AppletsTable", SeerDBConstants.AppletsTableSchema);
        DBUtil.create(_dbAdapter._database, "TriggersTable", SeerDBConstants.TriggersTableSchema);
        DBUtil.create(_dbAdapter._database, "VariableTable", SeerDBConstants.VariableTableSchema);

        DBUtil.create(_dbAdapter._database, "WidgetSwitchTable", SeerDBConstants.WidgetSwitchTableSchema);
        DBUtil.create(_dbAdapter._database, "WidgetButtonTable", SeerDBConstants.WidgetButtonTableSchema);
        DBUtil.create(_dbAdapter._database, "WidgetSpinnerTable", SeerDBConstants.WidgetSpinnerTableSchema);
        DBUtil.create(_dbAdapter._database, "WidgetPeoplePickerTable", SeerDBConstants.WidgetPeoplePickerTableSchema);
        DBUtil.create(_dbAdapter._database, "ContactTable", SeerDBConstants.ContactTableSchema);

        DBUtil.create(_dbAdapter._database, "ShortlistContactsTable", SeerDBConstants.ShortlistContactsTableSchema);
        DBUtil.create(_dbAdapter._database, "ShortlistAppsTable", SeerDBConstants.ShortlistAppsTableSchema);
        DBUtil.create(_dbAdapter._database, "ShortlistEntriesTable", SeerDBConstants.ShortlistEntriesTableSchema);

        DBUtil.create(_dbAdapter._database, "WidgetLocationPickerTable", SeerDBConstants.WidgetLocationPickerTableSchema);
        DBUtil.create(_dbAdapter._database, "UserLocationTable", SeerDBConstants.UserLocationTableSchema);
        DBUtil.create(_dbAdapter._database, "WidgetCustomTable", SeerDBConstants.WidgetCustomTableSchema);
        DBUtil.create(_dbAdapter._database, "WidgetColorPickerSingleTable", SeerDBConstants.WidgetColorPickerSingleTableSchema);

        DBUtil.create(_dbAdapter._database, "PersistentLogsTable", SeerDBConstants.PersistentLogsTableSchema);

        DBUtil.create(_dbAdapter._database, "UserDeviceInfoTable", SeerDBConstants.UserDeviceInfoTableSchema);

        DBUtil.create(_dbAdapter._database, "SettingsTable", SeerDBConstants.SettingsTableSchema);
        DBUtil.create(_dbAdapter._database, "NotificationsFeedRawDataTable", SeerDBConstants.NotificationsFeedRawDataTableSchema);

        DBUtil.create(_dbAdapter._database, "NotificationsFeedAppletDataTable", SeerDBConstants.NotificationsFeedAppletDataTableSchema);

        DBUtil.create(_dbAdapter._database, "CuesTable", SeerDBConstants.CuesTableSchema);

        DBUtil.create(_dbAdapter._database, "WidgetTextTable", SeerDBConstants.WidgetTextTableSchema);

    }

    /**
     * Uses CONFLICT_REPLACE, so a row that clashes with an existing one on a constraint replaces
     * it instead of failing. It returns the new row id, or -1 when the insert fails.
     */
    public long InsertOrUpdateMetadata ( String name, String value )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", name);
        contentValues.put("value", value);

        return _dbAdapter._database.insertWithOnConflict("MetadataTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Returns the value of the first row whose name matches, or null when no row matches. The name
     * is passed as a bound argument rather than spliced into the SQL.
     */
    public String GetMetaData ( String name ) {

        String value = null;
        Cursor cursor = _dbAdapter.getDB().query(true, "MetadataTable",
                null,
                "name=?", new String[] { String.valueOf( name ) },
                null, null, null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int valueCol = cursor.getColumnIndex("value");
                value = cursor.getString(valueCol);
            }
            cursor.close();
        }

        return value;
    }

    /**
     * Stores the Boolean as SQLite's 1 or 0, which getAppletsList turns back into true with "==
     * 1". It returns the number of applet rows changed, 0 when no applet has that id.
     */
    public long SetAppletActiveStatus ( int appletID, Boolean status)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("active", status);

        long retValue = _dbAdapter._database.update("AppletsTable", contentValues,
                "id = " + appletID, null);

        return retValue;
    }

    /**
     * Rewrites the stored on/off value of one switch widget, found by applet id and variable name.
     * The Boolean is stored as 1 or 0, matching how getWidgetSwitch reads it. It returns how many
     * rows changed.
     */
    public long setSwitchActiveStatus ( Boolean status, int appletID, String variableName)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("value", status);

        long retValue = _dbAdapter._database.update("WidgetSwitchTable", contentValues,
                "applet_id = '" + appletID + "' and variable_name = ?",
                new String[] { String.valueOf( variableName ) });

        return retValue;
    }

    /**
     * Same pattern as the switch setter, for the text widget's string value. It returns 0 when the
     * applet has no text widget under that variable name.
     */
    public long setWidgetTextValue ( String value, int appletID, String variableName)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("value", value);

        long retValue = _dbAdapter._database.update("WidgetTextTable", contentValues,
                "applet_id = '" + appletID + "' and variable_name = ?",
                new String[] { String.valueOf( variableName ) });

        return retValue;
    }

    /**
     * Replaces the stored value of one button widget row and returns the count of rows updated.
     */
    public long setButtonValue ( String value, int appletID, String variableName)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("value", value);

        long retValue = _dbAdapter._database.update("WidgetButtonTable", contentValues,
                "applet_id = '" + appletID + "' and variable_name = ?",
                new String[] { String.valueOf( variableName ) });

        return retValue;
    }

    /**
     * Replaces the selected value of a spinner row. Single and multi-select spinners share
     * WidgetSpinnerTable, so this covers both. The custom_values choices are left untouched.
     */
    public long setSpinnerValue ( String value, int appletID, String variableName)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("value", value);

        long retValue = _dbAdapter._database.update("WidgetSpinnerTable", contentValues,
                "applet_id = '" + appletID + "' and variable_name = ?",
                new String[] { String.valueOf( variableName ) });

        return retValue;
    }

    /**
     * Stores the colour as decimal text, which getWidgetColorPickerSingle reads back with
     * Integer.parseInt. Example: 0xFF0000 is stored as "16711680", and a negative ARGB int keeps
     * its minus sign.
     */
    public long setColorPickerValue ( int value, int appletID, String variableName)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put( "value", Integer.toString ( value ));

        long retValue = _dbAdapter._database.update( "WidgetColorPickerSingleTable", contentValues,
                "applet_id = '" + appletID + "' and variable_name = ?",
                new String[] { String.valueOf( variableName ) });

        return retValue;
    }

    /**
     * Overwrites the value text of a custom widget row. The row's type column is not changed.
     */
    public long updateCustomVariableValue ( int appletID, String variableName, String value )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("value", value);

        long retValue = _dbAdapter._database.update("WidgetCustomTable", contentValues,
                "applet_id = '" + appletID + "' and " +
                        "variable_name = ?", new String[] { String.valueOf( variableName ) });
        return retValue;
    }

    /**
     * Inserts the location row first so its new row id can be appended to the widget's id list.
     * Example: the widget value "3__,__7" plus new id 12 becomes "3__,__7__,__12". It returns the
     * number of widget rows updated, so 0 means the location row was added but no widget row
     * matched.
     */
    public long addLocationPickerLocation (UserLocation userLocation, int appletID, String variableName ) {

        //Add the location to the database.
        long locationID = addLocation(userLocation, appletID, variableName );


        //Update the widget with the new id.
        List<String> userLocationIDs = getUserLocationIDs ( appletID, variableName );
        // getUserLocationIDs returns null when the widget row exists but its value column is null
        // or empty, so the list is started fresh in that case.
        if ( userLocationIDs == null ) {
            userLocationIDs = new ArrayList<>();
        }
        userLocationIDs.add ( Long.toString (locationID) );

        String userNewLocationsStr = convertArrayToString ( userLocationIDs );

        long returnVal = updateUserLocationsWidgetValue( userNewLocationsStr, appletID, variableName );


        return returnVal;
    }

    /**
     * Reads the id list from the widget's value column. It returns an empty list when the widget
     * row is missing, null when the row's value is null or empty, and otherwise the split ids as
     * strings.
     */
    public List<String> getUserLocationIDs ( int appletID, String variableName )
    {
        Cursor cursor =_dbAdapter._database.query(true, "WidgetLocationPickerTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                        new String[] { String.valueOf( variableName ) }, null, null, null,
                        null);


        List<String> userLocationIDs = new ArrayList<>();

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );
                String valuesStr = cursor.getString ( valueCol );



                userLocationIDs = convertStringToArray( valuesStr );
            }

            cursor.close();
        }

        return userLocationIDs;
    }

    /**
     * Writes an already joined id string into the location widget's value column. A null value
     * clears the column, which is what convertArrayToString produces for an empty list.
     */
    public long updateUserLocationsWidgetValue (String value, int appletID, String variableName ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("value", value);

        long retValue = _dbAdapter._database.update("WidgetLocationPickerTable", contentValues,
                "applet_id = '" + appletID + "' and " +
                        "variable_name = ?",
                new String[] { String.valueOf( variableName ) });

        return retValue;
    }

    /**
     * position indexes the id list as stored, in insertion order. The widget's list is rewritten
     * before the location row is deleted. Example: ids "3__,__7__,__12" with position 1 stores
     * "3__,__12" and deletes UserLocation 7. Removing the only id stores null. If the list is null
     * or position is out of range, get throws before anything is written.
     */
    public long removeLocationPickerLocation (int position, int appletID, String variableName ) {

        //Get the current locations for this applet registered in the database.
        List<String> userLocationIDs = getUserLocationIDs ( appletID, variableName );
        String locationID = userLocationIDs.get(position);

        //Update the array with this location removed.
        userLocationIDs.remove( position );

        //Update the widget with the new ids.
        String userNewLocationsStr = convertArrayToString ( userLocationIDs );

        updateUserLocationsWidgetValue( userNewLocationsStr, appletID, variableName );

        //Remove the location itself from the database.
        long returnVal = removeLocation ( Long.parseLong(locationID) );


        return returnVal;
    }


    /**
     * Deletes the UserLocationTable row with that id and returns how many rows went, 0 or 1 for a
     * unique id. Widget rows that still list the id are not touched.
     */
    public int removeLocation ( long id )
    {
        return _dbAdapter._database.delete("UserLocationTable",
                "id = '" + id + "'",
                null);

    }

    //Same as for addLocationPickerLocation
    public long addPeoplePickerContact (Contact contact, int appletID, String variableName ) {

        //Add the contact to the database.
        long contactID = addContact ( contact, appletID, variableName );


        //Update the widget with the new id.
        List<String> contactIDs = getContactIDs ( appletID, variableName );
        // Covers the null that getContactIDs returns for a widget row whose value is empty or
        // null.
        if ( contactIDs == null ) {
            contactIDs = new ArrayList<>();
        }
        contactIDs.add ( Long.toString (contactID) );

        String userNewContactssStr = convertArrayToString ( contactIDs );

        long returnVal = updateContactsWidgetValue( userNewContactssStr, appletID, variableName );

        return returnVal;
    }

    /**
     * Reads the people-picker value column as a list of contact id strings. It returns an empty
     * list when no widget row matches, and null when the value is null or empty.
     */
    public List<String> getContactIDs (int appletID, String variableName ) {

        Cursor cursor =_dbAdapter._database.query(true, "WidgetPeoplePickerTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);


        List<String> contactIDs = new ArrayList<>();

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );
                String valuesStr = cursor.getString ( valueCol );



                contactIDs = convertStringToArray( valuesStr );
            }

            cursor.close();
        }

        return contactIDs;
    }
    /**
     * Writes the joined contact id string for one people-picker widget. Passing null clears the
     * stored selection.
     */
    public long updateContactsWidgetValue (String value, int appletID, String variableName ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("value", value);

        long retValue = _dbAdapter._database.update("WidgetPeoplePickerTable", contentValues,
                "applet_id = '" + appletID + "' and " +
                        "variable_name = ?",
                new String[] { String.valueOf( variableName ) });

        return retValue;
    }

    /**
     * Removes the id at the given list position from the widget first, then deletes that contact's
     * row. It returns the ContactTable delete count. A null list or a bad position throws before
     * any write happens.
     */
    public long removePeoplePickerContact (int position, int appletID, String variableName ) {

        //Get the current contacts for this applet registered in the database.
        List<String> contactIDs = getContactIDs ( appletID, variableName );
        String contactID = contactIDs.get(position);

        //Update the array with this contact removed.
        contactIDs.remove( position );

        //Update the widget with the new ids.
        String userNewContactsStr = convertArrayToString ( contactIDs );

        updateContactsWidgetValue( userNewContactsStr, appletID, variableName );

        //Remove the contact itself from the database.
        long returnVal = removeContact( Long.parseLong(contactID) );


        return returnVal;
    }



    /**
     * Deletes the contact row by id. Any people-picker value or custom_values list naming that id
     * keeps it.
     */
    public int removeContact ( long id )
    {
        return _dbAdapter._database.delete("ContactTable",
                "id = '" + id + "'",
                null);

    }

    public void removeApplet ( int appletID )
    {

    }

    //Returns all of the applets in the database
    public LinkedHashMap<Integer, Applet> getAppletsList ( )
    {
        OpenDBConnection();
        LinkedHashMap<Integer, Applet> applets = new LinkedHashMap<>();

        Cursor cursor =_dbAdapter._database.query(true, "AppletsTable",
                null,
                null, null, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {

                do {

                    int appletIDCol = cursor.getColumnIndex( "id" );
                    int nameCol = cursor.getColumnIndex( "name" );
                    int descriptionCol = cursor.getColumnIndex( "description" );
                    int activeCol = cursor.getColumnIndex( "active" );
                    int JSMainFunctionCol = cursor.getColumnIndex( "JS_main_function" );
                    int JSFileNameCol = cursor.getColumnIndex( "JS_file_name" );
                    int typeCol = cursor.getColumnIndex( "type" );

                    int appTypeCol = cursor.getColumnIndex( "app_type" );
                    int logoCol = cursor.getColumnIndex( "logo" );
                    int colorCol = cursor.getColumnIndex( "color" );

                    int appletID = cursor.getInt( appletIDCol );
                    String name = cursor.getString( nameCol );
                    String description = cursor.getString( descriptionCol );
                    // Stored through ContentValues as 1 or 0, so only 1 reads as active.
                    Boolean active = cursor.getInt( activeCol ) == 1;
                    String JSMainFunction = cursor.getString( JSMainFunctionCol );
                    String JSFileName = cursor.getString( JSFileNameCol );
                    String typeStr = cursor.getString(typeCol);
                    AppletType type = AppletType.valueOf( typeStr );

                    String appTypeStr = cursor.getString(appTypeCol);
                    AppType appType = AppType.valueOf( appTypeStr );

                    String logo = cursor.getString( logoCol );
                    String color = cursor.getString( colorCol );

                    Triggers triggers = getTriggers( appletID );
                    LinkedHashMap<String, Variable> variables = getVariables( appletID );

                    Applet applet = new Applet ( appletID, name, description, active, JSMainFunction, JSFileName, triggers, variables, type, appType, logo, color );

                    // Keyed by the applet's own _id, so two rows with the same id would leave only
                    // the later one.
                    applets.put ( applet._id, applet );


                } while ( cursor.moveToNext() );
            }

            cursor.close();
        }

        return applets;

    }

    /**
     * Keeps at most one Primary and one Secondary trigger. A later row of the same type replaces
     * an earlier one, and rows with any other trigger_type are skipped. Either trigger may be null
     * in the result, for example for an applet stored without a secondary trigger.
     */
    public Triggers getTriggers ( int appletID )
    {
        Trigger primary = null;
        Trigger secondary = null;

        Cursor cursor =_dbAdapter._database.query(true, "TriggersTable",
                null,
                "Applet_id= " + appletID,
                null, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {

                do {

                    int triggerTypeCol = cursor.getColumnIndex( "trigger_type" );
                    int eventTypesCol = cursor.getColumnIndex( "event_type" );
                    int descriptionCol = cursor.getColumnIndex( "description" );


                    String triggerType = cursor.getString ( triggerTypeCol );
                    String eventTypesStr = cursor.getString( eventTypesCol );
                    String description = cursor.getString( descriptionCol );

                    // Compares against the enum constant names that addTrigger writes through
                    // triggerType.name().
                    if ( triggerType.equals (TriggerType.Primary.name()) )
                    {
                        List<String> eventTypes = convertStringToArray ( eventTypesStr ) ;
                        primary = new Trigger( eventTypes, description );
                    }
                    else if ( triggerType.equals (TriggerType.Secondary.name()) )
                    {
                        List<String> eventTypes = convertStringToArray ( eventTypesStr ) ;
                        secondary = new Trigger( eventTypes, description );
                    }


                } while ( cursor.moveToNext() );
            }

            cursor.close();
        }

        Triggers triggers = new Triggers( primary, secondary);
        return triggers;
    }

    /**
     * Rebuilds the applet's variables keyed by name, so a repeated name keeps only the last row
     * read. A widget_type of "" is the marker addVariable writes for a variable without a widget,
     * and it becomes a null widget here. Any other text must be a WidgetType constant name, or
     * valueOf throws.
     */
    public LinkedHashMap<String, Variable> getVariables ( int appletID )
    {
        LinkedHashMap<String, Variable> variables = new LinkedHashMap<>();

        Cursor cursor =_dbAdapter._database.query(true, "VariableTable",
                null,
                "applet_id= " + appletID,
                null, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {

                do {

                    int variableNameCol = cursor.getColumnIndex( "name" );
                    int variableLabelCol = cursor.getColumnIndex( "label" );
                    int variableDescriptionCol = cursor.getColumnIndex( "description" );
                    int variableTypeCol = cursor.getColumnIndex( "variable_type" );
                    int widgetIDCol = cursor.getColumnIndex( "widget_id" );
                    int widgetTypeCol = cursor.getColumnIndex( "widget_type" );

                    String variableName = cursor.getString( variableNameCol );
                    String variableLable = cursor.getString( variableLabelCol );
                    String variableDescription = cursor.getString( variableDescriptionCol );
                    VariableType variableType = VariableType.valueOf ( cursor.getString( variableTypeCol ) );

                    Integer.parseInt( cursor.getString(widgetIDCol) );
                    String widgetTypeStr = cursor.getString( widgetTypeCol );
                    WidgetType widgetType = widgetTypeStr.equals( "" ) ? null : WidgetType.valueOf( widgetTypeStr );

                    Widget  widget = null;

                    //Get relevant widget information also; a variable stored without a widget has none.
                    if ( widgetType != null ) switch (widgetType)
                    {
                        case onoff:
                            //WidgetSwitch
                            widget = getWidgetSwitch ( appletID, variableName );
                            break;

                        case button:
                            //WidgetButton
                            widget = getWidgetButton ( appletID, variableName );
                            break;

                        case spinnermulti:
                            //WidgetSpinnerSingle
                            widget = getWidgetSpinnerSingle( appletID, variableName, true );
                            break;

                        case spinner:
                            //WidgetSpinnerSingle
                            widget = getWidgetSpinnerSingle ( appletID, variableName, false );
                            break;

                        case color_picker:
                            //WidgetColorPickerSingle
                            widget = getWidgetColorPickerSingle ( appletID, variableName );
                            break;

                        case people_picker:
                            //WidgetPeople picker
                            widget = getWidgetPeoplePickerMultiple( appletID, variableName );

                            break;

                        case location_picker:
                            widget = getWidgetLocationPickerMultiple ( appletID, variableName );
                            break;

                        case custom:
                            widget = getWidgetCustom ( appletID, variableName );
                            break;

                        case text:
                            widget = getWidgetText ( appletID, variableName );
                            break;

                    }

                    Variable variable = new Variable( variableName, variableLable, variableDescription, variableType, widget );
                    variables.put(variable._name, variable);


                } while ( cursor.moveToNext() );
            }

            cursor.close();
        }
        return variables;
    }

    /**
     * Returns null when no switch row exists for the pair. Otherwise the stored 1 becomes true and
     * anything else becomes false.
     */
    public WidgetSwitch getWidgetSwitch ( int appletID, String variableName )
    {
        WidgetSwitch ws = null;
        Cursor cursor =_dbAdapter._database.query(true, "WidgetSwitchTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );

                Boolean value = cursor.getInt( valueCol ) == 1;

                ws = new WidgetSwitch( value );
            }
            cursor.close();
        }

        return ws;
    }

    /**
     * Returns null when no text row matches. Otherwise the stored string, which may itself be
     * null, is wrapped as is.
     */
    public WidgetText getWidgetText ( int appletID, String variableName )
    {
        WidgetText text = null;
        Cursor cursor =_dbAdapter._database.query(true, "WidgetTextTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );

                String value = cursor.getString( valueCol );

                text = new WidgetText(value);
            }
            cursor.close();
        }

        return text;
    }




    /**
     * Reads the single value column of the button row, or returns null if none matches.
     */
    public WidgetButton getWidgetButton ( int appletID, String variableName )
    {
        WidgetButton button = null;
        Cursor cursor =_dbAdapter._database.query(true, "WidgetButtonTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );

                String value = cursor.getString( valueCol );

                button = new WidgetButton( value );
            }
            cursor.close();
        }

        return button;
    }

    //Used for both spinnerSingle and spinnerMulti with an additional boolean for the latter.
    public WidgetSpinnerSingle getWidgetSpinnerSingle ( int appletID, String variableName, boolean multiSelect )
    {
        WidgetSpinnerSingle widget = null;
        Cursor cursor =_dbAdapter._database.query(true, "WidgetSpinnerTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );
                int customValuesCol = cursor.getColumnIndex( "custom_values" );

                String value = cursor.getString( valueCol );
                String customValuesStr = cursor.getString( customValuesCol );

                List<String> customValues = convertStringToArray( customValuesStr );

                if ( multiSelect )
                {
                    widget = new WidgetSpinnerSingle(customValues, value, true);
                }
                else {
                    widget = new WidgetSpinnerSingle(customValues, value, false);
                }

            }
            cursor.close();
        }

        return widget;
    }

    /**
     * The value column must hold integer text, as setColorPickerValue and
     * addWidgetColorPickerSingle write it. Null or other text makes parseInt throw
     * NumberFormatException. The choices come back as a list of Strings typed as Object, matching
     * convertOArrayToString on the way in.
     */
    public WidgetColorPickerSingle getWidgetColorPickerSingle ( int appletID, String variableName )
    {
        WidgetColorPickerSingle single = null;
        Cursor cursor =_dbAdapter._database.query(true, "WidgetColorPickerSingleTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );
                int customValuesCol = cursor.getColumnIndex( "custom_values" );

                Integer value = Integer.parseInt ( cursor.getString ( valueCol ) );
                String customValuesStr = cursor.getString( customValuesCol );

                List<Object> customValues = convertStringToOArray( customValuesStr );

                single = new WidgetColorPickerSingle(customValues, value);
            }
            cursor.close();
        }

        return single;
    }

    /**
     * Both columns hold ContactTable id lists. value is the chosen people and custom_values the
     * offered ones, and each is resolved separately, so either list is null when its column is
     * empty.
     */
    public WidgetPeoplePickerMultiple getWidgetPeoplePickerMultiple ( int appletID, String variableName )
    {
        WidgetPeoplePickerMultiple multiple = null;
        Cursor cursor =_dbAdapter._database.query(true, "WidgetPeoplePickerTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );
                int customValuesCol = cursor.getColumnIndex( "custom_values" );

                String valuesStr = cursor.getString( valueCol );
                List<Contact> contactValues = getContactsFromIds( valuesStr );

                String customValuesStr = cursor.getString( customValuesCol );
                List<Contact> contactCustomValues = getContactsFromIds ( customValuesStr );

                multiple = new WidgetPeoplePickerMultiple( contactCustomValues, contactValues );
            }
            cursor.close();
        }

        return multiple;
    }

    /**
     * Turns a joined id string into Contact objects. Example: "4__,__9" looks up contacts 4 and 9
     * in order. Null or "" input returns null, not an empty list. Empty pieces are skipped. An id
     * with no ContactTable row adds a null entry, and a non-numeric piece throws
     * NumberFormatException.
     */
    public List<Contact> getContactsFromIds ( String contactIDs )
    {
        List<Contact> contactsList;

        if ( contactIDs != null && !contactIDs.equals( "" ) ) {
            contactsList = new ArrayList<>();

            List<String> idsList = convertStringToArray( contactIDs );

            for (String idStr : idsList) {

                if ( !idStr.equals( "" ) ) {
                    int id = Integer.parseInt(idStr);
                    Contact contact = getContactFromID(id);

                    contactsList.add(contact);
                }
            }
        }
        else
        {
            contactsList = null;
        }

        return contactsList;

    }

    /**
     * Returns the first ContactTable row with that id, or null. addContact stores a missing uri as
     * "", and Uri.parse turns that into an empty but non-null Uri, so contacts saved without a uri
     * do not come back with a null one.
     */
    public Contact getContactFromID ( int id ) {


        Cursor cursor = _dbAdapter._database.query(true, "ContactTable",
                null,
                "id= " + id ,
                null, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int nameCol = cursor.getColumnIndex( "name" );
                int numberCol = cursor.getColumnIndex("number");
                int uriCol = cursor.getColumnIndex("uri");
                int colorCol = cursor.getColumnIndex("color");

                String name = cursor.getString( nameCol );

                String number = cursor.getString(numberCol);
                String color = cursor.getString( colorCol );


                String uriStr = cursor.getString(uriCol);
                Uri uri = Uri.parse(uriStr);

                Contact contact = new Contact( name, number, uri, color);

                cursor.close();
                return contact;
            }

            cursor.close();
        }

        return null;
    }

    /**
     * Mirrors the people picker: value lists the chosen location ids and custom_values the offered
     * ones, each resolved through UserLocationTable and null when its column is empty.
     */
    public WidgetLocationPickerMultiple getWidgetLocationPickerMultiple( int appletID, String variableName )
    {
        WidgetLocationPickerMultiple multiple = null;

        Cursor cursor =_dbAdapter._database.query(true, "WidgetLocationPickerTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );
                int customValuesCol = cursor.getColumnIndex( "custom_values" );

                String valuesStr = cursor.getString( valueCol );
                List<UserLocation> userLocationValues = getUserLocationsFromIds( valuesStr );

                String customValuesStr = cursor.getString( customValuesCol );
                List<UserLocation> userLocationCustomValues = getUserLocationsFromIds( customValuesStr );

                multiple = new WidgetLocationPickerMultiple( userLocationCustomValues, userLocationValues );
            }
            cursor.close();
        }

        return multiple;
    }

    /**
     * Same resolution as getContactsFromIds, for locations. It returns null for null or "" input,
     * skips empty pieces, and adds a null entry for an id whose row is missing.
     */
    public List<UserLocation> getUserLocationsFromIds ( String userLocationIDs )
    {
        List<UserLocation> userLocationsList;

        if ( userLocationIDs != null && !userLocationIDs.equals( "" ) ) {
            userLocationsList = new ArrayList<>();

            List<String> idsList = convertStringToArray( userLocationIDs );

            for (String idStr : idsList) {

                if ( !idStr.equals( "" ) ) {
                    int id = Integer.parseInt(idStr);
                    UserLocation userLocation = getUserLocationFromID(id);

                    userLocationsList.add(userLocation);
                }
            }
        }
        else
        {
            userLocationsList = null;
        }

        return userLocationsList;
    }

    /**
     * The coordinates are read as text and parsed with Double.parseDouble. A null column makes
     * parseDouble throw, so a location row needs both coordinates. Returns null when the id has no
     * row.
     */
    public UserLocation getUserLocationFromID ( int locationID ) {
        Cursor cursor =_dbAdapter._database.query(true, "UserLocationTable",
                null,
                "id= " + locationID,
                null, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int nameCol = cursor.getColumnIndex( "name" );
                int searchStringCol = cursor.getColumnIndex("search_string");
                int lattitudeCol = cursor.getColumnIndex("lattitude");
                int longitudeCol = cursor.getColumnIndex("longitude");

                String name = cursor.getString( nameCol );
                String searchString = cursor.getString( searchStringCol );
                Double lattitude = Double.parseDouble( cursor.getString( lattitudeCol ) );
                Double longitude = Double.parseDouble( cursor.getString( longitudeCol ) );



                UserLocation userLocation = new UserLocation(name, searchString, new LatLng ( lattitude, longitude ) );

                cursor.close();
                return userLocation;
            }

            cursor.close();
        }

        return null;
    }

    /**
     * Builds an unparameterised WidgetCustom from the stored type and value text. When no row
     * matches it logs an error and returns null.
     */
    public WidgetCustom getWidgetCustom( int appletID, String variableName )
    {
        WidgetCustom custom = null;

        Cursor cursor =_dbAdapter._database.query(true, "WidgetCustomTable",
                null,
                "applet_id= " + appletID + " and " +
                        "variable_name= ?",
                new String[] { String.valueOf( variableName ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                int valueCol = cursor.getColumnIndex( "value" );
                int typeCol = cursor.getColumnIndex( "type" );

                String value = cursor.getString( valueCol );
                String type = cursor.getString( typeCol );

                WidgetCustom<?> widgetCustom = new WidgetCustom(type, value);
                cursor.close();
                return widgetCustom;
            }
            cursor.close();
        }
        Log.e (TAG, "getWidgetCustom() returning null" );
        return custom;
    }

    /**
     * Writes the applet row with its own id, then its triggers, then one VariableTable row per
     * variable in map order. addVariable inserts each widget row before the variable row.
     * String.valueOf turns a null type, app type, logo or color into the text "null", and
     * getAppletsList reads that text back.
     */
    public void addApplet ( Applet applet )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", applet._id);
        contentValues.put("name", applet._name);
        contentValues.put("description", applet._description);
        contentValues.put("active", applet._active);
        contentValues.put("JS_main_function", applet._JSmainFunction);
        contentValues.put("JS_file_name", applet._JSfileName);
        contentValues.put("type", String.valueOf(applet._type));
        contentValues.put("app_type", String.valueOf(applet._appType));
        contentValues.put("logo", String.valueOf(applet._logo));
        contentValues.put("color", String.valueOf(applet._color));

        _dbAdapter._database.insert("AppletsTable", null, contentValues);

        if ( applet._triggers != null )
        {
            if ( applet._triggers._primary != null )
            {
                addTrigger ( applet._id, applet._triggers._primary, TriggerType.Primary );
            }
            if ( applet._triggers._secondary != null )
            {
                addTrigger ( applet._id, applet._triggers._secondary, TriggerType.Secondary );
            }
        }

        if ( applet._variables != null )
        {
            Iterator<Map.Entry<String, Variable>> iter = applet._variables.entrySet().iterator();

            while ( iter.hasNext() )
            {
                Map.Entry<String, Variable> variableEntry = iter.next();
                Variable variable = variableEntry.getValue();

                addVariable ( applet._id, variable );

            }
        }
    }

    /**
     * The widget row is inserted first so that its returned row id can be stored in widget_id. A
     * variable without a widget gets widget_type "" and widget_id -1, which getVariables maps back
     * to a null widget. A widget type with no branch below still gets widget_type stored, but no
     * widget row and no widget_id.
     */
    public void addVariable ( int appletID, Variable variable )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("name", variable._name);
        contentValues.put("label", variable._label);
        contentValues.put("description", variable._description);
        contentValues.put("variable_type", variable._type.name());

        if ( variable._widget != null )
        {
            WidgetType wt = variable._widget.getType();

            contentValues.put("widget_type", wt.name());

            if ( wt == WidgetType.onoff )
            {
                long widgetID = addWidgetSwitch ( appletID, variable._name, ( WidgetSwitch ) variable._widget );
                contentValues.put("widget_id", widgetID);
            }
            else if ( wt == WidgetType.button )
            {
                long widgetID =  addWidgetButton(appletID, variable._name, ( WidgetButton ) variable._widget );
                contentValues.put("widget_id", widgetID);
            }
            else if ( wt == WidgetType.spinnermulti || wt == WidgetType.spinner )
            {
                long widgetID =  addWidgetSpinnerSingle(appletID, variable._name, ( WidgetSpinnerSingle ) variable._widget );
                contentValues.put("widget_id", widgetID);
            }
            else if ( wt == WidgetType.people_picker )
            {
                long widgetID = addWidgetPeoplePickerMultiple(appletID, variable._name, (WidgetPeoplePickerMultiple) variable._widget );
                contentValues.put( "widget_id", widgetID );
            }
            else if ( wt == WidgetType.location_picker )
            {
                long widgetID = addWidgetLocationPickerMultiple (appletID, variable._name, (WidgetLocationPickerMultiple) variable._widget );
                contentValues.put( "widget_id", widgetID );
            }
            else if ( wt == WidgetType.custom )
            {
                long widgetID = addWidgetCustom(appletID, variable._name, (WidgetCustom) variable._widget );
                contentValues.put( "widget_id", widgetID );
            }
            else if ( wt == WidgetType.color_picker )
            {
                long widgetID = addWidgetColorPickerSingle( appletID, variable._name, (WidgetColorPickerSingle) variable._widget );
                contentValues.put( "widget_id", widgetID );
            }
            else if ( wt == WidgetType.text )
            {
                long widgetID = addWidgetText( appletID, variable._name, (WidgetText) variable._widget );
                contentValues.put( "widget_id", widgetID );
            }
        }
        else {
            contentValues.put("widget_type", "");
            contentValues.put("widget_id", -1);
        }

        _dbAdapter._database.insert("VariableTable", null, contentValues);

    }

    /**
     * Inserts the switch state for one applet variable. It returns the new row id, or -1 when
     * SQLite rejects the insert.
     */
    public long addWidgetSwitch ( int appletID, String variableName, WidgetSwitch widget )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("variable_name", variableName);
        contentValues.put("value", widget.get_value());

        long retVal = _dbAdapter._database.insert("WidgetSwitchTable", null, contentValues);

        return retVal;
    }

    /**
     * Inserts the text widget's current value, keyed by applet id and variable name. It returns
     * the new row id or -1.
     */
    public long addWidgetText ( int appletID, String variableName, WidgetText widget )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("variable_name", variableName);
        contentValues.put("value", widget.get_value() );


        long retVal = _dbAdapter._database.insert("WidgetTextTable", null, contentValues);

        return retVal;
    }

    /**
     * Stores the button's value text under the applet and variable pair. It returns the new row id
     * or -1.
     */
    public long addWidgetButton( int appletID, String variableName, WidgetButton widget ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("variable_name", variableName);
        contentValues.put("value", widget.get_value() );

        long retVal = _dbAdapter._database.insert("WidgetButtonTable", null, contentValues);

        return retVal;
    }

    /**
     * Serves both spinner kinds; nothing stored marks which one it is. The value must be a String,
     * or the cast throws ClassCastException. The choices are joined with strSeparator, and an
     * empty or null choice list is stored as NULL.
     */
    public long addWidgetSpinnerSingle( int appletID, String variableName, WidgetSpinnerSingle widget ) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("variable_name", variableName);
        contentValues.put("value", (String) widget.get_value() );
        String customValues = convertArrayToString ( widget.get_customValues() );
        contentValues.put("custom_values", customValues);

        long retVal = _dbAdapter._database.insert("WidgetSpinnerTable", null, contentValues);

        return retVal;
    }

    /**
     * Inserts every chosen and every offered contact as its own ContactTable row, then stores the
     * two joined id lists. A contact present in both lists gets two rows. A null list is stored as
     * "" and an empty list as NULL; both read back as null.
     */
    public long addWidgetPeoplePickerMultiple( int appletID, String variableName, WidgetPeoplePickerMultiple widget ) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("variable_name", variableName );

        //Insert all relevant contacts into the database
        String contactIds = InsertContacts ( widget.get_value(), appletID, variableName );
        contentValues.put("value", contactIds );

        //Insert all relevant contacts into the database
        String customValues = InsertContacts( widget.get_customValues(), appletID, variableName );
        contentValues.put("custom_values", customValues);

        long retVal = _dbAdapter._database.insert("WidgetPeoplePickerTable", null, contentValues);

        return retVal;
    }

    /**
     * Returns the joined ids of the inserted contact rows. Example: three contacts inserted as
     * rows 5, 6 and 7 give "5__,__6__,__7". A null list gives "". An empty list gives null through
     * convertArrayToString. A failed insert contributes "-1" to the string.
     */
    public String InsertContacts ( List<Contact> contacts, int appletID, String variableName )
    {
        String s;
        List<String> contactIDs = new ArrayList<>();

        if ( contacts == null ){
            s = "";
        }
        else{
            for ( int i=0; i<contacts.size(); i++ )
            {
                contactIDs.add( Long.toString ( addContact( contacts.get(i),  appletID, variableName ) ) );
            }

            s = convertArrayToString( contactIDs );
        }

        return s;
    }



    /**
     * Tags the contact row with its applet and variable. A null uri is stored as "", which
     * getContactFromID turns back into an empty Uri. It returns the new row id or -1.
     */
    public long addContact ( Contact contact, int appletID, String variableName )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("variable_name", variableName );

        contentValues.put("name", contact._name);
        contentValues.put("number", contact._number);
        contentValues.put("color", contact._color);

        if ( contact._uri == null )
            contentValues.put("uri", "");
        else
            contentValues.put( "uri", contact._uri.toString() );

        long retVal = _dbAdapter._database.insert("ContactTable", null, contentValues);

        return retVal;
    }

    /**
     * Same row layout as addContact, without applet or variable columns, since shortlist contacts
     * stand on their own. Callers can use isContactInShortlist before calling this, because this
     * method inserts without checking for an existing row.
     */
    public long addShortlistContact ( Contact contact )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("name", contact._name);
        contentValues.put("number", contact._number);
        contentValues.put("color", contact._color);

        if ( contact._uri == null )
            contentValues.put("uri", "");
        else
            contentValues.put( "uri", contact._uri.toString() );

        long retVal = _dbAdapter._database.insert("ShortlistContactsTable", null, contentValues);

        return retVal;
    }

    /**
     * Matches by the uri's text form, so every shortlist row with that uri is deleted. It returns
     * the number of rows removed.
     */
    public int removeShortlistContact ( Contact contact )
    {
        return _dbAdapter._database.delete("ShortlistContactsTable",
                "uri = ?",
                new String[] { String.valueOf( contact._uri ) });

    }

    /**
     * True when at least one shortlist row has the contact's uri text.
     */
    public Boolean isContactInShortlist ( Contact contact )
    {
        Cursor cursor =_dbAdapter._database.query(true, "ShortlistContactsTable",
                null,
                "uri = ?",
                new String[] { String.valueOf( contact._uri ) }, null, null, null,
                null);

        if ( cursor != null )
        {
            Boolean inShortlist = cursor.getCount() > 0;
            cursor.close();
            return inShortlist;
        }

        return false;
    }

    /**
     * Stores the app's id and color. It returns the new row id or -1.
     */
    public long addShortlistApp ( ShortlistApp app )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", app._id);
        contentValues.put("color", app._color);

        long retVal = _dbAdapter._database.insert("ShortlistAppsTable", null, contentValues);

        return retVal;
    }

    /**
     * Deletes shortlisted apps with that id and returns how many rows were removed.
     */
    public int removeShortlistApp ( long id )
    {
        return _dbAdapter._database.delete("ShortlistAppsTable",
                "id = '" + id + "'",
                null);
    }

    /**
     * A null uri or app identifier is stored as "". entryorder and expirationTimeUTC are copied as
     * given, and nothing here checks for expiry.
     */
    public long addShortlistEntry ( ShortlistEntry entry )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("entryorder", entry._order);

        if ( entry._uri == null )
            contentValues.put("uri", "");
        else
            contentValues.put( "uri", entry._uri.toString() );

        if ( entry._androidAppIdentifier == null )
            contentValues.put("androidAppIdentifier", "");
        else
            contentValues.put( "androidAppIdentifier", entry._androidAppIdentifier );

        contentValues.put( "appletID", entry._appletID );
        contentValues.put( "expirationTimeUTC", entry._expirationTimeUTC );

        long retVal = _dbAdapter._database.insert("ShortlistEntriesTable", null, contentValues);

        return retVal;
    }

    /**
     * Three overloads delete shortlist entries by a different key: this one by uri text, the next
     * by applet id, the last by app identifier. Each returns the number of rows deleted.
     */
    public int removeShortlistEntry ( Uri uri )
    {

        return _dbAdapter._database.delete("ShortlistEntriesTable",
                "uri = ?",
                new String[] { String.valueOf( uri ) });
    }

    public int removeShortlistEntry ( int appletID )
    {
        return _dbAdapter._database.delete("ShortlistEntriesTable",
                "appletID = '" + appletID + "'",
                null);
    }

    public int removeShortlistEntry ( String androidAppIdentifier )
    {

        return _dbAdapter._database.delete("ShortlistEntriesTable",
                "androidAppIdentifier = ?",
                new String[] { String.valueOf( androidAppIdentifier ) });
    }

    /**
     * Returns every shortlist entry in the order SQLite yields them, since the query sets no ORDER
     * BY. Callers needing the user's order must sort by each entry's order field. A stored "" uri
     * comes back as an empty Uri.
     */
    public List<ShortlistEntry> getShortlistEntries ( ) {
        List<ShortlistEntry> shortlistEntries = new ArrayList<>();

        Cursor cursor =_dbAdapter._database.query(true, "ShortlistEntriesTable",
                null,
                null,
                null, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {

                do {
                    int orderCol = cursor.getColumnIndex( "entryorder" );
                    int uriCol = cursor.getColumnIndex( "uri" );
                    int appletIDCol = cursor.getColumnIndex( "appletID");
                    int androidAppIdentifierCol = cursor.getColumnIndex( "androidAppIdentifier" );
                    int expirationTimeCol = cursor.getColumnIndex( "expirationTimeUTC" );


                    int order = cursor.getInt( orderCol );

                    String uriStr = cursor.getString ( uriCol );
                    Uri uri = Uri.parse(uriStr);

                    int appletID = cursor.getInt ( appletIDCol );

                    String androidAppIdentifier = cursor.getString( androidAppIdentifierCol );

                    long expirationTimeUTC = cursor.getLong( expirationTimeCol );

                    ShortlistEntry entry = new ShortlistEntry( order, uri, appletID, androidAppIdentifier, expirationTimeUTC );

                    shortlistEntries.add( entry );


                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }

        return shortlistEntries;
    }

    /**
     * Lists all shortlisted apps with their colors. It returns an empty list when the table has no
     * rows.
     */
    public List<ShortlistApp> getShortlistApps ( ) {
        List<ShortlistApp> shortlistApps = new ArrayList<>();

        Cursor cursor =_dbAdapter._database.query(true, "ShortlistAppsTable",
                null,
                null,
                null, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {

                do {
                    int idCol = cursor.getColumnIndex( "id");
                    int colorCol = cursor.getColumnIndex( "color" );

                    int id = cursor.getInt( idCol );

                    String color = cursor.getString( colorCol );

                    ShortlistApp shortlistApp = new ShortlistApp( id, color );

                    shortlistApps.add( shortlistApp );


                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }

        return shortlistApps;
    }

    /**
     * Changes the color of the shortlisted app whose id matches app._id. It returns the number of
     * rows updated.
     */
    public long updateShortlistAppColor ( ShortlistApp app, String newColor ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("color", newColor);

        long retValue = _dbAdapter._database.update("ShortlistAppsTable", contentValues,
                "id = '" + app._id + "'", null);

        return retValue;
    }

    /**
     * Builds each ShortlistContact with fixed 0 and true for its last two arguments, because those
     * are not stored in the table.
     */
    public List<ShortlistContact> getShortlistContacts ( ) {
        List<ShortlistContact> contactsList = new ArrayList<>();

        Cursor cursor =_dbAdapter._database.query(true, "ShortlistContactsTable",
                null,
                null,
                null, null, null, null,
                null);

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {

                do {
                    int nameCol = cursor.getColumnIndex( "name" );
                    int numberCol = cursor.getColumnIndex("number");
                    int uriCol = cursor.getColumnIndex("uri");
                    int colorCol = cursor.getColumnIndex("color");

                    String name = cursor.getString( nameCol );

                    String number = cursor.getString(numberCol);
                    String colorStr = cursor.getString( colorCol );


                    String uriStr = cursor.getString(uriCol);
                    Uri uri = Uri.parse(uriStr);

                    ShortlistContact contact = new ShortlistContact( name, number, uri, colorStr, 0, true );

                    contactsList.add( contact );


                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }

        return contactsList;
    }

    /**
     * Matches ContactTable rows by uri only, so the color changes for that contact in every applet
     * and widget that stored it.
     */
    public long updateContactColor ( Contact contact, String newColor ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("color", newColor);

        long retValue = _dbAdapter._database.update("ContactTable", contentValues,
                "uri = ?", new String[] { String.valueOf( contact._uri ) });

        return retValue;
    }

    /**
     * Same uri-based update, applied to the shortlist copy of the contact, which is a separate row
     * from any ContactTable row.
     */
    public long updateShortlistContactColor ( Contact contact, String newColor ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("color", newColor);

        long retValue = _dbAdapter._database.update("ShortlistContactsTable", contentValues,
                "uri = ?", new String[] { String.valueOf( contact._uri ) });

        return retValue;
    }

    /**
     * Inserts every chosen and offered location as its own UserLocationTable row, then stores the
     * two joined id lists. A null list is stored as "" and an empty one as NULL.
     */
    public long addWidgetLocationPickerMultiple( int appletID, String variableName, WidgetLocationPickerMultiple widget ) {

        ContentValues contentValues = new ContentValues();

        contentValues.put( "applet_id", appletID );
        contentValues.put( "variable_name", variableName );

        //Insert all relevant user Locations into the database
        String userLocationIds = InsertUserLocations ( widget.get_value(), appletID, variableName );
        contentValues.put( "value", userLocationIds );

        //Insert all relevant user Locations into the database
        String customValues = InsertUserLocations( widget.get_customValues(), appletID, variableName );
        contentValues.put( "custom_values", customValues );

        long retVal = _dbAdapter._database.insert("WidgetLocationPickerTable", null, contentValues);

        return retVal;
    }

    /**
     * Returns the joined ids of the new location rows, for example "8__,__9". A null list gives ""
     * and an empty list gives null.
     */
    public String InsertUserLocations ( List<UserLocation> userLocations, int appletID, String variableName )
    {
        List<String> userLocationIDs = new ArrayList<>();

        String s;

        if ( userLocations == null ) {
            s = "";
        }
        else {
            for (int i = 0; i < userLocations.size(); i++) {
                userLocationIDs.add(Long.toString(addLocation(userLocations.get(i), appletID, variableName)));
            }

            s = convertArrayToString(userLocationIDs);
        }
        return s;
    }

    /**
     * Latitude and longitude are put as Doubles. getUserLocationFromID reads them back as text and
     * parses them. It returns the new row id or -1.
     */
    public long addLocation ( UserLocation userLocation, int appletID, String variableName )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put( "applet_id", appletID );
        contentValues.put( "variable_name", variableName );

        contentValues.put( "name", userLocation._name );
        contentValues.put( "search_string", userLocation._searchString );
        contentValues.put( "lattitude", userLocation._latLng.latitude );
        contentValues.put( "longitude", userLocation._latLng.longitude );

        long retVal = _dbAdapter._database.insert("UserLocationTable", null, contentValues);

        return retVal;
    }

    /**
     * The value must be a String for the cast to pass. The type text is stored beside it so
     * getWidgetCustom can rebuild the widget.
     */
    public long addWidgetCustom( int appletID, String variableName, WidgetCustom widget ) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("variable_name", variableName);
        contentValues.put("value", (String) widget.get_value() );
        contentValues.put( "type", widget.get_type() );

        long retVal = _dbAdapter._database.insert("WidgetCustomTable", null, contentValues);

        return retVal;
    }

    /**
     * The value must be an Integer and is stored as decimal text. Each choice must be a String,
     * since convertOArrayToString casts every element.
     */
    public long addWidgetColorPickerSingle( int appletID, String variableName, WidgetColorPickerSingle widget ) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("applet_id", appletID);
        contentValues.put("variable_name", variableName);
        contentValues.put("value", Integer.toString( (Integer) widget.get_value() ) );
        String customValues = convertOArrayToString ( widget.get_customValues() );
        contentValues.put("custom_values", customValues);

        long retVal = _dbAdapter._database.insert("WidgetColorPickerSingleTable", null, contentValues);

        return retVal;
    }

    /**
     * Stores one trigger with its event types joined by strSeparator. The trigger type is stored
     * by enum name, which getTriggers compares against. An empty event list is stored as NULL.
     */
    public void addTrigger ( int appletID, Trigger trigger, TriggerType triggerType )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("Applet_id", appletID);
        contentValues.put("description", trigger._description);

        String eventTypes = convertArrayToString( trigger._eventTypes );
        contentValues.put("event_type", eventTypes);

        contentValues.put("trigger_type", triggerType.name());

        _dbAdapter._database.insert("TriggersTable", null, contentValues);

    }


    /**
     * Joins with strSeparator between elements only. Example: ["3","7"] gives "3__,__7" and ["3"]
     * gives "3". Null or empty input gives null, not "", so an empty list reads back as null
     * through convertStringToArray rather than as an empty list.
     */
    public static String convertArrayToString ( List<String> array )
    {
        if ( array == null || array.size() == 0 )
        {
            return null;
        }
        String str = "";

        for ( int i=0; i<array.size(); i++ )
        {
            str += array.get(i);

            // Do not append the separator after the last element
            if(i<array.size()-1){
                str+= strSeparator;
            }
        }
        return str;
    }

    /**
     * Same joining as convertArrayToString for a list of Objects. Every element must be a String,
     * or the cast throws ClassCastException.
     */
    public static String convertOArrayToString ( List<Object> array )
    {
        if ( array == null || array.size() == 0 )
        {
            return null;
        }
        String str = "";

        for ( int i=0; i<array.size(); i++ )
        {
            str += (String) array.get(i);

            // Do not append the separator after the last element
            if(i<array.size()-1){
                str+= strSeparator;
            }
        }
        return str;
    }

    /**
     * Splits on strSeparator. String.split treats it as a regular expression, but it holds no
     * special characters, so it matches literally. Example: "3__,__7" gives ["3","7"]. Trailing
     * empty pieces are dropped by split, so "3__,__" gives ["3"]. Null or "" gives null.
     */
    public static List<String> convertStringToArray ( String str )
    {
        if ( str != null && !str.equals ( "" ) )
        {
            List<String> returnArr;

            String[] arr = str.split(strSeparator);

            returnArr = new ArrayList<>();
            for (String s : arr) {
                returnArr.add(s);
            }

            return returnArr;

        }
        else
        {
            return null;
        }
    }

    /**
     * Same splitting as convertStringToArray, returning the Strings in a List of Object for the
     * color picker's choice list.
     */
    public static List<Object> convertStringToOArray ( String str )
    {
        if ( str != null && !str.equals ( "" ) )
        {
            List<Object> returnArr;

            String[] arr = str.split(strSeparator);

            returnArr = new ArrayList<Object>();
            for (String s : arr) {
                returnArr.add(s);
            }

            return returnArr;
        }
        else
        {
            return null;
        }
    }

    /**
     * Appends one log line. Only the text is written here; ReadPersistentLogEntries reads the
     * timestamp column as well.
     */
    public void InsertPersistentLogEntry ( String log_entry )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("log_entry", log_entry);

        _dbAdapter._database.insert("PersistentLogsTable", null, contentValues);
    }

    /**
     * Returns up to numEntries entries, newest first by descending id, one per line as "timestamp:
     * entry". Example: two rows give "t2: b\nt1: a\n". It returns "" when the table is empty.
     */
    public String ReadPersistentLogEntries ( int numEntries )
    {
        String logEntries = "";

        Cursor cursor =_dbAdapter._database.query(true, "PersistentLogsTable",
                null,
                null,
                null,
                null, null, "id DESC",
                Integer.toString ( numEntries ));

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                do {
                    int logEntryCol = cursor.getColumnIndex( "log_entry");
                    int timeStampCol = cursor.getColumnIndex( "timestamp");

                    String logEntry = cursor.getString( logEntryCol );
                    String timestamp = cursor.getString( timeStampCol );

                    logEntries += timestamp + ": " + logEntry + "\n";
                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }

        return logEntries;
    }

    /**
     * Inserts a device record as given. Nothing here checks for an existing row with the same type
     * and address.
     */
    public void StoreUserDeviceInfo ( int type, String name, String address ) {
        ContentValues contentValues = new ContentValues();


        contentValues.put( "type", type);
        contentValues.put( "name", name);
        contentValues.put( "address", address);

        _dbAdapter._database.insert("UserDeviceInfoTable", null, contentValues);
    }
    /**
     * Deletes every record with this address and type and returns how many rows went.
     */
    public int removeUserDeviceInfo ( int type, String address ) {


        return _dbAdapter._database.delete("UserDeviceInfoTable",
                "address = ? AND "
                       + "type = " + type,
                new String[] { String.valueOf( address ) });
    }


    /**
     * DVC_ANY reads all records; any other value filters by that type. Both paths return at most
     * numEntries rows, with no ORDER BY, and an empty list when none match.
     */
    public List<DeviceInfo> ReadUserDeviceInfo ( int type, int numEntries )
    {
        List<DeviceInfo> deviceInfos = new ArrayList<>();

        Cursor cursor;

        if ( type == DeviceInfo.DVC_ANY ) {

             cursor = _dbAdapter._database.query(true, "UserDeviceInfoTable",
                    null,
                    null,
                    null,
                    null, null, null,
                    Integer.toString ( numEntries ));

        }
        else
        {

             cursor = _dbAdapter._database.query(true, "UserDeviceInfoTable",
                    null,
                    "type = " + type,
                    null,
                    null, null, null,
                    Integer.toString ( numEntries ));
        }

        if ( cursor != null )
        {
            if ( cursor.moveToFirst() ) {
                do {
                    int typeCol = cursor.getColumnIndex( "type");
                    int nameCol = cursor.getColumnIndex( "name");
                    int addressCol = cursor.getColumnIndex( "address");

                    int typeVal = cursor.getInt( typeCol );
                    String name = cursor.getString( nameCol );
                    String address = cursor.getString( addressCol );

                    DeviceInfo deviceInfo = new DeviceInfo(typeVal, name, address);

                    deviceInfos.add ( deviceInfo );
                } while ( cursor.moveToNext() );
            }
            cursor.close();
        }

        return deviceInfos;
    }


    /**
     * Reads the display name from the device owner's profile through the contacts provider, not
     * from this database. It returns null when the provider gives no cursor or no profile row.
     */
    public String GetDeviceUsername () {

        Cursor c = mCtx.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
        String name = null;
        if ( c != null ) {
            if ( c.moveToFirst() )
                name = c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
            c.close();
        }


        return name;
    }

    /**
     * Creates SettingsTable first if missing, then tries an update by name. It inserts only when
     * no row was updated, so each call either replaces the existing value or adds the first one.
     */
    public void StoreSettings ( String name, String value )
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put( "Settings_Name", name);
        contentValues.put( "Settings_Value", value);

        if ( !_dbAdapter.TableExists("SettingsTable") ) {

            DBUtil.create(_dbAdapter.getDB(), "SettingsTable", SeerDBConstants.SettingsTableSchema);
        }




        int numUpdated = _dbAdapter.getDB().update("SettingsTable",
                contentValues,
                "Settings_Name = ?",
                new String[] { String.valueOf( name ) });

        if ( numUpdated == 0 ) {
            _dbAdapter._database.insert("SettingsTable", null, contentValues);
        }

    }

    /**
     * Creates SettingsTable if missing, so even a read can change the schema. It returns the first
     * matching value, or null when the setting was never stored.
     */
    public String ReadSetting ( String name ) {
        if ( !_dbAdapter.TableExists("SettingsTable") ) {

            DBUtil.create(_dbAdapter.getDB(), "SettingsTable", SeerDBConstants.SettingsTableSchema);
        }


        Cursor cursor =_dbAdapter.getDB().query(true, "SettingsTable",
                null,
                "Settings_Name = ?",
                new String[] { String.valueOf( name ) },
                null, null, null,
                null);

        String retVal = null;

        if ( cursor != null ) {

            if ( cursor.moveToFirst() ) {
                int valCol = cursor.getColumnIndex( "Settings_Value");
                retVal = cursor.getString ( valCol );
            }

            cursor.close();
        }

        return retVal;

    }


    /**
     * Creates the raw-data table on first use, then inserts one record. It returns the new row id,
     * or -1 when the insert fails.
     */
    public long StoreNotificationFeedRawData( String event_type, String contents ) {

        //Create the table if it is missing.
        if ( !_dbAdapter.TableExists("NotificationsFeedRawDataTable") ) {

            DBUtil.create(_dbAdapter.getDB(), "NotificationsFeedRawDataTable", SeerDBConstants.NotificationsFeedRawDataTableSchema);
        }

        ContentValues contentValues = new ContentValues();

        contentValues.put("event_type", event_type);
        contentValues.put("contents", contents);

        long returned_id = _dbAdapter._database.insert("NotificationsFeedRawDataTable", null, contentValues);

        return returned_id;
    }

    /**
     * contents must be a JSON object. appletName and personName are copied into their own columns
     * for the filters in ReadNotificationAppletData. If parsing or either key fails, the exception
     * is logged and the row is still inserted. A missing personName leaves applet_name set but
     * person_name unset, since getString throws after the first put.
     */
    public void StoreNotificationFeedAppletData( long id, String contents ) {

        Log.i( TAG, "StoreNotificationFeedAppletData for contents: " + contents );

        //Create the table if it is missing.
        if ( !_dbAdapter.TableExists("NotificationsFeedAppletDataTable") ) {

            DBUtil.create(_dbAdapter.getDB(), "NotificationsFeedAppletDataTable", SeerDBConstants.NotificationsFeedAppletDataTableSchema);
        }


        ContentValues contentValues = new ContentValues();

        contentValues.put( "notification_id", id );
        contentValues.put("contents", contents);

        try {
            JSONObject appletObjContent = new JSONObject(contents);

            String appletName = appletObjContent.getString("appletName");
            contentValues.put("applet_name", appletName);
            String personName = appletObjContent.getString("personName");
            contentValues.put("person_name", personName);
        }
        catch (JSONException e)
        {
            Log.e( TAG, "Exception getting json objects: " + e.getMessage());
        }

        _dbAdapter._database.insert("NotificationsFeedAppletDataTable", null, contentValues);

    }

    /**
     * Returns the newest row for this notification id, or null. The timestamp text must be in
     * Timestamp.valueOf's "yyyy-mm-dd hh:mm:ss[.f]" form, or IllegalArgumentException is thrown.
     * The id is read back as an int.
     */
    public NotificationFeedRawData ReadNotificationRawDataForID ( long notificationID ) {
        NotificationFeedRawData notification = null;

        Cursor cursor = _dbAdapter.getDB().query(true, "NotificationsFeedRawDataTable",
                null,
                "notification_id=" + notificationID,
                null, null, null, "timestamp DESC",
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int idCol = cursor.getColumnIndex("notification_id");
                int timestampCol = cursor.getColumnIndex("timestamp");
                int eventTypeCol = cursor.getColumnIndex("event_type");
                int contentsCol = cursor.getColumnIndex("contents");

                int id = cursor.getInt(idCol);

                String timestampStr = cursor.getString(timestampCol);
                Timestamp timestamp = Timestamp.valueOf(timestampStr);

                String eventType = cursor.getString(eventTypeCol);
                String contents = cursor.getString(contentsCol);


                notification = new NotificationFeedRawData( id, timestamp, eventType, contents );
            }
            cursor.close();
        }

        return notification;
    }

    /**
     * Returns at most numNotifications raw records, newest timestamp first. It returns an empty
     * list for an empty table.
     */
    public List<NotificationFeedRawData> ReadNotificationRawData ( int numNotifications ) {
        List<NotificationFeedRawData> notifications = new ArrayList<>();

        Cursor cursor = _dbAdapter.getDB().query(true, "NotificationsFeedRawDataTable",
                null,
                null,
                null,
                null, null, "timestamp DESC",
                Integer.toString(numNotifications));

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    int idCol = cursor.getColumnIndex("notification_id");
                    int timestampCol = cursor.getColumnIndex("timestamp");
                    int eventTypeCol = cursor.getColumnIndex("event_type");
                    int contentsCol = cursor.getColumnIndex("contents");

                    int id = cursor.getInt(idCol);

                    String timestampStr = cursor.getString(timestampCol);
                    Timestamp timestamp = Timestamp.valueOf(timestampStr);

                    String eventType = cursor.getString(eventTypeCol);
                    String contents = cursor.getString(contentsCol);


                    NotificationFeedRawData data = new NotificationFeedRawData( id, timestamp, eventType, contents );

                    notifications.add(data);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return notifications;
    }

    /**
     * Applies at most one filter: a non-null personNameFilter wins and appletNameFilter is then
     * ignored. With both null every row qualifies. Example: person "Ann" with applet "X" matches
     * only person_name = "Ann". Results are newest first, limited to numNotifications.
     */
    public List<NotificationFeedAppletData> ReadNotificationAppletData ( int numNotifications, String personNameFilter, String appletNameFilter ) {
        List<NotificationFeedAppletData> notifications = new ArrayList<>();

        String whereClause = null;
        String[] whereArgs = null;
        if ( personNameFilter != null ){
            whereClause = "person_name=?";
            whereArgs = new String[] { personNameFilter };
        }
        else if ( appletNameFilter != null ){
            whereClause = "applet_name=?";
            whereArgs = new String[] { appletNameFilter };
        }

        Cursor cursor = _dbAdapter.getDB().query(true, "NotificationsFeedAppletDataTable",
                null,
                whereClause,
                whereArgs,
                null, null, "timestamp DESC",
                Integer.toString(numNotifications));

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    int idCol = cursor.getColumnIndex("notification_id");
                    int timestampCol = cursor.getColumnIndex("timestamp");
                    int contentsCol = cursor.getColumnIndex("contents");

                    int personNameCol = cursor.getColumnIndex("person_name");
                    int appletNameCol = cursor.getColumnIndex("applet_name");

                    int id = cursor.getInt(idCol);

                    String timestampStr = cursor.getString(timestampCol);
                    Timestamp timestamp = Timestamp.valueOf(timestampStr);

                    String contents = cursor.getString(contentsCol);
                    String personName = cursor.getString(personNameCol);
                    String appletName = cursor.getString(appletNameCol);


                    NotificationFeedAppletData data = new NotificationFeedAppletData( id, timestamp, contents, personName, appletName );

                    notifications.add(data);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return notifications;
    }

    /**
     * Applet-feed counterpart of ReadNotificationRawDataForID. It returns the newest matching row
     * or null, with the same timestamp format requirement.
     */
    public NotificationFeedAppletData ReadNotificationAppletDataForID( long notificationID ) {
        NotificationFeedAppletData notification = null;

        Cursor cursor = _dbAdapter.getDB().query(true, "NotificationsFeedAppletDataTable",
                null,
                "notification_id=" + notificationID,
                null, null, null, "timestamp DESC",
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                int idCol = cursor.getColumnIndex("notification_id");
                int timestampCol = cursor.getColumnIndex("timestamp");
                int contentsCol = cursor.getColumnIndex("contents");

                int personNameCol = cursor.getColumnIndex("person_name");
                int appletNameCol = cursor.getColumnIndex("applet_name");

                int id = cursor.getInt(idCol);

                String timestampStr = cursor.getString(timestampCol);
                Timestamp timestamp = Timestamp.valueOf(timestampStr);

                String contents = cursor.getString(contentsCol);
                String personName = cursor.getString(personNameCol);
                String appletName = cursor.getString(appletNameCol);


                notification = new NotificationFeedAppletData( id, timestamp, contents, personName, appletName );
            }
            cursor.close();
        }

        return notification;
    }

    /**
     * Deletes the applet-feed rows for this notification id. The raw record is removed separately
     * by removeNotificationFeedRawData.
     */
    public int removeNotificationFeedAppletData( long id )
    {
        return _dbAdapter._database.delete("NotificationsFeedAppletDataTable",
                "notification_id = '" + id + "'",
                null);
    }

    /**
     * Deletes the raw-feed rows for this notification id and returns how many rows were removed.
     */
    public int removeNotificationFeedRawData( long id )
    {
        return _dbAdapter._database.delete("NotificationsFeedRawDataTable",
                "notification_id = '" + id + "'",
                null);
    }

    /**
     * Writes a cue with CONFLICT_REPLACE, so a row clashing on a constraint is replaced by this
     * one. It returns the row id, or -1 on failure.
     */
    public long InsertOrUpdateCue ( String cueID, String name, String description, String state ) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", cueID);
        contentValues.put("name", name);
        contentValues.put("description", description);
        contentValues.put("state", state);

        return _dbAdapter._database.insertWithOnConflict("CuesTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Changes only the state of the cue with that id. It returns 0 when no such cue exists.
     */
    public long SetCueStatus ( String cueID, String state ) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("state", state);

        long retValue = _dbAdapter._database.update("CuesTable", contentValues,
                "id = ?", new String[] { String.valueOf( cueID ) });

        return retValue;
    }

    /**
     * Returns five strings in fixed order: id, name, description, state, updated. It returns an
     * empty list when the cue is not found, so callers should check the size before indexing. A
     * schema without an updated column makes getColumnIndex return -1, and getString then throws.
     */
    public ArrayList<String> GetCueInfo ( String cueID ) {

        Cursor cursor = _dbAdapter.getDB().query(true, "CuesTable",
                null,
                "id=?", new String[] { String.valueOf( cueID ) },
                null, null, null,
                null);

        ArrayList<String> cueData = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cueData.add( cursor.getString( cursor.getColumnIndex( "id" ) ) );
                cueData.add ( cursor.getString( cursor.getColumnIndex( "name" ) ) );
                cueData.add ( cursor.getString( cursor.getColumnIndex( "description" ) ) );
                cueData.add ( cursor.getString( cursor.getColumnIndex( "state" ) ) );
                cueData.add ( cursor.getString( cursor.getColumnIndex( "updated" ) ) );
            }

            cursor.close();
        }

        return cueData;
    }

}
