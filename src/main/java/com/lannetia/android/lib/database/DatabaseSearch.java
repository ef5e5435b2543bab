package com.lannetia.android.lib.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

/**
 * Copies a query's rows into the FTS3 table search_table, runs a MATCH per column into
 * results_table, and reads distinct rows back from there.
 */
public class DatabaseSearch {
  // ---------------------------------- Static Variables --------------------- //
  private static final String TAG = DatabaseSearch.class.getSimpleName();

  // ---------------------------------- Constants ---------------------------- //
  protected static final String SEARCH_TABLE = "search_table";
  protected static final String RESULTS_TABLE = "results_table";

  // ---------------------------------- Queries ------------------------------ //
  protected static final String QUERY_CREATE_TABLE = "CREATE VIRTUAL TABLE %s using FTS3(%s)";
  protected static final String QUERY_INSERT_INTO_TABLE = "INSERT INTO %s(%s) %s";
  protected static final String QUERY_RESULTS_ALL = "SELECT * FROM search_table ORDER BY %s%s";
  protected static final String QUERY_RESULTS = "SELECT DISTINCT * FROM results_table ORDER BY %s%s";
  protected static final String QUERY_SEARCH = "SELECT * FROM search_table WHERE %s MATCH ?";

  // ---------------------------------- Member Variables --------------------- //
  private DatabaseHelper database;

  /**
   * Column list of the last data-set query; search depends on it, so populateSearchData must run
   * before searching.
   */
  private String dataSetColumns;

  // ---------------------------------- Constructors ------------------------- //
  public DatabaseSearch(DatabaseHelper database) {
    this.database = database;
  }

  public DatabaseSearch() {}

  // ---------------------------------- Member Methods (Getters/Setters) ----- //
  /**
   * Retrieves the DatabaseHelper to be used for populating search data
   * 
   * @return
   */
  protected DatabaseHelper getDatabase() {
    return database;
  }

  /**
   * Get the ALL(*) column name for the data set used to populate the searched data
   * 
   * @return
   */
  protected String getDataSetColumns() {
    return dataSetColumns;
  }

  // ---------------------------------- Member Methods ----------------------- //
  /**
   * Populate the data to search against. Set the database, and populate the data
   * 
   * @param database
   * @param query
   */
  public void populateSearchTable(DatabaseHelper database, String query) {
    this.database = database;

    populateSearchData(query);
  }

  /**
   * Populate the data set into the search data table
   */
  public synchronized void populateSearchData(String queryForDataSet) {
    if(database == null) {
      Log.e(TAG, "DatabaseHelper has not been set!!! Please set before setting query data set");
      throw new NullPointerException();
    }

    SQLiteDatabase sqldb = null;
    Cursor c = null;

    sqldb = database.getWritableDatabase();
    database.dropTable(sqldb, SEARCH_TABLE);
    // Both tables are rebuilt on each populate so their columns follow the new data-set query.
    database.dropTable(sqldb, RESULTS_TABLE);

    c = database.rawQuery(queryForDataSet);
    // Example: "SELECT name, city FROM people" gives "name, city", used for both table definitions
    // and the insert.
    dataSetColumns = TextUtils.join(", ", c.getColumnNames());
    c.close();
    sqldb.close();

    sqldb = database.getWritableDatabase();

    String createTableQuery = String.format(QUERY_CREATE_TABLE, SEARCH_TABLE, dataSetColumns);
    database.execSQL(createTableQuery);

    createTableQuery = String.format(QUERY_CREATE_TABLE, RESULTS_TABLE, dataSetColumns);
    database.execSQL(createTableQuery);

    // Example: "INSERT INTO search_table(name, city) SELECT name, city FROM people".
    String insertQuery = String.format(QUERY_INSERT_INTO_TABLE, SEARCH_TABLE, dataSetColumns, queryForDataSet);
    database.execSQL(insertQuery);
  }

  /**
   * Conducts a search based on a phrase
   * 
   * @param phrase - interpreted as a search phrase
   * @param inWhichColumns
   * @param sortingColumn
   * @param shouldHaveWildcard
   * 
   * @return Cursor containing result search set
   */
  public synchronized Cursor search(String phrase, String[] inWhichColumns, String sortingColumn, boolean ascending, boolean shouldHaveWildcard) {
    String[] keywords = formatSearchPhrase(phrase, shouldHaveWildcard);

    return search(keywords, inWhichColumns, sortingColumn, ascending);
  }

