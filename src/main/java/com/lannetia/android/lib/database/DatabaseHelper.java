package com.lannetia.android.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.Hashtable;

/**
 * One cached helper per database name at DEFAULT_VERSION; onCreate and onUpgrade do nothing, so
 * tables exist only through createTable or execSQL.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
  // -------------------------------- Static Variables ----------------------- //
  protected static Hashtable<String, DatabaseHelper> DATABASES = new Hashtable<String, DatabaseHelper>();

  // ---------------------------------- Constants ---------------------------- //
  private static final String AUTO_COLUMN_ID = "_id";

  // ---------------------------------- Queries ------------------------------ //
  private static final String QUERY_CREATE_TABLE =
   "CREATE TABLE %s(" + AUTO_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, %s);";
  private static final String QUERY_TABLE_EXISTS = "SELECT name FROM sqlite_master WHERE type='table' AND name ='%s'";
  private static final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS %s";

  // ---------------------------------- Static Variables --------------------- //
  private static final String TAG = DatabaseHelper.class.getSimpleName();
  /**
   * The leading space in toString turns "name" + TEXT into "name TEXT" inside the column list.
   */
  public static enum ColumnTypes {BLOB, INTEGER, NULL, REAL, TEXT; @Override public String toString() {return " " + name();} }
  public static final int DEFAULT_VERSION = 1;

  // -------------------------------- Static Methods --------------------- //
  public static synchronized DatabaseHelper getInstance(Context context, String databaseName) {
    if(databaseName == null) throw new NullPointerException("Database Name cannot be NULL");

    // The map and this method are synchronized, so two callers for the same name share one helper.
    if(!DATABASES.containsKey(databaseName)) DATABASES.put(databaseName, new DatabaseHelper(context, databaseName));

    return DATABASES.get(databaseName);
  }

  protected DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, databaseName, factory, version);
  }

  protected DatabaseHelper(Context context, String databaseName) {
    // The application context keeps a cached helper from holding on to an Activity.
    super(context.getApplicationContext(), databaseName, null, DEFAULT_VERSION);
  }

  // ---------------------------------- Member Methods ----------------------- //
  @Override
  public void onCreate(SQLiteDatabase db) {

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

  public void execSQL(String query) {
    execSQL(getWritableDatabase(), query);
  }

  protected void execSQL(SQLiteDatabase sqldb, String query) {
    Log.i(TAG, "execSQL: " + query);
    sqldb.execSQL(query);
  }

  public Cursor rawQuery(String query) {
    return rawQuery(getReadableDatabase(), query);
  }

  protected Cursor rawQuery(SQLiteDatabase sqldb, String query) {
    Log.i(TAG, "rawQuery: " + query);

    // Returns an open cursor; the caller must close it.
    return sqldb.rawQuery(query, null);
  }

  /**
   * Attempts to create the table based on passed in parameters
   * @param tableName Name of table to be created
   * @param columnNames Array of String values containg what you want the column names to be (must be same length as columnTypes)
   * @param columnTypes Array of ColumnTypes enums containing what type of each column you want to be created (must be same length as columnNames)
   * @param force if true, the table if already exists, it will drop then create table
   * @return false if tablename already exists, true if it doesn't exist, and was successfully created
   */
  protected synchronized boolean createTable(String tableName, String[] columnNames, ColumnTypes[] columnTypes, boolean force) {
    return createTable(getWritableDatabase(), tableName, columnNames, columnTypes, force);
  }

  /**
   * An existing table without force returns false untouched; with force it is dropped before the
   * column arrays are compared.
   */
  protected synchronized boolean createTable(SQLiteDatabase sqldb, String tableName, String[] columnNames, ColumnTypes[] columnTypes, boolean force) {
    boolean result = false;

    if(tableExists(sqldb, tableName)) {
      if(!force) return result;

      dropTable(sqldb, tableName);
    }

    if(columnNames.length != columnTypes.length) throw new InvalidParameterException("Column Names and Column Types array are different sizes");

    String[] columnNameTypes = new String[columnNames.length];

    for (int i = 0; i < columnTypes.length; i++) {
      // Example: {"name","age"} and {TEXT, INTEGER} give "name TEXT,age INTEGER", so the query
      // becomes "CREATE TABLE t(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,age INTEGER);".
      columnNameTypes[i] = columnNames[i] + columnTypes[i].toString();
    }

    String concatenatedColumns = TextUtils.join(",", columnNameTypes);
    String query = String.format(QUERY_CREATE_TABLE, tableName, concatenatedColumns);

    execSQL(sqldb, query);

    result = true;

    return result;
  }

  protected synchronized boolean tableExists(SQLiteDatabase sqldb, String tableName) {
    boolean result = false;
    // The table name is formatted into the SQL text rather than bound, so it must be a plain name.
    String query = String.format(QUERY_TABLE_EXISTS, tableName);

    Cursor results = rawQuery(sqldb, query);
    try {
      if (results.getCount() > 0) {
        result = true;
        Log.i(TAG, String.format("Table: %s Exists", tableName));
      } else Log.i(TAG, String.format("Table: %s Doesn't Exist", tableName));

    }
    finally {
      results.close();
    }

    return result;
  }

  protected synchronized void dropTable(SQLiteDatabase sqldb, String tableName) {
    String query = String.format(QUERY_DROP_TABLE, tableName);

    execSQL(sqldb, query);

    // Only logs whether the drop took effect; the result is not used.
    tableExists(sqldb, tableName);
  }

  /**
   * @param tableName
   * @param values
   * @return row id of the row you inserted, or -1 if it failed to insert
   */
  public synchronized long insertRow(String tableName, ContentValues values) {
    return insertRow(getWritableDatabase(), tableName, values);
  }

  /**
   * @param sqldb
   * @param tableName
   * @param values
   * @return row id of the row you inserted, or -1 if it failed to insert
   */
  public synchronized long insertRow(SQLiteDatabase sqldb, String tableName, ContentValues values) {
    long rowId = -1;

    // A missing table throws here instead of insert returning -1; other insert failures still
    // return -1.
    if(!tableExists(sqldb, tableName)) throw new InvalidParameterException(String.format("Table '%s' does not exist", tableName));

    rowId = sqldb.insert(tableName, null, values);

    return rowId;
  }

  /**
   * @param tableName
   * @param values
   * @return row id of the row you inserted, or -1 if it failed to insert
   */
  public synchronized long insertRow(String tableName, String[] values) {
    return insertRow(getWritableDatabase(), tableName, values);
  }

  /**
   * @param sqldb
   * @param tableName
   * @param values
   * @return row id of the row you inserted, or -1 if it failed to insert
   */
  public synchronized long insertRow(SQLiteDatabase sqldb, String tableName, String[] values) {
    long rowId = -1;
    if(!tableExists(sqldb, tableName)) throw new InvalidParameterException(String.format("Table '%s' does not exist", tableName));
    // values match columns by position after _id, so values[0] goes to the first user column; each
    // is stored through ContentValues as a String.
    String[] columnNames = getColumnNames(sqldb, tableName);

    if(columnNames.length != values.length) throw new InvalidParameterException("Array length mismatch, make sure values is same length as number of columns, or use insertRow(ContentValues) instead");

    rowId = insertRow(sqldb, tableName, createContentValues(columnNames, values));

    return rowId;
  }

  public synchronized void insertRows(String tableName, ContentValues[] values) {
    insertRows(getWritableDatabase(), tableName, values);
  }

  public synchronized void insertRows(SQLiteDatabase sqldb, String tableName, ContentValues[] values) {
    if(!tableExists(sqldb, tableName)) throw new InvalidParameterException(String.format("Table '%s' does not exist", tableName));

    // Each insert result is ignored, so one failing row does not stop the rows after it.
    for (ContentValues contentValues : values) {
      sqldb.insert(tableName, null, contentValues);
    }
  }

  public synchronized void insertRows(String tableName, String[][] values) {
    insertRows(getWritableDatabase(), tableName, values);
  }

  public synchronized void insertRows(SQLiteDatabase sqldb, String tableName, String[][] values) {
    if(!tableExists(sqldb, tableName)) throw new InvalidParameterException(String.format("Table '%s' does not exist", tableName));

    String[] columnNames = getColumnNames(sqldb, tableName);
    ContentValues[] rows = new ContentValues[values.length];

    for (int i = 0; i < rows.length; i++) {
      // Every row is checked before the first insert, so a length mismatch inserts nothing.
      if(values[i].length != columnNames.length) throw new InvalidParameterException(String.format("Array length mismatch at index %d, make sure values is same length as number of columns, or use insertRows(ContentValues[]) instead", i));

      rows[i] = createContentValues(columnNames, values[i]);
    }

    insertRows(sqldb, tableName, rows);
  }

  /**
   * Updates 0 or more rows in a table based on whereClause
   * @param tableName Name of the table to update
   * @param values values to update to
   * @param whereClause the optional WHERE clause to apply when updating.
   * Passing null will update all rows.
   * @param whereArgs You may include ?s in the where clause, which
   * will be replaced by the values from whereArgs. The values
   * will be bound as Strings.
   * @return the number of rows affected
   */
  public synchronized int updateRow(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
    return updateRow(getWritableDatabase(), tableName, values, whereClause, whereArgs);
  }

  /**
   * Updates 0 or more rows in a table based on whereClause
   * @param sqldb The SQLiteDatabase to execute against
   * @param tableName Name of the table to update
   * @param values values to update to
   * @param whereClause the optional WHERE clause to apply when updating.
   * Passing null will update all rows.
   * @param whereArgs You may include ?s in the where clause, which
   * will be replaced by the values from whereArgs. The values
   * will be bound as Strings.
   * @return the number of rows affected
   */
  public synchronized int updateRow(SQLiteDatabase sqldb, String tableName, ContentValues values, String whereClause, String[] whereArgs) {
    return sqldb.update(tableName, values, whereClause, whereArgs);
  }

  private synchronized int getColumnCount(SQLiteDatabase sqldb, String tableName) {
    // Stays -1 when the table does not exist.
    int count = -1;

    if(!tableExists(sqldb, tableName)) return count;

    Cursor table = rawQuery(sqldb, "SELECT * FROM " + tableName);

    try {
      count = table.getColumnCount() - 1; // minus one so as to ignore AUTO_COLUMN_ID value
    }
    finally {
      table.close();
    }

    return count;
  }

  /**
   * Column names of the table without the leading AUTO_COLUMN_ID column, or null if the table doesn't exist
   */
  private synchronized String[] getColumnNames(SQLiteDatabase sqldb, String tableName) {
    String[] columnNames = null;

    if(!tableExists(sqldb, tableName)) return columnNames;

    Cursor table = rawQuery(sqldb, "SELECT * FROM " + tableName);
    String[] tableColumnNames = table.getColumnNames();

    table.close();

    // Index 0 is assumed to be _id, as createTable always places it first; columns [_id, name,
    // age] give [name, age].
    columnNames = new String[tableColumnNames.length - 1];

    for (int i = 0; i < columnNames.length; i++) {
      columnNames[i] = tableColumnNames[i + 1];
    }

    return columnNames;
  }

  private ContentValues createContentValues(String[] columnNames, String[] values) {
    ContentValues cv = new ContentValues();

    // Iterates over values, so columnNames must be at least as long.
    for (int i = 0; i < values.length; i++) {
      cv.put(columnNames[i], values[i]);
    }

    return cv;
  }
}
