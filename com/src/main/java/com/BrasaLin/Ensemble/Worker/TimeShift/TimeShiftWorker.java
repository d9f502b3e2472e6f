package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Applies the time shifts of the traces to their samples. The other time shift workers move a trace's first
 * sample time; this one moves the samples instead (cubic interpolation, zero where the shifted trace has no
 * samples) and gives the first sample its time before the shifts again, so that workers and exports that read the
 * samples alone see the shifted traces.
 */
public class TimeShiftWorker extends EnsembleWorker_Base
{
	protected Ensemble ensemble = null;
	protected final CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	public TimeShiftWorker()
	{
		title = "Apply time shifts";
		category = "Time shift";
		description = "Moves the samples of each trace by its time shifts, back onto its original time axis";
		modifiesData = true;
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }
	public String outputName(int index) throws Exception { return index == 0 ? "Shifted" : ""; }
	@Override public Ensemble output(int index) throws Exception { return index == 0 ? ensemble : null; }

	protected void work(Ensemble ensemble) throws Exception
	{
		try
		{
			this.ensemble = ensemble;
			for(int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// Traces without data are passed through unchanged.
				if(!trace.hasData()) continue;
				FloatArrayWrapper data = trace.data();
				float initial = data.getFirstSampleCoord_Initial();
				// Shift in samples. For example, a first sample at 0.012 with shifts and 0.010
				// before them, at an interval of 0.001, gives a lag of 2.0.
				double lag = (data.getFirstSampleCoord_WithShifts() - initial) / data.getSampleInterval();
				// Lags under a millionth of a sample leave the trace as it is.
				if(Math.abs(lag) < 1.0e-6) continue;
				// The output keeps the trace's sample count.
				float[] shifted = new float[data.length()];
				interpolator.prepareInput(trace);
				interpolator.interpolate(shifted, initial, data.getSampleInterval());
				data.insertArray(shifted, shifted.length);
				// Reset only after the samples are replaced, so the trace ends on its time axis
				// from before the shifts.
				data.setFirstSampleCoord(initial);
			}
		}
		catch(Exception e) {ExceptionMonitor.add(e); ok = false; errorMessage = e.getMessage();}
	}
}
