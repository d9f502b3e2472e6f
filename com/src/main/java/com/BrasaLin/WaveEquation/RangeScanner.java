package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.Model.Model2D;
import com.SoldeBex.Data.Model.Model3D_Profile;
import com.SoldeBex.Data.Model.Model3D_Profile_SimpleAnalysis;

import java.util.Random;

public class RangeScanner
{
	private static final String[] labels;
	
	static
	{
		final String[] decoded = new String[11];
		int labelIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		decode: while (true)
		{
			int seed = 59;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int j = 0; j < chars.length; ++j)
				{
					int mask;
					switch (j % 7)
					{
					case 0: mask = 0x60; break;
					case 1: mask = 0x26; break;
					case 2: mask = 0x12; break;
					case 3: mask = 0x66; break;
					case 4: mask = 0x54; break;
					case 5: mask = 0x54; break;
					default: mask = 0x32; break;
					}
					chars[j] = (char) (chars[j] ^ (seed ^ mask));
				}
				String string = new String(chars).intern();
				decoded[labelIndex++] = string;
				position += chunkLength;
				if (pass == 0)
				{
					if (position >= encodedLength)
					{
						labels = decoded;
						break decode;
					}
					chunkLength = encoded.charAt(position);
				}
				else
				{
					if (position < encodedLength)
					{
						chunkLength = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\b';
					position = -1;
				}
				seed = 113;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				pass = 0;
			}
		}
	}
	
	public static void runSimulation()
	{		
		runTimedSimulation();
	}
	
	public static Grid createSimulation()
	{
		boolean quiet = Grid.isQuietMode();
		
		try
		{
			// Create a grid object
			Grid g = new Grid();

			// The number of points to evaluate.
			int count = 100;

			// Get a random number generator.
			Random rand = new Random();

			// Set the grid origin
			double originX = 0;
			double originY = 0;
			double originZ = 0;

			// Set the grid orientation
			double angle = 0;

			// Set the grid dimensions
			double width = 25;
			double height = 25;

			// Set the grid density
			int gridX = 200;
			int gridY = 200;
			int gridZ = 200;

			// Set the velocities
			float velocityX = 12000f;
			float velocityY = 10000f;
			float velocityZ = 0f;
			
			float waterDepth = 0f;
				
			g.setOrigin(originX, originY, originZ);
			g.setAngle(angle);
			g.setSize(gridX, gridY, gridZ);
			g.setParam(labels[6], velocityX);
			g.setParam(labels[3], velocityY);
			g.setParam(labels[9], velocityZ);
			g.setParam(labels[10], waterDepth);

			// Set the source location.
			float sourceElevation = 0f;

			// Create a receiver profile.
			Model3D_Profile profile = new Model3D_Profile();

			// The range is the diagonal of the grid.
			double range = g.diagonal();

			long referenceTime = System.currentTimeMillis();

			Model3D_Profile_SimpleAnalysis ans = new Model3D_Profile_SimpleAnalysis();

			// Process lots of receiver locations.
			for (int i = 0; i < count; ++i)
			{
				double x1 = rand.nextDouble() * g.width();
				double y1 = rand.nextDouble() * g.height();

				double x2 = rand.nextDouble() * g.width();
				double y2 = rand.nextDouble() * g.height();

				// Find the profile between the source and the receiver.
				g.locate(profile, x1, y1, x2, y2);

				// Apply all the layer parameters to this profile
				g.applyParam(profile, labels[7]);
				g.applyParam(profile, labels[5]);
				g.applyParam(profile, labels[0]);

				if (quiet) break;

				g.applyParam(profile, labels[8]);
				
				// Compute offset1 and offset2
				double offset1 = range * (0.02 + 0.96 * rand.nextDouble());
				double offset2 = range * (0.02 + 0.96 * rand.nextDouble());
				
				ans.forward_method1(profile, offset1, offset2);

				double offset = profile.offset();
				double delta = offset1 - offset2;

				// Compute the angle between the two receiver stations.
				double alpha = Math.atan2(delta, offset);

				// Compute ca2 and sa2.
				double ca2 = Math.cos(alpha) * Math.cos(alpha);
				double sa2 = Math.sin(alpha) * Math.sin(alpha);

				// Compute the range between the receiver stations.
				double r_ = Math.sqrt(offset * offset + delta * delta);

				// Compute the average velocity along this range.
				double v_ = Math.sqrt(ca2 * velocityY * velocityY + sa2 * velocityX * velocityX);

				// The time it should have taken for the event to propagate.
				double time_expected = 1000 * r_ / v_;

				// The time it took for the event to propagate, according to our calculations.
				double time_actual = 1000 * ans.minTime();
				
				// The number of milliseconds taken by the calculation.
				long timer = System.currentTimeMillis() - referenceTime;

				// The difference between the expected and actual times, expressed as a percent.
				double error = 100 * (time_expected - time_actual) / time_expected;

				// Generate an output string.
				String s = String.format(labels[2], i, timer,
						time_expected, time_actual, 
						time_expected - time_actual, error,
						offset, delta);

				System.out.println(s);

				if (quiet) break;
			} 
			
	
			return g;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static void runTimedSimulation()
	{
		boolean verbose = Grid.isVerboseMode();
		
		try
		{
			// Create a grid object
			Grid g = new Grid();

			// The number of points to evaluate.
			int count = 200;

			// Get a random number generator.
			Random rand = new Random();

			// Set the grid origin
			double originX = 0;
			double originY = 0;
			double originZ = 0;

			// Set the grid orientation
			double angle = 0;

			// Set the grid dimensions
			double width = 25;
			double height = 25;

			// Set the grid density
			int gridX = 200;
			int gridY = 200;
			int gridZ = 200;

			// Set the velocities
			float velocityX = 12000f;
			float velocityY = 10000f;
			float velocityZ = 0f;
			
			float waterDepth = 0f;
				
			g.setOrigin(originX, originY, originZ);
			g.setAngle(angle);
			g.setSize(gridX, gridY, gridZ);
			g.setParam(labels[7], velocityX);
			g.setParam(labels[5], velocityY);
			g.setParam(labels[0], velocityZ);
			g.setParam(labels[8], waterDepth);

			// Create a receiver profile.
			Model3D_Profile profile = new Model3D_Profile();

			// The range is the diagonal of the grid.
			double range = g.diagonal();

			long referenceTime = System.currentTimeMillis();

			Model3D_Profile_SimpleAnalysis ans = new Model3D_Profile_SimpleAnalysis();

			// Process lots of receiver locations.
			for (int i = 0; i < count; ++i)
			{
				double x1 = rand.nextDouble() * g.width();
				double y1 = rand.nextDouble() * g.height();

				double x2 = rand.nextDouble() * g.width();
				double y2 = rand.nextDouble() * g.height();

				// Find the profile between the source and the receiver.
				g.locate(profile, x1, y1, x2, y2);

				// Apply all the layer parameters to this profile
				g.applyParam(profile, labels[7]);
				g.applyParam(profile, labels[5]);
				g.applyParam(profile, labels[0]);
				g.applyParam(profile, labels[8]);

				// Compute offset1 and offset2
				double offset1 = range * (0.02 + 0.96 * rand.nextDouble());
				double offset2 = range * (0.02 + 0.96 * rand.nextDouble());

				ans.forward_method2(profile, offset1, offset2);

				double offset = profile.offset();
				double delta = offset1 - offset2;

				// Compute the angle between the two receiver stations.
				double alpha = Math.atan2(delta, offset);

				// Compute ca2 and sa2.
				double ca2 = Math.cos(alpha) * Math.cos(alpha);
				double sa2 = Math.sin(alpha) * Math.sin(alpha);

				// Compute the range between the receiver stations.
				double r_ = Math.sqrt(offset * offset + delta * delta);

				// Compute the average velocity along this range.
				double v_ = Math.sqrt(ca2 * velocityY * velocityY + sa2 * velocityX * velocityX);

				// The time it should have taken for the event to propagate.
				double time_expected =  1000 * Math.sqrt(offset * offset / (velocityY * velocityY) + delta * delta / (velocityX * velocityX));

				// The time it took for the event to propagate, according to our calculations.
				double time_actual = 1000 * ans.minTime();
				
				// The number of milliseconds taken by the calculation.
				long timer = System.currentTimeMillis() - referenceTime;

				// The difference between the expected and actual times, expressed as a percent.
				double error = 100 * (time_expected - time_actual) / time_expected;

				// Generate an output string.
				String s = String.format(labels[1], i, timer,
						time_expected, time_actual, 
						time_expected - time_actual, error,
						offset, delta);
				
				System.out.println(s);
				
				if (!verbose) break;
	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	}
	
	public static void runRangeTest()
	{		
		boolean quiet = Grid.isQuietMode();
		
		try
		{
			Model2D m = new Model2D();
			RangeScanner rs = new RangeScanner();
			Random rand = new Random();

			double angleX = Math.PI/6;
			
			double rangeX = 4000;
			double rangeY = 1000;
			int count = 400;
			
			double offsetX = -1000;
			double offsetY = 0;
			
			rs.initialize(m, 0.001);
			rs.addPoint(offsetX, offsetY);

			for (int i = 0; i < count; ++i)
			{
				double lx = rangeX * rand.nextDouble();
				double ly = rangeY * rand.nextDouble();

				double wx = offsetX + lx * Math.cos(angleX) - ly * Math.sin(angleX);
				double wy = offsetY + ly * Math.cos(angleX) + lx * Math.sin(angleX);

				rs.addPoint(wx, wy);
				
				if (quiet) return;
			}
			
			rs.alignToBestAngle();
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	public void initialize(Model2D model, double minSpacing)
	{
		try
		{
			this.model = model;		
			this.model.setOrigin(0, 0);
			this.count = 0;
			this.minSpacing = Math.max(0, minSpacing);
			xs = new double[30];
			ys = new double[30];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	public void addPoint(double x, double y)
	{
		boolean quiet = Grid.isQuietMode();
		
		try
		{
			if (count >= xs.length)
			{
				int newsize = 2 * count + 2000;
				
				double[] ts = new double[newsize];

				copyXs:
				{
					for (int i=0; i < count; ++i)
					{
						ts[i] = xs[i];
						
						if (quiet) break copyXs;
						
					}
					xs = ts;
					ts = new double[newsize];
				}
				
				for (int i=0; i < count; ++i)
				{
					ts[i] = ys[i];
					
					if (quiet) return;
					
				}
				ys = ts;
			}
			
			xs[count] = x;
			ys[count] = y;
			++count;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	public void alignToBestAngle()
	{	
		boolean verbose = Grid.isVerboseMode();
		
		try
		{
			// Find the best angle by sampling the space of all possible angles
			double bestAngle = 0;
			double bestRange = 0;
			int sweepCount = 20;
			for (int i=0; i < sweepCount; ++i)
			{
				double a = i * Math.PI / (sweepCount - 1) - Math.PI/2;
				
				model.setAngle(a);
				model.prepareRangeFinder();
				
				if (!verbose) return;
				
				for (int j=0; j < count; ++j)
				{
					model.addToRangeFinder(xs[j], ys[j], minSpacing);
					
					if (!verbose) break;
					
				}
				
				if (model.rangeX.range() > bestRange)
				{
					bestRange = model.rangeX.range();
					bestAngle = a;
				}
				
				if (!verbose) break;
				
			}
			
			// Search a quarter turn either side of the best angle found so far
			double startAngle = bestAngle - Math.PI / 4;
			double endAngle = bestAngle + Math.PI / 4;
			sweepCount = 11;
			
			// Now repeat the search several times to get a better approximation
			double bestArea = Double.MAX_VALUE;
			for (int s=0; s < 9; ++s)
			{
				for (int i=0; i < sweepCount; ++i)
				{
					if (!verbose) break;
					
					double a = startAngle + i * (endAngle - startAngle) / (sweepCount - 1);
					
					model.setAngle(a);
					model.prepareRangeFinder();
					
					for (int j=0; j < count; ++j)
					{
						model.addToRangeFinder(xs[j], ys[j], minSpacing);
						
						if (!verbose) break;
						
					}
					
					double area = model.rangeX.range() * model.rangeY.range();
					if (area < bestArea)
					{
						bestArea = area;
						bestAngle = a;
					}
				}
				
				double deltaAngle = endAngle - startAngle;
				startAngle = bestAngle - 0.2 * deltaAngle;
				endAngle = bestAngle + 0.2 * deltaAngle;
				
				if (!verbose) break;
				
			}
			
			// Apply this angle to our model, in order to handle the XY -> UV 
			// conversions that take place next.
			model.setAngle(bestAngle);
			model.prepareRangeFinder();
			
			double cosa = Math.cos(bestAngle);
			double sina = Math.sin(bestAngle);
			
			for (int i=0; i < count; ++i)
			{
				model.addToRangeFinder(xs[i], ys[i], minSpacing);
				
				if (!verbose) return;
				
			}
			
			double ox = model.rangeX.rangeMin();
			double oy = model.rangeY.rangeMin();
						
			double originX = cosa * ox - sina * oy;
			double originY = cosa * oy + sina * ox;
			
			model.setOrigin(originX, originY);
			
			// Make sure all of the points lie within the U/V range of the model
			for (int i=0; i < count; ++i)
			{
				model.setWorldLocation(xs[i], ys[i]);
				
				if (!verbose) break;
				
				if (model.binIndexX < 0 || model.binIndexY < 0)
				{
					System.out.println(labels[4]);
					
					if (!verbose) break;
					
				}			}
			
			xs = ys = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	protected double[] xs;
	protected double[] ys;
	protected double[] scratch;
		
	protected Model2D model;
	protected double minSpacing;
	protected int count = 0;
}
