package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.VNS.ShotReceiverModel;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeBase;

public class ElevationCorrector extends DelayTimeBase implements TabInfo
{
	/**
	 * Returns the title for the default tab that will be created for a component when added to the workspace.
	 */
	@Override
	public String getTitle()
	{
		return TEXT[7];
	}
	
	/**
	 * Returns a tooltip to describe the component.
	 */
	@Override
	public String getTooltip()
	{
		return TEXT[6];
	}
	
	/**
	 * Returns an identifier that can be used to identify this component.
	 */
	@Override
	public String getIdentifier()
	{
		return TEXT[9];
	}
	
	/**
	 * Returns true if this component should be listed in the View Menu as a component that can be added to the workspace.
	 */
	@Override
	public boolean isTabVisible()
	{
		return true;
	}
	
	public ElevationCorrector()
	{
		super(4000);
	}
	
	@Override
	public void applyShotCorrections()
	{
		boolean updatesAllowed = TomographyPanel.shotUpdatesAllowed();
		
		try
		{
			if (ensemble.traceCount() < 1) return;
			
			RefractionHelper refractionHelper = RefractionHelper.instance();
			ShotReceiverModel shotReceiverModel = refractionHelper.shotReceiverModel();
			
			if (shotReceiverModel == null) return;
			
			HashMap_Integers<ShotReceiverModel.Node> shotMap = shotReceiverModel.shots;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		
			int sourceElevationKey = dictionary.getEntryIndex(TEXT[1], TEXT[10]);
			
			// Get reference to the node table
			HashMap_Integer shotTableMap = refractionHelper.shotRowMap();
			
			Table_Abstract shotTable = refractionHelper.shotTable();
			int elevationColumnIndex = shotTable.column_indexOfColumn(TEXT[8]);
			
			for (int x = 0; x < ensemble.traceCount(); x++)
			{
				EnsembleTrace trace = ensemble.trace(x);
				int row = shotTableMap.get(trace.A);
				
				double elevation = trace.header().getDouble(sourceElevationKey);
				
				if (!updatesAllowed) return;
				
				if(elevation > -3000 && elevation < 3000)
				{
					shotTable.putDouble(row, elevationColumnIndex, elevation);
					this.delayTimes().setValue(TEXT[0], TEXT[2], trace.A, elevation);
				}
				
				if(!updatesAllowed) break;	
			}

			// Now mark the model as being 'dirty'
			shotReceiverModel.markShotsDirty();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	@Override
	public void applyReceiverCorrections()
	{
		boolean updatesSuspended = TomographyPanel.receiverUpdatesSuspended();
		
		try
		{
			if (ensemble.traceCount() < 1) return;
			
			RefractionHelper refractionHelper = RefractionHelper.instance();
			ShotReceiverModel shotReceiverModel = refractionHelper.shotReceiverModel();
			
			if (shotReceiverModel == null) return;
			
			HashMap_Integers<ShotReceiverModel.Node> receiverMap = shotReceiverModel.receivers;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		
			int receiverElevationKey = dictionary.getEntryIndex(TEXT[3], TEXT[5]);
			
			// Get reference to the node table
			HashMap_Integer shotTableMap = refractionHelper.receiverRowMap();
			
			Table_Abstract receiverTable = refractionHelper.receiverTable();
			int elevationColumnIndex = receiverTable.column_indexOfColumn(TEXT[2]);
			
			for (int x = 0; x < ensemble.traceCount(); x++)
			{
				EnsembleTrace trace = ensemble.trace(x);
				int row = shotTableMap.get(trace.A);
				
				double elevation = trace.header().getDouble(receiverElevationKey);
				
				if (updatesSuspended) return;

				if(elevation > -3000 && elevation < 3000)
				{
					receiverTable.putDouble(row, elevationColumnIndex, elevation);
					this.delayTimes().setValue(TEXT[4], TEXT[2], trace.A, elevation);
				}
				
				if(updatesSuspended) break;	
			}

			// Now mark the model as being 'dirty'
			shotReceiverModel.markReceiversDirty();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	//<editor-fold desc="Pecos Antistring Encryptor">
	private static final String[] TEXT = new String[11];
	
	static
	{
		int count = decode(TEXT, 0, "", '\u0004', 44);
		decode(TEXT, count, "", '\u0014', 28);
	}
	
	// Rotating pattern combined with the segment key
	private static int mask(int index)
	{
		switch (index % 7)
		{
			case 0: return 27;
			case 1: return 53;
			case 2: return 100;
			case 3: return 85;
			case 4: return 124;
			case 5: return 64;
			default: return 56;
		}
	}
	
	// Decodes length-prefixed segments of the packed text into the target array
	private static int decode(String[] target, int index, String packed, int length, int key)
	{
		int position = 0;
		
		if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return index; } else
		while (true)
		{
			char[] chars = packed.substring(position, position + length).toCharArray();
			
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
			
			target[index++] = new String(chars).intern();
			position += length;
			
			if (position >= packed.length()) return index;
			
			// The next segment is prefixed by its length
			length = packed.charAt(position++);
		}
	}
	//</editor-fold>
}
