package com.SoldeBex.FFT;

import java.util.Arrays;

/**
 * Complex FFT of real data, of a power-of-two length that grows to fit the data. Forward and inverse
 * transforms are both scaled by 1/sqrt(N), so that a spectrum copied into a transform u times longer
 * and scaled by sqrt(u) interpolates the data. The spectrum is kept in real() and imag() (all N bins).
 */
public class FFT_1D_Wrapper
{
	private static int flag = 1;
	private static final int checkFlag = 0;

	protected int powerOfTwo;
	protected float[] real;
	protected float[] imag;
	/** Samples that inverse writes; the length of the last forward input unless set */
	protected int forwardInputDataLength;

	/** @param minimumLength Samples the transform must hold; the length is the next power of two */
	public FFT_1D_Wrapper(int minimumLength)
	{
		resize(minimumLength);
	}

	public static int getFlag()
	{
		return flag;
	}

	public static void setFlag(int value)
	{
		flag = value;
	}

	public static int getCheckFlag()
	{
		return checkFlag;
	}

	protected void resize(int minimumLength)
	{
		int n = 2;
		while(n < minimumLength) n *= 2;
		powerOfTwo = n;
		real = new float[n];
		imag = new float[n];
		forwardInputDataLength = Math.min(Math.max(minimumLength, 0), n);
	}

	public int getPowerOfTwo()
	{
		return powerOfTwo;
	}

	public float[] real()
	{
		return real;
	}

	public float[] imag()
	{
		return imag;
	}

	public void clearArrays()
	{
		Arrays.fill(real, 0f);
		Arrays.fill(imag, 0f);
	}

	public void setForwardInputDataLength(int length)
	{
		forwardInputDataLength = length;
	}

	/** Transforms the data, zero-padded to the transform length (which grows when the data are longer) */
	public void forward(float[] data)
	{
		if(data.length > powerOfTwo) resize(data.length);
		clearArrays();
		System.arraycopy(data, 0, real, 0, data.length);
		forwardInputDataLength = data.length;
		transform(real, imag, false);
	}

	/** Transforms the spectrum back and writes the real part into output (at most forwardInputDataLength samples) */
	public void inverse(float[] output)
	{
		transform(real, imag, true);
		int count = Math.min(output.length, Math.min(forwardInputDataLength, powerOfTwo));
		System.arraycopy(real, 0, output, 0, count);
	}

	/** @return Amplitudes of the bins from zero frequency to Nyquist (N/2 + 1 values) */
	public float[] amplitude()
	{
		float[] amplitude = new float[powerOfTwo / 2 + 1];
		for(int k = 0; k < amplitude.length; k++)
		{
			amplitude[k] = (float) Math.hypot(real[k], imag[k]);
		}
		return amplitude;
	}

	protected static float median(float[] values, int from, int to)
	{
		float[] sorted = Arrays.copyOfRange(values, from, to);
		Arrays.sort(sorted);
		return sorted.length == 0 ? 0f : sorted[sorted.length / 2];
	}

	/** @return The largest amplitude of the spectrum (zero frequency left out) over its median amplitude */
	public float computeFrequencySpike(float[] data)
	{
		forward(data);
		float[] amplitude = amplitude();
		float max = 0f;
		for(int k = 1; k < amplitude.length; k++) max = Math.max(max, amplitude[k]);
		float median = median(amplitude, 1, amplitude.length);
		return median > 0f ? max / median : 0f;
	}

	/**
	 * Lowers every frequency whose amplitude is more than threshold times the median amplitude to the
	 * median, keeping its phase, and writes the result back into data
	 */
	public void removeFrequencySpikes(float[] data, float threshold)
	{
		forward(data);
		float[] amplitude = amplitude();
		float median = median(amplitude, 1, amplitude.length);
		float limit = threshold * median;
		for(int k = 1; k < amplitude.length; k++)
		{
			if(amplitude[k] <= limit || amplitude[k] <= 0f) continue;
			float factor = median / amplitude[k];
			real[k] *= factor;
			imag[k] *= factor;
			int mirror = powerOfTwo - k;
			if(mirror != k && mirror < powerOfTwo)
			{
				real[mirror] *= factor;
				imag[mirror] *= factor;
			}
		}
		setForwardInputDataLength(data.length);
		inverse(data);
	}

	/**
	 * In-place radix-2 transform of a power-of-two length, scaled by 1/sqrt(N)
	 * @param inverse Whether the exponent's sign is positive
	 */
	public static void transform(float[] re, float[] im, boolean inverse)
	{
		int n = re.length;
		for(int i = 1, j = 0; i < n; i++)
		{
			int bit = n >> 1;
			for(; (j & bit) != 0; bit >>= 1) j ^= bit;
			j ^= bit;
			if(i < j)
			{
				float t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		for(int length = 2; length <= n; length <<= 1)
		{
			double angle = (inverse ? 2.0 : -2.0) * Math.PI / length;
			double stepRe = Math.cos(angle), stepIm = Math.sin(angle);
			for(int start = 0; start < n; start += length)
			{
				double wRe = 1.0, wIm = 0.0;
				for(int k = 0; k < length / 2; k++)
				{
					int a = start + k, b = a + length / 2;
					double tRe = re[b] * wRe - im[b] * wIm;
					double tIm = re[b] * wIm + im[b] * wRe;
					re[b] = (float) (re[a] - tRe);
					im[b] = (float) (im[a] - tIm);
					re[a] = (float) (re[a] + tRe);
					im[a] = (float) (im[a] + tIm);
					double next = wRe * stepRe - wIm * stepIm;
					wIm = wRe * stepIm + wIm * stepRe;
					wRe = next;
				}
			}
		}
		float scale = (float) (1.0 / Math.sqrt(n));
		for(int i = 0; i < n; i++)
		{
			re[i] *= scale;
			im[i] *= scale;
		}
	}
}
