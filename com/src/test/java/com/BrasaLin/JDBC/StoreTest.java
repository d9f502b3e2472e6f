/*
 * Round-trips small SQL tables through each database store: SQLite, Access, and an embedded store
 * paired with a server store. roundTrip writes with one connection, closes it, and checks the
 * rows, values and table list through a second connection on the same file. Further tests check
 * that read-only stores refuse writes, that the typed setters of JdbcDatabase each issue one
 * statement, and that opening a store on a missing folder gives null.
 */
package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Abstract;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreTest
{
    @TempDir
    Path dir;

    /** Writes a small table with plain SQL through the store, reads it back as a table, also after reopening. */
    static void roundTrip(DatabaseConnection db, DatabaseConnection reopened) throws Exception
    {
        // The writing connection is closed before the other one queries, so the reopened store
        // must read from the file rather than share a session.
        db.executeSql("CREATE TABLE shots (id INTEGER, x DOUBLE, name VARCHAR(20))");
        db.executeSql("INSERT INTO shots VALUES (1, 10.5, 'first')");
        db.executeSql("INSERT INTO shots VALUES (2, -3.25, 'second')");
        db.closeConnection();
        Table_Abstract table = reopened.queryTable("shots", "SELECT id, x, name FROM shots ORDER BY id", 0);
        assertEquals("shots", table.name());
        assertEquals(2, table.row_count());
        int id = 0, x = 1, name = 2;
        // Column names are compared after lowercasing, so a store that reports ID or X still maps.
        // If a name is not found, the select order 0, 1, 2 stands.
        for (int c = 0; c < table.column_count(); c++)
        {
            String column = table.column_name(c).toLowerCase();
            if (column.equals("id")) id = c;
            if (column.equals("x")) x = c;
            if (column.equals("name")) name = c;
        }
        assertEquals(2, table.getInt(1, id));
        assertEquals(-3.25, table.getDouble(1, x), 1e-9);
        assertEquals("first", table.getString(0, name));
        // queryNames("TABLE") lists the table names, matched ignoring case for the same reason.
        assertTrue(reopened.queryNames("TABLE").stream().anyMatch(t -> t.equalsIgnoreCase("shots")));
        reopened.closeConnection();
    }

    @Test
    void sqliteFile() throws Exception
    {
        String file = dir.resolve("project.sqlite").toString();
        // The first argument false opens the file for writing. true opens it the way the read-only
        // test below does.
        roundTrip(new SqliteStore(false, file), new SqliteStore(true, file));
        assertTrue(new File(file).length() > 0);
    }

    @Test
    void accessFileIsTheDefaultStore() throws Exception
    {
        String file = dir.resolve("project.accdb").toString();
        // the driver names are hidden texts (""), so the default driver name "" opens an Access store
        DatabaseConnection db = JdbcTableUtils.openStore("", false, file);
        assertTrue(db instanceof AccessStore);
        roundTrip(db, new AccessStore(true, file));
        assertTrue(new File(file).isFile());
    }

    @Test
    void readOnlyAccessStoreRefusesWrites() throws Exception
    {
        String file = dir.resolve("other.accdb").toString();
        // The writable default store creates the file and a one-row table.
        DatabaseConnection db = JdbcTableUtils.openDefaultStore(false, file);
        db.executeSql("CREATE TABLE shots (id INTEGER)");
        db.executeSql("INSERT INTO shots VALUES (1)");
        db.closeConnection();
        // opened as RefractionHelper.getConnection(project) opens another project's database
        DatabaseConnection reader = JdbcTableUtils.openDefaultStore(true, file);
        // The read-only connection must throw on INSERT but still answer queries, and the row
        // count stays at 1.
        assertThrows(Exception.class, () -> reader.executeSql("INSERT INTO shots VALUES (2)"));
        assertEquals(1, reader.queryTable("shots", "SELECT id FROM shots", 0).row_count());
        reader.closeConnection();
    }

    @Test
    void embeddedAndServerStoresShareTheDatabase() throws Exception
    {
        String base = dir.resolve("project").toString();
        // The embedded store writes under the base path and the server store on the same path
        // reads it back. A further server store must throw on INSERT.
        roundTrip(new EmbeddedStore(base), new ServerStore(base));
        ServerStore again = new ServerStore(base);
        assertThrows(Exception.class, () -> again.executeSql("INSERT INTO shots VALUES (3, 0, 'third')"),
            "the server store is read-only");
        again.closeConnection();
    }

    /** ShotReceiverBrowser attaches a source column by ensureColumn, then setIntValue: the column is there by then */
    @Test
    void settersWriteIntoAColumnThatExists() throws Exception
    {
        java.util.List<String> written = new java.util.ArrayList<>();
        // The anonymous subclass reports that every column exists and records each statement
        // instead of running it. No connection is opened, and three setters must give three
        // statements.
        JdbcDatabase db = new JdbcDatabase()
        {
            @Override
            public boolean hasColumn(String tableName, String columnName) { return true; }

            @Override
            public int executeSql(String sqlStatement) { written.add(sqlStatement); return 1; }
        };
        db.setIntValue("shots", "source", 0);
        db.setDoubleValue("shots", "x", 1.5);
        db.setBoolValue("shots", "mark", true);
        assertEquals(3, written.size(), "each setter writes its value");
    }

    @Test
    void missingStoreFileIsAnError()
    {
        // Opening read-only on a file in a folder that does not exist returns null rather than a
        // store.
        assertNull(JdbcTableUtils.openStore("", true, dir.resolve("none").resolve("x.accdb").toString()));
    }
}
