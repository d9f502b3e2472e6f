package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * Cubic convolution interpolation of regularly sampled trace values (Catmull-Rom kernel: it passes through the
 * samples and is exact for polynomials up to the second degree, up to the ends of the samples)
 */
public class CubicTraceInterpolator implements ITraceInterpolator {

	protected float[] samples = new float[0];
	protected int count = 0;
	protected float firstCoord = 0.0f;
	protected float interval = 1.0f;
	protected boolean valid = false;

	public CubicTraceInterpolator() {
	}

	@Override
	public void prepareInput(float[] input, float first, float step) {
		// The buffer only grows, so count, not samples.length, marks the valid samples.
		if(samples.length < input.length) {samples = new float[input.length];}
		System.arraycopy(input, 0, samples, 0, input.length);
		count = input.length;
		firstCoord = first;
		interval = step;
		valid = count > 0 && step > 0.0f;
	}

	@Override
	public void prepareInput(EnsembleTrace trace) {
		FloatArrayWrapper data = trace.data();
		prepareInput(data.cloneData(), data.getFirstSampleCoord_WithShifts(), data.getSampleInterval());
	}

	@Override
	public boolean inputValid() {
		return valid;
	}

	/**
	 * Sample value; the neighbours beyond the ends are extrapolated by the parabola through the last three samples
	 */
	protected double sample(int index) {
		if(index >= 0 && index < count) {return samples[index];}
		// With fewer than three samples no parabola exists, so the nearest end sample is repeated.
		if(count < 3) {return samples[Math.max(0, Math.min(count - 1, index))];}
		// Parabola through the first three samples, taken one step before them: for 1, 4, 9 it
		// gives 0.
		if(index < 0) {return 3.0 * samples[0] - 3.0 * samples[1] + samples[2];}
		return 3.0 * samples[count - 1] - 3.0 * samples[count - 2] + samples[count - 3];
	}

	@Override
	public float interpolate(float coord) {
		if(!valid) {return 0.0f;}
		double position = (coord - firstCoord) / (double)interval;
		// The last sample itself is still inside the range.
		if(position < 0.0 || position > count - 1) {return 0.0f;}
		int i = (int)Math.floor(position);
		double t = position - i;
		double p0 = sample(i - 1), p1 = sample(i), p2 = sample(i + 1), p3 = sample(i + 2);
		// Horner form of the Catmull-Rom cubic: t = 0 gives p1 and t = 1 gives p2, so the curve
		// passes through every sample.
		double value = p1 + 0.5 * t * (p2 - p0 + t * (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3 + t * (3.0 * (p1 - p2) + p3 - p0)));
		return (float)value;
	}

	@Override
	public void interpolate(float[] output, float first, float step) {
		for(int i = 0; i < output.length; i++) {output[i] = interpolate(first + i * step);}
	}
}
