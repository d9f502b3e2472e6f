/*
 * Builds an output ensemble from an input ensemble, then fills it by time-stepping a wavefield
 * through a velocity grid built from the shared ShotReceiverModel. migrate() registers header
 * entries and copies each input trace whose OFFSET_0 value is below maxOffset into two output
 * traces cut or zero-padded to timeWindow. It then sizes and fills the grid, sets up the solver
 * chosen by mode, and records the grid value at each filled trace's position once per sample.
 * Ensembles, grid and solvers are fields, so the input ensemble must be filled before migrate()
 * and the output read after it. Header names and format strings come from the static strings
 * table.
 */
package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.VNS.ShotReceiverModel;

/**
 * Copies the traces of an ensemble and fills them by propagating a wavefield through a grid
 */
public class WaveEquationMigrator
{
	protected Ensemble scratchEnsemble;
	protected Ensemble outputEnsemble;
	protected Ensemble inputEnsemble;
	
	protected Grid grid;
	/**
	 * Only the solver matching mode is set up and stepped in migrate; Partial reuses
	 * gaussianMapper with a different propagate flag.
	 */
	public WaveSolver2 linearMapper;
	public WaveSolver quadraticMapper;
	public WaveEquationSolver gaussianMapper;
	
	/**
	 * Input traces whose OFFSET_0 header value is at or above this are skipped; it also sets the
	 * grid's horizontal half-width.
	 */
	public double maxOffset;
	/**
	 * Output length in time units: sampleCount = (int)(0.5 + timeWindow / sampleInterval), so 300
	 * with a sampling interval of 4 gives 75 samples.
	 */
	public double timeWindow;
	public double gridSpacing;
	/**
	 * migrate overwrites this with sampleInterval divided by a whole number, so the value left by
	 * one call feeds the next.
	 */
	public double sampleStep;
	/**
	 * Cells added to each horizontal side and below the depth range, also passed to the solvers'
	 * damping setup.
	 */
	public int paddingCells;
	/**
	 * Any value other than the four constants below still builds the grid but steps no solver.
	 */
	public int mode;
	
	private final static int Linear = 0;
	private final static int Quadratic = 1;
	private final static int Gaussian = 2;
	private final static int Partial = 3;
	
	public WaveEquationMigrator()
	{
		this.scratchEnsemble = new Ensemble();
		this.outputEnsemble = new Ensemble();
		this.inputEnsemble = new Ensemble();
		this.grid = new Grid();
		this.linearMapper = new WaveSolver2();
		this.quadraticMapper = new WaveSolver();
		this.gaussianMapper = new WaveEquationSolver();
		this.maxOffset = 1000.0;
		this.timeWindow = 300.0;
		this.gridSpacing = 50.0;
		this.sampleStep = 0.25;
		this.paddingCells = 10;
		this.mode = Linear;
	}
	
	public Ensemble getScratchEnsemble(){ return this.scratchEnsemble; }
	public Ensemble getOutputEnsemble(){ return this.outputEnsemble; }
	public Ensemble getInputEnsemble(){ return this.inputEnsemble; }
	public Grid getGrid(){ return this.grid; }
	
