package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Keeps the layered model of the stations in step with their velocities and delay times, and
 * tells running model jobs whether they are to stop (their thread was interrupted).
 */
public class ModelProject
{
    /**
     * Created lazily on the first call; getInstance is synchronized so all threads get the same
     * instance.
     */
    protected static ModelProject instance;

    public static synchronized ModelProject getInstance()
    {
        if (instance == null) instance = new ModelProject();
        return instance;
    }

    /** Computes the refractor depth columns of a station table again (see {@link DelayTimeColumns}) */
    public void update(Table_Abstract table)
    {
        // Failures are recorded, not thrown, so a bad table does not stop the caller.
        try
        {
            DelayTimeColumns.computeTable(table);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** 1 when the running job has been asked to stop, else 0 */
    public static int stopFlag()
    {
        // isInterrupted does not clear the interrupt flag, so every later call keeps reporting the
        // stop.
        return Thread.currentThread().isInterrupted() ? 1 : 0;
    }

    /** 1 while the running job may go on, else 0 */
    public static int runFlag()
    {
        return 1 - stopFlag();
    }
}
