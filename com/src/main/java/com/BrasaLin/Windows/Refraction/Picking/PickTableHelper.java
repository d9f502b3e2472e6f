package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * The pick control of a gather display: the table of the gather's picks (which are shown, and how) over
 * the shared {@link PickingTableModel}.
 *
 * <p>Its static members are the guards that the picking widgets read before their loops: a non-null
 * reason, state, key or error changes their course; none is set here.
 */
public class PickTableHelper extends LinearLayoutWidget
{
    /**
     * These are read only through the static getters below. Nothing in this class assigns them, so
     * they stay null unless other code sets them.
     */
    protected static String blockingReason = null;
    protected static String state = null;
    protected static String currentKey = null;
    protected static String currentError = null;

    public static String getBlockingReason() { return blockingReason; }
    public static String state() { return state; }
    public static String currentKey() { return currentKey; }
    public static String currentError() { return currentError; }

    protected PickingTablePane tablePane;

    public PickTableHelper()
    {
        super(Direction.Vertical, 3, null);
        try
        {
            // A failure here goes to ExceptionMonitor and leaves the widget empty.
            tablePane = new PickingTablePane();
            addComponent(tablePane, 10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Shows the picks of a gather */
    public void setEnsemble(Ensemble ensemble)
    {
        // Passes the gather straight to the pane. Nothing is kept here.
        tablePane.setEnsemble(ensemble);
    }
}
