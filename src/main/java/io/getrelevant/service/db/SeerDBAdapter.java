/*
 * Keeps one SQLite database file open through an SQLiteOpenHelper and stores, for each component
 * name, a version string and a timestamp in DataLoggerInfoTable. The helper and the database
 * handle are static, so all adapter instances share them. open() must run before TableExists or
 * any component method, because those use the static handle directly. Each component method first
 * finds the row by component_name and then updates that row by rowid.
 */
package io.getrelevant.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SeerDBAdapter {
	  private static final String LOGTAG = "SeerDBAdapter";
	  private static final String DATABASE_NAME = "Relevant";
	  private static final int DATABASE_VERSION = 1;

	  /**
	   * Static and shared, so each new adapter replaces the helper for every instance.
	   */
	  private static SeerDBHelper _dbHelper;
	  public static SQLiteDatabase _database;

	  /**
	   * Replaces the shared helper, but an already opened _database stays bound to the earlier
	   * helper until it is closed and open() runs again.
	   */
	  public SeerDBAdapter(Context ctx)
	  {
	    _dbHelper = new SeerDBHelper(ctx);
	  }

	  public synchronized void open() throws SQLException
	  {
	    Log.i(LOGTAG, "open()");
	    // Reuses a live handle, so repeated open() calls do not request a new one.
	    if(_database == null || !_database.isOpen())
	      _database = this.getDB();
	  }

	  /** Get a read/write database object */
	  public synchronized SQLiteDatabase getDB()
	  {
	    return _dbHelper.getWritableDatabase();
	  }

	  /** Close the database*/
	  public void close()
	  {
	    Log.i(LOGTAG, "close()");
	    // _database still refers to the closed handle afterwards, and open() notices this through
	    // isOpen().
	    _dbHelper.close();
	  }

	  /** Check if the database file exists */
	  public Boolean DBExists(android.content.Context context)
	  {
	    return (context.getDatabasePath(DATABASE_NAME)).exists();
	  }

	  /** Deletes the database (USE WITH CAUTION!!!) */
	  public Boolean DeleteDB(Context context)
	  {
	    Boolean b = context.deleteDatabase(DATABASE_NAME);
	    return b;
	  }
	  
	  public Boolean TableExists(String tableName)
	  {
	      // Matches any sqlite_master entry whose tbl_name equals the name, so any row at all
	      // counts as the table existing.
	      Cursor cursor = _database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] {String.valueOf(tableName)});
	      if (cursor != null) 
	      {
	          if (cursor.getCount() > 0) 
	          {
	          	cursor.close();
	          	return true;
	          }

	          cursor.close();
	      }        
	     return false;
	  }
	  
	  /** Records the component's version number. */
	  public long recordComponentVersion(String component, String version)
	  {
		  Log.i(LOGTAG, "recordComponentVersion(): " + component + " " + version);
		  // Stays 0 when the stored version is unchanged or no cursor was returned. Otherwise it
		  // holds the number of rows updated or the new rowid from insert().
		  long nRet= 0;
		  
		  ContentValues contentValues = new ContentValues();
		  contentValues.put("component_name", component);
		  contentValues.put("version", version);
		  
		  // Check if this component has an entry. Update or insert accordingly.
		  Cursor mCursor = _database.query(true, "DataLoggerInfoTable", new String[] {
				  "rowid", 
				  "component_name",
				  "version"}, 
				  "component_name= ?", new String[] {String.valueOf(component)},	null, null,	null, null);
		  if (mCursor != null)
		  {
			  mCursor.moveToFirst();
			  if(!mCursor.isAfterLast()) // Entry found. Update version
			  {
				  // Only update if the version number changed
				  String oldVersion = mCursor.getString(2);
				  // Compares the strings exactly, so "1.0" against "1.00" counts as an upgrade.
				  if(oldVersion.compareTo(version) != 0)
				  {
					  Log.i(LOGTAG, "Component has been upgraded!");
					  // Writes only name and version, so the stored timestamp is kept.
					  nRet = _database.update("DataLoggerInfoTable", contentValues, "rowid =" + mCursor.getInt(0), null);
				  }
			  }
			  else // New row. Insert
			  {
				  Log.i(LOGTAG, "New component!");
				  // No timestamp is given here, so the column takes whatever the table schema sets
				  // for a new row.
				  nRet = _database.insert("DataLoggerInfoTable", null, contentValues);
			  }
			  mCursor.close();
		  }
		  else
			  Log.e(LOGTAG, "Error writing timestamp!");

		  return nRet;
	  }

	  /** Gets the component's timestamp */
	  public int getComponentTimestamp(String component)
	  {
		  Log.i(LOGTAG, "getComponentTimestamp(): " + component);
		  // Returned as -1 when no row exists for the component or no cursor was returned.
		  int nTimestamp = -1;
		  
		  // Check if this component has an entry.
		  Cursor mCursor = _database.query(true, "DataLoggerInfoTable", new String[] {
				  "component_name",
				  "timestamp"}, 
				  "component_name= ?", new String[] {String.valueOf(component)},	null, null,	null, null);
		  if (mCursor != null)
		  {
			  mCursor.moveToFirst();
			  if(!mCursor.isAfterLast()) // Entry found. Read timestamp
			  {
				  nTimestamp = mCursor.getInt(1);
			  }
			  else
			  {
				  Log.e(LOGTAG, "Component " + component + " has not properly registered!");
			  }
			  mCursor.close();
		  }
		  else
			  Log.e(LOGTAG, "Error reading timestamp!");
		  
		  return nTimestamp;
	  }
	  
	  /** Update the component's timestamp */
	  public long updateComponentTimestamp(String component, long nTimestamp)
	  {
		  Log.i(LOGTAG, "updateComponentTimestamp(): " + component + " " + nTimestamp);
		  // Returns the number of rows updated, or 0 when the component has no row.
		  long nRet = 0;
		  
		  // Check if this component has an entry. Update it if found.
		  Cursor mCursor = _database.query(true, "DataLoggerInfoTable", new String[] {
				  "rowid", 
				  "component_name",
				  "version",
				  "timestamp"}, 
				  "component_name= ?", new String[] {String.valueOf(component)},	null, null,	null, null);
		  if (mCursor != null)
		  {
			  mCursor.moveToFirst();
			  if(!mCursor.isAfterLast()) // Entry found. Update timestamp
			  {
				  ContentValues contentValues = new ContentValues();
				  contentValues.put("component_name", component);
				  // Copies the current version back, so only the timestamp actually changes.
				  contentValues.put("version", mCursor.getString(2));
				  contentValues.put("timestamp", nTimestamp);
				  nRet = _database.update("DataLoggerInfoTable", contentValues, "rowid =" + mCursor.getInt(0), null);
			  }
			  else
			  {
				  Log.e(LOGTAG, "Component " + component + " has not properly registered!");
			  }
			  mCursor.close();
		  }
		  else
			  Log.e(LOGTAG, "Error reading version table!");
		  
		  return nRet;
	  }
	  
	  // Creates and opens the database
	  private static class SeerDBHelper extends SQLiteOpenHelper {
	    SeerDBHelper(Context ctx)
	    {
	      // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open of an
	      // existing file.
	      super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
	      // Drop and create tables
	      Log.i(LOGTAG, "Creating common database tables.");

	      // Runs only when the database file is first created, and builds both tables from their
	      // schema constants.
	      DBUtil.recreate(db, "DataLoggerInfoTable", SeerDBConstants.DataLoggerInfoTableSchema);
	      DBUtil.recreate(db, "AppInteractionTable", SeerDBConstants.AppInteractionTableSchema);
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	      Log.i(LOGTAG, "Upgrading database from version " + oldVersion
	          + " to " + newVersion + ", which will destroy all old data");
	      // Only DataLoggerInfoTable is dropped here before onCreate rebuilds both tables.
	      db.execSQL("DROP TABLE IF EXISTS DataLoggerInfoTable");
	      onCreate(db);
	    }
	  };

}
