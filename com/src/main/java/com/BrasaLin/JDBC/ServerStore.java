package com.BrasaLin.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.sql.DriverManager;
import java.util.HashMap;

import org.hsqldb.server.Server;

/**
 * Read-only access to an HSQLDB project database through an HSQLDB server that this process starts on the
 * loopback address for that database file, so that several readers share one open database.
 * The server of a file is started once and stays up while the program runs.
 */
public class ServerStore extends JdbcDatabase
{
    /**
     * Keyed by absolute file path, so different spellings of one file share one server; only
     * serverFor touches it, under the class lock.
     */
    protected static final HashMap<String, Server> servers = new HashMap<String, Server>();

    public ServerStore(String db_filespec) throws Exception
    {
        Class.forName(EmbeddedStore.DRIVER);
        path = db_filespec;
        name = new File(db_filespec).getName();
        Server server = serverFor(db_filespec);
        // The database alias "project" here must match the name that serverFor gives the database.
        url = "jdbc:hsqldb:hsql://127.0.0.1:" + server.getPort() + "/project";
        connection = DriverManager.getConnection(url, "SA", "");
        // Every connection made through this class is read-only, whatever the server itself
        // allows.
        connection.setReadOnly(true);
        autoCommit = true;
        connection.setAutoCommit(autoCommit);
        connected = true;
    }

    /** The running server of the database at this path, started on a free loopback port if there is none. */
    protected static synchronized Server serverFor(String db_filespec) throws Exception
    {
        String key = new File(db_filespec).getAbsolutePath();
        Server server = servers.get(key);
        // A server that is no longer online is replaced by a new one on a fresh port.
        if (server != null && server.getState() == org.hsqldb.server.ServerConstants.SERVER_STATE_ONLINE)
            return server;
        int port;
        // Port 0 asks the system for any free loopback port; the socket is closed again so the
        // server can bind that port.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
        {
            port = socket.getLocalPort();
        }
        server = new Server();
        server.setAddress("127.0.0.1");
        server.setPort(port);
        server.setDatabaseName(0, "project");
        server.setDatabasePath(0, "file:" + key);
        server.setSilent(true);
        // Keeps a server shutdown from ending the whole JVM.
        server.setNoSystemExit(true);
        server.setLogWriter(null);
        server.setErrWriter(null);
        server.start();
        if (server.getState() != org.hsqldb.server.ServerConstants.SERVER_STATE_ONLINE)
        {
            Exception e = new Exception("database server did not start for " + key);
            ExceptionMonitor.add(e);
            throw e;
        }
        servers.put(key, server);
        return server;
    }
}
