/*
 * COLLECTS X/Y SAMPLE PAIRS ON A REGULAR GRID AND TURNS THEM INTO A STRAIGHT-LINE FIT PER CELL.
 * THE CONSTRUCTOR SIZES THE ARRAYS. EACH ACCUMULATE CALL LOCATES A WORLD POINT WITH THE INHERITED
 * SETPOSITION AND ADDS THE PAIR TO THE RUNNING SUMS OF EVERY CELL IN A SQUARE WINDOW OF RADIUS
 * CELLS AROUND IT. INTERPOLATEGAPS RUNS AFTER ACCUMULATION: IT SOLVES A LEAST SQUARES LINE IN EACH
 * CELL WITH ENOUGH SAMPLES, STORING SLOPE IN MEANX AND INTERCEPT IN MEANY, THEN SPREADS
 * DISTANCE-WEIGHTED AVERAGES OF THOSE FITS INTO CELLS WITHOUT ONE. ALL ARRAYS ARE INDEXED
 * [COLUMN][ROW].
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

public class AccumulationGrid extends Grid
// ACCUMULATION GRIDS SUM X/Y SAMPLES PER CELL, FIT A LINE TO THE SAMPLES OF EACH CELL AND INTERPOLATE THE FIT INTO EMPTY CELLS

{
	// OBJECTS
	protected int maxCount=0;
	public int[][] counts=null;
	public float[][] sumX = null;
	public float[][] sumXX = null;
	public float[][] sumXY = null;
	public float[][] sumY = null;
	/**
	 * FIT WEIGHT PER CELL: THE SAMPLE COUNT FOR FITTED CELLS, THE SUM OF NEIGHBOR WEIGHTS FOR
	 * INTERPOLATED ONES.
	 */
	public float[][] weights = null;
	/**
	 * TRUE ONCE A CELL HOLDS A USABLE SLOPE AND INTERCEPT, EITHER FITTED OR INTERPOLATED.
	 */
	public boolean[][] filled = null;
	public float[][] meanX = null;
	public float[][] meanY = null;

	/**
	 * HALF-WIDTH OF THE SQUARE OF CELLS THAT EACH SAMPLE IS ADDED TO, HELD TO 0..10 BY THE
	 * CONSTRUCTOR.
	 */
	protected int radius=0;

	public AccumulationGrid(double originX,double originY,double cellWidth,double cellHeight,int columns,int rows,int radius) throws Exception
	// CONSTRUCTOR
	{
		try
		{
			initGrid(originX,originY,cellWidth,cellHeight,columns,rows); // INITIALIZE THE ARRAYED CELLS
			this.radius=radius;
			// A RADIUS OF 2 SPREADS EACH SAMPLE OVER UP TO 5 BY 5 = 25 CELLS, AND A NEGATIVE
			// RADIUS BECOMES A SINGLE CELL.
			this.radius=Math.max(this.radius,0);
			this.radius=Math.min(this.radius,10);
		}
		catch (Exception E)
		{ExceptionMonitor.add(E);
			// ERRORS ARE LOGGED AND RETHROWN, SO THE CALLER STILL SEES THE FAILURE.
			throw E;
		}
	}

	public void interpolateGaps() throws Exception
	{
		try
		{
			int originalFilledCount=0;
			for (int x=0;x<columns;x++)
			{
				for (int y=0;y<rows;y++)
				{
					// FILLED IS REBUILT FROM SCRATCH, SO A SECOND CALL AFTER MORE ACCUMULATION
					// REFITS AND REINTERPOLATES EVERY CELL.
					filled[x][y]=false;
					// CELLS WITH FEWER THAN SIX SAMPLES GET NO FIT OF THEIR OWN AND ARE LEFT FOR
					// THE INTERPOLATION PASS.
					if (counts[x][y]<6)
					{
						continue;
					}

					originalFilledCount++;
					double originalSumX=sumX[x][y];
					double originalSumXX=sumXX[x][y];
					double originalSumXY=sumXY[x][y];
					double originalSumY=sumY[x][y];
					double originalCount=counts[x][y];
					weights[x][y]=counts[x][y];

					// LEAST SQUARES FOR Y = M*X + B. THE DETERMINANT N*SXX - SX*SX IS NEAR ZERO
					// WHEN THE X VALUES ARE ALMOST EQUAL, AND SUCH CELLS STAY UNFILLED. FOR X =
					// 1..6 AND Y = 2X: N=6, SX=21, SXX=91, SXY=182, SY=42, SO THE DETERMINANT IS
					// 546-441 = 105, M = (1092-882)/105 = 2 AND B = (3822-3822)/105 = 0.
					double determinant = originalCount * originalSumXX - originalSumX * originalSumX;
					if (Math.abs(determinant) > 0.00001D)
					{
						filled[x][y]=true;
						double originalB = (originalSumY * originalSumXX - originalSumX * originalSumXY) / determinant;
						double originalM = (originalCount * originalSumXY - originalSumX * originalSumY) / determinant;
						meanX[x][y] = (float) originalM;
						meanY[x][y] = (float) originalB;
					}
				}
			}
			// WITH NO CELL REACHING SIX SAMPLES THERE IS NOTHING TO SPREAD, SO ALL CELLS STAY
			// UNFILLED.
			if (originalFilledCount < 1)
			{
				return;
			}

			// SWEEPS REPEAT UNTIL ONE FILLS NOTHING. CELLS FILLED EARLIER IN A SWEEP ALREADY SERVE
			// AS NEIGHBORS LATER IN THE SAME SWEEP, SO RESULTS DEPEND ON THE COLUMN-MAJOR ORDER.
			// EVERY SWEEP THAT SETS ISCHANGING FILLS AT LEAST ONE CELL, SO THE LOOP ENDS. CELLS
			// THAT NEVER HAVE A FILLED CELL WITHIN FOUR COLUMNS AND ROWS STAY UNFILLED.
			boolean isChanging=true;
			while (isChanging)
			{
				isChanging=false;
				for (int x=0;x<columns;x++)
				{
					for (int y=0;y<rows;y++)
					{
						if (!filled[x][y])
						{
							float newSumX=0;
							float newSumY=0;
							// THE TINY SEED KEEPS THE LATER DIVISOR AWAY FROM ZERO.
							float newWeight=1e-40f;

							int neighborMinX=clampColumnLow(x,4);
							int neighborMaxX=clampColumnHigh(x,4);
							int neighborMinY=clampRowLow(y,4);
							int neighborMaxY=clampRowHigh(y,4);

							int neighborCount=0;
							for (int neighborX=neighborMinX;neighborX<=neighborMaxX;neighborX++)
							{
								for (int neighborY=neighborMinY;neighborY<=neighborMaxY;neighborY++)
								{
									if (filled[neighborX][neighborY])
									{
										neighborCount++;
										double deltaX=(double)x-(double)neighborX;
										double deltaY=(double)y-(double)neighborY;
										// WEIGHT FALLS WITH SQUARED CELL DISTANCE AND SCALES WITH
										// THE NEIGHBOR'S OWN WEIGHT: A NEIGHBOR AT DX=1, DY=2 WITH
										// WEIGHT 12 CONTRIBUTES 12/(1+1+4) = 2.
										double weightFall=1.0D/(1.0D+deltaX*deltaX+deltaY*deltaY);
										float neighborWeight=(float)weightFall*(float)weights[neighborX][neighborY];
										newSumX+=neighborWeight*(float)meanX[neighborX][neighborY];
										newSumY+=neighborWeight*(float)meanY[neighborX][neighborY];
										newWeight+=neighborWeight;
									}
								}
							}
							if (neighborCount<1)
							{
								continue;
							}
							isChanging=true;
							filled[x][y]=true;
							// STORED SO THAT LATER CELLS USING THIS ONE AS A NEIGHBOR WEIGH ITS
							// FIT BY THE SUPPORT IT GATHERED.
							weights[x][y]=newWeight;
							meanX[x][y]=(float)(newSumX/(double)newWeight);
							meanY[x][y]=(float)(newSumY/(double)newWeight);
						}
					}
				}
			}
		}
		catch (Exception E)
		{ExceptionMonitor.add(E);
			throw E;
		}
	}

	public void accumulate(double worldX,double worldY,float xValue,float yValue) throws Exception
	// ADD DATA TO A LOCATION
	{
		try
		{
			// SETPOSITION LEAVES THE NEAREST CELL IN CELLX AND CELLY, CLAMPED ONTO THE GRID, SO
			// POINTS OUTSIDE THE GRID LAND IN EDGE CELLS.
			setPosition(worldX,worldY);

			int minX=clampColumnLow(cellX,radius);
			int maxX=clampColumnHigh(cellX,radius);
			int minY=clampRowLow(cellY,radius);
			int maxY=clampRowHigh(cellY,radius);

			for (int x=minX;x<=maxX;x++)
			{
				for (int y=minY;y<=maxY;y++)
				{
					counts[x][y]++;
					maxCount=Math.max(maxCount,counts[x][y]);
					sumX[x][y]+=xValue;
					// THESE FOUR SUMS AND THE COUNT ARE ALL THAT INTERPOLATEGAPS NEEDS FOR THE
					// LINE FIT.
					sumXX[x][y]+=xValue*xValue;
					sumXY[x][y]+=xValue*yValue;
					sumY[x][y]+=yValue;
				}
			}
		}
		catch (Exception E)
		{ExceptionMonitor.add(E);
			throw E;
		}
	}

	/**
	 * MESSAGE TABLE FILLED ONCE WHEN THE CLASS LOADS; INITGRID USES ENTRY 1 FOR AN EMPTY GRID AND
	 * ENTRY 0 FOR AN OVERSIZED ONE.
	 */
	private static final String[] decodedStrings;

	// DECODE STRING TABLE
	static
	{
		String[] staticStringArray = new String[2];
		int stringArrayDeclarationIndex = 0;
		String encodedData = "";
		int encodedLength = encodedData.length();
		int segmentLength = 17;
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
					mask = 4;
					break;
				case 1:
					mask = 91;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 94;
					break;
				case 4:
					mask = 85;
					break;
				case 5:
					mask = 18;
					break;
				default:
					mask = 93;
					break;
				}
				segment[i] = (char) (segment[i] ^ (98 ^ mask));
			}
			staticStringArray[stringArrayDeclarationIndex++] = new String(segment).intern();
			position += segmentLength;
			if (position >= encodedLength)
			{
				break;
			}
			// EACH SEGMENT AFTER THE FIRST IS PRECEDED BY ONE CHARACTER GIVING ITS LENGTH.
			segmentLength = encodedData.charAt(position);
		}
		decodedStrings = staticStringArray;
	}

	protected void initGrid(double originX, double originY, double cellWidth, double cellHeight, int columns, int rows) throws Exception

