package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Estimates the error of each first-break pick of a gather against the delay-time model: the
 * pick less the time the shot and receiver delays and the refractor velocity predict. The result
 * goes into each trace's DelayTimePickError (a = |error| in ms, b = 1 where the trace has an
 * estimate, else 0).
 */
public class PickErrorEstimator
{
    protected static PickErrorEstimator instance;

    public static synchronized PickErrorEstimator instance()
    {
        if (instance == null) instance = new PickErrorEstimator();
        return instance;
    }

    public void compute(Ensemble ensemble)
    {
        try
        {
            // Delay times are computed and the analysis indices prepared before any per-trace
            // field below is read.
            DelayTimeCalculator.getInstance().computeDelayTimes(false, ensemble, DelayTimeModel2.FIRST_BREAKS);
            ensemble.prepDelayTimeAnalysisIndices();
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                EnsembleTrace.GeometryError err = trace.geometryErrorData();
                EnsembleTrace.DelayTimePickError pick = trace.delayTimePickErrorData();
                // Reset first, so a trace skipped below ends with a = 0 and b = 0 rather than
                // keeping an earlier result.
                pick.a = 0.0;
                pick.b = 0;
                int k = err.i;
                // Skips a trace whose index k is below 1, whose pick j is not positive (NaN
                // included), or whose velocity column index is negative.
                if (k < 1 || !(err.j > 0f) || ensemble.G[k] < 0 || ensemble.A[k] < 0) continue;
                // Mean of the two header velocities; 2000 and 3000 give 2500.
                double velocity = 0.5 * (trace.header().getDouble(ensemble.G[k]) + trace.header().getDouble(ensemble.A[k]));
                if (!(velocity > 0.0)) continue;
                // For example, g = 500 at 2500 gives 1000 * 500 / 2500 = 200, and the two delays
                // at k are added to that.
                double predicted = 1000.0 * err.g / velocity + err.k[k] + err.l[k];
                pick.a = Math.abs(err.j - predicted);
                pick.b = 1;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
