/*
 * Tests of the FFT wrappers: a 1-D forward and inverse round trip that grows the transform to a
 * power of two, amplitude scaling and spike detection for a pure cosine, removal of a
 * monochromatic hum, FFT upsampling, a 2-D round trip and filter, and the double-precision N-D
 * transform. The random generators are seeded, so the data and the pass thresholds can be
 * reproduced.
 */
package com.SoldeBex.FFT;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import java.util.Random;

class FFTWrapperTest
{
	@Test
	void forwardThenInverseGivesTheData()
	{
		Random random = new Random(3);
		float[] data = new float[100];
		for(int k = 0; k < data.length; k++) data[k] = random.nextFloat() - 0.5f;
		// The wrapper is built for 10 samples, yet a forward transform of 100 samples grows it to
		// 128, the next power of two.
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper(10);
		fft.forward(data);
		assertEquals(128, fft.getPowerOfTwo(), "the transform grows to the data");
		float[] back = new float[100];
		// The inverse fills the 100-sample array with the original data.
		fft.inverse(back);
		assertArrayEquals(data, back, 1e-5f);
	}

	@Test
	void spectrumOfASine()
	{
		float[] data = new float[64];
		// There are exactly four cycles in 64 samples, so the energy falls in bin 4 with no
		// leakage; hence bin 5 reads zero.
		for(int k = 0; k < data.length; k++) data[k] = (float) Math.cos(2 * Math.PI * 4 * k / 64);
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper(64);
		fft.forward(data);
		float[] amplitude = fft.amplitude();
		// That is 64 / 2 + 1 = 33 bins, from zero to Nyquist.
		assertEquals(33, amplitude.length);
		assertEquals(32 / Math.sqrt(64), amplitude[4], 1e-4, "unitary scaling: N/2 / sqrt(N) in the bin of the sine");
		assertEquals(0, amplitude[5], 1e-4);
		assertTrue(fft.computeFrequencySpike(data) > 100f);
	}

	@Test
	void spikeRemovalLowersAMonochromaticNoise()
	{
		Random random = new Random(5);
		float[] data = new float[256];
		// A unit sine with 50 cycles in 256 samples (RMS about 0.71) is added to Gaussian noise
		// with standard deviation 0.1; once the hum is removed, the RMS must fall below 0.2.
		for(int k = 0; k < data.length; k++) data[k] = 0.1f * (float) random.nextGaussian() + (float) Math.sin(2 * Math.PI * 50 * k / 256);
		new FFT_1D_Wrapper(32).removeFrequencySpikes(data, 5f);
		double sum = 0;
		for(float value : data) sum += value * value;
		assertTrue(Math.sqrt(sum / data.length) < 0.2, "the 50-cycle hum is gone, the noise stays");
	}

	@Test
	void interpolatorUpsamplesThroughTheWrapper()
	{
		float[] input = new float[128];
		for(int k = 0; k < input.length; k++) input[k] = (float) Math.sin(2 * Math.PI * k / 16);
		FFT_Interpolator interpolator = new FFT_Interpolator();
		// An uptick of 4 turns 128 samples into 512, and the 16-sample period becomes 64 output
		// samples, hence sin(2πk/64); eight whole periods fit the input, so the match holds to
		// 1e-4.
		interpolator.setNumUptick(4);
		interpolator.setInputTrace(input);
		assertTrue(interpolator.valid());
		float[] output = interpolator.output();
		assertEquals(512, output.length);
		for(int k = 0; k < 512; k++) assertEquals(Math.sin(2 * Math.PI * k / 64), output[k], 1e-4, "sample " + k);
	}

	@Test
	void twoDimensionalRoundTripAndFilter()
	{
		Random random = new Random(7);
		float[][] traces = new float[6][40];
		for(float[] trace : traces) for(int k = 0; k < trace.length; k++) trace[k] = random.nextFloat();
		FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
		// There are 40 samples per column and 6 columns.
		fft.setExternalDimensions(40, 6);
		for(int c = 0; c < 6; c++) fft.insertColumn_Float(c, traces[c]);
		fft.forward();
		fft.filter(1.0, 0.5);
		fft.inverse();
		float[] back = new float[40];
		for(int c = 0; c < 6; c++)
		{
			fft.getColumn_Float(c, back);
			assertArrayEquals(traces[c], back, 1e-5f, "keeping every coefficient changes nothing");
		}

		// a trace-to-trace constant signal survives a strong filter, random noise is lowered
		fft.setExternalDimensions(32, 8);
		// Every column holds the same period-8 sine plus noise with standard deviation 0.2; the
		// error is an RMS over 8 × 32 = 256 values.
		float[][] noisy = new float[8][32];
		for(int c = 0; c < 8; c++)
		{
			for(int k = 0; k < 32; k++) noisy[c][k] = (float) Math.sin(2 * Math.PI * k / 8) + 0.2f * (float) random.nextGaussian();
			fft.insertColumn_Float(c, noisy[c]);
		}
		fft.forward();
		fft.filter(0.02, 1.0);
		fft.inverse();
		double error = 0;
		for(int c = 0; c < 8; c++)
		{
			fft.getColumn_Float(c, back);
			for(int k = 0; k < 32; k++) error += Math.pow(back[k] - Math.sin(2 * Math.PI * k / 8), 2);
		}
		assertTrue(Math.sqrt(error / 256) < 0.1);
	}

	@Test
	void doubleTransformRoundTripKeepsDoublePrecision() throws Exception
	{
		Random random = new Random(11);
		// The array holds twice 16 × 16 doubles; a transform with sign 1 followed by one with sign
		// -1 must restore it within 1e-13, so the pair includes its own normalisation.
		double[] data = new double[2 * 256];
		for(int k = 0; k < data.length; k++) data[k] = random.nextDouble() - 0.5;
		double[] back = data.clone();
		FFT_ND.FFT_double(back, new int[] {16, 16}, 2, 1);
		FFT_ND.FFT_double(back, new int[] {16, 16}, 2, -1);
		assertArrayEquals(data, back, 1e-13);
	}
}
