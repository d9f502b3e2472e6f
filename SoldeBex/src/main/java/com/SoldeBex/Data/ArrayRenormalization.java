package com.SoldeBex.Data;

/**
 * Amplitude scaling of trace samples, in place
 */
public class ArrayRenormalization {

	/** Where the AGC window lies about the sample it scales */
	public enum AgcMethod {
		/** Window centred on the sample */
		Center,
		/** Window ending at the sample (the samples above it) */
		Bottom
	}

	public ArrayRenormalization() {
	}

	/**
	 * RMS over [from, to), clamped to the array, and 0 for an empty range. Squares are summed in
	 * double.
	 */
	protected static double rms(float[] samples, int from, int to) {
		from = Math.max(0, from);
		to = Math.min(samples.length, to);
		if(to <= from) {return 0.0;}
		double sum = 0.0;
		for(int i = from; i < to; i++) {sum += samples[i] * (double)samples[i];}
		return Math.sqrt(sum / (to - from));
	}

	/**
	 * Scale the samples to an RMS of one
	 */
	public void rms(float[] samples) {
		double level = rms(samples, 0, samples.length);
		// Empty or all-zero traces are left unchanged instead of being divided by zero.
		if(level <= 0.0) {return;}
		for(int i = 0; i < samples.length; i++) {samples[i] = (float)(samples[i] / level);}
	}

	/**
	 * Noise level: RMS of the first samples (the noise before the first arrival) over the largest absolute sample
	 * @param samples Trace samples
	 * @param windowLength Number of samples of the noise window
	 * @return The ratio, 0 for a dead trace
	 */
	public float computeNoiseLevel(float[] samples, int windowLength) {
		float max = 0.0f;
		for(float s : samples) {max = Math.max(max, Math.abs(s));}
		if(max <= 0.0f) {return 0.0f;}
		// A windowLength below 1 still uses the first sample. For example, leading samples 0.1 and
		// -0.1 with a largest absolute value of 2 give 0.05.
		return (float)(rms(samples, 0, Math.max(1, windowLength)) / max);
	}

	/**
	 * Automatic gain control: each sample is scaled so that the RMS of its window becomes the target level
	 * @param samples Trace samples
	 * @param targetLevel RMS level after scaling (1 when not above 0)
	 * @param window Window length in samples
	 * @param method Where the window lies about the sample
	 */
	public void applyAGC(float[] samples, float targetLevel, int window, AgcMethod method) {
		int n = samples.length;
		if(n < 1) {return;}
		double target = targetLevel > 0.0f ? targetLevel : 1.0;
		int length = Math.max(1, window);
		//running sums of squares
		double[] sums = new double[n + 1];
		// sums[k] covers the first k samples, so any window's energy is sums[to] - sums[from]. For
		// example, samples 1 and 2 give 0, 1, 5.
		for(int i = 0; i < n; i++) {sums[i + 1] = sums[i] + samples[i] * (double)samples[i];}
		float[] output = new float[n];
		for(int i = 0; i < n; i++) {
			// Center puts length/2 samples before i, so length 5 at i = 10 covers 8..12. Bottom
			// covers i-length+1..i. Windows are cut at the trace ends, so edge samples average
			// over fewer samples.
			int from = method == AgcMethod.Bottom ? i - length + 1 : i - length / 2;
			int to = from + length;
			from = Math.max(0, from);
			to = Math.min(n, to);
			double level = Math.sqrt((sums[to] - sums[from]) / (to - from));
			// Samples whose window is silent become 0.
			output[i] = level > 0.0 ? (float)(samples[i] * target / level) : 0.0f;
		}
		// Results go to a separate array first because each window must read unscaled neighbours.
		System.arraycopy(output, 0, samples, 0, n);
	}

	/**
	 * Logarithmic amplitude compression: value = sign * ln(1 + gain * |sample| / reference), the reference being the
	 * RMS of the first window of samples
	 * @param samples Trace samples
	 * @param gain Gain on the amplitude before the logarithm
	 * @param window Reference window length in samples
	 */
	public void applyLogAmp(float[] samples, double gain, int window) {
		double reference = rms(samples, 0, Math.max(1, window));
		// A silent lead-in falls back to the whole trace; a dead trace is left unchanged.
		if(reference <= 0.0) {reference = rms(samples, 0, samples.length);}
		if(reference <= 0.0) {return;}
		for(int i = 0; i < samples.length; i++) {
			double value = Math.log1p(gain * Math.abs(samples[i]) / reference);
			// The sign is kept, so -x maps to -ln(1 + gain*x/reference).
			samples[i] = (float)(samples[i] < 0 ? -value : value);
		}
	}

	/**
	 * Rescale the samples on one side of a split index
	 * @param samples Trace samples
	 * @param gain Factor applied to the side
	 * @param splitIndex First sample after the split
	 * @param post True scales the samples from the split on, false those before it
	 * @param balance True first brings the side to the RMS level of the other side
	 */
	public void applyPrePost(float[] samples, float gain, int splitIndex, boolean post, boolean balance) {
		// The split is clamped to 0..length. For example, balance with side RMS 2, other RMS 1 and
		// gain 3 gives a factor of 1.5.
		int split = Math.max(0, Math.min(samples.length, splitIndex));
		int from = post ? split : 0;
		int to = post ? samples.length : split;
		double factor = gain;
		if(balance) {
			double side = rms(samples, from, to);
			double other = post ? rms(samples, 0, split) : rms(samples, split, samples.length);
			if(side > 0.0 && other > 0.0) {factor *= other / side;}
		}
		for(int i = from; i < to; i++) {samples[i] = (float)(samples[i] * factor);}
	}
}
