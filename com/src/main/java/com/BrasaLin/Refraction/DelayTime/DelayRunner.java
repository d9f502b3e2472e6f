package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The delay runner of the project (one object with com.BrasaLin.Refraction.DelayRunner, whose
 * station edits it keeps): runs the delay-time analysis over every shot gather and every receiver gather of the
 * project.
 */
public class DelayRunner extends com.BrasaLin.Refraction.DelayRunner
{
    /**
     * The shared instance field may already hold a base-class object; it is replaced by this
     * subclass the first time this method runs.
     */
    public static synchronized DelayRunner getInstance()
    {
        if (!(instance instanceof DelayRunner)) instance = new DelayRunner();
        return (DelayRunner) instance;
    }

    /**
     * Computes the delay times of each shot gather, then of each receiver gather, with at least minTraces traces,
     * passes times: each pass starts from the delay times the last one put into the shot and receiver tables, and
     * stores the shot position errors it finds in the shot table. A receiver gather holds the traces whose
     * receiver id (the column named as the receiver table's id column) is the receiver's.
     */
    public void run(int passes, int minTraces)
    {
        try
        {
            RefractionHelper helper = project();
            // Nothing runs when no project is open or there is no shot table.
            if (!helper.isProjectOpen() || helper.shotTable() == null) return;
            DelayTimeModel2 document = helper.getDelayTimeModel();
            Ensemble ensemble = new Ensemble();
            for (int pass = 0; pass < passes; pass++)
            {
                // In each pass the shot table is processed before the receiver table, so receiver
                // gathers see the shot delays from the same pass.
                for (Table_Abstract table : new Table_Abstract[] { helper.shotTable(), helper.receiverTable() })
                {
                    String key = table.idColumnName();
                    boolean shots = table == helper.shotTable();
                    // Receiver gathers are built from the trace table, so that table must carry
                    // the receiver id column. Shot gathers skip this check.
                    if (!table.column_exists(key) || !(shots || helper.traceTable().column_exists(key))) continue;
                    for (int row = 0; row < table.row_count(); row++)
                    {
                        int station = table.getInt(row, table.column_indexOfColumn(key));
                        // The ensemble is cleared before each refill so no traces carry over from
                        // the previous gather.
                        ensemble.clearTraces(false);
                        if (shots) helper.ensemble_Shot(ensemble, station, true);
                        else
                        {
                            helper.getTraceTableWrapper().populateEnsemble(ensemble, key, station, station);
                            helper.prepareEnsemble(ensemble, true, true);
                        }
                        // A minTraces below 1 counts as 1, so an empty gather is always skipped.
                        if (ensemble.traceCount() < Math.max(1, minTraces)) continue;
                        document.computeDelays(ensemble, shots, false, false, false, false);
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
