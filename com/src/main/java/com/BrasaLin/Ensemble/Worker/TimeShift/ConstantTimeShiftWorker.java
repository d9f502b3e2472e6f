package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

//===========================================================================================================================
public class ConstantTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
//===========================================================================================================================
{
	private static final String[] TEXT;

	// string table, decoded once when the class is loaded
	static
	{
		String[] decoded = new String[28];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		setSharedText(null);
		char chunkLength = '\u0005';
		int position = -1;
		int key = 65;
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
			chunkLength = '\u0005';
			position = -1;
			key = 37;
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
				case 0: mask = 79; break;
				case 1: mask = 81; break;
				case 2: mask = 51; break;
				case 3: mask = 30; break;
				case 4: mask = 38; break;
				case 5: mask = 90; break;
				default: mask = 47; break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	public ConstantTimeShiftWorker()
	{
		if(true)
		{
			category = TEXT[8];
			description = TEXT[9];
			editable = true;
			title = TEXT[10];
		}
	}
	@Override public String uniqueID()
	{
		return TEXT[2];
	}
	
	static private String sharedText = null;
	protected Ensemble sourceEnsemble = null;

	protected LinearLayoutWidget editorPanel;
	protected SliderWidget shiftSlider;
	protected EnsembleSettingsWidget firstTracePanel;
	protected EnsembleSettingsWidget secondTracePanel;
	protected EnsembleSettingsWidget thirdTracePanel;
	
	@Override public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, TEXT[5]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	@Override public void handleMessenger(Messenger.Message messageId,Object messageSubject,Object message2)
	{
	}
	// -------------------------------------------------------------------------------------
	@Override public void handleGenericObjectListener(Object subject, Object originalSource) 
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, TEXT[24]); 
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			broadcast(this, TEXT[24]); 
		}
		catch (Exception err) { ExceptionMonitor.add(err); }
	}
	// -------------------------------------------------------------------------------------
	@Override public void getParametersFromWidget() 	
	{ 
		if(editorPanel == null) return;
		try
		{
			parameters.double_put(TEXT[3],shiftSlider.getDoubleValue());

			if(firstTracePanel != null)
				firstTracePanel.saveSettings();
			try
			{ 
				if(secondTracePanel != null)
					secondTracePanel.saveSettings(); 
			} 
			finally { } 
			try
			{ 
				if(thirdTracePanel != null)
					thirdTracePanel.saveSettings(); 
			} 
			finally { } 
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
				
				double initialShift = parameters.double_get(TEXT[3],0.0);

				shiftSlider = new SliderWidget(this, null, TEXT[7], 0, initialShift, -2000.0, 2000.0);
				shiftSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(shiftSlider, -1, null, true);
				
				editorPanel.addComponent(shiftSlider, 0);

				if(showTraceOptions)
				{
					editorPanel.createGapLabel(20);
					editorPanel.addComponent(new JLabel(TEXT[16]), 0);
					
					JTabbedPane tabs = new JTabbedPane();
					
					firstTracePanel = new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(TEXT[1]));
					tabs.addTab(TEXT[4],firstTracePanel);
					
					secondTracePanel = new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(TEXT[21]));
					tabs.addTab(TEXT[11],secondTracePanel);
					
					thirdTracePanel = new EnsembleSettingsWidget(0,null,parameters.ParameterTree_get(TEXT[17]));
					tabs.addTab(TEXT[15],thirdTracePanel);
					
					editorPanel.addComponent(tabs, 0);
				}
				
				editorPanel.addStretch(10);
			}
			
			return editorPanel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	// -------------------------------------------------------------------------------------
	@Override public boolean requiresTraceTableColumns()
	{
		return false;
	}

	protected boolean flagTracesFromTree(Ensemble ens,ParameterTree tree)
	{
		try
		{
			if(tree.bool_get(TEXT[14], false) == false) return false;

			String entry = tree.string_get(TEXT[23], TEXT[25]);
			String op = tree.string_get(TEXT[12],TEXT[0]);
			double opValue1 = tree.double_get(TEXT[13], -1.0E20);

			double opValue2 = tree.double_get(TEXT[18], -1.0E20);

			Tools_Ensemble.flagTracesForInputEnsemble(ens, entry, op, opValue1, opValue2);

			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}

		return false;
	}
	// -------------------------------------------------------------------------------------
	protected void work(Ensemble ens) throws Exception
	{
		String temp = this.getSharedText();
		try
		{
			sourceEnsemble = ens;

			boolean anyFlagged = false;
			boolean f1 = false;
			boolean f2 = false;
			boolean f3 = false;

			Tools_Ensemble.clearFlagTracesForInputEnsemble(ens);

			if(showTraceOptions)						
			{
				ParameterTree temp2 = parameters.ParameterTree_get(TEXT[19]);
				f1 = this.flagTracesFromTree(ens,temp2);

				temp2 = parameters.ParameterTree_get(TEXT[27]);
				f2 = this.flagTracesFromTree(ens,temp2);
				temp2 = parameters.ParameterTree_get(TEXT[6]);
				f3 = this.flagTracesFromTree(ens,temp2);
			}

			anyFlagged = (f1 || f2 || f3);

			double timeShift = parameters.double_get(TEXT[20],0.0);

			for(int i = 0; i<sourceEnsemble.traceCount(); i++)				// add Shift to first sample ordinate of each trace
			{
				EnsembleTrace thisTrace = sourceEnsemble.trace(i);

				boolean preserveOriginal = true;
				if(temp != null)
				{
					break;
				}

				if(anyFlagged && thisTrace.flagged==false)
					preserveOriginal = false;
				if(preserveOriginal && thisTrace.hasData())
				{
					FloatArrayWrapper data = thisTrace.data();
					data.addShiftToFirstSampleCoord((float) timeShift);
				}
				if(temp != null)
				{
					break;
				}
			}

			if(temp != null) return;
		}
		catch (Exception e) 							{ ExceptionMonitor.add(e); this.ok = false; this.errorMessage = e.getMessage(); }
		finally 												{  } 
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
			if(which==0) return TEXT[22];
			return TEXT[26];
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
	public static void setSharedText(String s)
	{
		sharedText = s;
	}
	public static String getSharedText()
	{
		return sharedText;
	}
};
