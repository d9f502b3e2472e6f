/*
 * Declares the operations on an open project database and maps many alternative method names onto
 * a small core of abstract ones. Most default methods forward straight to one core method
 * (executeSql, listTables, hasTable, listColumns, commonColumns, queryTable, writeRows,
 * updateRows, closeConnection), so an implementer supplies only the core and every alias follows
 * from it. A few defaults do their own work through getConnection(): filtering names, reading JDBC
 * metadata, querying distinct values and creating indexes. Overloads that share a name can lead to
 * different core methods depending on their parameter types, so the overload chosen decides
 * whether a table is created, filled or updated.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

/**
 * An open project database. {@link JdbcDatabase} implements it over a JDBC connection that one of the stores
 * ({@link AccessStore}, {@link SqliteStore}, {@link ServerStore}, {@link EmbeddedStore}, {@link TableWriter})
 * opens on the project's database file. The first group is what JdbcDatabase implements; the callers reach
 * several of them under other names, which the defaults of the second group lead to.
 */
public interface DatabaseConnection
{
    /**
     * This returns java.sql.Connection, because the single-type import shadows the same-package
     * Connection class; it is the raw JDBC connection that the defaults below query through.
     */
    Connection getConnection();
    void closeConnection();
    boolean isConnected();
    String getName();
    void alterOwner(String table, String owner);
    void updateValue(String table, String column, String where, String value);
    void addColumn(String table, String column, DataType dataType);
    double queryDouble(String table, String column);
    Table_Abstract readColumnMetadata() throws Exception;
    Table_Abstract readTableMetadata() throws Exception;
    ParameterTree loadParameters(String table);
    void saveParameters(String table, ParameterTree parameters);
    void writeRows(Table_Abstract table, int rowStart) throws Exception;
    void addColumnIfMissing(String table, String name, DataType dataType);
    void createTable(Table_Abstract table) throws Exception;
    void dropTable(String name) throws Exception;
    void setIntValue(String tableName, String columnName, int value) throws Exception;
    void setDoubleValue(String tableName, String columnName, double value) throws Exception;
    void setBoolValue(String tableName, String columnName, boolean value) throws Exception;
    void ensureColumn(String tableName, String columnName, DataType dataType) throws Exception;
    boolean hasColumn(String tableName, String columnName) throws Exception;
    void dropColumn(String tableName, String columnName) throws Exception;
    boolean hasTable(String name) throws Exception;
    ArrayList<String> listTables() throws Exception;
    ArrayList<String> commonColumns(String firstTable, String otherTable) throws Exception;
    ArrayList<String> listColumns(String tableName) throws Exception;
    Table_Abstract queryTable(String tableName, String query, int maxRows) throws Exception;
    Table_Abstract readTable(String table_name, ResultSet resultSet) throws Exception;
    void updateRows(Table_Abstract table, String column) throws Exception;
    void fillTable(Table_Abstract table, String table_name, ResultSet resultSet);
    void setDoubleAt(String table, String column, int row, double value) throws Exception;
    void setIntAt(String table, String column, int row, int value) throws Exception;
    /**
     * Core statement method; execute, executeCommand and executeStatement below hand it the text
     * unchanged and return its count unchanged.
     */
    int executeSql(String sqlStatement) throws Exception;

    // statements

    default int execute(String sqlStatement) throws Exception { return executeSql(sqlStatement); }
    default int executeCommand(String sqlStatement) throws Exception { return executeSql(sqlStatement); }
    default int executeStatement(String sqlStatement) throws Exception { return executeSql(sqlStatement); }

    /**
     * Callers that use the common close name reach closeConnection through this method.
     */
    default void close() { closeConnection(); }

    // names of tables and columns

    default ArrayList<String> getTableNames() throws Exception { return listTables(); }
    /**
     * These aliases, like getTableNames, listModelNames and getProjectNames, all return the
     * unfiltered listTables result.
     */
    default ArrayList<String> tableNames() throws Exception { return listTables(); }
    /** The project's models and projects are tables of its database. */
    default ArrayList<String> listModelNames() throws Exception { return listTables(); }
    default ArrayList<String> getProjectNames() throws Exception { return listTables(); }
    default boolean tableExists(String name) throws Exception { return hasTable(name); }
    default boolean containsTable(String name) throws Exception { return hasTable(name); }

    /** The tables whose name contains the given text (case-insensitive), sorted. */
    default ArrayList<String> listTables(String pattern) throws Exception
    {
        ArrayList<String> names = new ArrayList<String>();
        // A null pattern becomes empty text, which every name contains, so null lists all tables;
        // both sides are lowercased, so "grid" matches "SurveyGrid" and "GRID_2".
        String p = pattern == null ? "" : pattern.toLowerCase();
        for (String name : listTables())
            if (name.toLowerCase().contains(p))
                names.add(name);
        // Sorting uses String's natural order, which is case-sensitive: "Zeta" sorts before
        // "alpha".
        Collections.sort(names);
        return names;
    }

