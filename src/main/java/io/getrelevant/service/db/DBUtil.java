/*
 * Static helpers for Android SQLite that build SQL text from Column arrays and run it. Each Column
 * holds a name, a type and an extra suffix. create and insert join their pieces with commas and
 * then trim the last comma. clearOrCreate and recreate combine emptying or dropping a table with
 * create. openOrCreateDatabase opens a file under a fixed directory and falls back to an open
 * helper. Table and column names go into the SQL text as given, while inserted values are bound as
 * arguments.
 */
package io.getrelevant.service.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBUtil {
	/**
	 * create writes the enum constant's name as the SQL type word, so NONE and DATETIME appear
	 * literally.
	 */
	public static enum ColumnType {TEXT, NUMERIC, INTEGER, REAL, NONE, DATETIME};

	private static final String DB_PATH = "/data/data/io.seer.contextEngineService/databases/";

	public static class Column
	{
		private String _name;
		private ColumnType _type = ColumnType.NONE;
		/**
		 * The extra text is appended straight after the type with no space. For example,
		 * Column("id", INTEGER, " PRIMARY KEY") yields "id INTEGER PRIMARY KEY".
		 */
		private String _extra = "";

		public Column(String name, ColumnType type)
		{
			_name = name;
			_type = type;
		}

		public Column(String name, ColumnType type, String extra)
		{
			_name = name;
			_type = type;
			_extra = extra;
		}

		public String name()
		{
			return _name;
		}

		public ColumnType type()
		{
			return _type;
		}

		public String extra()
		{
			return _extra;
		}

	}

	public static void create(SQLiteDatabase db, String tableName, Column[] columns) throws SQLiteException
	{
		StringBuilder columnsStr = new StringBuilder();
		for (Column column : columns)
		{
			columnsStr.append(column.name());
			columnsStr.append(" ");
			columnsStr.append(column.type().toString());
			columnsStr.append(column.extra());
			columnsStr.append(",");
		}
		// This drops the trailing comma, so "a TEXT,b INTEGER," becomes "a TEXT,b INTEGER". An
		// empty columns array leaves length 0, and setLength(-1) then throws.
		columnsStr.setLength(columnsStr.length()-1);
		db.execSQL(String.format("CREATE TABLE %s (%s)", tableName, columnsStr.toString()));
	}
	
	public static boolean isTableExists(SQLiteDatabase db, String tableName) throws SQLiteException
	{
	    // The name is bound as an argument, and String.valueOf turns a null name into the text
	    // "null".
	    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] {String.valueOf(tableName)});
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

	public static void delete(SQLiteDatabase db, String tableName)
	{
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	public static void insert(SQLiteDatabase db, String tableName, Object[] data, Column[] columns) throws SQLiteException
	{
		StringBuilder columnsStr = new StringBuilder();
		for (Column column : columns)
		{
			columnsStr.append(column.name());
			columnsStr.append(",");
		}
		// The column list comes from columns and the placeholders from data. Both arrays must
		// match in length and order, so three values give "?,?,?".
		columnsStr.setLength(columnsStr.length()-1);
		
		StringBuilder valuesStr = new StringBuilder();
		for (Object value : data)
		{
			valuesStr.append("?");
			valuesStr.append(",");
		}
		valuesStr.setLength(valuesStr.length()-1);
		db.execSQL(String.format(
				"INSERT INTO %s (%s) VALUES (%s)", 
				tableName, columnsStr.toString(), valuesStr.toString()), data);
	}

	public static void drop(SQLiteDatabase db, String tableName) throws SQLiteException
	{
		db.execSQL(String.format("DROP TABLE IF EXISTS %s", tableName));
	}

	public static void clearOrCreate(SQLiteDatabase db, String tableName, Column[] schema) throws SQLiteException
	{
		try
		{
			// Passing null as the where clause removes every row. Any SQLiteException here, such
			// as a missing table, leads to creating the table.
			db.delete(tableName, null, null);
		} catch (SQLiteException e)
		{
			create(db, tableName, schema);
		}
	}

	public static void recreate(SQLiteDatabase db, String tableName, Column[] schema) throws SQLiteException
	{
		try
		{
			// Exceptions from either step are caught and not rethrown, so the table may be missing
			// afterwards.
			drop(db, tableName);
			create(db, tableName, schema);
		} catch (SQLiteException e)
		{
		}
	}

	/** Opens the database at the fixed path, falling back to an open helper. */
	public static SQLiteDatabase openOrCreateDatabase(Context ctx, String dbName) throws SQLiteException
	{
		SQLiteDatabase retval;
		try
		{
			retval = SQLiteDatabase.openOrCreateDatabase(DB_PATH + dbName, null);
		} catch (SQLiteException e)
		{
			retval = (new SimpleSQLiteOpenHelper(ctx, dbName)).getWritableDatabase();
		}
		return retval;
	}

	private static class SimpleSQLiteOpenHelper extends SQLiteOpenHelper
	{
		public SimpleSQLiteOpenHelper(Context ctx, String dbName)
		{
			// Version 1 with empty onCreate and onUpgrade gives an empty database, and tables come
			// later from create.
			super(ctx, dbName, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
