package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * Resamples a trace: prepared with samples on a regular axis, gives the value at any coordinate
 */
public interface ITraceInterpolator {

	/** Take the samples of an array, the first at firstCoord, then one every interval */
	void prepareInput(float[] samples, float firstCoord, float interval);

	/** Take the samples and time axis (with its shifts) of a trace */
	void prepareInput(EnsembleTrace trace);

	/** True, once samples were prepared */
	boolean inputValid();

	/** Value at a coordinate; 0 outside the samples */
	float interpolate(float coord);

	/** Fill an array with the values at firstCoord, then one every interval */
	void interpolate(float[] output, float firstCoord, float interval);
}
