package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

public class FFT_Interpolator {

	protected boolean ready = false;
	protected float[] inputBuffer = new float[10];
	protected float[] interpolated = new float[10];
	protected FFT_1D_Wrapper inputFft = new FFT_1D_Wrapper(100);
	protected FFT_1D_Wrapper outputFft = new FFT_1D_Wrapper(100);
	protected FFT_1D_Wrapper windowFft = new FFT_1D_Wrapper(10);
	protected int numUptick = 4;
	
	protected int windowSize = 32;
	protected int taperLength = 2;
	protected boolean taperEnabled = true;
	
	protected float[] window;
	protected float[] taper;
	protected float[] bufferedWindow;
	
	public float[] windowAmplitude() {
		return windowFft.amplitude();
	}
	
	public float[] output() {
		return interpolated;
	}
	
	public boolean valid() {
		return ready;
	}
	
	public void setNumUptick(int uptick) {
		// smallest power of two (at least 2) that is not below the requested factor
		numUptick = 2;
		while (numUptick < uptick) {
			numUptick *= 2;
		}
		prepareWindowAndTaper(windowSize, taperLength, taperEnabled);
	}
	
	public float[] bufferedWindowArray() {
		return bufferedWindow;
	}
	
	public float[] windowArray() {
		return window;
	}
	
	public FFT_Interpolator() {
		// At this point numUptick is still its field default of 4. setNumUptick rebuilds the
		// window again anyway.
		prepareWindowAndTaper(32, 2, true);
		setNumUptick(4);
	}
	
