package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.FileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

//===========================================================================================================================
public class HeaderTimeShiftWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
//===========================================================================================================================
{
	private static final String[] TEXT;

	// string table, decoded once when the class is loaded
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0018';
		int position = -1;
		int key = 15;
		boolean lastPart = false;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true)
		{
			position++;
			decoded[count++] = decode(encoded.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			lastPart = true;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0006';
			position = -1;
			key = 26;
		}
		TEXT = decoded;
	}

	private static String decode(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0: mask = 26; break;
				case 1: mask = 88; break;
				case 2: mask = 84; break;
				case 3: mask = 49; break;
				case 4: mask = 127; break;
				case 5: mask = 28; break;
				default: mask = 18; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public HeaderTimeShiftWorker2()
	{
		if(true)
		{
			category = TEXT[0];
			description = TEXT[6];
			editable = true;
			title = TEXT[2];
		}
	}
	@Override public String uniqueID()
	{
		return TEXT[13];
	}
	
	protected Ensemble sourceEnsemble = null;

	protected LinearLayoutWidget editorPanel;
	protected ComboStringListWrapper headerSelector;
	
	@Override public void handleMessenger(Messenger.Message messageId,Object messageSubject,Object message2)
	{
		if(messageId == Messenger.Message.ColumnsModified || messageId == Messenger.Message.ProjectVersionChanged)
			refreshChoices();
	}
	// -------------------------------------------------------------------------------------
	@Override public void handleGenericObjectListener(Object subject, Object originalSource)
	{
		try
		{
			String headerName = headerSelector.getSelectedString();
			parameters.string_put(TEXT[16], headerName);
			broadcast(this, TEXT[11]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			broadcast(this, TEXT[7]);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	// -------------------------------------------------------------------------------------
	@Override public void getParametersFromWidget() 	
	{ 
		if(editorPanel == null) return;
		try
		{
			String name = headerSelector.getSelectedString();
			parameters.string_put(TEXT[12], name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override public boolean hasEditorWidget()
	{
		return true;
	}
	
	@Override public void reloadEditorWidgetFromParams()
	{
	}
	
	@Override public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorPanel == null)
			{
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				String defaultTime = parameters.string_get(TEXT[12],TEXT[14]);
				headerSelector = new ComboStringListWrapper();
				headerSelector.listener().addListener(this);
				headerSelector.setPreferredSelected(defaultTime);
				
				editorPanel.addComponent(new JLabel(TEXT[15]),0);
				editorPanel.addComponent(headerSelector, 0);
				
				refreshChoices();
				
				editorPanel.addStretch(10);
				
				Messenger.singleton().addListener(this);
			}
			
			return editorPanel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected void refreshChoices()
	{
		try
		{
			RefractionHelper.refresh();
			
			if(editorPanel == null) return;
			
			ArrayList<String> choices = null;
			if(AppType.isRefraction())
				choices = FileUtils.fillColumns(TEXT[4]);
			if(AppType.isVelocity())
				choices = FileUtils.fillColumns(TEXT[4]);
			Collections.sort(choices);
			headerSelector.setStringArray(choices);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	// -------------------------------------------------------------------------------------
	protected void work(Ensemble ens) throws Exception
	{
		String sharedText = ConstantTimeShiftWorker.getSharedText();
		try
		{
			sourceEnsemble = ens;
			
			if (editorPanel != null)									//  get parameters from widget
			{
				String name = headerSelector.getSelectedString();
				parameters.string_put(TEXT[12], name);
			}
			
			String timeHeader = parameters.string_get(TEXT[12],TEXT[5]);
			
			shiftTraces:
			{
				if(sourceEnsemble.dictionary().containsEntry(TEXT[3], timeHeader)) 
				{
					int position = sourceEnsemble.dictionary().getEntryIndex(TEXT[17], timeHeader);
					for(int i = 0; i<sourceEnsemble.traceCount(); i++)				// add Shift to first sample ordinate of each trace
					{
						EnsembleTrace thisTrace = sourceEnsemble.trace(i);
						double timeShift = thisTrace.header().getDouble(position);
						thisTrace.data().addShiftToFirstSampleCoord((float) timeShift);
						
						if (sharedText != null) break shiftTraces;
					}
				}
				
				if(sourceEnsemble.dictionary().containsEntry(TEXT[9], timeHeader)) 
				{
					int position = sourceEnsemble.dictionary().getEntryIndex(TEXT[1], timeHeader);
					for(int i = 0; i<sourceEnsemble.traceCount(); i++)				// add Shift to first sample ordinate of each trace
					{
						EnsembleTrace thisTrace = sourceEnsemble.trace(i);
						double timeShift = thisTrace.header().getDouble(position);
						thisTrace.data().addShiftToFirstSampleCoord((float) timeShift);
						
						if (sharedText != null) break;
					}
				}
			}
		}
		catch (Exception e) 							{ ExceptionMonitor.add(e); this.ok = false; this.errorMessage = e.getMessage(); }
		finally 												{  } 
		
		if (RefractionHelper.getHelperValue() != null)
			ConstantTimeShiftWorker.setSharedText("");
	}
	// -------------------------------------------------------------------------------------
	@Override public int outputCount() 							{ return 1; }
	// -------------------------------------------------------------------------------------
	@Override public boolean outputValid(int which) throws Exception
	{
		try
		{
			if(which==0) return sourceEnsemble != null; 
			return false; 
		}
		catch (Exception e) 										{ throw e; }
		finally 												{ }
	}
	// -------------------------------------------------------------------------------------
	@Override public String outputName(int which) throws Exception
	{
		try
		{ 
			if(which==0) return TEXT[8];
			return TEXT[10];
		}
		catch (Exception e) 										{ throw e; }
		finally 												{ } 
	}
	// -------------------------------------------------------------------------------------
	@Override public Ensemble output(int which) throws Exception
	{
		try
		{ 
			Ensemble result = null;
			
			if(which==0) result = sourceEnsemble;

			return result;
		}
		catch (Exception e) 										{ throw e; }
		finally 												{ }
	}
};
