/*
 * Declares the database name, the table names and, for most tables, a Column array listing each
 * column with its ColumnType and optional SQL constraint text. Each array comes with a nested
 * class of column-name strings that queries use. Nothing here runs; other code reads these static
 * finals when it creates tables and when it reads or writes rows. A schema array and its names
 * class repeat the same column strings, so renaming a column means editing both places. Otherwise
 * a query would name a column the table does not have.
 */
package io.getrelevant.service.db;

import io.getrelevant.service.db.DBUtil.Column;
import io.getrelevant.service.db.DBUtil.ColumnType;

public class SeerDBConstants {
    /**
     * Database name string; unlike every other String constant in this class, it names no table.
     */
    public static final String SEER_DB_NAME = "relevantdb";
    /**
     * Table name strings that SQL statements use. Each pairs with a schema array of the matching
     * prefix further down, so a table added here also needs an array for its columns.
     */
    public static final String MetadataTable = "MetadataTable";
    public static final String AppletsTable = "AppletsTable";
    public static final String TriggersTable = "TriggersTable";
    public static final String VariableTable = "VariableTable";
    public static final String WidgetTextTable = "WidgetTextTable";
    public static final String WidgetSwitchTable = "WidgetSwitchTable";
    public static final String WidgetButtonTable = "WidgetButtonTable";
    public static final String WidgetSpinnerTable = "WidgetSpinnerTable";
    public static final String WidgetPeoplePickerTable = "WidgetPeoplePickerTable";
    public static final String ContactTable = "ContactTable";
    public static final String WidgetLocationPickerTable = "WidgetLocationPickerTable";
    public static final String UserLocationTable = "UserLocationTable";
    public static final String ShortlistContactsTable = "ShortlistContactsTable";
    public static final String ShortlistAppsTable = "ShortlistAppsTable";
    public static final String WidgetCustomTable = "WidgetCustomTable";
    public static final String WidgetColorPickerSingleTable = "WidgetColorPickerSingleTable";
    public static final String ShortlistEntriesTable = "ShortlistEntriesTable";
    public static final String DataLoggerInfoTable = "DataLoggerInfoTable";
    public static final String AndroidBrowserHistoryTable = "AndroidBrowserHistoryTable";
    /**
     * The stored name is ContactsInteractionsTable, with an s that the field name lacks. SQL must
     * take the name from this constant, because a table name spelled from the field name would
     * miss the table.
     */
    public static final String ContactsInteractionTable = "ContactsInteractionsTable";
    /**
     * The two POI tables have one shared names class, PointsOfInterestInferenceEngineColumnNames,
     * which lists the columns of both.
     */
    public static final String POI_INFERENCE_ENGINE_CLUSTERS_TABLE = "POIInferenceEngineClusters";
    public static final String POI_INFERENCE_ENGINE_DURATIONS_TABLE = "POIInferenceEngineDurations";
    /**
     * The generic and state pair tables have identical two-column schemas but are separate tables,
     * so a key written to one is not seen when reading the other.
     */
    public static final String GENERIC_KEY_VALUE_PAIR_TABLE = "GenericKeyValuePairs";
    public static final String STATE_KEY_VALUE_PAIR_TABLE = "StateKeyValuePairs";
    public static final String PersistentLogsTable = "PersistentLogsTable";
    public static final String UserDeviceInfoTable = "UserDeviceInfoTable";
    public static final String AppInteractionTable = "AppInteractionTable";
    public static final String SettingsTable = "SettingsTable";
    public static final String NotificationsFeedRawDataTable = "NotificationsFeedRawDataTable";
    public static final String NotificationsFeedAppletDataTable = "NotificationsFeedAppletDataTable";
    public static final String CuesTable = "CuesTable";

    //MetadataTable fields
    public static final Column MetadataTableSchema[] = {
            new Column("name", ColumnType.TEXT, " PRIMARY KEY"),
            new Column("value", ColumnType.TEXT)
    };

    /**
     * name is the table's PRIMARY KEY, so the database rejects a plain insert of a name that
     * already exists; value is free text.
     */
    public static final class MetadataTableColumnNames
    {
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }

