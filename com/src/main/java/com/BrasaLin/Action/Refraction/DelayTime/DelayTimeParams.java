package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeColumns;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * Runs the delay-time model over the open project: every shot gather (traces beyond {@link #maxOffset} left out)
 * gets its delay times from the {@link DelayTimeCalculator}, into the column named by the {@link #COLUMN}
 * property; then, with {@link #updateDisplay}, the depth columns of the shot and receiver tables are computed
 * again ({@link DelayTimeColumns#computeAllTables()}).
 */
public class DelayTimeParams extends ActionBase
{
    public static final String COLUMN = "column";

    public boolean keepExisting = false;
    public double maxOffset = 200.0;
    public boolean smoothing = false;
    public boolean fixedVelocities = false;
    public double maxPercent = 100.0;
    public boolean updateDisplay = true;
    public boolean verbose = false;

    public int gatherCount = 0;

    public DelayTimeParams()
    {
        actionName = "Delay-time model";
        enabled = true;
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            // A disabled action reports success without writing anything.
            if (!enabled) return true;
            RefractionHelper helper = RefractionHelper.getInstance();
            int shots = helper.shotTable().row_count();
            String column = delayColumn();
            DelayTimeCalculator calculator = DelayTimeCalculator.getInstance();
            gatherCount = 0;
            // Cancellation is checked before each shot. A cancelled run returns false and skips
            // the depth-column update.
            for (int row = 0; row < shots && !isCancelled(); row++)
            {
                Ensemble ensemble = new Ensemble();
                // The gather is fetched by the shot row's value in the primary key column.
                helper.ensemble_Shot(ensemble, helper.shotTable().getInt(row, helper.shotTable().column_indexOfColumn(helper.getPrimaryKey())), true);
                limitOffsets(ensemble);
                // Gathers left without traces by the offset limit are skipped and not counted in
                // gatherCount.
                if (ensemble.traceCount() < 1) continue;
                // The first argument is the negation of keepExisting.
                calculator.computeDelayTimes(!keepExisting, ensemble, column);
                gatherCount++;
                if (verbose) System.out.println("delay times of shot row " + row + ": " + ensemble.traceCount() + " traces");
                // Progress follows shot rows; with 4 shots it reads 25, 50, 75, 100.
                monitor.setPercentDone(100.0 * (row + 1) / shots);
            }
            if (isCancelled()) return false;
            if (updateDisplay) DelayTimeColumns.computeAllTables();
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // String.valueOf keeps errorMessage non-null when the exception has no message.
            errorMessage = String.valueOf(e.getMessage());
            hasError = true;
            return false;
        }
    }

    /** The trace header column the delay times go to. */
    protected String delayColumn()
    {
        return properties.string_get(COLUMN, "");
    }

    /** Removes the traces whose offset is beyond maxOffset (when the gather has source and receiver positions). */
    protected void limitOffsets(Ensemble ensemble) throws Exception
    {
        // There is no limit when maxOffset is 0 or less, or when azimuth and offset cannot be
        // computed for the gather.
        if (maxOffset <= 0 || !Tools_Ensemble.computeAzimuthAndOffset(ensemble)) return;
        int offset = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
        // Runs backwards so removing trace t does not shift the indices still to be visited.
        for (int t = ensemble.traceCount() - 1; t >= 0; t--)
        {
            Column_Abstract header = ensemble.trace(t).header();
            // Offsets are compared by magnitude, so negative offsets are limited too.
            if (Math.abs(header.getDouble(offset)) > maxOffset) ensemble.removeTrace(t);
        }
    }
}
