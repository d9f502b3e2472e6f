package com.BrasaLin.JDBC;

import com.SoldeBex.Data.Table_Abstract;

/**
 * The project database as the import actions write to it: a {@link DatabaseConnection} with a current table
 * name, under which the next table is created ({@link #writeTable(Table_Abstract)}) and its rows written
 * ({@link #writeTable(Table_Abstract, int)}).
 */
public class Connection
{
    protected final DatabaseConnection database;
    /**
     * While this is null or empty, tables keep their own names.
     */
    protected String tableName = null;

    public Connection(DatabaseConnection database)
    {
        this.database = database;
    }

    public void setTableName(String name)
    {
        tableName = name;
    }

    /** Creates the table in the database, under the current table name if one is set. */
    public void writeTable(Table_Abstract table) throws Exception
    {
        // The table object itself is renamed and keeps the new name after the call.
        nameTable(table);
        database.createTable(table);
    }

    /** Writes the rows of the table from rowStart on, under the current table name if one is set. */
    public void writeTable(Table_Abstract table, int rowStart) throws Exception
    {
        // Rows go to the table under its name after renaming. rowStart 0 writes all rows.
        nameTable(table);
        database.writeRows(table, rowStart);
    }

    protected void nameTable(Table_Abstract table)
    {
        // An empty name counts as unset.
        if (tableName != null && !tableName.isEmpty())
            table.setName(tableName);
    }
}