    //AppletsTable fields
    public static final Column AppletsTableSchema[] = {
            new Column("id", ColumnType.INTEGER),
            new Column("name", ColumnType.TEXT),
            new Column("description", ColumnType.TEXT),
            new Column("active", ColumnType.INTEGER),
            new Column("JS_main_function",ColumnType.TEXT),
            new Column("JS_file_name",  ColumnType.TEXT),
            new Column("type",  ColumnType.TEXT),
            new Column("app_type", ColumnType.TEXT),
            new Column("logo",ColumnType.TEXT),
            new Column("color",ColumnType.TEXT)
    };

    /**
     * id here is a plain INTEGER with no key or autoincrement constraint. The writer must supply
     * it, and the schema by itself does not stop two rows holding the same id. active is stored as
     * INTEGER, not as a boolean type.
     */
    public static final class AppletsTableColumnNames
    {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String ACTIVE = "active";
        public static final String JS_MAIN_FUNCTION = "JS_main_function";
        public static final String JS_FILE_NAME = "JS_file_name";
        public static final String TYPE = "type";
        public static final String APP_TYPE = "app_type";
        public static final String LOGO = "logo";
        public static final String COLOR = "color";
    }

    //TriggersTable fields
    public static final Column TriggersTableSchema[] = {
            new Column("Applet_id", ColumnType.INTEGER),
            new Column("trigger_type", ColumnType.TEXT),
            new Column("event_type",ColumnType.TEXT),
            new Column("description", ColumnType.TEXT)
    };

    /**
     * The applet column is spelled Applet_id with a capital A here, unlike applet_id in the
     * variable and widget tables. Unquoted SQL identifiers match without regard to case, but a
     * Java string comparison against a column name does not.
     */
    public static final class TriggersTableColumnNames
    {
        public static final String APPLET_ID = "Applet_id";
        public static final String TRIGGER_TYPE = "trigger_type";
        public static final String EVENT_TYPE = "event_type";
        public static final String DESCRIPTION = "description";
    }

