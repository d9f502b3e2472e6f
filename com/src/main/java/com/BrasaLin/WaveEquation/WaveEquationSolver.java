/*
 * Steps a scalar field on a 3D grid forward in time with a second-order finite-difference wave
 * update, driving one source cell with a Gaussian-windowed cosine pulse and scaling values near
 * the grid edges by per-axis damping factors. The expected order is: construct, then initDamping
 * to size the damping arrays to the grid, then setSource to reset time, set the step and zero
 * fields, then propagate, which calls advance once per time step and adds the step to time.
 * Damping arrays, source indices, time step and time are instance state shared by these calls.
 * Most failures are printed and swallowed; propagate's size checks rethrow.
 */
package com.BrasaLin.WaveEquation;

/**
 * This class propagates field data in time using the formula:
 * 
 * d^2E/dt^2 = v^2 * (d^2E/dx^2 + d^2E/dy^2 + d^2E/dz^2)
 * 
 * implemented like:
 * 
 * E_n+1 = 2 * E_n - E_n-1 + (c*dt/dx)^2 * (lap_x + lap_y + lap_z)
 * 
 */
public class WaveEquationSolver
{
    protected float[] _dampingX;
    protected float[] _dampingY;
    protected float[] _dampingZ;

    protected int _gridSize;
    protected int _frameCount;

    protected int _totalSize;

    protected double _pulseFrequency;
    protected double _timeStep; // seconds
    protected double _courant; // a unitless fraction
    public double time; // secs

    // Wave source positions
    protected int _sourceX;
    protected int _sourceZ;
    protected int _sourceY;
    protected static long pulseCalls;

    // Field names and messages, decoded at class load
    private static final String[] STRINGS;

    static
    {
        // Nineteen slots, read by index as field names and messages in the methods below; the
        // highest index used is 18.
        String[] strings = new String[19];
        int count = 0;
        String packed = "";
        int chunkLength = 15;
        int key = 82;
        boolean lastPart = false;
        int pos = -1;
        // Each chunk's characters are XORed with key ^ a mask picked by position mod 7; after the
        // first packed run ends, a second run starts with its own key and chunk length, and the
        // loop stops once that run is also used up.
        if (packed.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 98;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packed.length())
            {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            lastPart = true;
            packed = "";
            chunkLength = 8;
            key = 96;
            pos = -1;
        }
        STRINGS = strings;
        pulseCalls = 0L;
    }

    /**
     * Initializes necessary parameters
     */
    public WaveEquationSolver()
    {
        // Placeholders of length 2: propagate's size checks throw unless initDamping resizes these
        // or the grid dimension is 2.
        _dampingX = new float[2];
        _dampingY = new float[2];
        _dampingZ = new float[2];

        // post-construct settings
        _courant = 0.9;
        // Millisecond values scaled to seconds: 20 ms becomes 0.02 and 0.25 ms becomes 0.00025;
        // setSource overwrites the time step.
        _pulseFrequency = 20.0 * 0.001;
        _timeStep = 0.25 * 0.001;
    }

    public void setSource(Grid grid, double x, double y, double z, double timeStep)
    {
        try
        {
            // Adjust points
            int sizeX = grid.getSizeX();
            int sizeZ = grid.getSizeZ();
            int sizeY = grid.getSizeY();
    
            double worldX = x;
            double worldZ = z;
            double worldY = y;
    
            worldX -= grid.originX();
            worldY -= grid.originY();
            worldZ -= grid.originZ();
            this.time = 0.0;
            // Caller passes milliseconds, so 0.25 becomes 0.00025 s.
            this._timeStep = 0.001 * timeStep;
            // Adding 0.5 before the int cast rounds to the nearest cell for non-negative offsets:
            // 10.3 with spacing 2 gives 5.15 + 0.5 = 5.65, so cell 5. A negative offset such as -3
            // gives -1.0, so -1, which the clamp raises to 0; each index is kept in 0..size-1.
            this._sourceX = (int) (0.5 + ((worldX) / grid.getSpacing()));
            this._sourceX = Math.max(0, _sourceX);
            this._sourceX = Math.min(sizeX - 1, _sourceX);
            this._sourceZ = (int) (0.5 + ((worldZ) / grid.getSpacing()));
            this._sourceZ = Math.max(0, _sourceZ);
            this._sourceZ = Math.min(sizeZ - 1, _sourceZ);
            this._sourceY = (int) (0.5 + ((worldY) / grid.getSpacing()));
            this._sourceY = Math.max(0, _sourceY);
            this._sourceY = Math.min(sizeY - 1, _sourceY);
            // The three fields are zeroed so the run starts from a still grid.
            grid.fill(STRINGS[8], 0.0f);
            grid.fill(STRINGS[16], 0.0f);
            grid.fill(STRINGS[0], 0.0f);
            grid.getField(STRINGS[13]);
        }
        catch (Exception e)
        {
            // Errors are printed and swallowed, so the source may be only partly set.
            e.printStackTrace();
        }
    }

