/*
 * Checks the amplitude scaling of ArrayRenormalization on synthetic traces: whole-trace RMS
 * scaling, each AGC method, noise-level estimation, logarithmic amplitude and the split-point
 * balancing of applyPrePost. Results are measured with a local RMS helper over sample windows.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ArrayRenormalizationTest
{
	private final ArrayRenormalization renormalizer = new ArrayRenormalization();

	/**
	 * Root mean square of samples from..to−1; to must exceed from, since an empty window divides
	 * zero by zero.
	 */
	private static double rms(float[] samples, int from, int to)
	{
		double sum = 0;
		for (int i = from; i < to; i++) sum += samples[i] * samples[i];
		return Math.sqrt(sum / (to - from));
	}

	/** A sine whose amplitude doubles along the trace */
	private static float[] growingSine(int count)
	{
		// With a period of 20 samples, every 100-sample window holds five whole cycles, so its RMS
		// is close to the local amplitude over root two: about 1.15/√2 ≈ 0.81 near sample 150 and
		// 1.85/√2 ≈ 1.31 near sample 850.
		float[] samples = new float[count];
		for (int i = 0; i < count; i++)
			samples[i] = (float) ((1 + 1.0 * i / count) * Math.sin(2 * Math.PI * i / 20));
		return samples;
	}

	@Test
	void rmsAndAgcScaleToTheTargetLevel()
	{
		float[] samples = growingSine(1000);
		renormalizer.rms(samples);
		assertEquals(1.0, rms(samples, 0, 1000), 1e-5);

		for (ArrayRenormalization.AgcMethod method : ArrayRenormalization.AgcMethod.values())
		{
			float[] agc = growingSine(1000);
			// The raw windows differ by a factor of about 1.6 (0.81 against 1.31), so both landing
			// within 0.15 of the target 2.0 shows that the gain follows the growing amplitude over
			// a 100-sample window.
			renormalizer.applyAGC(agc, 2.0f, 100, method);
			// every window ends up near the target level, early and late alike
			assertEquals(2.0, rms(agc, 100, 200), 0.15, method.name());
			assertEquals(2.0, rms(agc, 800, 900), 0.15, method.name());
		}
	}

	@Test
	void noiseLevelLogAmpAndPrePost()
	{
		float[] trace = new float[200];
		// The first 50 samples alternate ±0.1 as noise and the rest follow 4·sin(i), so the
		// largest absolute value, just under 4, comes from the sine part.
		for (int i = 0; i < 200; i++) trace[i] = i < 50 ? 0.1f * (i % 2 == 0 ? 1 : -1) : (float) (4 * Math.sin(i));
		float max = 0;
		for (float s : trace) max = Math.max(max, Math.abs(s));
		// The noise level is the amplitude before sample 50 relative to the maximum of the whole
		// trace, 0.1/max; an all-zero trace gives 0 rather than the NaN of 0/0.
		assertEquals(0.1 / max, renormalizer.computeNoiseLevel(trace, 50), 1e-6);
		assertEquals(0.0f, renormalizer.computeNoiseLevel(new float[10], 5));

		float[] log = {1, -1, 10, -100};
		// The expected values follow sign(x)·ln(1 + |x|): 1 gives ln 2 and −100 gives −ln 101.
		renormalizer.applyLogAmp(log, 1.0, 2);
		assertEquals((float) Math.log(2), log[0], 1e-6);
		assertEquals((float) -Math.log(101), log[3], 1e-6);

		// the part after the split is brought to the level of the part before it, then scaled
		float[] split = trace.clone();
		// Before the split the RMS is 0.1; the samples from 50 on are brought to that level and
		// then multiplied by 0.5, giving 0.05.
		renormalizer.applyPrePost(split, 0.5f, 50, true, true);
		assertEquals(0.05, rms(split, 50, 200), 1e-4);
		assertArrayEquals(java.util.Arrays.copyOf(trace, 50), java.util.Arrays.copyOf(split, 50));
	}
}
