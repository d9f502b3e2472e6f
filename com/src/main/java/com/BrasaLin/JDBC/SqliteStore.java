package com.BrasaLin.JDBC;

import java.io.File;
import java.sql.DriverManager;

import org.sqlite.SQLiteConfig;

/**
 * A project database kept in an SQLite file, opened with the xerial sqlite-jdbc driver.
 * A missing file is created unless the store is read-only.
 */
public class SqliteStore extends JdbcDatabase
{
    public SqliteStore(boolean readOnly, String db_filespec) throws Exception
    {
        Class.forName("org.sqlite.JDBC");
        path = db_filespec;
        name = new File(db_filespec).getName();
        // The absolute path makes the URL name the same file whatever the working directory is
        // later.
        url = "jdbc:sqlite:" + new File(db_filespec).getAbsolutePath();
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(readOnly);
        // Read-only goes in as connection properties so that it applies when the file is opened.
        connection = DriverManager.getConnection(url, config.toProperties());
        autoCommit = true;
        connection.setAutoCommit(autoCommit);
        connected = true;
    }
}
