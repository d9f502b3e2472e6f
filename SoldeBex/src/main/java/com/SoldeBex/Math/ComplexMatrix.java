package com.SoldeBex.Math;

/**
 * A matrix of complex numbers, kept as a real and an imaginary array indexed [row][column].
 * The operations write their result into this matrix.
 */
public class ComplexMatrix {

	protected int rows = 0;
	protected int columns = 0;
	protected double[][] real = new double[0][0];
	protected double[][] imag = new double[0][0];

	public ComplexMatrix() {
	}

	public ComplexMatrix(int rows, int columns) {
		allocate(rows, columns);
	}

	/**
	 * Give the matrix a size; its values stay when the size is the one it has, else they are zero
	 */
	public void allocate(int rows, int columns) {
		// The same size returns without clearing, so the old values stay; use set(0,0) for zeros.
		if(rows == this.rows && columns == this.columns) {return;}
		this.rows = rows;
		this.columns = columns;
		real = new double[rows][columns];
		imag = new double[rows][columns];
	}

	public int rowCount() {
		return rows;
	}

	public int columnCount() {
		return columns;
	}

	/** The real parts, [row][column] */
	public double[][] real() {
		// The live arrays: writes change the matrix until multiply, conjugateTranspose or a resize
		// replaces them.
		return real;
	}

	/** The imaginary parts, [row][column] */
	public double[][] imag() {
		return imag;
	}

	/** Set every element to one value */
	public void set(double re, double im) {
		for(int r = 0; r < rows; r++) {
			java.util.Arrays.fill(real[r], re);
			java.util.Arrays.fill(imag[r], im);
		}
	}

	public void copy(ComplexMatrix source) {
		allocate(source.rows, source.columns);
		for(int r = 0; r < rows; r++) {
			System.arraycopy(source.real[r], 0, real[r], 0, columns);
			System.arraycopy(source.imag[r], 0, imag[r], 0, columns);
		}
	}

	/** This = the conjugate transpose of the source */
	public void conjugateTranspose(ComplexMatrix source) {
		// Results go into new arrays, so the source may be this matrix.
		double[][] re = new double[source.columns][source.rows];
		double[][] im = new double[source.columns][source.rows];
		for(int r = 0; r < source.rows; r++) {
			for(int c = 0; c < source.columns; c++) {
				re[c][r] = source.real[r][c];
				im[c][r] = -source.imag[r][c];
			}
		}
		rows = source.columns;
		columns = source.rows;
		real = re;
		imag = im;
	}

	/** This = a * b */
	public void multiply(ComplexMatrix a, ComplexMatrix b) {
		// a or b may be this matrix, since the product is built in new arrays. Example:
		// (1+2i)(3+4i) = -5+10i.
		if(a.columns != b.rows) {throw new IllegalArgumentException("Matrix sizes do not match: " + a.rows + "x" + a.columns + " * " + b.rows + "x" + b.columns);}
		double[][] re = new double[a.rows][b.columns];
		double[][] im = new double[a.rows][b.columns];
		for(int r = 0; r < a.rows; r++) {
			for(int k = 0; k < a.columns; k++) {
				double ar = a.real[r][k], ai = a.imag[r][k];
				for(int c = 0; c < b.columns; c++) {
					re[r][c] += ar * b.real[k][c] - ai * b.imag[k][c];
					im[r][c] += ar * b.imag[k][c] + ai * b.real[k][c];
				}
			}
		}
		rows = a.rows;
		columns = b.columns;
		real = re;
		imag = im;
	}

	/** This += scale * m */
	public void add(ComplexMatrix m, double scale) {
		// m must be at least this matrix's size; it is not checked.
		for(int r = 0; r < rows; r++) {
			for(int c = 0; c < columns; c++) {
				real[r][c] += scale * m.real[r][c];
				imag[r][c] += scale * m.imag[r][c];
			}
		}
	}

	/** This -= scale * m */
	public void subtract(ComplexMatrix m, double scale) {
		add(m, -scale);
	}

	/** Sum of the squared magnitudes of the elements (the squared norm) */
	public double magnitude() {
		// Not the norm itself: a single element 3+4i gives 25, not 5.
		double sum = 0.0;
		for(int r = 0; r < rows; r++) {
			for(int c = 0; c < columns; c++) {sum += real[r][c] * real[r][c] + imag[r][c] * imag[r][c];}
		}
		return sum;
	}
}
