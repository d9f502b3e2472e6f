package com.BrasaLin.JDBC;

import java.io.File;
import java.sql.DriverManager;

/**
 * A project database kept in HSQLDB files, opened in-process (embedded) for reading and writing.
 * The database files are {@code <db_filespec>.script}, {@code .properties} and so on; they are created when missing.
 */
public class EmbeddedStore extends JdbcDatabase
{
    public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    public EmbeddedStore(String db_filespec) throws Exception
    {
        // Loading the driver class registers it with DriverManager before connecting.
        Class.forName(DRIVER);
        path = db_filespec;
        name = new File(db_filespec).getName();
        url = fileUrl(db_filespec);
        connection = DriverManager.getConnection(url, "SA", "");
        // Each statement commits on its own, and executeSql applies this flag again before every
        // statement.
        autoCommit = true;
        connection.setAutoCommit(autoCommit);
        connected = true;
    }

    /** The in-process URL of the HSQLDB database at this path; every commit is written to its files at once. */
    public static String fileUrl(String db_filespec)
    {
        // The absolute path keeps the URL from depending on the working directory when the
        // connection is opened.
        return "jdbc:hsqldb:file:" + new File(db_filespec).getAbsolutePath() + ";hsqldb.write_delay=false";
    }
}
