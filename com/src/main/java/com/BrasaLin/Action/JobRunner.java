package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * The worker thread that runs the queue of an {@link ActionHandler}, reporting to a {@link JobProgress}
 * that the progress panel reads. The table model of the queue is the handler itself.
 */
public class JobRunner extends Thread
{
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_ITEM = 1;
    public static final int COLUMN_STATUS = 2;
    public static final int COLUMN_TIME = 3;

    protected ActionHandler handler = new ActionHandler();
    protected final JobProgress progress = new JobProgress();
    protected volatile boolean started = false;
    protected volatile boolean finished = false;

    public JobRunner()
    {
        super("JobRunner");
        // Daemon, so a queue still running does not keep the JVM alive at exit.
        setDaemon(true);
    }

    public void setHandler(ActionHandler handler)
    {
        // null is ignored, so handler is never null; it has to be set before startJob to take
        // effect.
        if (handler != null) this.handler = handler;
    }

    /** Starts running the queue on this thread; does nothing if it was started before. */
    public synchronized void startJob()
    {
        // Thread.start may only be called once; a second call would throw
        // IllegalThreadStateException.
        if (started) return;
        started = true;
        start();
    }

    @Override
    public void run()
    {
        try
        {
            handler.runActions(progress);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        finally
        {
            // In finally, so the job is marked finished even when runActions throws, and the panel
            // is told to show the final state.
            finished = true;
            progress.setChanged(true);
        }
    }

    /** True once the whole queue has run (or stopped). */
    public boolean isFinished()
    {
        return finished;
    }

    public JobProgress getProgress()
    {
        return progress;
    }

    public AbstractTableModel getTableModel()
    {
        return handler;
    }

    /** Cancels the running action and lets the queue go on with the next one. */
    public void runAction()
    {
        handler.cancelCurrent();
    }

    /** Cancels the running action and the rest of the queue. */
    public void cancel()
    {
        handler.cancelAll();
    }
}
