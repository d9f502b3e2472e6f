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
		// Starting at 2 makes the length at least 2. Examples: 1000 gives 1024, 1025 gives 2048.
		int n = 2;
		while(n < minimumLength) n *= 2;
		powerOfTwo = n;
		real = new float[n];
		imag = new float[n];
		// A negative length gives 0 samples.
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
		// The arrays only grow, and growing replaces them, so real() and imag() arrays taken
		// earlier no longer belong to the transform.
		if(data.length > powerOfTwo) resize(data.length);
		// Clears the earlier spectrum so the padding and imaginary part start at zero.
		clearArrays();
		System.arraycopy(data, 0, real, 0, data.length);
		forwardInputDataLength = data.length;
		transform(real, imag, false);
	}

	/** Transforms the spectrum back and writes the real part into output (at most forwardInputDataLength samples) */
	public void inverse(float[] output)
	{
		// Works in place: after this the arrays hold the signal rather than the spectrum, so a
		// second inverse does not give the data again.
		transform(real, imag, true);
		int count = Math.min(output.length, Math.min(forwardInputDataLength, powerOfTwo));
		System.arraycopy(real, 0, output, 0, count);
	}

	/** @return Amplitudes of the bins from zero frequency to Nyquist (N/2 + 1 values) */
	public float[] amplitude()
	{
		// Example: N = 1024 gives 513 bins.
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
		// With an even count this is the upper middle value; an empty range gives 0.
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
		// A zero median, as for all-zero data, gives 0 rather than a division by zero.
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
			// For real data, bin N-k holds the conjugate of bin k; scaling both keeps the inverse
			// real. At Nyquist (k = N/2) the mirror is k itself and is scaled once.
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
	 * In-place transform of a power-of-two length, scaled by 1/sqrt(N)
	 * @param inverse Whether the exponent's sign is positive
	 */
	public static void transform(float[] re, float[] im, boolean inverse)
	{
		// Interleaves the values as re, im pairs, the layout FFT_ND takes.
		float[] data = new float[2 * re.length];
		for(int i = 0; i < re.length; i++)
		{
			data[2 * i] = re[i];
			data[2 * i + 1] = im[i];
		}
		transform(data, new int[] { re.length }, inverse);
		for(int i = 0; i < re.length; i++)
		{
			re[i] = data[2 * i];
			im[i] = data[2 * i + 1];
		}
	}

	/**
	 * FFT_ND on interleaved complex data (last dimension fastest), scaled by 1/sqrt(N) both ways
	 * @param inverse Whether the exponent's sign is positive
	 */
	static void transform(float[] data, int[] dimensions, boolean inverse)
	{
		try
		{
			FFT_ND.FFT_float(data, dimensions, dimensions.length, inverse ? 1 : -1);
		}
		catch(Exception e)
		{
			// Callers of forward and inverse get an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
		// FFT_ND divides the transform of negative sign by N
		int n = data.length / 2;
		// Example N = 1024: forward is divided by 1024 and multiplied by 32, giving 1/32; inverse
		// is divided by 32. A round trip returns the data unchanged.
		float scale = (float) (inverse ? 1.0 / Math.sqrt(n) : Math.sqrt(n));
		for(int i = 0; i < data.length; i++) data[i] *= scale;
	}
}
