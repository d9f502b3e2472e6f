package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_1D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class SpikeFrequencyWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	public String uniqueID()
	{return strings[0];}
	
	protected Ensemble inputEnsemble = null;
	protected LinearLayoutWidget layout;
	protected float[] dataBuffer = null;
	protected FFT_1D_Wrapper fft = new FFT_1D_Wrapper(10);
	
	protected void update()
	{
	}
	
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{update();}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	public void handleParameterWidgetChanged(Object obj)
	{
		try
		{update();}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	public void getParametersFromWidget()
	{
		try
		{
			if(layout == null)return;
			update();
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			}
			
			return layout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public int outputCount()
	{return 1;}
	
	public boolean outputValid(int index) throws Exception
	{
		if(index != 0)
			return false;
		else
			return inputEnsemble != null;
	}
	
	public String outputName(int index) throws Exception
	{
		if(index == 0)
			return strings[2];
		else
			return strings[1];
	}
	
	public Ensemble output(int index) throws Exception
	{
		if(index == 0)
			return inputEnsemble;
		else
			return null;
	}
	protected void work(Ensemble ens) throws Exception
	{
		RefractionHelper[] helpers = NoiseLevelWorker.getHelpers();
		
		try
		{
			this.inputEnsemble = ens;
			EnsembleHeaderDictionary dictionary = ens.dictionary();

			int spikeFieldID = dictionary.addEntry(strings[7], strings[3], DataType.Double);
			
			for(int tr = 0; tr < ens.traceCount(); ++tr)
			{
				EnsembleTrace trace = ens.trace(tr);
				if(helpers == null)return;
				
				if(trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					
					if(dataBuffer == null)
						dataBuffer = new float[data.length()];
					if(dataBuffer.length != data.length())
						dataBuffer = new float[data.length()];
					
					data.copyToArray(dataBuffer);//copy to array since fft class uses arrays
					float spike = fft.computeFrequencySpike(dataBuffer);
					
					trace.header().putDouble(spikeFieldID, spike);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			
			success = false;
			errorMessage = e.getMessage();
		}
	}
	
	private static final String[] strings;

	
	public SpikeFrequencyWorker()
	{
		try
		{
			displayName = strings[6];
			category = strings[5];
			description = strings[4];
			editable = true;
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	static
	{
		// unpacks the string table: length-prefixed chunks, each XORed with a block key and a 7-entry mask
		String[] table = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '"';
		int position = -1;
		int key = 58;
		boolean lastBlock = false;
		
		if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
		while(true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			
			for(int t = 0; t < chars.length; ++t)
			{
				int mask;
				switch(t % 7)
				{
				case 0: mask = 55; break;
				case 1: mask = 64; break;
				case 2: mask = 86; break;
				case 3: mask = 33; break;
				case 4: mask = 63; break;
				case 5: mask = 122; break;
				default: mask = 85; break;
				}
				
				chars[t] = (char)(chars[t] ^ (key ^ mask));
			}
			
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			
			if(lastBlock)break;
			
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u000b';
			position = -1;
			key = 66;
			lastBlock = true;
		}
		
		strings = table;
	}
	
	public void reloadEditorWidgetFromParams()
	{}
	
}
