package com.BrasaLin.Math;

/**
 * A dense matrix of floats, as the conjugate-gradient {@link Solver} in single precision uses it:
 * every operation returns a new matrix and leaves its operands unchanged.
 */
public class FloatMatrix
{
	public int rows;
	public int columns;
	public float[][] values;

	public FloatMatrix(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
		// Every element starts at zero.
		this.values = new float[rows][columns];
	}

	public static FloatMatrix copy(FloatMatrix source)
	{
		FloatMatrix m = new FloatMatrix(source.rows, source.columns);
		for (int i = 0; i < source.rows; i++)
			System.arraycopy(source.values[i], 0, m.values[i], 0, source.columns);
		return m;
	}

	/** Matrix product this * other. */
	public FloatMatrix multiply(FloatMatrix other)
	{
		// The inner sizes must match, e.g. 2x3 * 3x4 gives 2x4; 2x3 * 4x1 throws.
		if (columns != other.rows)
			throw new IllegalArgumentException("matrix sizes differ: " + rows + "x" + columns + " * " + other.rows + "x" + other.columns);
		FloatMatrix m = new FloatMatrix(rows, other.columns);
		for (int i = 0; i < rows; i++)
			for (int k = 0; k < columns; k++)
			{
				float a = values[i][k];
				// Skipping zero factors saves work; m starts at zero, so skipped terms add
				// nothing.
				if (a == 0) continue;
				for (int j = 0; j < other.columns; j++)
					m.values[i][j] += a * other.values[k][j];
			}
		return m;
	}

	public FloatMatrix transpose()
	{
		FloatMatrix m = new FloatMatrix(columns, rows);
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				m.values[j][i] = values[i][j];
		return m;
	}

	/** Sum of the squares of all elements. */
	public float normSquared()
	{
		float sum = 0;
		for (float[] row : values)
			for (float v : row)
				sum += v * v;
		return sum;
	}

	/** this + scale * other */
	public FloatMatrix addScaled(FloatMatrix other, float scale)
	{
		FloatMatrix m = new FloatMatrix(rows, columns);
		// other must have at least this matrix's size; it is not checked.
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < columns; j++)
				m.values[i][j] = values[i][j] + scale * other.values[i][j];
		return m;
	}

	/** this - scale * other */
	public FloatMatrix subtractScaled(FloatMatrix other, float scale)
	{
		// Same as adding with the scale negated.
		return addScaled(other, -scale);
	}
}