    /**
     * Propagate fields through 'time'
     * 
     * mode:
     * 0 = 2nd order
     * any other mode leaves the fields unchanged
     * @throws Exception if the damping arrays do not match the grid size
     */
    public void propagate(Grid grid, double period, int mode) throws Exception
    {
        // Period is in milliseconds, and the int cast drops any partial step: period 1 with a
        // 0.0003 s step gives 0.001 / 0.0003 = 3.33, so 3 steps.
        double milliseconds = (0.001 * period);
        double step = this._timeStep;
        int loopCount = (int) (milliseconds / step);
        // Read once: if halted at call time, the loop below runs advance once (which returns at
        // once), adds one step to time, then stops.
        boolean halted = Grid.isHalted();
        try
        {
        int sizeX = grid.getSizeX();
        int sizeZ = grid.getSizeZ();
        int sizeY = grid.getSizeY();
        grid.getField(STRINGS[9]);
        grid.getField(STRINGS[8]);
        grid.getField(STRINGS[1]);

        try
        {
            // Damping arrays must match the grid: _dampingX by X size, _dampingY by Z size,
            // _dampingZ by Y size, the same sizes initDamping gives them.
            if (sizeX != _dampingX.length)
            {
                throw new Exception(STRINGS[4]);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        try
        {
            if (sizeZ != _dampingY.length)
            {
                throw new Exception(STRINGS[6]);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        try
        {
            if (sizeY != _dampingZ.length)
            {
                throw new Exception(STRINGS[6]);
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        // Any mode other than 0 runs no steps and leaves time unchanged.
        if (mode == 0) // 2nd order
        {
            for (int dT = 0; dT < loopCount; ++dT)
            {
                try
                {
                    advance(grid);
                }
                catch (Exception e)
                {
                    throw e;
                }

                this.time += this._timeStep;

                if (halted)
                {
                    break;
                }
            }
        }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Printed and then rethrown, so the caller still sees size mismatches and step
            // failures.
            throw e;
        }
    }

    /**
     * Gaussian-modulated cosine pulse centred at t = 0.02
     */
    public static float pulseValue(double time)
    {
    	try
    	{
        // The envelope exp(-beta * offset^2) equals 0.2 when offset^2 is 0.0016, i.e. 0.04 s from
        // t0. At time 0 the offset is 0.02, the envelope is 0.2^0.25 ≈ 0.669 and the cosine is
        // cos(3.1416) = -1, giving about -0.669; at time 0.02 the result is 1.
        final double omega = 157.07963267948966;
        final double beta = -Math.log(0.2) / 0.0016;
        final double t0 = 0.02;
        final double offset = Math.abs(t0 - time);
        final double u1 = Math.cos(omega * offset) * Math.exp(-beta * offset * offset);
        // Counts every evaluation, shared by all instances.
        pulseCalls++;
        return (float) u1;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return (float)0.0;
    }

    /**
     * Propagates fields using 2nd order wave equation
     */
    public void advance(Grid grid)
    {
		// Read once; when halted, the first pass returns at x = 0 and the whole step is skipped.
		boolean halted = Grid.isHalted();
		try
		{
			int sizeX = grid.getSizeX();
			int sizeZ = grid.getSizeZ();
			int sizeY = grid.getSizeY();
			double spacing = grid.getSpacing();
	
			// Hold shadows of the arrays
	
			float[][][] modePot = grid.getField(STRINGS[11]);
			float[][][] modePotNew = grid.getField(STRINGS[18]);
			float[][][] modePotOld = grid.getField(STRINGS[12]);
			grid.getField(STRINGS[15]);
			float[][][] mat = grid.getField(STRINGS[17]);
			grid.getField(STRINGS[3]);
			grid.getField(STRINGS[5]);
	
			// End holding shadows
	
			float damp = 1.0f; // initialize loss term
	
			float max = 0.0f;
			float localMax = 0.0f;
	
			for(int x = 0; x < sizeX; ++x)
			{
				if(halted)
					return;
	
				for(int y = 0; y < sizeY; ++y)
				{
					if(halted)
						break;
	
					localMax=0.0f;
					for(int z = 0; z < sizeZ; ++z)
					{
						if(halted)
							break;
	
						// _dampingY is indexed by z and _dampingZ by y, matching the lengths
						// initDamping gives them (Z size and Y size).
						damp = _dampingX[x] * _dampingY[z] * _dampingZ[y];
	
						// Rotates the three buffers by copying: the previous current values become
						// old, and the last computed values, damped, become current, so modePot is
						// free to receive the next step.
						modePotOld[x][y][z] = modePotNew[x][y][z];
						modePotNew[x][y][z] = damp * modePot[x][y][z];
	
						// Track max amplitude
						max = Math.max(max, Math.abs(modePotNew[x][y][z]));
						localMax = Math.max(localMax, Math.abs(modePotNew[x][y][z]));
					}
				}
			}
	
			// Drive the source point with the pulse
			modePotOld[_sourceX][_sourceY][_sourceZ] = 1000.0f * pulseValue(this.time);
			modePotNew[_sourceX][_sourceY][_sourceZ] = 1000.0f * pulseValue(this.time);
			
			// Squared below with v^2, so c = (v * dt / dx)^2: v = 340, dt = 0.00025, dx = 0.1
			// gives 340 * 0.0025 = 0.85 and c = 0.7225.
			double c_dT_dX_2 = this._timeStep / spacing;
			// Only interior cells are updated; the outer layer of modePot is never written here
			// and keeps its earlier values.
			for(int x = 1; x < sizeX - 1; ++x)
			{
				if(halted)
					break;
	
				for(int y = 1; y < sizeY - 1; ++y)
				{
					if(halted)
						break;
	
					for(int z = 1; z < sizeZ - 1; ++z)
					{
						if(halted)
							break;
	
						float v = mat[x][y][z];
						float c = (float) (v * v * c_dT_dX_2 * c_dT_dX_2);
						float history = 2.0f * modePotNew[x][y][z] - modePotOld[x][y][z];
						float lapX = modePotNew[x + 1][y][z] - 2.0f * modePotNew[x][y][z] + modePotNew[x - 1][y][z];
						float lapY = modePotNew[x][y + 1][z] - 2.0f * modePotNew[x][y][z] + modePotNew[x][y - 1][z];
						float lapZ = modePotNew[x][y][z + 1] - 2.0f * modePotNew[x][y][z] + modePotNew[x][y][z - 1];
						// Next value equals history plus c times the sum of the three one-axis
						// second differences.
						modePot[x][y][z] = history + c * (lapX + lapY + lapZ);
						
						if(x == _sourceX && y == _sourceY)
						{
							
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Errors are printed and swallowed, leaving the fields partly updated.
			e.printStackTrace();
		}
	}

    /**
     * Propagates fields
     */
    public void advanceHigherOrder(Grid grid)
    {
		// Read once; when not running, the method returns before touching any array.
		boolean running = Grid.isRunning();
		try
		{
			int sizeX = grid.getSizeX();
			int sizeZ = grid.getSizeZ();
			int sizeY = grid.getSizeY();
			double spacing = grid.getSpacing();
	
			// Hold shadows of the arrays
	
			float[][][] tempObj2 = grid.getField(STRINGS[14]);
			float[][][] Psi = grid.getField(STRINGS[1]);
			float[][][] tempObj = grid.getField(STRINGS[2]);
			float[][][] a_modePot = grid.getField(STRINGS[8]);
			float[][][] mat = grid.getField(STRINGS[13]);
			grid.getField(STRINGS[7]);
			grid.getField(STRINGS[10]);
			// End holding shadows
	
			float damp = 1.0f; // initialize loss term
	
			float max = 0.0f;
	
			for(int x = 0; x < sizeX; ++x)
			{
				if(!running)
					return;
	
				for(int y = 0; y < sizeZ; ++y)
				{
					if(!running)
						break;
	
					for(int z = 0; z < sizeY; ++z)
					{
						if(!running)
							break;
	
						damp = _dampingX[x] * _dampingY[y] * _dampingZ[z];
	
						// Arrays are indexed [x][z][y] with y up to the Z size and z up to the Y
						// size, the same layout as advance's [x][y][z].
						tempObj[x][z][y] = Psi[x][z][y];
						Psi[x][z][y] = damp * tempObj2[x][z][y];
						// Track max reading
	
						max = Math.max(max, Math.abs(Psi[x][z][y]));
					}
				}
			}
	
			double c_dT_dX_2 = this._timeStep / spacing;
			// A two-cell margin is skipped on each side of the two axes that are differenced.
			for(int x = 2; x < sizeX - 2; ++x)
			{
				if(!running)
					return;
	
				for(int y = 2; y < sizeZ - 2; ++y)
				{
					if(!running)
						break;
	
					for(int z = 2; z < sizeY - 2; ++z)
					{
						if(!running)
							break;
	
						
						float v = mat[x][z][y];
						float shift = 0.0f;
						float weight = 0.25f;
	
						// With weight 0.25 and shift 0 the factor 2 * (weight - shift) is 0.5, so
						// this adds v^2 (dt/dx)^2 / spacing^2 times half the summed second
						// differences of a_modePot and Psi along the first and third indices; the
						// second index is not differenced.
						tempObj2[x][z][y] = (float) (2.0F * Psi[x][z][y] - tempObj[x][z][y]
                                + v * v * c_dT_dX_2 * c_dT_dX_2 * (2.0F * (weight - shift) / (spacing * spacing) * (a_modePot[x + 1][z][y]
                                - 2.0F * a_modePot[x][z][y] + a_modePot[x - 1][z][y]
                                + Psi[x + 1][z][y] - 2.0F * Psi[x][z][y] + Psi[x - 1][z][y]
                                + a_modePot[x][z][y + 1] - 2.0F * a_modePot[x][z][y] + a_modePot[x][z][y - 1]
                                + Psi[x][z][y + 1] - 2.0F * Psi[x][z][y] + Psi[x][z][y - 1])));
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * Initialize damping parameters
     */
    public void initDamping(Grid grid, int pml, double sigma)
    {
		boolean running = Grid.isRunning();
		try
		{
	
			int sizeX = grid.getSizeX();
			int sizeZ = grid.getSizeZ();
			int sizeY = grid.getSizeY();
	
			// Arrays are reallocated only on a size mismatch, so repeated calls on the same grid
			// reuse them.
			if(this._dampingX.length != sizeX)
			{
				this._dampingX = new float[sizeX];
			}
			if(this._dampingY.length != sizeZ)
			{
				this._dampingY = new float[sizeZ];
			}
			if(this._dampingZ.length != sizeY)
			{
				this._dampingZ = new float[sizeY];
			}
	
			final float damping = 0.9995f;
	
			for(int y = 0; y < sizeZ; ++y)
			{
				// Read once at entry; when not running every loop breaks at once and freshly
				// allocated arrays stay all zero.
				if(!running)
					break;
	
				_dampingY[y] = 1.0f;
				// Only the low side of this axis is damped. Factor is exp(-(sigma * d)^2) with d =
				// pml - y: pml 10 and sigma 0.05 give exp(-0.25) ≈ 0.779 at y = 0 and about 0.9975
				// at y = 9; y >= pml stays 1.
				if(y < pml)
				{
					double position = pml - y;
					double alpha2 = sigma * position;
					alpha2 *= alpha2;
	
					final float damp = (float) Math.exp(-alpha2);
					_dampingY[y] = damp;
	
				}
			}
	
			for(int x = 0; x < sizeX; ++x)
			{
				if(!running)
					break;
	
				_dampingX[x] = 1.0f;
				if(x < pml)
				{
					double alpha2 = sigma * (pml - x);
					alpha2 *= alpha2;
					final float damp = (float) Math.exp(-alpha2);
					_dampingX[x] = damp;
				}
				// High side mirrors the low side: at x = sizeX - 1, d = pml, the same as x = 0. It
				// is assigned after the low side, so when pml exceeds half the size the high-side
				// value wins where both apply.
				if(x >= sizeX - pml)
				{
					double alpha2 = sigma * (x - (sizeX - pml - 1));
					alpha2 *= alpha2;
					final float damp = (float) Math.exp(-alpha2);
					_dampingX[x] = damp;
				}
			}
	
			for(int z = 0; z < sizeY; ++z)
			{
				if(!running)
					break;
	
				this._dampingZ[z] = 1.0f;
				if(z < pml)
				{
					double alpha2 = sigma * (pml - z);
					alpha2 *= alpha2;
					final float damp = (float) Math.exp(-alpha2);
					this._dampingZ[z] = damp;
				}
				// Same two-sided profile as X; pml 0 leaves every factor at 1.
				if(z >= sizeY - pml)
				{
					double alpha2 = sigma * (z - (sizeY - pml - 1));
					alpha2 *= alpha2;
					final float damp = (float) Math.exp(-alpha2);
					this._dampingZ[z] = damp;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
}
