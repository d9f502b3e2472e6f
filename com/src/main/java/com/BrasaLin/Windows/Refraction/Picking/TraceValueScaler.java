/*
 * A tab page built on DelayTimeBase turns per-trace delay times into scaled static values for
 * shots or for receivers. Each apply method reads a delay time and an existing correction from
 * every trace header. It multiplies the delay by a percentage read from valueField and adds the
 * correction. It writes the sum both to the matching row of the helper's shot or receiver table
 * and to the RefractionHelper database under the trace's A value. Titles, the tooltip, and column
 * and header names all come from the strings table, which the static block fills once.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

@SuppressWarnings({ "serial" })
public class TraceValueScaler extends DelayTimeBase implements TabInfo
{
	/** decoded string table: the first source is decoded with key 94, the second with key 127 */
	private static final String[] strings;
	// Each source is walked in chunks: the first chunk is eight characters long, and each later
	// chunk's length is the character code stored just after the previous chunk.
	static
	{
		String[] tmp = new String[13];
		int c = 0;
		String[] sources = {"", ""};
		int[] keys = {94, 127};
		for(int part = 0; part < sources.length; part++)
		{
			String s = sources[part];
			int l = s.length();
			char key = 8;
			int i = -1;
			if (s.isEmpty()) { java.util.Arrays.fill(tmp, ""); } else
			for(;;)
			{
				i++;
				char z[] = s.substring(i, i + key).toCharArray();
				int k = keys[part];
				for(int q = 0; q < z.length; q++)
				{
					char w = z[q];
					// Each character is XORed with one of seven fixed values chosen by its
					// position modulo 7, then with the key of its source.
					switch(q % 7) { case 0: w ^= 43; break; case 1: w ^= 72; break; case 2: w ^= 117; break; case 3: w ^= 51; break; case 4: w ^= 9; break; case 5: w ^= 122; break; default: w ^= 39; break; }
					z[q] = (char)(w ^ k);
				}
				// Chunks fill consecutive slots across both sources, so every index used below
				// depends on this running order.
				tmp[c++] = new String(z).intern();
				i += key;
				if(i >= l) break;
				key = s.charAt(i);
			}
		}
		strings = tmp;
	}
	
	/*overrides TabInfo*/ @Override	public String getTitle()		{return strings[8];}
	/*overrides TabInfo*/ @Override	public String getTooltip()		{return strings[3];}
	/*overrides TabInfo*/ @Override	public String getIdentifier()	{return strings[6];}
	/*overrides TabInfo*/ @Override	public boolean isTabVisible()	{return true;}

	/**
	 * Constructor
	 * */
	public TraceValueScaler()
	{
		super(3000);
		try
		{
			RefractionHelper helper = RefractionHelper.getInstance();
			// This prepares the column that both apply methods later fill, with 0.0 as the value
			// given to both calls.
			helper.initializeColumn(strings[10], 0.0d);
			helper.resetColumn(strings[10], 0.0d);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
					
	/*overrides DelayTimeBase*/
	@Override
	public void applyShotCorrections()
	{
		String local = FlowGuard.token();
		try
		{
			// With no traces, nothing is prepared, reset or written.
			if(ensemble.traceCount() < 1) return;
			else
			{
				RefractionHelper helper = RefractionHelper.getInstance();
				helper.initializeColumn(strings[5], 0.0d);
				helper.resetColumn(strings[10], 0.0d);
				int delayTimeMsIndex		= ensemble.dictionary().getEntryIndex(strings[2], strings[7]);
				int staticCorrectionIndex	= ensemble.dictionary().getEntryIndex(strings[9], strings[10]);
				HashMap_Integer map			= helper.shotRowIndex();
				Table_Abstract table 		= helper.shotTable();
				int fileHeaderIndex   		= table.column_indexOfColumn(strings[10]);
				// valueField is read as a percentage with a fallback of 50 and the bounds 5 and
				// 100 passed to extractDouble, so the fallback gives a factor of 0.5.
				double factor				= Tools_Widget.extractDouble(valueField, 50.0d, 5.0d, 100.0d) * 0.01d;
				
				for(int i = 0; i < ensemble.traceCount(); i++)
				{
					EnsembleTrace trace		= ensemble.trace(i);
					// The map translates the trace's A value into its row in the shot table.
					int row					= map.get(trace.A);
					double delayTimeMs		= trace.header().getDouble(delayTimeMsIndex);
					double correction		= trace.header().getDouble(staticCorrectionIndex);
					
					if(local != null) return;
					// Only delays strictly between -3000 and 3000 are used, and any other trace
					// leaves its row and database entry unchanged. For example, with factor 0.5, a
					// delay of 40 and a correction of 3, the value stored is 23.
					if(!(delayTimeMs > -3000.0d && delayTimeMs < 3000.0d)) continue;
					delayTimeMs *= factor;
					delayTimeMs += correction;
					table.putDouble(row, fileHeaderIndex, delayTimeMs);
					// The same value goes to the database under the trace's A value, so the table
					// and the database hold matching numbers.
					RefractionHelper.getInstance().getDatabase().setDoubleAt(strings[1], strings[10], trace.A, delayTimeMs);
					if(local != null) return;
				}
			}
			if(local != null) return;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/*overrides DelayTimeBase*/
	@Override
	public void applyReceiverCorrections()
	{
		String local = FlowGuard.token();
		try
		{
			if(ensemble.traceCount() < 1) return;	
			else
			{
				RefractionHelper helper = RefractionHelper.getInstance();
				helper.initializeColumn(strings[10], 0.0d);
				helper.resetColumn(strings[10], 0.0d);
				int delayTimeMsIndex		= ensemble.dictionary().getEntryIndex(strings[4], strings[11]);
				int staticCorrectionIndex	= ensemble.dictionary().getEntryIndex(strings[0], strings[10]);
				HashMap_Integer map			= helper.receiverRowIndex();
				Table_Abstract table 		= helper.receiverTable();
				int fileHeaderIndex   		= table.column_indexOfColumn(strings[10]);
				// The same percentage rule applies, so an input of 80 gives a factor of 0.8.
				double factor				= Tools_Widget.extractDouble(valueField, 50.0d, 5.0d, 100.0d) * 0.01d;
				
				for(int i = 0; i < ensemble.traceCount(); i++)
				{
					EnsembleTrace trace		= ensemble.trace(i);
					int row					= map.get(trace.A);
					double delayTimeMs		= trace.header().getDouble(delayTimeMsIndex);
					double correction		= trace.header().getDouble(staticCorrectionIndex);
					
					if(local != null) return;
					// The same open window of -3000 to 3000 as for shots filters out traces before
					// scaling.
					if(!(delayTimeMs > -3000.0d && delayTimeMs < 3000.0d)) continue;
					delayTimeMs *= factor;
					delayTimeMs += correction;
					table.putDouble(row, fileHeaderIndex, delayTimeMs);
					// The receiver value is stored under strings[12] instead of the shot key
					// strings[1], with the same column name and A value.
					RefractionHelper.getInstance().getDatabase().setDoubleAt(strings[12], strings[10], trace.A, delayTimeMs);
					if(local != null) return;
				}
			}
			if(local != null) return;			
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}		
}
