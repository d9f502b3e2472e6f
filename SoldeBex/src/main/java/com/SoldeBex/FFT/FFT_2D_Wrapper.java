package com.SoldeBex.FFT;

import java.util.Arrays;

/**
 * Two-dimensional FFT of a panel of real columns (traces), each dimension padded to a power of two.
 */
public class FFT_2D_Wrapper
{
	protected int rows = 0;
	protected int columns = 0;
	protected int paddedRows = 1;
	protected int paddedColumns = 1;
	/** Spectrum, by column then row */
	protected float[][] real = new float[1][1];
	protected float[][] imag = new float[1][1];

	/**
	 * Sets the size of the data and clears the panel
	 * @param rowCount Samples of each column
	 * @param columnCount Number of columns
	 */
	public void setExternalDimensions(int rowCount, int columnCount)
	{
		rows = rowCount;
		columns = columnCount;
		// Padding starts at 2, so a size of 0 or 1 still pads to 2; for example 100 rows pad to
		// 128 and 5 columns pad to 8.
		paddedRows = 2;
		while(paddedRows < rows) paddedRows *= 2;
		paddedColumns = 2;
		while(paddedColumns < columns) paddedColumns *= 2;
		real = new float[paddedColumns][paddedRows];
		imag = new float[paddedColumns][paddedRows];
	}

	/**
	 * Clears the whole padded column before copying, so rows past the data stay zero. At most rows
	 * values are taken, and column must be below paddedColumns.
	 */
	public void insertColumn_Float(int column, float[] values)
	{
		Arrays.fill(real[column], 0f);
		Arrays.fill(imag[column], 0f);
		System.arraycopy(values, 0, real[column], 0, Math.min(values.length, rows));
	}

	/** Copies the real part of the first rows of the column into values */
	public void getColumn_Float(int column, float[] values)
	{
		System.arraycopy(real[column], 0, values, 0, Math.min(values.length, rows));
	}

	public void forward()
	{
		transform(false);
	}

	public void inverse()
	{
		transform(true);
	}

	protected void transform(boolean inverse)
	{
		// Columns form the outer dimension and rows vary fastest, with real and imaginary parts
		// interleaved, in the same order as the dimension array passed below.
		float[] data = new float[2 * paddedColumns * paddedRows];
		for(int c = 0, i = 0; c < paddedColumns; c++)
		{
			for(int r = 0; r < paddedRows; r++, i += 2) { data[i] = real[c][r]; data[i + 1] = imag[c][r]; }
		}
		FFT_1D_Wrapper.transform(data, new int[] { paddedColumns, paddedRows }, inverse);
		for(int c = 0, i = 0; c < paddedColumns; c++)
		{
			for(int r = 0; r < paddedRows; r++, i += 2) { real[c][r] = data[i]; imag[c][r] = data[i + 1]; }
		}
	}

	/**
	 * Noise filter on the spectrum: the coefficients outside the strongest upperFraction of all are
	 * multiplied by (1 - strength)
	 * @param upperFraction Fraction (0 to 1) of the coefficients, the strongest, that are kept
	 * @param strength Fraction (0 to 1) by which the others are lowered
	 */
	public void filter(double upperFraction, double strength)
	{
		int count = paddedRows * paddedColumns;
		float[] amplitudes = new float[count];
		int i = 0;
		for(int c = 0; c < paddedColumns; c++)
		{
			for(int r = 0; r < paddedRows; r++) amplitudes[i++] = (float) Math.hypot(real[c][r], imag[c][r]);
		}
		Arrays.sort(amplitudes);
		double fraction = Math.max(0.0, Math.min(1.0, upperFraction));
		// Example: count 1024 and upperFraction 0.1 give index round(0.9 * 1024) = 922. A fraction
		// of 1 gives index 0, so nothing is lowered. A fraction of 0 is clamped to count - 1,
		// which keeps only the largest amplitude and its ties.
		int thresholdIndex = (int) Math.min(count - 1, Math.max(0, Math.round((1.0 - fraction) * count)));
		float threshold = amplitudes[thresholdIndex];
		float factor = (float) (1.0 - Math.max(0.0, Math.min(1.0, strength)));
		for(int c = 0; c < paddedColumns; c++)
		{
			for(int r = 0; r < paddedRows; r++)
			{
				// This uses the same float-cast hypot as the sorted values, so a coefficient equal
				// to the threshold compares exactly and is kept.
				if((float) Math.hypot(real[c][r], imag[c][r]) >= threshold) continue;
				real[c][r] *= factor;
				imag[c][r] *= factor;
			}
		}
	}
}
