/*
 * Builds complex test matrices and solves complex linear systems by conjugate gradient iterations,
 * working in place on ComplexMatrix objects. Each instance owns work matrices created once in the
 * constructor and reused by both solvers, so one instance must not run two solves at once.
 * conjugateGradientSolution takes a square system matrix h, while
 * conjugateGradientSolution_NonSquare iterates on the normal equations of g through its conjugate
 * transpose. Static helpers build a selection matrix and a scaled Fourier matrix, and the test
 * methods print or solve small fixed cases. Failures go to ExceptionMonitor, and the solvers also
 * rethrow them.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

public class ComplexMatrix_Tools {
	/**
	 * Work matrices shared by the solvers; after a call they hold intermediate values of the last
	 * iteration, and the saved copies hold the state at the start of each non-square iteration.
	 */
	protected ComplexMatrix axProduct, nextDirection, conjTranspose, scratch, dotProduct, conjF, residual, ah, direction, error,
	savedResidual, savedAh, savedDirection, savedError;						// dummy matrices

	/**
	 * Builds a matrix with Columns rows and Rows columns whose entry [r][c] is 1 when targets[c]
	 * equals r, so column c picks row targets[c]. Example: targets {2, 0} with Columns 3 puts a 1
	 * at [2][0] and at [0][1]. targets needs at least Rows entries, and a target outside 0 to
	 * Columns-1 leaves its column all zero. Each entry set to 1 is printed.
	 */
	public static void createT(ComplexMatrix t, int Rows, int Columns, int[] targets) {
		ExceptionMonitor[] monitors = Grid3D_Conversion.getMonitors();
		try{
		
		t.allocate(Columns, Rows);											// allocate basis space
		double[][] real = t.real();
		double[][] imag = t.imag();
		for(int r=0; r<Columns; r++) {
			if(monitors != null) return;
			for(int c=0; c<Rows; c++) {real[r][c] = 0;imag[r][c] = 0;
				if(monitors != null) return;
				if(targets[c] == r) {real[r][c] = 1;}
				if(real[r][c] > 0.1) {
					int r1 = r;
					int c1 = c;
					String value = String.format(messages[3], r1, c1, (float)real[r][c]);
					System.out.println(value);
				}
			}
		}
		} catch(Exception ex){ExceptionMonitor.add(ex);} 
}

	/**
	 * With the 1/sqrt(n) scaling the Fourier matrix is unitary, so the printed product of its
	 * conjugate transpose with itself should be the identity up to rounding.
	 */
	public static void testFourierMatrix() {		
		ExceptionMonitor[] monitors = Grid3D_Conversion.getMonitors();
		try{
		
		int nSamples = 10;
		ComplexMatrix f = new ComplexMatrix();
		ComplexMatrix_Tools.createFourierMatrix(f, nSamples);
		
		ComplexMatrix fH = new ComplexMatrix();								// create f-Hermitian
		fH.conjugateTranspose(f);
	
		ComplexMatrix iTest = new ComplexMatrix();							// create i test matrix
		iTest.multiply(fH, f);
	
		for(int r=0; r<nSamples; r++) {
			if(monitors != null) return;
			for(int c=0; c<nSamples; c++) {
				if(monitors != null) return;
				String report = String.format(messages[0], r, c,
						(float)iTest.real()[r][c], (float)iTest.imag()[r][c]);
				System.out.println(report);
		}}
		} catch(Exception ex){ExceptionMonitor.add(ex);} 
}
	
	/**
	 * Entry [r][c] is e^(-2πi·r·c/n)/sqrt(n). Example: n = 4 gives delta π/2, so [1][1] is (cos
	 * π/2, -sin π/2)/2 = (0, -0.5).
	 */
	public static void createFourierMatrix(ComplexMatrix f, int nSamples) {
		ExceptionMonitor[] monitors = Grid3D_Conversion.getMonitors();
		try{
	
		f.allocate(nSamples, nSamples);										// allocate space
		double[][] real = f.real();
		double[][] imag = f.imag();
		
		double scale = 1 / Math.sqrt(nSamples);
		double delta = Math.PI * 2 / nSamples;
		for(int r=0; r<nSamples; r++) {
			if(monitors != null) return;
			for(int c=0; c<nSamples; c++) {
				if(monitors != null) return;
				real[r][c] = scale * Math.cos(delta * r * c);
				imag[r][c] = -scale * Math.sin(delta * r * c);
		}}
		} catch(Exception ex){ExceptionMonitor.add(ex);} 
}
	
	/**
	 * The system matrix is real, symmetric and positive definite; the exact answer of the first
	 * case is (1/11, 7/11). The second run adds an imaginary unit to the first data entry and
	 * restarts from zero.
	 */
	public static void testConjugateGradientSolution() {
		try{
		
		ComplexMatrix_Tools tools = new ComplexMatrix_Tools();
		
		ComplexMatrix h = new ComplexMatrix(2, 2);
		h.real()[0][0] = 4;
		h.real()[0][1] = 1;
		h.real()[1][0] = 1;
		h.real()[1][1] = 3;
		ComplexMatrix data = new ComplexMatrix(2, 1);
		data.real()[0][0] = 1;
		data.real()[1][0] = 2;
		ComplexMatrix solution = new ComplexMatrix(2, 1);
		solution.real()[0][0] = 2;
		solution.real()[1][0] = 1;
		tools.conjugateGradientSolution(h, data, solution, 2);
	
		data.imag()[0][0] = 1;
		solution.real()[0][0] = 0;
		solution.real()[1][0] = 0;
		solution.imag()[0][0] = 0;
		solution.imag()[1][0] = 0;
		tools.conjugateGradientSolution(h, data, solution, 2);
		} catch(Exception ex){ExceptionMonitor.add(ex);} 
}
	
	/**
	 * Requires a square h, data with h's row count and a single column; otherwise it throws with a
	 * message. solution is sized to data's row count by one column before the first residual, data
	 * minus h·solution, is formed.
	 */
	public void conjugateGradientSolution(ComplexMatrix h, ComplexMatrix data, ComplexMatrix solution, int nIterations) throws Exception{
		ExceptionMonitor[] monitors = Grid3D_Conversion.getMonitors();
		try {
		double alpha, beta;
		if(h.columnCount() != h.rowCount()) {throw new Exception(messages[6]);}
		if(data.rowCount() != h.rowCount()) {throw new Exception(messages[4]);}
		if(data.columnCount() != 1) {throw new Exception(messages[1]);}
		
		solution.allocate(data.rowCount(), 1);								// allocate solution vector
		axProduct.multiply(h, solution);
		error.copy(data);
		error.subtract(axProduct, 1.0);
		direction.copy(error);												// initialize search direction to gradient direction
		double norm2 = error.magnitude();
		
		for(int i=0; i<nIterations; i++) {
			axProduct.multiply(h, direction);
			conjTranspose.conjugateTranspose(direction);
			dotProduct.multiply(conjTranspose, axProduct);
			double dot = dotProduct.real()[0][0];
			double im = dotProduct.imag()[0][0];
			// Step length is the residual measure over the real part of d^H·h·d; a zero
			// denominator gives an infinite or NaN alpha, since double division does not throw.
			alpha = norm2 / dot;
			solution.add(direction, alpha);
			error.subtract(axProduct, alpha);
			double norm2new = error.magnitude();
			// The new direction is built in nextDirection so direction is still intact while beta
			// times it is added.
			nextDirection.copy(error);
			beta = norm2new / norm2;
			nextDirection.add(direction, beta);
			direction.copy(nextDirection);
			norm2 = norm2new;
			if(monitors != null) return;
		}
		} catch(Exception ex) {ExceptionMonitor.add(ex);throw ex;}
}
	
	/**
	 * Requires data with g's row count and a single column, and sizes solution to g's column
	 * count. error holds g^H times the residual, the gradient of the normal equations, and ah
	 * holds g times the current direction.
	 */
	public void conjugateGradientSolution_NonSquare(ComplexMatrix g, ComplexMatrix data, ComplexMatrix solution, int nIterations) throws Exception{
		ExceptionMonitor[] monitors = Grid3D_Conversion.getMonitors();
		try {
		if(data.rowCount() != g.rowCount()) {throw new Exception(messages[2]);}
		if(data.columnCount() != 1) {throw new Exception(messages[5]);}
		
		double nr, na, nd, beta;
		solution.allocate(g.columnCount(), 1);								// allocate solution vector
		conjF.conjugateTranspose(g);
		solution.set(0.0, 0.0);
		
		// residual starts as data, without subtracting g·solution.
		residual.copy(data);
		
		error.multiply(conjF, data);										// r(0)
		direction.copy(error);												// d(0)
		ah.multiply(g, direction);											// h
		double alpha;
		
		for(int i=0; i<nIterations; i++) {
			
			savedAh.copy(ah);
			savedError.copy(error);
			savedDirection.copy(direction);
			savedResidual.copy(residual);
			
			nr = savedError.magnitude();
			na = savedAh.magnitude();
			
			// Step length is the gradient measure over the measure of g·direction, both read from
			// the copies taken at the start of this iteration.
			alpha = nr / na;
			solution.add(direction, alpha);
			residual.subtract(ah, alpha);
			error.multiply(conjF, residual);
			nd = error.magnitude();
			
			beta = nd / nr;
			nextDirection.copy(error);
			nextDirection.add(direction, beta);
			direction.copy(nextDirection);
			ah.multiply(g, direction);
			if(monitors != null) return;
		}
		} catch(Exception ex) {ExceptionMonitor.add(ex);throw ex;}
}
	
	/**
	 * Message texts for exceptions and printouts, indexed 0 to 6 by the methods above.
	 */
	private static final String[] messages;
	static {																// decode the message table
		String[] text = new String[7];
		int count = 0;
		String base = ""; int baseLength = "".length();
		int pos = -1; char modulo = 14; int offset = 35;
		boolean secondPart = false;
		if (base.isEmpty()) { java.util.Arrays.fill(text, ""); } else
		while(true) {
			pos++;
			char[] characters = base.substring(pos, pos + modulo).toCharArray();
			for(int current = 0, length = characters.length; current < length; current ++) {
				int newOffset;
				switch(current % 7) {
				case 0: {newOffset = 100;break;}
				case 1: {newOffset = 6;break;}
				case 2: {newOffset = 20;break;}
				case 3: {newOffset = 18;break;}
				case 4: {newOffset = 12;break;}
				case 5: {newOffset = 70;break;}
				default: {newOffset = 72;break;}
				}
				characters[current] = (char)(characters[current] ^ (offset ^ newOffset));}
			text[count++] = new String(characters).intern();
			if((pos += modulo) < baseLength) {modulo = base.charAt(pos); continue;}
			if(secondPart) {break;}
			base = ""; baseLength = "".length(); pos = -1; modulo = 20; offset = 112;
			secondPart = true;
		}
		messages = text;
	}
	
	/**
	 * Each work matrix is created once here, so repeated solves on one instance reuse the same
	 * objects.
	 */
	public ComplexMatrix_Tools() {
		axProduct = new ComplexMatrix();									// allocate dummy matrices
		nextDirection = new ComplexMatrix();
		conjTranspose = new ComplexMatrix();
		scratch = new ComplexMatrix();
		dotProduct = new ComplexMatrix();
		conjF = new ComplexMatrix();
		residual = new ComplexMatrix();
		ah = new ComplexMatrix();
		direction = new ComplexMatrix();
		error = new ComplexMatrix();
		savedResidual = new ComplexMatrix();
		savedAh = new ComplexMatrix();
		savedDirection = new ComplexMatrix();
		savedError = new ComplexMatrix();
}
}