    /** The names of the database objects of one JDBC type ("TABLE", "VIEW", ...), sorted. */
    default ArrayList<String> queryNames(String type) throws Exception
    {
        ArrayList<String> names = new ArrayList<String>();
        DatabaseMetaData metaData = getConnection().getMetaData();
        // The null catalog and schema and the "%" pattern take every name, the one-element type
        // array limits the result to one object kind, and try-with-resources closes the result set
        // even when reading fails.
        try (ResultSet resultSet = metaData.getTables(null, null, "%", new String[] { type }))
        {
            while (resultSet.next())
                names.add(resultSet.getString("TABLE_NAME"));
        }
        Collections.sort(names);
        return names;
    }

    default ArrayList<String> getColumnNames(String table) throws Exception { return listColumns(table); }
    default ArrayList<String> columnNames(String table) throws Exception { return listColumns(table); }
    default ArrayList<String> loadNames(String table) throws Exception { return listColumns(table); }
    default ArrayList<String> queryColumns(String table) throws Exception { return listColumns(table); }
    default ArrayList<String> getCommonColumnNames(String first, String other) throws Exception { return commonColumns(first, other); }
    default ArrayList<String> sharedColumnNames(String first, String other) throws Exception { return commonColumns(first, other); }

    /** The distinct values of one column of a table, as text, sorted. */
    default ArrayList<String> getStringList(String table, String column) throws Exception
    {
        TreeSet<String> values = new TreeSet<String>();
        // Table and column are pasted into the SQL text as given, so they must be identifiers the
        // database accepts, quoted where needed.
        try (PreparedStatement statement = getConnection().prepareStatement("SELECT DISTINCT " + column + " FROM " + table);
             ResultSet resultSet = statement.executeQuery())
        {
            while (resultSet.next())
            {
                // getString(1) turns numbers and other column types into text, and SQL NULL comes
                // back as null and is skipped; the TreeSet drops duplicates and keeps the values
                // sorted, so the list built from it is already in order.
                String value = resultSet.getString(1);
                if (value != null) values.add(value);
            }
        }
        return new ArrayList<String>(values);
    }

    /**
     * With two arguments this overload returns distinct column values as text, not the
     * Table_Abstract that the three-argument query below returns.
     */
    default ArrayList<String> query(String table, String column) throws Exception { return getStringList(table, column); }

    // columns

    default void appendColumn(String table, String column, DataType dataType) { addColumnIfMissing(table, column, dataType); }

    /** Makes sure the table has the integer column and sets it to the value in every row. */
    default void attachSource(String table, String column, int value) throws Exception
    {
        // The column must exist before setIntValue writes to it, hence this order.
        ensureColumn(table, column, DataType.Int);
        setIntValue(table, column, value);
    }

    default void createIndex(String table, String column) throws Exception
    {
        // The index name joins table and column: table Shots and column Line give CREATE INDEX
        // Shots_Line_index ON Shots (Line).
        executeSql("CREATE INDEX " + table + "_" + column + "_index ON " + table + " (" + column + ")");
    }

    // reading tables: (name the result gets, query, most rows)

    default Table_Abstract readTable(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
    /**
     * These aliases take query text as the second argument; the abstract readTable that takes a
     * ResultSet is a separate method that none of them reach.
     */
    default Table_Abstract loadTable(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
    default Table_Abstract openTable(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
    default Table_Abstract executeQuery(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
    default Table_Abstract selectRows(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
    default Table_Abstract selectTable(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
    default Table_Abstract getTable(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }
    default Table_Abstract query(String name, String query, int maxRows) throws Exception { return queryTable(name, query, maxRows); }

    // writing tables

    /** Creates the table in the database, with the table's name and columns. */
    default void writeTable(Table_Abstract table) throws Exception { createTable(table); }
    /** Creates the table and writes all its rows. */
    default void addTable(Table_Abstract table) throws Exception
    {
        // createTable must run first so the table exists before writeRows inserts from row 0, that
        // is, every row.
        createTable(table);
        writeRows(table, 0);
    }
    /**
     * Unlike writeTable(table) above, which only creates the table, this int overload writes rows
     * starting at rowStart, as does each alias after it.
     */
    default void writeTable(Table_Abstract table, int rowStart) throws Exception { writeRows(table, rowStart); }
    default void insertRows(Table_Abstract table, int rowStart) throws Exception { writeRows(table, rowStart); }
    default void insertTable(Table_Abstract table, int rowStart) throws Exception { writeRows(table, rowStart); }
    default void saveTable(Table_Abstract table, int rowStart) throws Exception { writeRows(table, rowStart); }
    default void copyTable(Table_Abstract table, int rowStart) throws Exception { writeRows(table, rowStart); }

    /** Writes one column of the table back into the database rows that have the same keys. */
    default void saveColumn(Table_Abstract table, String column) throws Exception { updateRows(table, column); }
    default void updateColumn(Table_Abstract table, String column) throws Exception { updateRows(table, column); }
    default void writeColumn(Table_Abstract table, String column) throws Exception { updateRows(table, column); }
    /**
     * These reuse the names of the int overloads above but act differently: saveTable and
     * writeTable given a String column update existing rows through updateRows instead of
     * inserting new ones.
     */
    default void saveTable(Table_Abstract table, String column) throws Exception { updateRows(table, column); }
    default void writeTable(Table_Abstract table, String column) throws Exception { updateRows(table, column); }
}
