/*
 * A CPU-bound benchmark job: run adds natural and base-10 logarithms of 1+x+y over an n by m grid
 * and keeps both sums bounded by dividing them by ten. getParameters puts two integer defaults
 * into the shared parameter tree before returning it. saveJob writes a new JobState into a
 * directory under JobManager's directory and then records that path in the job's parameters. The
 * string keys and the title come from the strings table, which the static initializer fills once.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

public class BenchmarkJob extends JobBase
{
	/**
	 * Saves a newly built, default JobState, not one taken from job. The path is stored in the
	 * parameters only after the save returns, so a failed save leaves the parameters untouched.
	 * Any exception goes to ExceptionMonitor and is not rethrown.
	 */
	public static void saveJob(BenchmarkJob job)
	{
		try
		{
			String directory = JobManager.getInstance().getDirectory() + File.separator + strings[4];
			
			JobState state = new JobState();
			
			state.save(directory, state);
			
			job.getParameters().string_put(strings[6], directory);
		}
		
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}
	
	@Override
	public ParameterTree getParameters()
	{
		try
		{
			// These puts run again on every call to getParameters, not just once.
			parameters.int_put(strings[5], 2000);
			
			parameters.int_put(strings[1], 1000000);
		}
		
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return parameters;
	}
	
	public String getTitle() 
	{
		return strings[3];
	}

	@Override
	public void run() throws Exception
	{
		try
		{
			// Reads the loop bounds, passing 2000 and 1000000 as the default values.
			int n = parameters.int_get(strings[0], 2000);
			
			int m = parameters.int_get(strings[2], 1000000);
			
			double a = 0;
			
			double b = 0;
			
			// x runs from 1 to n inclusive. JobState's static directory being null acts as a stop
			// signal here, and the same check is repeated inside the inner loops.
			for (int x = 1; x <= n && JobState.getDirectory() != null; x++)
			{
				if (running == true)
					return;
				
				// y runs from 1 to m-1, so with the defaults each x does 999,999 steps. Because
				// 1+x+y is at least 3, both logarithms are positive.
				for (int y = 1; y < m; y++)
				{
					double da = Math.log(1 + x + y);
					
					double db = Math.log10(1 + x + y);
					
					a += da; 
					
					if (JobState.getDirectory() == null)
						break;
					
					b += db;
					
					// Divides by ten until the sum is at most 1e10; for example, 2.5e10 becomes
					// 2.5e9 after one pass. This keeps the double bounded across roughly 2e9
					// additions with the default sizes.
					while (a > 10000000000.0)
					{
						a /= 10.0;
						
						if (JobState.getDirectory() == null)
							break;
					}
					
					while (b > 10000000000.0)
					{
						b /= 10.0;
						
						if (JobState.getDirectory() == null)
							break;
					}
				}
				
				if (JobState.getDirectory() == null)
					break;
			}
		}
		
		catch (Exception ex)
		{
			throw ex;
		}
		
	}

	public void stop() 
	{
		
	}

	/**
	 * Constant table indexed throughout this class, filled once by the static initializer.
	 */
	private static final String[] strings;
	
	// Decodes the class's string constants from two encoded blocks.
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = 5;
		int position = -1;
		int key = 82;
		boolean secondPart = false;
		
		// When the encoded text is empty, every entry is filled at once and the loop does not run.
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			position++;
			
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				
				switch (index % 7)
				{
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 85;
					break;
				case 5:
					mask = 10;
					break;
				default:
					mask = 108;
					break;
				}
				
				// Each char is XORed with key ^ mask, where the mask cycles through seven values
				// by index, so running the same step again restores the input.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			
			// The char after a chunk gives the next chunk's length. When no chars remain, the loop
			// switches once to a second block with its own key and length, and it stops after that
			// block.
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				
				continue;
			}
			
			if (secondPart)
				break;
			
			secondPart = true;
			
			encoded = "";
			
			encodedLength = "".length();
			
			chunkLength = 5;
			
			position = -1;
			
			key = 106;
		}
		
		strings = decoded;
	}
	
}
