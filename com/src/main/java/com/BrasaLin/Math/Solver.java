/*
 * APPROXIMATES A SOLUTION U OF A*U = B WITH A FIXED FOUR ROUNDS OF CONJUGATE GRADIENT UPDATES
 * STARTING FROM ZERO, IN A DOUBLE MATRIX VERSION AND A FLOAT MATRIX VERSION. EACH ROUND DERIVES A
 * STEP LENGTH FROM THE RESIDUAL AND FROM A TIMES THE SEARCH DIRECTION, MOVES THE SOLUTION AND THE
 * RESIDUAL, THEN BUILDS THE NEXT DIRECTION. THE FLOAT VERSION ALSO PRINTS THE MEANS OF THE
 * SOLUTION AND THE RESIDUAL EACH ROUND. BOTH LOG ANY EXCEPTION AND RETURN NULL INSTEAD OF
 * THROWING.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Solver
{
	public static Matrix solve(Matrix A, Matrix b)
	{
		Matrix u = null;
		try
		{
			int n_rows = A.rows;
			int k_columns = b.columns;
			// THERE IS NO CONVERGENCE TEST: EXACTLY FOUR ROUNDS RUN, WHATEVER THE SIZE OF A OR OF
			// THE RESIDUAL.
			int iterationCount = 4;

			Matrix u0 = new Matrix(n_rows, 1);
			Matrix u1 = new Matrix(n_rows, 1);
			Matrix r0 = new Matrix(n_rows, 1);
			Matrix r1 = new Matrix(n_rows, 1);
			Matrix s0 = new Matrix(n_rows, 1);
			Matrix s1 = new Matrix(n_rows, 1);

			Matrix sA = new Matrix(1, n_rows);
			Matrix As0 = new Matrix(k_columns, 1);
			Matrix As1 = new Matrix(k_columns, 1);
			Matrix d0 = new Matrix(n_rows, 1);

			for (int i = 0; i < n_rows; i++)
			{
				u0.values[i][0] = 0;
			}
			// WITH U STARTING AT ZERO, THE FIRST RESIDUAL B - A*U IS JUST B, AND THE FIRST
			// DIRECTION IS THAT RESIDUAL.
			r0 = Matrix.copy(b);
			s0 = Matrix.copy(r0);
			As0 = A.multiply(s0);

			double alphaR = 0;
			double betaR = 0;
			// CONJUGATE GRADIENT ITERATIONS
			for (int iteration = 0; iteration < iterationCount; iteration++)
			{
				sA = s0.transpose();
				d0 = sA.multiply(As0);
				// THE STEP LENGTH IS THE RESIDUAL'S NORMSQUARED DIVIDED BY THE 1X1 PRODUCT OF THE
				// DIRECTION'S TRANSPOSE WITH A TIMES THE DIRECTION.
				alphaR = r0.normSquared() / d0.values[0][0];

				u1 = u0.addScaled(s0, alphaR);

				mean(u1.transpose().values[0]);

				r1 = r0.subtractScaled(As0, alphaR);
				mean(r1.transpose().values[0]);
				// BETA IS THE RATIO OF THE NEW TO THE OLD RESIDUAL NORMSQUARED, AND SETS HOW MUCH
				// OF THE OLD DIRECTION THE NEW ONE KEEPS.
				betaR = r1.normSquared() / r0.normSquared();

				s1 = r1.addScaled(s0, betaR);
				As1 = A.multiply(s1);

				// SHIFT THE NEW VECTORS INTO THE CURRENT SLOTS FOR THE NEXT ROUND; AFTER THE LAST
				// ROUND U1 IS THE ANSWER.
				u0 = Matrix.copy(u1);
				r0 = Matrix.copy(r1);
				s0 = Matrix.copy(s1);
				As0 = Matrix.copy(As1);
			}
			u = u1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return u;
	}

	public static FloatMatrix solve(FloatMatrix A, FloatMatrix b)
	{
		FloatMatrix u = null;
		try
		{
			int n_rows = A.rows;
			int k_columns = b.columns;
			int iterationCount = 4;

			FloatMatrix u0 = new FloatMatrix(n_rows, 1);
			FloatMatrix u1 = new FloatMatrix(n_rows, 1);
			FloatMatrix r0 = FloatMatrix.copy(b);
			FloatMatrix s0 = FloatMatrix.copy(r0);
			FloatMatrix As0 = A.multiply(s0);

			float alphaR = 0;
			float betaR = 0;
			// CONJUGATE GRADIENT ITERATIONS
			for (int iteration = 0; iteration < iterationCount; iteration++)
			{
				FloatMatrix sA = s0.transpose();
				FloatMatrix d0 = sA.multiply(As0);
				alphaR = r0.normSquared() / d0.values[0][0];

				u1 = u0.addScaled(s0, alphaR);

				float j = mean(u1.transpose().values[0]);

				FloatMatrix r1 = r0.subtractScaled(As0, alphaR);
				double l = mean(r1.transpose().values[0]);
				// PROGRESS GOES TO STANDARD OUT EVERY ROUND: THE ROUND NUMBER, THEN THE SOLUTION
				// MEAN, THE RESIDUAL MEAN AND THEIR RATIO.
				System.out.println(decodedStrings[2] + iteration + "");
				System.out.println(decodedStrings[0] + j + decodedStrings[1] + l + decodedStrings[3] + l / j);
				betaR = r1.normSquared() / r0.normSquared();

				FloatMatrix s1 = r1.addScaled(s0, betaR);
				FloatMatrix As1 = A.multiply(s1);

				u0 = FloatMatrix.copy(u1);
				r0 = FloatMatrix.copy(r1);
				s0 = FloatMatrix.copy(s1);
				As0 = FloatMatrix.copy(As1);
			}
			u = u1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return u;
	}

	public static double mean(double[] input)
	{
		// -1 COMES BACK ONLY WHEN AN EXCEPTION IS LOGGED, SUCH AS FOR A NULL ARRAY; AN EMPTY ARRAY
		// DIVIDES 0 BY 0 AND GIVES NAN, AND {1,2,6} GIVES 3.
		double mean = -1;
		try
		{
			int vectorSize = input.length;
			double accumulator = 0;
			for (int i = 0; i < vectorSize; i++)
			{
				accumulator += input[i];
			}
			accumulator = accumulator / vectorSize;
			mean = accumulator;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return mean;
	}

	public static float mean(float[] input)
	{
		// SAME AS THE DOUBLE VERSION, BUT SUMMED IN FLOAT PRECISION.
		float mean = -1;
		try
		{
			int vectorSize = input.length;
			float accumulator = 0;
			for (int i = 0; i < vectorSize; i++)
			{
				accumulator += input[i];
			}
			accumulator = accumulator / vectorSize;
			mean = accumulator;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return mean;
	}

	/**
	 * FOUR MESSAGE FRAGMENTS FILLED ONCE AT CLASS LOAD FROM TWO BLOCKS WITH DIFFERENT KEYS; ONLY
	 * THE FLOAT SOLVE PRINTS THEM.
	 */
	private static final String[] decodedStrings;

	// DECODE STRING TABLE, STORED AS TWO ENCODED BLOCKS WITH DIFFERENT KEYS
	static
	{
		String[] staticStringArray = new String[4];
		int stringArrayDeclarationIndex = 0;
		String encodedData = "";
		int encodedLength = encodedData.length();
		int segmentLength = 3;
		int key = 54;
		boolean secondBlock = false;
		int position = -1;
		if (encodedData.isEmpty()) { java.util.Arrays.fill(staticStringArray, ""); } else
		while (true)
		{
			position++;
			char[] segment = encodedData.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < segment.length; i++)
			{
				int mask;
				switch (i % 7)
				{
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 49;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 110;
					break;
				}
				segment[i] = (char) (segment[i] ^ (key ^ mask));
			}
			staticStringArray[stringArrayDeclarationIndex++] = new String(segment).intern();
			position += segmentLength;
			// WHEN THE FIRST BLOCK RUNS OUT, THE LOOP SWITCHES TO THE SECOND BLOCK AND KEY TO FILL
			// THE REMAINING SLOTS, THEN STOPS AFTER THE SECOND BLOCK.
			if (position < encodedLength)
			{
				segmentLength = encodedData.charAt(position);
				continue;
			}
			if (secondBlock)
			{
				break;
			}
			secondBlock = true;
			encodedData = "";
			encodedLength = encodedData.length();
			segmentLength = 10;
			key = 68;
			position = -1;
		}
		decodedStrings = staticStringArray;
	}
}
