package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.JDBC.DatabaseConnection;

/**
 * A view of the current project for windows that follow it: its database and station tables are
 * always those of the project that is open now.
 */
public class MonitorHeartBeat
{
    protected static MonitorHeartBeat instance;

    /**
     * Synchronized so that all threads share one instance.
     */
    public static synchronized MonitorHeartBeat getInstance() {
        if (instance == null) instance = new MonitorHeartBeat();
        return instance;
    }

    /**
     * Each call asks the helper, so nothing is cached across a project change.
     */
    public DatabaseConnection getDatabase() { return RefractionHelper.getInstance().getDatabase(); }
    public Table_Abstract shotTable() { return RefractionHelper.getInstance().shotTable(); }
    public Table_Abstract receiverTable() { return RefractionHelper.getInstance().receiverTable(); }
}
