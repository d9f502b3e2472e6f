/*
 * Fits a straight line of one measured quantity against radius separately in each cell of a polar
 * grid. FitGrid splits 0..PI into angular bins and the radius range into at most 50 radial bins,
 * creating one FitCell per pair. Each FitGrid.accumulate call spreads one sample over nearby cells
 * with distance-based weights, and each FitCell keeps weighted least-squares sums. The grid never
 * calls solve itself, so the caller must call solve on the cells after all samples are added to
 * get a slope-derived velocity and an intercept.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

public class RefractionFitter
{
	public class FitGrid
	{
		/**
		 * Sector count is floored at 10 and cell size at 10. Example: maxRadius 2000, idealCell 5
		 * gives radialStep 10 and 200 bins, which is capped to 50 bins with radialStep 40.
		 */
		public FitGrid( double maxRadius, double idealCell, int nbrSectors )
		{
			try
			{

				angularBins = Math.max( nbrSectors, 10 );
				angleStep   = Math.PI / angularBins;

				radialStep   = Math.max( idealCell, 10 );
				this.maxRadius = Math.max( maxRadius, 10 * radialStep );
				radialBins   = (int) ( this.maxRadius / radialStep );
				if( radialBins > 50 )
				{
					radialBins = 50;
					radialStep = this.maxRadius / radialBins;
				}

				cells = new FitCell[ angularBins ][ radialBins ];
				for( int i = 0; i < angularBins; i++ )
				{
					for( int j = 0; j < radialBins; j++ )
					{
						cells[ i ][ j ] = new FitCell( );
						// Cell centres sit half a step into their bin, so the first cell is at 0.5
						// * step.
						cells[ i ][ j ].orientation = i * angleStep + 0.5 * angleStep;
						cells[ i ][ j ].position  = j * radialStep  + 0.5 * radialStep;
					}
				}
			}
			catch( Exception e )
			{
				ExceptionMonitor.add( e );
			}
		}

		/**
		 * Example with radialStep 40: radius 100 falls in bin 2, so radial bins 0 to 4 get the
		 * sample. A radius more than two bins past the grid edge makes the radial range empty and
		 * adds nothing.
		 */
		public void accumulate( double radius, double angle, double velocity, double weight )
		{
			try
			{
				radius     =  Math.max( radius, 0.001 );
				int minRadius  = (int) ( radius / radialStep );
				int maxRadius  = Math.min( radialBins - 1, minRadius + 2 );
				minRadius  = Math.max( 0, minRadius - 2 );
				double weight2;
				// fold the angle into the range 0..PI
				while( true )
				{
					if( angle < 0 )
					{
						angle += Math.PI;
						continue;
					}
					while( angle > Math.PI )
					{
						angle -= Math.PI;
					}
					break;
				}
				// Covers the bin holding the angle plus one neighbour on each side; an angle of
				// exactly PI gives indices angularBins and angularBins+1, which the wrap below
				// folds to 0 and 1.
				int minAngle = (int) ( angle / angleStep );
				int maxAngle = minAngle + 1;
				minAngle--;
				while( minAngle <= maxAngle )
				{
					int wrapAngle = minAngle;
					if( wrapAngle < 0 )
						wrapAngle += angularBins;
					if( wrapAngle >= angularBins )
						wrapAngle -= angularBins;

					for( int j = minRadius; j <= maxRadius; j++ )
					{
						FitCell fitcell = cells[ wrapAngle ][ j ];
						// Equals 1 at the cell centre and falls to 0.5 one step away before
						// squaring, so 0.25 there.
						weight2 = radialStep / ( radialStep + Math.abs( radius - fitcell.position ));
						weight2 *= weight2;

						double weight3 = Math.cos( angle - fitcell.orientation );
						weight3 *= weight3;

						fitcell.accumulate( radius, velocity, weight * weight3 * weight2 );
					}

					minAngle++;
				}
			}
			catch( Exception e )
			{
				ExceptionMonitor.add( e );
			}
		}

		public FitCell cells[][];
		public double angleStep;
		public double radialStep;
		public double position;
		public double orientation;
		public double maxRadius;
		public int radialBins;
		public int angularBins;
	}

	public class FitCell
	{
		public FitCell( )
		{
			position = 0.0;
			orientation = 0.0;
			sumWeight = 0;
			sumX      = 0;
			sumXX     = 0;
			sumXY     = 0;
			sumY      = 0;
			valid     = false;
			velocity  = 1000.0;
			intercept = 0.0;
		}

		public void accumulate( double a, double b, double weight )
		{
			// The floor of 0.001 keeps even cells nearly perpendicular to the sample angle from
			// getting zero weight.
			weight = Math.max( weight, 0.001 );
			sumWeight += weight;
			sumX  += weight * a;
			sumXX += weight * a * a;
			sumXY += weight * a * b;
			sumY  += weight * b;
		}

		/**
		 * Weighted least squares of b on a. Example: points (0,0) and (1,2) at weight 1 give det
		 * -1, slope 2, intercept 0, velocity 500. When every a is the same, det is near zero and
		 * the cell stays invalid with its previous velocity.
		 */
		public void solve()
		{
			try
			{
				valid = false;

				double det = (sumX * sumX - sumWeight * sumXX);
				if( Math.abs( det ) < 0.0001 )
					return;

				double slope  = (( sumY  * sumX - sumWeight * sumXY) / det);
				velocity      = (1000.0/(slope));
				intercept     = ((sumX  * sumXY  - sumY  * sumXX) / det);
				valid         = true;

			}
			catch( Exception e )
			{
				ExceptionMonitor.add( e );
				valid = false;
			}
		}

		public double position;
		public double orientation;

		public double sumWeight;
		public double sumX;
		public double sumXX;
		public double sumXY;
		public double sumY;

		public boolean valid;
		public double velocity;
		public double intercept;
	}
}
