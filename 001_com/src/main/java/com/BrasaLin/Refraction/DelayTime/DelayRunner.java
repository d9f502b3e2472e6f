package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The delay runner of the project (one object with com.BrasaLin.Refraction.DelayRunner, whose
 * station edits it keeps): runs the delay-time analysis over every shot gather of the project.
 */
public class DelayRunner extends com.BrasaLin.Refraction.DelayRunner
{
    public static synchronized DelayRunner getInstance()
    {
        if (!(instance instanceof DelayRunner)) instance = new DelayRunner();
        return (DelayRunner) instance;
    }

    /**
     * Computes the delay times of each shot gather with at least minTraces traces, passes times;
     * each pass stores the shot position errors it finds in the shot table.
     */
    public void run(int passes, int minTraces)
    {
        try
        {
            RefractionHelper helper = project();
            if (!helper.isProjectOpen() || helper.shotTable() == null) return;
            DelayTimeModel2 document = new DelayTimeModel2();
            Ensemble ensemble = new Ensemble();
            for (int pass = 0; pass < passes; pass++)
            {
                for (int row = 0; row < helper.shotTable().row_count(); row++)
                {
                    ensemble.clearTraces(false);
                    helper.ensemble_Shot(ensemble, row, true);
                    if (ensemble.traceCount() < Math.max(1, minTraces)) continue;
                    document.computeDelays(ensemble, true, false, false, false, false);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