    //VariableTable
    public static final Column VariableTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("name", ColumnType.TEXT),
            new Column("label", ColumnType.TEXT),
            new Column("description", ColumnType.TEXT),
            new Column("variable_type", ColumnType.TEXT),
            new Column("widget_id", ColumnType.INTEGER),
            new Column("widget_type", ColumnType.TEXT)
    };

    /**
     * Each row links a named variable to an applet through applet_id and to a widget through
     * widget_id and widget_type. The widget tables below carry applet_id and variable_name columns
     * with the same names.
     */
    public static final class VariableTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String NAME = "name";
        public static final String LABEL = "label";
        public static final String DESCRIPTION = "description";
        public static final String VARIABLE_TYPE = "variable_type";
        public static final String WIDGET_ID = "widget_id";
        public static final String WIDGET_TYPE = "widget_type";
    }

    //WidgetTextTable
    public static final Column WidgetTextTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("value", ColumnType.TEXT)
    };
    /**
     * value is TEXT here, while the switch and button tables declare value as INTEGER. Readers
     * must fetch it with the getter that matches the table.
     */
    public static final class WidgetTextTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String VALUE = "value";
    }

    //WidgetSwitchTable
    public static final Column WidgetSwitchTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("value", ColumnType.INTEGER)
    };
    /**
     * The columns match the text and button tables, so the three differ only in the declared type
     * of value, which is INTEGER here.
     */
    public static final class WidgetSwitchTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String VALUE = "value";
    }

    //WidgetButtonTable
    public static final Column WidgetButtonTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("value", ColumnType.INTEGER)
    };
    /**
     * Same three columns and types as the switch table; only the table name keeps the two apart.
     */
    public static final class WidgetButtonTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String VALUE = "value";
    }

    //WidgetSpinnerTable
    public static final Column WidgetSpinnerTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("value", ColumnType.TEXT),
            new Column("custom_values", ColumnType.TEXT)
    };
    /**
     * Adds custom_values TEXT beside value. The people picker, location picker and single color
     * picker tables share this exact four-column layout.
     */
    public static final class WidgetSpinnerTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String VALUE = "value";
        public static final String CUSTOM_VALUES = "custom_values";
    }

    //WidgetPeoplePickerTable
    public static final Column WidgetPeoplePickerTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("value", ColumnType.TEXT),
            new Column("custom_values", ColumnType.TEXT)
    };
    /**
     * Same four-column layout as the spinner table. ContactTable carries the same applet_id and
     * variable_name columns, plus per-contact fields.
     */
    public static final class WidgetPeoplePickerTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String VALUE = "value";
        public static final String CUSTOM_VALUES = "custom_values";
    }

    //ContactTable
    public static final Column ContactTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("id", ColumnType.INTEGER, " PRIMARY KEY AUTOINCREMENT "),
            new Column("name", ColumnType.TEXT),
            new Column("number", ColumnType.TEXT),
            new Column("uri", ColumnType.TEXT),
            new Column("color", ColumnType.TEXT)
    };
    /**
     * id is INTEGER PRIMARY KEY AUTOINCREMENT, so the database assigns it when an insert leaves it
     * out. With AUTOINCREMENT, an id once used is not handed out again, even after its row is
     * deleted.
     */
    public static final class ContactTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String URI = "uri";
        public static final String COLOR = "color";
    }

    //ShortlistContactsTable
    public static final Column ShortlistContactsTableSchema[] = {
            new Column("id", ColumnType.INTEGER, " PRIMARY KEY AUTOINCREMENT "),
            new Column("name", ColumnType.TEXT),
            new Column("number", ColumnType.TEXT),
            new Column("uri", ColumnType.TEXT),
            new Column("color", ColumnType.TEXT)
    };
    /**
     * Same contact fields and auto-assigned id as ContactTable, without the applet_id and
     * variable_name columns.
     */
    public static final class ShortlistContactsTableColumnNames
    {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String URI = "uri";
        public static final String COLOR = "color";
    }

    //ShortlistAppsTable
    public static final Column ShortlistAppsTableSchema[] = {
            new Column("id", ColumnType.INTEGER),
            new Column("color", ColumnType.TEXT)
    };
    /**
     * id here is a plain INTEGER with no key constraint, unlike the auto-assigned id of
     * ShortlistContactsTable, so the writer supplies it.
     */
    public static final class ShortlistAppsTableColumnNames
    {
        public static final String ID = "id";
        public static final String COLOR = "color";
    }

    //ShortlistEntriesTable
    public static final Column ShortlistEntriesTableSchema[] = {
            new Column("entryorder", ColumnType.INTEGER),
            new Column("uri", ColumnType.TEXT),
            new Column("appletID", ColumnType.INTEGER),
            new Column("androidAppIdentifier", ColumnType.TEXT),
            new Column("expirationTimeUTC", ColumnType.NUMERIC)
    };
    /**
     * The constant names drop underscores and case, for example ANDROIDAPPIDENTIFIER for
     * androidAppIdentifier, while the strings keep the camel case the table uses.
     * expirationTimeUTC is the only column in this class declared NUMERIC rather than INTEGER or
     * REAL.
     */
    public static final class ShortlistEntriesTableColumnNames
    {
        public static final String ENTRYORDER = "entryorder";
        public static final String URI = "uri";
        public static final String APPLETID = "appletID";
        public static final String ANDROIDAPPIDENTIFIER = "androidAppIdentifier";
        public static final String EXPIRATIONTIMEUTC = "expirationTimeUTC";
    }

    //WidgetLocationPickerTable
    public static final Column WidgetLocationPickerTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("value", ColumnType.TEXT),
            new Column("custom_values", ColumnType.TEXT)
    };
    /**
     * Same four-column layout as the spinner table. UserLocationTable carries the same applet_id
     * and variable_name columns, plus coordinates.
     */
    public static final class WidgetLocationPickerTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String VALUE = "value";
        public static final String CUSTOM_VALUES = "custom_values";
    }

    //UserLocationTable
    public static final Column UserLocationTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("id", ColumnType.INTEGER, " PRIMARY KEY AUTOINCREMENT "),
            new Column("name", ColumnType.TEXT),
            new Column("search_string", ColumnType.TEXT),
            new Column("lattitude", ColumnType.REAL),
            new Column("longitude", ColumnType.REAL)
    };
    /**
     * id is auto-assigned, as in ContactTable. lattitude and longitude are REAL, and SQL must use
     * the LATTITUDE constant's exact string to reach that column.
     */
    public static final class UserLocationTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String SEARCH_STRING = "search_string";
        public static final String LATTITUDE = "lattitude";
        public static final String LONGITUDE = "longitude";
    }

    //WidgetCustomTable
    public static final Column WidgetCustomTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("value", ColumnType.TEXT),
            new Column("type", ColumnType.TEXT)
    };
    /**
     * Replaces the custom_values column of the picker tables with a TEXT column named type; value
     * and type are both free text.
     */
    public static final class WidgetCustomTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String VALUE = "value";
        public static final String TYPE = "type";
    }

    //WidgetColorPickerSingleTable
    public static final Column WidgetColorPickerSingleTableSchema[] = {
            new Column("applet_id", ColumnType.INTEGER),
            new Column("variable_name", ColumnType.TEXT),
            new Column("value", ColumnType.TEXT),
            new Column("custom_values", ColumnType.TEXT)
    };
    /**
     * Same four columns and types as the spinner table.
     */
    public static final class WidgetColorPickerSingleTableColumnNames
    {
        public static final String APPLET_ID = "applet_id";
        public static final String VARIABLE_NAME = "variable_name";
        public static final String VALUE = "value";
        public static final String CUSTOM_VALUES = "custom_values";
    }

    //DataLoggerInfoTable
    public static final Column DataLoggerInfoTableSchema[] = {
            new Column("component_name",ColumnType.TEXT),
            new Column("version", ColumnType.TEXT),
            new Column("timestamp",ColumnType.INTEGER)
    };
    /**
     * COMPONENT_VERSION maps to the column version, so the constant's name and its string differ.
     * timestamp is INTEGER here, not the DATETIME type that the log, notification and cue tables
     * declare.
     */
    public static final class DataLoggerInfoTableColumnNames
    {
        public static final String COMPONENT_NAME = "component_name";
        public static final String COMPONENT_VERSION = "version";
        public static final String TIMESTAMP = "timestamp";
    }

    //AndroidBrowserHistoryTable
    public static final Column AndroidBrowserHistoryTableSchema[] = {
            new Column("url", ColumnType.TEXT),
            new Column("timestamp", ColumnType.INTEGER),
            new Column("normalizedTime", ColumnType.INTEGER)
    };
    /**
     * timestamp and normalizedTime are both INTEGER. The contact and app interaction tables use
     * the same two column names with the same types.
     */
    public static final class AndroidBrowserHistoryTableColumnNames
    {
        public static final String URL = "url";
        public static final String TIMESTAMP = "timestamp";
        public static final String NORMALIZED_TIME = "normalizedTime";
    }

    // ContactsInteractionsTable
    public static final Column ContactsInteractionTableSchema[] = {
            new Column("contactId", ColumnType.INTEGER),
            new Column("number", ColumnType.TEXT),
            new Column("timestamp", ColumnType.INTEGER),
            new Column("normalizedTime", ColumnType.INTEGER),
            new Column("length", ColumnType.INTEGER),
            new Column("type", ColumnType.INTEGER)
    };
    /**
     * contactId, timestamp, normalizedTime, length and type are INTEGER; number is TEXT, like the
     * number column of ContactTable.
     */
    public static final class ContactsInteractionTableColumnNames {
        public static final String CONTACT_ID = "contactId";
        public static final String NUMBER = "number";
        public static final String TIMESTAMP = "timestamp";
        public static final String NORMALIZED_TIME = "normalizedTime";
        public static final String LENGTH = "length";
        public static final String TYPE = "type";
    }

    // POIInferenceEngineClusters
    public static final Column POI_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA[] = {
            // Cluster id, shared with POIInferenceEngineDurations
            new Column("clusterId", ColumnType.INTEGER),
            // Latitude and longitude of the cluster
            new Column("lat", ColumnType.REAL),
            new Column("long", ColumnType.REAL),
            new Column("N", ColumnType.INTEGER),
            // Bounding box
            new Column("top", ColumnType.REAL),
            new Column("left", ColumnType.REAL),
            new Column("bottom", ColumnType.REAL),
            new Column("right", ColumnType.REAL)
    };
    /**
     * Serves both POI tables. CLUSTER_ID through RIGHT name the columns of the clusters schema.
     * CLUSTER_ID plus the START_TIME and END_TIME groups name the columns of the durations schema,
     * which has no names class of its own.
     */
    public static final class PointsOfInterestInferenceEngineColumnNames {
        public static final String CLUSTER_ID = "clusterId";
        public static final String LAT = "lat";
        public static final String LONG = "long";
        public static final String N = "N";
        public static final String TOP = "top";
        public static final String LEFT = "left";
        public static final String BOTTOM = "bottom";
        public static final String RIGHT = "right";
        /**
         * These six names belong only to the durations schema. Using them against the clusters
         * table names columns that table does not have.
         */
        public static final String START_TIME = "startTime";
        public static final String START_TIME_OFFSET = "startTimeOffset";
        public static final String START_TIME_TOW = "startTimeTOW";
        public static final String END_TIME = "endTime";
        public static final String END_TIME_OFFSET = "endTimeOffset";
        public static final String END_TIME_TOW = "endTimeTOW";
    }

    // POIInferenceEngineDurations
    public static final Column POI_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA[] = {
            new Column("clusterId", ColumnType.INTEGER),
            new Column("startTime", ColumnType.INTEGER),
            new Column("startTimeOffset", ColumnType.INTEGER),
            new Column("startTimeTOW", ColumnType.INTEGER),
            new Column("endTime", ColumnType.INTEGER),
            new Column("endTimeOffset", ColumnType.INTEGER),
            new Column("endTimeTOW", ColumnType.INTEGER),
    };

    // GenericKeyValuePairs
    public static final Column GENERIC_KEY_VALUE_PAIR_TABLE_SCHEMA[] = {
            new Column("key", ColumnType.TEXT),
            new Column("value", ColumnType.TEXT)
    };
    /**
     * key has no PRIMARY KEY or UNIQUE constraint, unlike the name column of MetadataTable. The
     * schema alone therefore lets one key appear in several rows, and which of them a lookup
     * returns rests on the reading code.
     */
    public static final class GenericKeyValuePairColumnNames {
        public static final String KEY = "key";
        public static final String VALUE = "value";
    }

    // StateKeyValuePair
    public static final Column STATE_KEY_VALUE_PAIR_TABLE_SCHEMA[] = {
            new Column("key", ColumnType.TEXT),
            new Column("value", ColumnType.TEXT)
    };
    /**
     * Same two TEXT columns as the generic pair table, and likewise no key constraint on key.
     */
    public static final class StateKeyValuePairColumnNames {
        public static final String KEY = "key";
        public static final String VALUE = "value";
    }

    // PersistentLogsTable table
    public static final Column PersistentLogsTableSchema[] = {
            new Column("id", ColumnType.INTEGER, " PRIMARY KEY AUTOINCREMENT "),
            new Column("log_entry", ColumnType.TEXT),
            new Column("timestamp", ColumnType.DATETIME, " DEFAULT CURRENT_TIMESTAMP")
    };
    /**
     * id is auto-assigned and timestamp defaults to CURRENT_TIMESTAMP. An insert that supplies
     * only log_entry still gets both columns filled by the database.
     */
    public static final class PersistentLogsTableColumnNames {
        public static final String ID = "id";
        public static final String LOG_ENTRY = "log_entry";
        public static final String TIMESTAMP = "timestamp";
    }

    //UserDeviceInfoTable
    public static final Column UserDeviceInfoTableSchema[] = {
            new Column("type", ColumnType.INTEGER),
            new Column("name", ColumnType.TEXT),
            new Column("address", ColumnType.TEXT)
    };
    /**
     * type is INTEGER, while name and address are TEXT; no column is declared a key, so identical
     * rows can coexist.
     */
    public static final class UserDeviceInfoTableColumnNames
    {
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String ADDRESS = "address";
    }

    //AppInteractionTable
    public static final Column AppInteractionTableSchema[] = {
            new Column("appId", ColumnType.TEXT),
            new Column("timestamp", ColumnType.INTEGER),
            new Column("normalizedTime", ColumnType.INTEGER),
            new Column("type", ColumnType.INTEGER)
    };
    /**
     * INTERACTION_TYPE maps to the column named type, so the constant's name does not match its
     * string. appId is TEXT here, while the interaction tables for contacts and browser history
     * use INTEGER or URL text.
     */
    public static final class AppInteractionTableColumnNames
    {
        public static final String APP_ID = "appId";
        public static final String TIMESTAMP = "timestamp";
        public static final String NORMALIZED_TIME = "normalizedTime";
        public static final String INTERACTION_TYPE = "type";
    }

    //SettingsTable
    public static final Column SettingsTableSchema[] = {
            new Column("Settings_Name", ColumnType.TEXT),
            new Column("Settings_Value", ColumnType.TEXT)
    };
    /**
     * These columns carry a Settings_ prefix and capital letters, unlike the lower-case columns
     * elsewhere. Neither column is a key, so one setting name can appear in several rows.
     */
    public static final class SettingsTableColumnNames
    {
        public static final String SETTINGS_NAME = "Settings_Name";
        public static final String SETTINGS_VALUE = "Settings_Value";
    }

    /**
     * notification_id is auto-assigned, and timestamp falls back to datetime('now'). In SQLite an
     * expression default must sit in parentheses, which is why it is written (datetime('now')),
     * while the bare keyword CURRENT_TIMESTAMP in the log table needs none.
     */
    public static final Column NotificationsFeedRawDataTableSchema[] = {
            new Column("notification_id", ColumnType.INTEGER, " PRIMARY KEY AUTOINCREMENT "),
            new Column("timestamp", ColumnType.DATETIME, " DEFAULT (datetime('now'))"),
            new Column("event_type", ColumnType.TEXT),
            new Column("contents", ColumnType.TEXT)
    };
    public static final class NotificationsFeedRawDataTableColumnNames {
        public static final String NOTIFICATION_ID = "notification_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String EVENT_TYPE = "event_type";
        public static final String CONTENTS = "contents";
    }

    /**
     * notification_id is a plain INTEGER here, not auto-assigned and not a key. The writer must
     * fill it, and the schema allows several rows with the same id; timestamp defaults the same
     * way as in the raw data table.
     */
    public static final Column NotificationsFeedAppletDataTableSchema[] = {
            new Column("notification_id", ColumnType.INTEGER),
            new Column("timestamp", ColumnType.DATETIME, " DEFAULT (datetime('now'))"),
            new Column("contents", ColumnType.TEXT),
            new Column("person_name", ColumnType.TEXT),
            new Column("applet_name", ColumnType.TEXT)
    };
    public static final class NotificationsFeedAppletDataTableColumnNames {
        public static final String NOTIFICATION_ID = "notification_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String CONTENTS = "contents";
        public static final String PERSON_NAME = "person_name";
        public static final String APPLET_NAME = "applet_name";
    }

    /**
     * id is a TEXT PRIMARY KEY, so cue ids are strings supplied by the writer and each may appear
     * once. updated takes the current time only on insert, since a DEFAULT never applies to an
     * UPDATE, so a state change that should move it must set updated itself.
     */
    public static final Column CuesTableSchema[] = {
            new Column("id", ColumnType.TEXT, " PRIMARY KEY "),
            new Column("name", ColumnType.TEXT),
            new Column("description", ColumnType.TEXT),
            new Column("state", ColumnType.TEXT),
            new Column("updated", ColumnType.DATETIME, " DEFAULT (datetime('now'))"),
    };

    /**
     * UPDATED_TIME maps to the column string updated, so the constant's name and its string
     * differ.
     */
    public static final class CuesTableColumnNames {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String STATE = "state";
        public static final String UPDATED_TIME = "updated";
    }

    // Values stored in the CuesTable "state" column
    public static final class CuesTableStateNames {
        /**
         * Comparisons against the state column need these exact strings. NEW is the bare word new,
         * while the other three carry a cue_ prefix, so prefixing a state name with cue_ yields
         * the wrong string for NEW.
         */
        public static final String NEW = "new";
        public static final String ACCEPTED = "cue_accepted";
        public static final String DISMISSED = "cue_dismissed";
        public static final String DISMISSED_PERMANENTLY = "cue_dismissed_permanently";
    }
}
