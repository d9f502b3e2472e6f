package com.BrasaLin.JDBC;

import java.io.File;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * A project database kept in a Microsoft Access file (.mdb/.accdb), opened with the UCanAccess JDBC driver.
 * A missing file is created (Access 2010 format) unless the store is read-only. A read-only store's connection is
 * set read-only, which the driver hands to its in-memory mirror of the file: every write is refused.
 */
public class AccessStore extends JdbcDatabase
{
    public static final String DRIVER = "net.ucanaccess.jdbc.UcanaccessDriver";

    public AccessStore(boolean readOnly, String db_filespec) throws Exception
    {
        Class.forName(DRIVER);
        path = db_filespec;
        name = new File(db_filespec).getName();
        url = "jdbc:ucanaccess://" + new File(db_filespec).getAbsolutePath();
        Properties properties = new Properties();
        // Only a new, writable file gets this property. An existing file keeps its own format, and
        // a read-only store never creates a file.
        if (!readOnly && !new File(db_filespec).exists())
            properties.setProperty("newdatabaseversion", "V2010");
        connection = DriverManager.getConnection(url, properties);
        connection.setReadOnly(readOnly);
        // executeSql applies this flag again before every statement.
        autoCommit = true;
        connection.setAutoCommit(autoCommit);
        connected = true;
    }
}
