/*
 * Checks CubicTraceInterpolator on samples of a quadratic. Before any input it is invalid and
 * gives 0; after prepareInput it returns the exact sample on the grid, matches the polynomial
 * between samples and gives 0 outside the sampled span. It also follows a trace's shifted first
 * sample time.
 */
package com.SoldeBex.Data.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

class CubicTraceInterpolatorTest
{
	/** Samples of t*t - 3t + 2 at t = 100, 104, 108, ... */
	private static float[] quadratic(int count)
	{
		float[] samples = new float[count];
		for (int i = 0; i < count; i++)
		{
			// Sample i lies at time 100 + 4i and the polynomial is evaluated at t = time/100, so
			// the exact value at any time can be computed for comparison.
			double t = (100 + 4 * i) / 100.0;
			samples[i] = (float) (t * t - 3 * t + 2);
		}
		return samples;
	}

	@Test
	void passesThroughTheSamplesAndIsExactForAQuadratic()
	{
		ITraceInterpolator interpolator = new CubicTraceInterpolator();
		assertFalse(interpolator.inputValid());
		// Before prepareInput there is nothing to interpolate, and the result is 0.
		assertEquals(0.0f, interpolator.interpolate(104.0f));

		float[] samples = quadratic(20);
		interpolator.prepareInput(samples, 100.0f, 4.0f);
		assertTrue(interpolator.inputValid());
		// Time 120 lies exactly on sample (120 − 100)/4 = 5.
		assertEquals(samples[5], interpolator.interpolate(120.0f), 1e-6);
		// A cubic reproduces a quadratic exactly, so every time from 100.5 to 175.5 must match
		// within rounding; the last sample lies at 100 + 4·19 = 176.
		for (float time = 100.5f; time < 176.0f; time += 1.5f)
		{
			double t = time / 100.0;
			assertEquals(t * t - 3 * t + 2, interpolator.interpolate(time), 1e-5, "at " + time);
		}
		// outside the samples
		assertEquals(0.0f, interpolator.interpolate(99.0f));
		// 176.5 lies half a sample past the last one, and 99 lies before the first.
		assertEquals(0.0f, interpolator.interpolate(100.0f + 4 * 19 + 0.5f));
	}

	@Test
	void resamplesATraceAtItsShiftedTimes()
	{
		Ensemble ensemble = new Ensemble();
		EnsembleTrace trace = ensemble.addTrace();
		float[] samples = quadratic(20);
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(4.0f);
		trace.data().setFirstSampleCoord(100.0f);
		// The shift moves the first sample from 100 to 90, so time 90 + 2i now reads the value
		// sampled at 100 + 2i, which the loop below checks.
		trace.data().addShiftToFirstSampleCoord(-10.0f);

		CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		interpolator.prepareInput(trace);
		float[] resampled = new float[5];
		interpolator.interpolate(resampled, 90.0f, 2.0f);
		for (int i = 0; i < resampled.length; i++)
		{
			double t = (100 + 2 * i) / 100.0;
			assertEquals(t * t - 3 * t + 2, resampled[i], 1e-5);
		}
	}
}