	public void prepareWindowAndTaper(int windowSize0, int taperLength0, boolean taperEnabled0) {
		try {
			windowSize = Math.max(windowSize0, 8);
			taperLength = Math.max(taperLength0, 0);
			taperLength = Math.min(taperLength0, windowSize/4);
			taperEnabled = taperEnabled0 && taperLength >= 2;
			
			// Window and taper are measured in upsampled samples, so a size of 32 with uptick 4
			// gives 128.
			window = new float[windowSize * numUptick];
			taper = new float[windowSize * numUptick];
			
			for (int i = 0; i < taper.length; i++) {
				taper[i] = 1;
			}
			
			// buffered window length: power of two, at least 256, not below the window length
			int power2 = 256;
			// For example, a window of 128 keeps 256, and a window of 384 grows it to 512.
			while (power2 < window.length) {
				power2 *= 2;
			}
			bufferedWindow = new float[power2];
			
			if (!taperEnabled) {
				return;
			}
			
			for (int i = 0; i < taperLength; i++) {
				// This is a linear ramp mirrored at both ends. A taper length of 2 gives 1/3 and
				// 2/3.
				taper[i] = (float)(i+1) / (taperLength + 1);
				taper[taper.length-i-1] = taper[i];
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public float prepareCenteredWindow(int startSample, boolean useTaper) {
		try {
			// The window is centred on startSample, which is an index into the upsampled output.
			// Positions outside the output become zero.
			int i1 = startSample - window.length/2;
			for (int i = 0; i < window.length; i++) {
				window[i] = 0;
				if (i1 >= 0 && i1 < interpolated.length) {
					window[i] = interpolated[i1];
				}
				
				i1++;
				if (useTaper) {
					window[i] = window[i] * taper[i];
				}
			}
			
			for (int i = 0; i < window.length; i++) {
				bufferedWindow[i] = window[i];
			}
			
			for (int i = window.length; i < bufferedWindow.length; i++) {
				bufferedWindow[i] = 0;
			}
			
			// The transform is only replaced when it is too small, never shrunk.
			if (bufferedWindow.length > windowFft.getPowerOfTwo()) {
				windowFft = new FFT_1D_Wrapper(bufferedWindow.length);
			}
			
			windowFft.forward(bufferedWindow);
			// Returns the peak spectral amplitude of the zero-padded window, or 0 if an exception
			// occurred.
			float max = 0;
			float[] amp = windowFft.amplitude();
			for (int i = 0; i < amp.length; i++) {
				max = Math.max(max, amp[i]);
			}
			return max;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return 0;
	}
	
	/**
	 * Takes an array of time domain values (n length), and shifts each point by a negative amount. One
	 * can think of this as using a negative time shift to linear interpolate each value.
	 * 
	 * @param matrix0 n length array of floats
	 * @param shift like a time value, but really in sample units
	 */
	public void shift(float[] matrix0, float shift) {
		try {
			// Shifting happens in place, so the caller's array is overwritten. Each output i reads
			// the input at position i - shift, in input-sample units.
			setInputTrace(matrix0);
			if (!ready) {
				return;
			}
			
			for (int i = 0; i < matrix0.length; i++) {
				// A fractional shift falls between upsampled points and is linearly blended by
				// getValue.
				matrix0[i] = getValue(i - shift);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * gets an interpolated result from the output array
	 */
	protected float getValue(float index0) throws Exception {
		try {
			// Converts an input-sample index to an upsampled index. For example, index 2.3 with
			// uptick 4 gives 9.2, which blends 0.8 of interpolated[9] with 0.2 of
			// interpolated[10].
			float index1 = index0 * numUptick;
			if (index1 < 0) {
				return 0;
			}

			int i1 = (int)index1;
			if (i1 <= 0) {
				return interpolated[0];
			}
			
			int i2 = i1 + 1;
			if (i2 >= interpolated.length) {
				return interpolated[interpolated.length - 1];
			}
			
			float x1 = 1f - (index1 - i1);
			float x2 = index1 - i1;
			return interpolated[i1] * x1 + interpolated[i2] * x2;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void setInputTrace(float[] input0) {
		try {
			// Cleared first, so any early return or exception leaves the result marked invalid.
			ready = false;
			if (input0 == null) {
				return;
			}
			
			if (input0.length < 4) {
				return;
			}
			
			// The buffer only grows and is reused across calls. It may be longer than input0, so
			// its tail is zeroed before the forward transform.
			if (inputBuffer.length < input0.length) {
				inputBuffer = new float[input0.length];
			}
			
			System.arraycopy(input0, 0, inputBuffer, 0, input0.length);
			for (int i = input0.length; i < inputBuffer.length; i++) {
				inputBuffer[i] = 0;
			}
			if (inputBuffer.length > inputFft.getPowerOfTwo()) {
				inputFft = new FFT_1D_Wrapper(inputBuffer.length);
			}
			inputFft.forward(inputBuffer);
			int n1 = inputFft.getPowerOfTwo(); 
			// The upsampled length is the input transform size times the factor. For example, n1 =
			// 128 and uptick 4 give n2 = 512.
			int n2 = n1 * numUptick;
			
			if (interpolated.length != n2) {
				interpolated = new float[n2];
			}
			
			if (n2 != outputFft.getPowerOfTwo()) {
				outputFft = new FFT_1D_Wrapper(n2);
			}
			
			outputFft.clearArrays();
			int m = n1/2;
			float[] r1 = outputFft.real();
			float[] i1 = outputFft.imag();
			float[] r0 = inputFft.real();
			float[] i0 = inputFft.imag();
			// j1 and j0 index the last bins, so j1-i and j0-i walk the high-frequency half
			// downward. With m = n1/2, each half copies m bins and the middle stays zero.
			int j1 = n2 - 1;
			int j0 = n1 - 1;
			float scale = (float)Math.sqrt(numUptick);
			
			// clearArrays is followed by explicit zeroing, so the padded middle band is guaranteed
			// to be zero.
			for (int i = 0; i < r1.length; i++) {
				r1[i] = 0;
				i1[i] = 0;
			}
			
			// zero-padded spectrum: copy the low and the mirrored high frequencies
			for (int i = 0; i < m; i++) {
				r1[i] = scale * r0[i];
				i1[i] = scale * i0[i];
				r1[j1-i] = scale * r0[j0-i];
				i1[j1-i] = scale * i0[j0-i];
			}
			
			outputFft.setForwardInputDataLength(interpolated.length);
			outputFft.inverse(interpolated);
			ready = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