// SUBCLASS INITIALIZE FUNCTION, FUNCTION CREATES GRID STORAGE FOR THE GIVEN SIZE
	{
		try
		{
			// STORE LAYOUT VALUES
			this.originX = originX;
			this.originY = originY;
			this.cellWidth = cellWidth;
			this.cellHeight = cellHeight;
			this.columns = columns;
			this.rows = rows;

			// SIZE CELL ARRAYS
			long cellCount=(long)columns*(long)rows; 

			// THE PRODUCT IS TAKEN IN LONG SO LARGE COUNTS CANNOT OVERFLOW BEFORE THE CHECK; A
			// ZERO OR NEGATIVE PRODUCT, OR 50,000,000 CELLS OR MORE, IS REJECTED.
			if (cellCount<1)
			{
				throw new Exception(decodedStrings[1]);
			}
			if (cellCount>=50000000)
			{
				throw new Exception(decodedStrings[0]);
			}
			this.counts = new int[columns][rows];
			this.sumX = new float[columns][rows];
			this.sumXX = new float[columns][rows];
			this.sumXY = new float[columns][rows];
			this.sumY = new float[columns][rows];
			this.weights = new float[columns][rows];
			this.meanX = new float[columns][rows];
			this.meanY = new float[columns][rows];
			this.filled = new boolean[columns][rows];
			for (int x = 0; x < columns; x++)
			{
				for (int y = 0; y < rows; y++)
				{
					filled[x][y]=false;
					counts[x][y] = 0;
					// SUMS AND WEIGHTS START AT A TINY NONZERO VALUE RATHER THAN ZERO; MEANX AND
					// MEANY KEEP THE ARRAY DEFAULT OF 0.
					sumX[x][y] = 1e-40f;
					sumXX[x][y] = 1e-40f;
					sumXY[x][y] = 1e-40f;
					weights[x][y] = 1e-40f;
					sumY[x][y] = 1e-40f;
				}
			}
		}
		catch (Exception E)
		{ExceptionMonitor.add(E);
			throw E;
		}
	}
}
