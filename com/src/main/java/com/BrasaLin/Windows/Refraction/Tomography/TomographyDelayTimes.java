package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.RefractionTomography;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class TomographyDelayTimes extends DelayTimeBase implements TabInfo
{
	private static final String[] labels;

	static
	{
		String[] decoded = new String[11];
		int count = 0;
		String[] packedParts = {"", ""};
		char[] firstLengths = {'\u0004', '\u0005'};
		int[] keys = {117, 15};
		int[] mask = {41, 59, 23, 66, 122, 74, 114};

		// Each part holds length-prefixed pieces, XOR-encoded with the part's key and the mask
		for(int part = 0; part < packedParts.length; part++)
		{
			String packed = packedParts[part];
			int pieceLength = firstLengths[part];
			int position = 0;

			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while(true)
			{
				char[] chars = packed.substring(position, position + pieceLength).toCharArray();

				for(int i = 0; i < chars.length; i++)
				{
					chars[i] = (char)(chars[i] ^ (keys[part] ^ mask[i % 7]));
				}

				decoded[count++] = new String(chars).intern();
				position += pieceLength;

				if(position >= packed.length()) break;

				pieceLength = packed.charAt(position);
				position++;
			}
		}
		labels = decoded;
	}

	@Override
	public String getTitle()
	{
		return labels[10];
	}
	
	@Override
	public String getTooltip()
	{
		return labels[7];
	}
	
	@Override
	public String getIdentifier()
	{
		return labels[4];
	}

	@Override
	public boolean isTabVisible(){return true;}
	
	public TomographyDelayTimes()
	{
		super(2000);
	}
	
	@Override
	public void applyShotCorrections()
	{
		String blocker = MenuHelp.blockingMessage();

		try
		{
			if(ensemble.traceCount() < 1) return;
	
			RefractionHelper helper = RefractionHelper.singleton();
	
			RefractionTomography tomography = helper.tomography();
	
			if(tomography == null) return;
	
			HashMap_Integers<RefractionTomography.TomographyEntry> entries = tomography.shotEntries;
	
			EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
	
			String[] texts = labels;
	
			int headerIndex = headerDictionary.getEntryIndex(texts[9], texts[8]);
	
			HashMap_Integer sourceMap = helper.shotIndexMap();
	
			Table_Abstract sourceTable = helper.shotTable();
	
			int columnIndex = sourceTable.column_indexOfColumn(texts[5]);
	
			for(int v = 0; v < ensemble.traceCount(); v++)
			{
				EnsembleTrace trace = ensemble.trace(v);
	
				int index = sourceMap.get(trace.id);
	
				double value = trace.header().getDouble(headerIndex);

				if(blocker != null) return;
	
				// Values outside (-3000, 3000) are skipped
				if(value > -3000 && value < 3000)
				{
					sourceTable.putDouble(index, columnIndex, value);
					delayTimes().setValue(texts[0], texts[3], trace.id, value);
				}
			}
			tomography.updateShots();
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}

	@Override
	public void applyReceiverCorrections()
	{
		String blocker = MenuHelp.blockingMessage();

		try
		{
			if(ensemble.traceCount() < 1) return;
	
			RefractionHelper helper = RefractionHelper.singleton();
	
			RefractionTomography tomography = helper.tomography();
	
			if(tomography == null) return;
	
			HashMap_Integers<RefractionTomography.TomographyEntry> entries = tomography.receiverEntries;
	
			EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
	
			String[] texts = labels;
	
			int headerIndex = headerDictionary.getEntryIndex(texts[1], texts[6]);
	
			HashMap_Integer sourceMap = helper.receiverIndexMap();
	
			Table_Abstract sourceTable = helper.receiverTable();
	
			int columnIndex = sourceTable.column_indexOfColumn(texts[3]);
	
			for(int v = 0; v < ensemble.traceCount(); v++)
			{
				EnsembleTrace trace = ensemble.trace(v);
	
				int index = sourceMap.get(trace.id);
	
				double value = trace.header().getDouble(headerIndex);

				if(blocker != null) return;
	
				// Values outside (-3000, 3000) are skipped
				if(value > -3000 && value < 3000)
				{
					sourceTable.putDouble(index, columnIndex, value);
					delayTimes().setValue(texts[2], texts[3], trace.id, value);
				}
			}
			tomography.updateReceivers();
		}
		catch(Exception error)
		{
			ExceptionMonitor.add(error);
		}
	}
}
