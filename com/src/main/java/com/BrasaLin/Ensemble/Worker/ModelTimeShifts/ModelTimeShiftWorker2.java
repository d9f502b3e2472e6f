package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.GliProject;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ModelTimeShiftWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	protected Ensemble ensemble = null;
	protected float[] shiftValues = null;
	protected LinearLayoutWidget editorLayout;
	protected int
		unsetIndex = -9999;
	private static final String[] STRINGS;

	// Decodes the string table used by this worker
	static
	{
		String[] decoded = new String[24];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		decode: while (true)
		{
			int key = 93;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					int mask;
					switch (k % 7)
					{
					case 0:
						mask = 50;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 89;
						break;
					case 5:
						mask = 85;
						break;
					default:
						mask = 57;
						break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				decoded[count++] = value;
				position += chunkLength;
				if (stage == 0)
				{
					if (position >= encodedLength)
					{
						STRINGS = decoded;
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
					chunkLength = '\u0012';
					position = -1;
				}
				key = 70;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
	

	public ModelTimeShiftWorker2()
	{
		try
		{
			interactive = true;
			title = STRINGS[21];
			category = STRINGS[9];
			description = STRINGS[3];
			visible = true;
			enabled = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	/*
	 * Interfaces
	 */
	public void handleGenericObjectListener(Object data, Object source) { }
	@Override
	public void handleMessenger(Messenger.Message msg, Object info, Object source) { }

	
	public String uniqueID()
	{
		return STRINGS[1];
	}


	/*
	 * Methods from ActionListener
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			this.getParametersFromWidget();
			broadcast(this, STRINGS[5]);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/*
	 * Methods from IParameterWidgetListener
	 */	
	@Override
	public void handleParameterWidgetChanged(Object source) { }

	
	public void getParametersFromWidget()
	{
		try
		{
			if (this.editorLayout == null)
				return;		
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	public void setFlag(boolean value)
	{
		try
		{
			parameters.bool_put(STRINGS[10],value);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
		
	
	/*
	 * Methods from EnsembleWorker_Base
	 */
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}	
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if (this.editorLayout == null)
			{
				this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				Messenger.singleton().addListener(this);
			}
			
			return this.editorLayout;
		}
		catch (Exception e) { ExceptionMonitor.add(e); throw e; }
	}
	@Override
	protected void work(Ensemble input) throws Exception
	{
		try
		{
			this.ensemble = input;
			
			if (this.ensemble.traceCount() < 1)
				return;
			
			if (RefractionHelper.singleton().isReady() == false)
				return;
			
			GliProject gli = RefractionHelper.singleton().gliProject();
			if (gli.isPrepared() == false)
				gli.prepare();
			for (int i = 1; i <= gli.itemCount(); i++)
				gli.loadItem(i);
			parameters.bool_get(STRINGS[12],true);

			if (gli == null)
			{
				success = false;
				errorMessage = STRINGS[22];
				return;
			}
			
			EnsembleHeaderDictionary d = this.ensemble.dictionary();
			int eis2 = d.getEntryIndex(STRINGS[4], STRINGS[19]);
			int eis = -9999;
			if (this.ensemble.dictionary().containsEntry(STRINGS[18], STRINGS[15]))
				eis = this.ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[8]);
			
			int eig2 = this.ensemble.dictionary().getEntryIndex(STRINGS[2], STRINGS[11]);
			int eig = -9999;
			if (this.ensemble.dictionary().containsEntry(STRINGS[20], STRINGS[16]))
				eig = this.ensemble.dictionary().getEntryIndex(STRINGS[20], STRINGS[17]);
			
			
			this.ensemble.dictionary().addEntry(STRINGS[13],STRINGS[14],DataType.Double);
			this.ensemble.dictionary().addEntry(STRINGS[23], STRINGS[6], DataType.Double);
			
			float shiftValue = 0.f;
			for (int i = 0; i < this.ensemble.traceCount(); i++)
			{
				EnsembleTrace tr = this.ensemble.trace(i);
				boolean drop = tr.header().getBool(eis2) || tr.header().getBool(eig2);
				int s = tr.header().getInt(eis);
				int g = tr.header().getInt(eig);
			
				shiftValue = 0.f;
				if (!drop)
				{	
				
					try
					{
						shiftValue = 1000.f*(float)(gli.timeShift(s,g));
					    tr.data().addShiftToFirstSampleCoord(-shiftValue);
					}
					catch (Exception e){shiftValue = 0.f;}  // if this fails for some reason
				}

			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}
	public int outputCount()
	{
		return 1;
	}
	public boolean outputValid(int i) throws Exception
	{
		try
		{
			switch (i)
			{
			case 0:
				return this.ensemble != null;
			}
			
			return false;
		}
		catch (Exception e) { throw e; }
	}
	public String outputName(int i) throws Exception
	{
		try
		{
			switch(i)
			{
			case 0:
				return STRINGS[0];
			}
		}
		catch (Exception e) { throw e; }
		return STRINGS[7];
	}
	@Override
	public Ensemble output(int i) throws Exception
	{
		try
		{
			switch (i)
			{
			case 0:
				return this.ensemble;
			}
			
			return null;
		}
		catch (Exception e) { throw e; }
	}
	
	@Override
	public void reloadEditorWidgetFromParams() { }

}
