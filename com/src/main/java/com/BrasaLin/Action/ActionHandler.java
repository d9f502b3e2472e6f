package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Windows.Action.ProgressDialog;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * A queue of actions that runs them one after the other, in the order they were added.
 * It is also the table model of the queue that the progress panel shows: one row per action, with its number,
 * name, status and run time. A failed or cancelled action stops the queue: the actions after it are skipped.
 */
public class ActionHandler extends AbstractTableModel
{
    public static final String WAITING = "waiting";
    public static final String RUNNING = "running";
    public static final String DONE = "done";
    public static final String FAILED = "failed";
    public static final String CANCELLED = "cancelled";
    public static final String SKIPPED = "skipped";

    /**
     * The three lists are parallel, with the same length and index per action, and they change
     * only while holding this object's lock.
     */
    protected final ArrayList<ActionBase> actions = new ArrayList<ActionBase>();
    protected final ArrayList<String> states = new ArrayList<String>();
    protected final ArrayList<Long> times = new ArrayList<Long>();
    /**
     * The index is -1 when nothing runs. It is volatile because cancelCurrent reads it from
     * another thread without the lock.
     */
    protected volatile int current = -1;
    protected volatile boolean stopRequested = false;

    public ActionHandler()
    {
    }

    /** Adds an action at the end of the queue. */
    public synchronized void addAction(ActionBase action)
    {
        if (action == null) return;
        actions.add(action);
        states.add(WAITING);
        times.add(0L);
    }

    public void add(ActionBase action)
    {
        addAction(action);
    }

    /** Empties the queue. */
    public synchronized void clearActions()
    {
        actions.clear();
        states.clear();
        times.clear();
        current = -1;
        stopRequested = false;
    }

    public void clear()
    {
        clearActions();
    }

    public synchronized String getStatus(int index)
    {
        return states.get(index);
    }

    /** The action that runs now, or null. */
    public synchronized ActionBase getCurrentAction()
    {
        return current >= 0 && current < actions.size() ? actions.get(current) : null;
    }

    /**
     * Runs the one action in a progress dialog, as the only action of this queue.
     * @return true when it succeeded
     */
    public boolean execute(ActionBase action)
    {
        clearActions();
        addAction(action);
        new ProgressDialog(this);
        // Only DONE counts as success; FAILED, CANCELLED, SKIPPED or a row still WAITING all
        // return false.
        return DONE.equals(getStatus(0));
    }

    /**
     * Runs the queued actions in order, on the calling thread: each one is prepared and executed with the
     * given monitor. Stops at the first action that fails or is cancelled; the rest are marked skipped.
     * @return true when every action succeeded
     */
    public boolean runActions(IProgressMonitor monitor)
    {
        JobProgress progress = monitor instanceof JobProgress ? (JobProgress)monitor : null;
        boolean ok = true;
        int count;
        // The count is taken once, so actions added during the run stay WAITING. The stop flag is
        // reset so that a cancelAll from an earlier run does not skip this one.
        synchronized (this) { count = actions.size(); stopRequested = false; }
        for (int i = 0; i < count; i++)
        {
            ActionBase action;
            synchronized (this) { action = actions.get(i); }
            // After the first failure the remaining rows are marked SKIPPED rather than left
            // WAITING, so every row ends with a final state.
            if (!ok || stopRequested)
            {
                setState(i, SKIPPED, progress);
                continue;
            }
            // This is set before the state changes, so a cancelCurrent issued from here on reaches
            // this action.
            current = i;
            if (progress != null) progress.startAction(i, count, action.displayName());
            setState(i, RUNNING, progress);
            long start = System.currentTimeMillis();
            boolean result = false;
            try
            {
                action.prepare();
                result = action.execute(monitor);
            }
            catch (Exception e)
            {
                // An exception becomes an error flag with result left false. A throwable without a
                // message yields the text "null".
                ExceptionMonitor.add(e);
                action.errorMessage = String.valueOf(e.getMessage());
                action.hasError = true;
            }
            // The run time is recorded whether the action returned or threw.
            synchronized (this) { times.set(i, System.currentTimeMillis() - start); }
            // Cancellation is checked first, so a cancelled action that also returned false shows
            // as CANCELLED. Any cancel, including one from cancelCurrent, clears ok and so skips
            // the remaining actions.
            if (action.isCancelled())
            {
                setState(i, CANCELLED, progress);
                ok = false;
            }
            else if (!result || action.isFailed())
            {
                setState(i, FAILED, progress);
                ok = false;
            }
            else
                setState(i, DONE, progress);
        }
        // This is reset so that a cancel after the run does not reach the last action.
        current = -1;
        return ok;
    }

    /** Cancels the running action and skips the rest of the queue. */
    public void cancelAll()
    {
        // The flag is set before cancelling, so the loop skips the rest even if the running action
        // ignores its cancel flags.
        stopRequested = true;
        cancelCurrent();
    }

    /** Cancels the running action only; the queue goes on with the next one. */
    public void cancelCurrent()
    {
        ActionBase action = getCurrentAction();
        if (action != null) action.cancel(null);
    }

    protected void setState(int index, String state, JobProgress progress)
    {
        synchronized (this) { states.set(index, state); }
        if (progress != null) progress.setChanged(true);
    }

    // table model of the queue

    @Override
    public synchronized int getRowCount()
    {
        return actions.size();
    }

    @Override
    public int getColumnCount()
    {
        return 4;
    }

    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
            case JobRunner.COLUMN_ID: return "#";
            case JobRunner.COLUMN_ITEM: return "Action";
            case JobRunner.COLUMN_STATUS: return "Status";
            default: return "Time";
        }
    }

    @Override
    public synchronized Object getValueAt(int row, int column)
    {
        // Out-of-range rows return null, since the table can ask for a row after the queue was
        // cleared.
        if (row < 0 || row >= actions.size()) return null;
        ActionBase action = actions.get(row);
        switch (column)
        {
            case JobRunner.COLUMN_ID: return row + 1;
            case JobRunner.COLUMN_ITEM: return action.displayName();
            case JobRunner.COLUMN_STATUS:
                String state = states.get(row);
                if (FAILED.equals(state) && action.errorMessage != null && !action.errorMessage.isEmpty())
                    return state + ": " + action.errorMessage;
                return state;
            default: return JobProgress.formatTime(times.get(row));
        }
    }
}
