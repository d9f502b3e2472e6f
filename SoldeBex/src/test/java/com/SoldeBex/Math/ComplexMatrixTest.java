/*
 * Checks ComplexMatrix_Tools against small problems whose answers are known by hand: a 2×2
 * Hermitian system solved by conjugate gradients, a 3×2 least-squares fit, and the unitarity of an
 * 8-point Fourier matrix. Each test fills the real and imaginary arrays directly and compares the
 * results within tight tolerances.
 */
package com.SoldeBex.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ComplexMatrixTest
{
	@Test
	void conjugateGradientSolvesAHermitianSystem() throws Exception
	{
		ComplexMatrix h = new ComplexMatrix(2, 2);
		h.real()[0][0] = 4;
		h.real()[0][1] = 1;
		h.real()[1][0] = 1;
		h.real()[1][1] = 3;
		ComplexMatrix data = new ComplexMatrix(2, 1);
		data.real()[0][0] = 1;
		data.real()[1][0] = 2;
		data.imag()[0][0] = 1;
		ComplexMatrix solution = new ComplexMatrix(2, 1);

		new ComplexMatrix_Tools().conjugateGradientSolution(h, data, solution, 2);

		// h * solution reproduces the data
		ComplexMatrix check = new ComplexMatrix();
		check.multiply(h, solution);
		check.subtract(data, 1.0);
		assertEquals(0.0, check.magnitude(), 1e-20);
		// Solving the real and imaginary parts separately with determinant 11 gives a real part of
		// (3·1−1·2)/11 = 1/11 and an imaginary part of (3·1−1·0)/11 = 3/11.
		assertEquals(1.0 / 11, solution.real()[0][0], 1e-12);
		assertEquals(3.0 / 11, solution.imag()[0][0], 1e-12);
	}

	@Test
	void conjugateGradientFitsAnOverdeterminedSystem() throws Exception
	{
		// x = 1, y = 2, x + y = 4: the least-squares fit is x = 4/3, y = 7/3
		ComplexMatrix g = new ComplexMatrix(3, 2);
		g.real()[0][0] = 1;
		g.real()[1][1] = 1;
		g.real()[2][0] = 1;
		g.real()[2][1] = 1;
		ComplexMatrix data = new ComplexMatrix(3, 1);
		data.real()[0][0] = 1;
		data.real()[1][0] = 2;
		data.real()[2][0] = 4;
		ComplexMatrix solution = new ComplexMatrix();

		// The normal equations are [[2,1],[1,2]]·x = (5,6), which 4/3 and 7/3 satisfy: 8/3+7/3 = 5
		// and 4/3+14/3 = 6.
		new ComplexMatrix_Tools().conjugateGradientSolution_NonSquare(g, data, solution, 2);

		assertEquals(4.0 / 3, solution.real()[0][0], 1e-12);
		assertEquals(7.0 / 3, solution.real()[1][0], 1e-12);
	}

	@Test
	void fourierMatrixIsUnitary()
	{
		ComplexMatrix f = new ComplexMatrix();
		ComplexMatrix_Tools.createFourierMatrix(f, 8);
		ComplexMatrix fH = new ComplexMatrix();
		fH.conjugateTranspose(f);
		ComplexMatrix product = new ComplexMatrix();
		// The product is the identity only if each column of the Fourier matrix has unit norm.
		product.multiply(fH, f);
		assertEquals(8, product.rowCount());
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
			{
				assertEquals(r == c ? 1.0 : 0.0, product.real()[r][c], 1e-12);
				assertEquals(0.0, product.imag()[r][c], 1e-12);
			}
	}
}