  /**
   * Conducts a search based on a list of words
   * 
   * @param keywords identified by the keywords array in whichColumns there is matching values
   * @param whereColumns
   * @param sortingColumn
   * 
   * @return Cursor containing resultant search set
   */
  public synchronized Cursor search(String[] keywords, String[] whereColumns, String sortingColumn, boolean ascending) {
    String searchQuery = null;
    SQLiteDatabase sqldb = null;

    // Search for all or no keywords if conditions are right
    if(keywords == null || keywords.length == 0 || (keywords.length == 1 && keywords[0].equals("*"))) {
      // null, empty or a lone "*" skips MATCH and returns all of search_table sorted;
      // results_table is left untouched.
      searchQuery = String.format(QUERY_RESULTS_ALL, sortingColumn, ascending ? "" : " DESC");

      return database.rawQuery(searchQuery);
    }

    // clear results Table of old results
    sqldb = database.getWritableDatabase();
    // Cleared so rows from an earlier search do not mix in.
    sqldb.delete(RESULTS_TABLE, null, null);

    String searchMatch = formatSearchKeywords(keywords);

    // for every column that should have a search keyword run a search and insert into the results table
    for (String column : whereColumns) {
      // The column name is formatted into the text; only the MATCH expression is bound as ?.
      searchQuery = String.format(QUERY_SEARCH, column);

      Log.i(TAG, "SearchQuery: " + searchQuery);

      // Insert member matches of last search into results table
      searchQuery = String.format(QUERY_INSERT_INTO_TABLE, RESULTS_TABLE, dataSetColumns, searchQuery);

      // A row matching in several columns is inserted once per column; DISTINCT in QUERY_RESULTS
      // folds the copies.
      Log.i(TAG, "execSQL: " + searchQuery);
      sqldb.execSQL(searchQuery, new Object[] { searchMatch });
    }

    // Query the results table for all of results of the search, don't show duplicates
    searchQuery = String.format(QUERY_RESULTS, sortingColumn, ascending ? "" : " DESC");

    return database.rawQuery(searchQuery);
  }

  /**
   * Splits a phrase into search keywords, with symbols replaced by spaces and quotations turned into apostrophes
   * 
   * @param original
   * @param shouldHaveWildcard
   * @return
   */
  protected String[] formatSearchPhrase(String original, boolean shouldHaveWildcard) {
    Log.i(TAG, "OriginalPhrase: " + original);

    // remove leading spaces
    while (original.startsWith(" ")) {
      original = original.substring(1);
    }

    // remove trailing spaces, leaving at most one
    while (original.endsWith("  ")) {
      // Example: "  red car   " becomes "red car " here; that trailing space then drops the
      // wildcard and gives ["red", "car"].
      original = original.substring(0, original.length() - 1);
    }

    // determine to apply or not to apply the wildcard (*)
    if(original.endsWith(" ")) {
      // A trailing space means the last word was finished, so it gets no prefix wildcard.
      original = original.trim();
      shouldHaveWildcard = false;
    }

    // If there is anything left
    if(original.length() > 0) {
      char[] originalArray = original.toCharArray();

      // Replace all invalid characters with spaces
      for (int i = 0; i < originalArray.length; i++) {
        char character = originalArray[i];

        switch (character) {
          case '[':
          case ']':
          case '{':
          case '}':
          case '*':
          case '/':
          case '-':
          case '\\':
          case '^':
          case '#':
          case '$':
          case '&':
          case '@':
          case '%':
          case '?':
            // '*' is replaced too, so the only wildcard is the one appended below to the last
            // word.
            originalArray[i] = ' ';
          break;
        }
      }

      original = new String(originalArray).trim();
      Log.i(TAG, "Phrase with Symbols Removed: " + original);

      // turn quotations into apostrophes
      original = original.replace('"', '\'');
      Log.i(TAG, "Phrase with apostrophes and quotations removed: " + original);
    }

    // Empty input becomes "*", which search treats as match everything.
    if(shouldHaveWildcard || original.length() == 0) {
      original = original.concat("*");
    }

    // With the wildcard, "red ca" gives ["red", "ca*"]; a run of spaces splits once, so "a  b"
    // gives ["a", "b"].
    return original.split(" +");
  }

  /**
   * Joins several keywords with NEAR/4, a single keyword is used as is
   * 
   * @param keywords
   * @return
   */
  protected String formatSearchKeywords(String[] keywords) {
    String keywordsFormatted;

    // One keyword is passed bare; ["red", "ca*"] becomes "red" NEAR/4 "ca*" with each keyword in
    // double quotes.
    if(keywords.length == 1) {
      keywordsFormatted = keywords[0];
    }
    else {
      String searchMethod = " NEAR/4 ";
      keywordsFormatted = "";

      for (int i = 0; i < keywords.length; i++) {
        keywordsFormatted += "\"" + keywords[i] + "\"";

        if(i != keywords.length - 1) keywordsFormatted += searchMethod;
      }
    }

    return keywordsFormatted;
  }
}