	public void migrate()
	{
		try
		{
		//build header entries for input and output ensembles
			String outputKey = strings[13];
			String outputLabel = strings[6];
			this.inputEnsemble.sortDouble( 0, strings[10], strings[3] );
			// The output is emptied first because every kept input trace appends two new traces
			// below.
			this.outputEnsemble.clearTraces( false );
			int OFFSET = this.outputEnsemble.dictionary().addEntry( outputKey, outputLabel, DataType.Double );
			int OFFSET_0 = this.inputEnsemble.dictionary().addEntry( strings[10], strings[18], DataType.Double );
			int OFFSET_1 = this.outputEnsemble.dictionary().addEntry( strings[10], strings[18], DataType.Double );
			int OFFSET_2 = this.inputEnsemble.dictionary().addEntry( strings[17], strings[4], DataType.Double );
			int OFFSET_3 = this.outputEnsemble.dictionary().addEntry( strings[7], strings[15], DataType.Double );
			int OFFSET_4 = this.inputEnsemble.dictionary().addEntry( strings[7], strings[1], DataType.Double );
			int OFFSET_5 = this.outputEnsemble.dictionary().addEntry( strings[7], strings[0], DataType.Double );
			int OFFSET_6 = this.inputEnsemble.dictionary().addEntry( strings[7], strings[8], DataType.Double );
			int OFFSET_7 = this.outputEnsemble.dictionary().addEntry( strings[7], strings[16], DataType.Double );
			int OFFSET_8 = this.inputEnsemble.dictionary().addEntry( strings[2], strings[15], DataType.Double );
			int OFFSET_9 = this.outputEnsemble.dictionary().addEntry( strings[9], strings[15], DataType.Double );
			int OFFSET_10 = this.inputEnsemble.dictionary().addEntry( strings[9], strings[0], DataType.Double );
			int OFFSET_11 = this.outputEnsemble.dictionary().addEntry( strings[9], strings[0], DataType.Double );
			int OFFSET_12 = this.inputEnsemble.dictionary().addEntry( strings[9], strings[16], DataType.Double );
			int OFFSET_13 = this.outputEnsemble.dictionary().addEntry( strings[9], strings[16], DataType.Double );
		//copy traces
			float[] zeroData = new float[2];
			float[] tdata = new float[2];
			double COORD_X = 0.0D;
			double COORD_Y = 0.0D;
			double COORD_Z = 0.0D;
			float sampleInterval = 4.0F;
			int sampleCount = 20;
			// Starting at the opposite extremes makes the first kept trace's depths replace them
			// through min and max.
			double ZRef = Double.MAX_VALUE;
			double ZTop = - Double.MAX_VALUE;
			for ( int i = 0, n = this.inputEnsemble.traceCount(); i < n; ++i )
			{
				EnsembleTrace inptr = this.inputEnsemble.trace( i );
				if ( tdata.length != inptr.data().length() )
					tdata = new float[inptr.data().length()];
				inptr.data().copyToArray( tdata );
				sampleInterval = inptr.data().getSampleInterval();
				sampleCount = (int)( 0.5D + this.timeWindow / (double)sampleInterval );
				if ( zeroData.length != sampleCount )
					zeroData = new float[sampleCount];
				for ( int j = 0; j < zeroData.length; ++j )
					zeroData[j] = 0.0F;
				// Copies at most sampleCount samples, so a shorter trace leaves a zero tail and a
				// longer one is cut.
				for ( int j = 0; j < Math.min( sampleCount, tdata.length ); ++j )
					zeroData[j] = tdata[j];
				if ( this.inputEnsemble.trace( i ).header().getDouble( OFFSET_0 ) < this.maxOffset )
					for ( int grnd = 0; grnd <= 1; ++grnd )
					{
						// Each kept trace becomes two outputs stamped i - 0.15 and i + 0.15, e.g.
						// 2.85 and 3.15 for i = 3; only the second, at an odd index, is filled
						// during stepping.
						double fTimeStamp = (double)i - 0.15D;
						if ( grnd == 1 )
							fTimeStamp = (double)i + 0.15D;
						EnsembleTrace outptr = this.outputEnsemble.addTrace();
						outptr.data().setSampleInterval( sampleInterval );
						outptr.data().insertArray( zeroData, sampleCount );
						// Overwritten for every kept trace, so the source ends up at the last kept
						// trace's position.
						COORD_X = this.inputEnsemble.trace( i ).header().getDouble( OFFSET_2 );
						COORD_Y = this.inputEnsemble.trace( i ).header().getDouble( OFFSET_4 );
						COORD_Z = this.inputEnsemble.trace( i ).header().getDouble( OFFSET_6 );
						// The depth range spans both the OFFSET_6 and OFFSET_12 values of every
						// kept trace.
						ZRef = Math.min( ZRef, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_6 ) );
						ZRef = Math.min( ZRef, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_12 ) );
						ZTop = Math.max( ZTop, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_6 ) );
						ZTop = Math.max( ZTop, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_12 ) );
						outptr.header().putDouble( OFFSET, fTimeStamp );
						// Each input header value is copied to its paired output entry; the
						// OFFSET_9/11/13 copies are what the stepping loop reads as positions.
						outptr.header().putDouble( OFFSET_3, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_2 ) );
						outptr.header().putDouble( OFFSET_5, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_4 ) );
						outptr.header().putDouble( OFFSET_7, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_6 ) );
						outptr.header().putDouble( OFFSET_9, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_8 ) );
						outptr.header().putDouble( OFFSET_11, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_10 ) );
						outptr.header().putDouble( OFFSET_13, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_12 ) );
						outptr.header().putDouble( OFFSET_1, this.inputEnsemble.trace( i ).header().getDouble( OFFSET_0 ) );
					}
			}
		//setup
			int nx = 1 + 2 * ((int)( this.maxOffset / this.gridSpacing ) + this.paddingCells);
			int ny = 1 + 2 * ((int)( this.maxOffset / this.gridSpacing ) + this.paddingCells);
			ShotReceiverModel model = RefractionHelper.getInstance().getShotReceiverModel();
			float[] acoordinate = model.getAxis();
			// The last axis entry is subtracted from the shallowest kept depth, and the padding is
			// taken off below that.
			float zRef = acoordinate[acoordinate.length - 1];
			double zOrigin = ZRef - zRef;
			zOrigin -= this.paddingCells * this.gridSpacing;
			// nz covers from zOrigin up to ZTop plus paddingCells more cells.
			int nz = this.paddingCells + (int)(( ZTop - zOrigin ) / this.gridSpacing);
			System.out.format( strings[12], ZRef, ZTop, zOrigin, zRef, nz );
			// nx / 2 is integer division, 61 / 2 = 30, so xOrigin = COORD_X - 1500 and the source
			// sits on the centre cell.
			double xOrigin = COORD_X - nx / 2 * this.gridSpacing;
			double yOrigin = COORD_Y - ny / 2 * this.gridSpacing;
			this.grid.setDimensions( nx, ny, nz );
			this.grid.setAngle( 0.0D );
			this.grid.setSpacing( this.gridSpacing );
			this.grid.setOrigin( xOrigin, yOrigin, zOrigin );
			float[][][] velVolume = this.grid.createVolume( strings[11] );
			for ( int i = 0; i < nx; ++i )
			{
				for ( int j = 0; j < ny; ++j )
					for ( int k = 0; k < nz; ++k )
					{
						double fX = xOrigin + (double)i * this.gridSpacing;
						double fY = yOrigin + (double)j * this.gridSpacing;
						double fZ = zOrigin + (double)k * this.gridSpacing;
						model.evaluate( fX, fY, fZ, true, true );
						double mVelocity = model.value;
						// model.evaluate leaves its result in model.value; the volume stores 1000
						// divided by that value.
						velVolume[i][j][k] = (float)( 1000.0D / mVelocity );
					}
			}
		//migrate
			if ( this.sampleStep >= (double)sampleInterval )
				this.sampleStep = sampleInterval;
			else
			{
				int subSteps = (int)( 0.5D + (double)sampleInterval / this.sampleStep );
				this.sampleStep = sampleInterval / subSteps;
			}
			// The Gaussian and Partial setups use a damping factor of 0.006 where the other two
			// use 0.5.
			if ( this.mode == Linear )
			{
				this.linearMapper.placeSource( this.grid, COORD_X, COORD_Y, COORD_Z, this.sampleStep );
				this.linearMapper.initGaussianWeights( this.grid, this.paddingCells, 0.5D );
			}
			if ( this.mode == Quadratic )
			{
				this.quadraticMapper.setSource( this.grid, COORD_X, COORD_Y, COORD_Z, this.sampleStep );
				this.quadraticMapper.initDamping( this.grid, this.paddingCells, 0.5D );
			}
			if ( this.mode == Gaussian )
			{
				this.gaussianMapper.setSource( this.grid, COORD_X, COORD_Y, COORD_Z, this.sampleStep );
				this.gaussianMapper.initDamping( this.grid, this.paddingCells, 0.006D );
			}
			if ( this.mode == Partial )
			{
				this.gaussianMapper.setSource( this.grid, COORD_X, COORD_Y, COORD_Z, this.sampleStep );
				this.gaussianMapper.initDamping( this.grid, this.paddingCells, 0.006D );
			}
			for ( int timeStamp = 0; timeStamp < sampleCount; ++timeStamp )
			{
				System.out.println( String.format( strings[5], Integer.valueOf( timeStamp ), Integer.valueOf( sampleCount ), Float.valueOf( sampleInterval ), Double.valueOf( this.sampleStep  ) ) );
				// Odd indices are the second trace of each pair, whose position comes from
				// OFFSET_9, OFFSET_11 and OFFSET_13.
				for ( int j = 1; j < this.outputEnsemble.traceCount(); j += 2 )
				{
					EnsembleTrace outptr = this.outputEnsemble.trace( j );
					double fX = outptr.header().getDouble( OFFSET_9 );
					double fY = outptr.header().getDouble( OFFSET_11 );
					double fZ = outptr.header().getDouble( OFFSET_13 );
					this.grid.setPoint( fX, fY, fZ, true );
					// The trace is read into the buffer, one sample is replaced, and the whole
					// buffer is written back, so earlier samples are kept.
					outptr.data().copyToArray( zeroData );
					zeroData[timeStamp] = this.grid.valueAt( strings[14] );
					outptr.data().insertArray( zeroData, zeroData.length );
				}
				// Stepping happens after recording, so sample 0 holds the field right after source
				// setup.
				if ( this.mode == Linear )
					this.linearMapper.propagate( this.grid, sampleInterval );
				if ( this.mode == Quadratic )
					this.quadraticMapper.advance( this.grid, sampleInterval );
				if ( this.mode == Gaussian )
					this.gaussianMapper.propagate( this.grid, sampleInterval, 0 );
				if ( this.mode == Partial )
					this.gaussianMapper.propagate( this.grid, sampleInterval, 1 );
			}
		}
		catch( Exception ex ) { ExceptionMonitor.add( ex ); }
	}
	
	/**
	 * Filled once at class load and read only through fixed indices in migrate.
	 */
	private static final String[] strings;
	static
	{
		String[] decoded = new String[19];
		int count = 0;
		//strings are stored as length-prefixed segments in two packed blocks, each masked with its own seed
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 8;
		// Starting at -1 lets the first increment land on 0, so the first segment uses the fixed
		// length rather than a prefix character.
		int position = -1;
		int seed = 94;
		boolean lastBlock = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while ( true )
		{
			++position;
			char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
			for ( int i = 0; i < chars.length; ++i )
			{
				int mask;
				switch ( i % 7 )
				{
					case 0: mask = 53; break;
					case 1: mask = 90; break;
					case 2: mask = 114; break;
					case 3: mask = 73; break;
					case 4: mask = 97; break;
					case 5: mask = 123; break;
					default: mask = 90; break;
				}
				// Each character is XORed with the block seed combined with a mask that cycles by
				// position modulo 7.
				chars[i] = (char)( chars[i] ^ ( seed ^ mask ) );
			}
			decoded[count++] = new String( chars ).intern();
			position += segmentLength;
			// After a segment, the next character gives the following segment's length, and the
			// increment at the loop top skips past it.
			if ( position < packedLength )
			{
				segmentLength = packed.charAt( position );
				continue;
			}
			// The second block ends the loop; the first switches to the second block's seed and
			// first-segment length.
			if ( lastBlock )
				break;
			lastBlock = true;
			packed = "";
			packedLength = "".length();
			segmentLength = 4;
			position = -1;
			seed = 63;
		}
		strings = decoded;
	}

}
