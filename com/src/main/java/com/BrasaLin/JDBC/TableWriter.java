package com.BrasaLin.JDBC;

/**
 * The store that tables are migrated into from an Access database ({@link JdbcTableUtils#migrateTables}):
 * an SQLite file.
 */
public class TableWriter extends SqliteStore
{
    /**
     * Opens exactly like SqliteStore; with readOnly true, SQLite rejects the writes a migration
     * needs.
     */
    public TableWriter(boolean readOnly, String db_filespec) throws Exception
    {
        super(readOnly, db_filespec);
    }
}
