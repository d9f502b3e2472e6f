package com.BrasaLin.Math;

/**
 * A dense matrix of doubles, as the conjugate-gradient {@link Solver} uses it:
 * every operation returns a new matrix and leaves its operands unchanged.
 */
public class Matrix
{
	/**
	 * Fields are public; values must stay rows x columns for the operations below.
	 */
	public int rows;
	public int columns;
	public double[][] values;

	public Matrix(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
		this.values = new double[rows][columns];
	}

	public static Matrix copy(Matrix source)
	{
		Matrix m = new Matrix(source.rows, source.columns);
		for (int i = 0; i < source.rows; i++)
			System.arraycopy(source.values[i], 0, m.values[i], 0, source.columns);
		return m;
	}

	/** Matrix product this * other. */
	public Matrix multiply(Matrix other)
	{
		// Only the product checks sizes; addScaled assumes other has the same shape.
		if (columns != other.rows)
			throw new IllegalArgumentException("matrix sizes differ: " + rows + "x" + columns + " * " + other.rows + "x" + other.columns);
		Matrix m = new Matrix(rows, other.columns);
		for (int i = 0; i < rows; i++)
			for (int k = 0; k < columns; k++)
			{
				double a = values[i][k];
				// Skipping zero entries saves an inner loop over the row when this is sparse.
				if (a == 0) continue;
				for (int j = 0; j < other.columns; j++)
					m.values[i][j] += a * other.values[k][j];
			}
		return m;
	}

	public Matrix transpose()
	{
		Matrix m = new Matrix(columns, rows);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				m.values[j][i] = values[i][j];
		return m;
	}

	/** Sum of the squares of all elements. */
	public double normSquared()
	{
		// This is the squared Frobenius norm; for a column vector it is the dot product with
		// itself.
		double sum = 0;
		for (double[] row : values)
			for (double v : row)
				sum += v * v;
		return sum;
	}

	/** this + scale * other */
	public Matrix addScaled(Matrix other, double scale)
	{
		Matrix m = new Matrix(rows, columns);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				m.values[i][j] = values[i][j] + scale * other.values[i][j];
		return m;
	}

	/** this - scale * other */
	public Matrix subtractScaled(Matrix other, double scale)
	{
		return addScaled(other, -scale);
	}
}
