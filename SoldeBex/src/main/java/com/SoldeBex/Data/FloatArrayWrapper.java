package com.SoldeBex.Data;

import java.util.Arrays;

/**
 * The samples of a trace with their time axis: sample interval, coordinate of the first sample and the time
 * shifts applied to it since
 */
public class FloatArrayWrapper {

	protected float[] samples = new float[0];
	/**
	 * Count of valid samples; samples can be longer because insertArray reuses a big enough array.
	 */
	protected int length = 0;
	protected float sampleInterval = 1.0f;
	protected float firstSampleCoord = 0.0f;
	protected float firstSampleShift = 0.0f;
	protected int polarity = 1;

	public FloatArrayWrapper() {
	}

	public int length() {
		return length;
	}

	/** Number of samples */
	public int count() {
		return length;
	}

	public float getSample(int index) {
		return samples[index];
	}

	public String getStringValue(int index) {
		// An index out of range gives an empty string instead of the exception getSample would
		// throw.
		return index >= 0 && index < length ? Float.toString(samples[index]) : "";
	}

	/**
	 * Replace the samples by the first count values of an array
	 */
	public void insertArray(float[] values, int count) {
		// The array is replaced only when too small, so entries past length may hold older values.
		if(samples.length < count) {samples = new float[count];}
		System.arraycopy(values, 0, samples, 0, count);
		length = count;
	}

	/**
	 * Copy the samples into an array, as many as fit
	 */
	public void copyToArray(float[] target) {
		System.arraycopy(samples, 0, target, 0, Math.min(length, target.length));
	}

	/** @return a copy of the samples */
	public float[] cloneData() {
		return Arrays.copyOf(samples, length);
	}

	public float getSampleInterval() {
		return sampleInterval;
	}

	public void setSampleInterval(float sampleInterval) {
		this.sampleInterval = sampleInterval;
	}

	/** Set the coordinate of the first sample; the shifts added before are dropped */
	public void setFirstSampleCoord(float coord) {
		firstSampleCoord = coord;
		firstSampleShift = 0.0f;
	}

	/** Coordinate of the first sample, without the shifts */
	public float getFirstSampleCoord_Initial() {
		return firstSampleCoord;
	}

	/** Coordinate of the first sample, with the shifts */
	public float getFirstSampleCoord_WithShifts() {
		return firstSampleCoord + firstSampleShift;
	}

	/** Shift the trace in time by moving its first sample */
	public void addShiftToFirstSampleCoord(float shift) {
		firstSampleShift += shift;
	}

	/**
	 * Set the sign of the samples: a change of polarity negates them
	 * @param newPolarity 1 or -1
	 */
	public void setPolarity(int newPolarity) {
		// Any negative value means -1, anything else (0 included) means 1. Samples are negated
		// only on a change, so repeated calls do not flip them back.
		int sign = newPolarity < 0 ? -1 : 1;
		if(sign != polarity) {
			for(int i = 0; i < length; i++) {samples[i] = -samples[i];}
			polarity = sign;
		}
	}

	/** Largest absolute sample value */
	public float absoluteMax() {
		float max = 0.0f;
		for(int i = 0; i < length; i++) {max = Math.max(max, Math.abs(samples[i]));}
		return max;
	}

	/**
	 * Noise level: RMS of the first samples (before the first arrival)
	 * @param count Number of samples of the noise window
	 */
	public float noise(int count) {
		// The window is at least 1 sample and at most length; with no samples n is 0 and the noise
		// is 0.
		int n = Math.min(Math.max(count, 1), length);
		if(n < 1) {return 0.0f;}
		double sum = 0.0;
		// The sum is kept in double to limit rounding over long windows.
		for(int i = 0; i < n; i++) {sum += samples[i] * (double)samples[i];}
		return (float)Math.sqrt(sum / n);
	}

	/**
	 * Scale the samples into shorts, as many as fit
	 * @param target Array to fill
	 * @return The scale: sample = short value * scale
	 */
	public float fillShortArray(short[] target) {
		float max = absoluteMax();
		// The largest magnitude maps to 32767, e.g. a max of 65.534 gives scale 0.002. All-zero
		// samples use scale 1 so the division stays finite.
		float scale = max > 0.0f ? max / Short.MAX_VALUE : 1.0f;
		int n = Math.min(length, target.length);
		for(int i = 0; i < n; i++) {target[i] = (short)Math.round(samples[i] / scale);}
		return scale;
	}
}
