package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DCBiasWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	public String uniqueID()
	{return strings[1];}
	
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble inputEnsemble = null;
	protected LinearLayoutWidget layout;
	protected float[] dataBuffer = null;
	
	protected JCheckBox biasCheckBox;
	protected JTextField biasField;
	
	protected Tools_Ensemble ensembleTools = new Tools_Ensemble();
	
	protected void applyParameters(boolean apply)
	{
		try
		{
			if(layout == null)return;
			
			parameters.double_put(strings[3], Tools_Widget.extractDouble(biasField, 150.0, 50.0, 1E09));
			parameters.bool_put(strings[13], biasCheckBox.isSelected());
			
			if(apply)broadcast(this, strings[4]);
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{applyParameters(true);}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	public void handleParameterWidgetChanged(Object obj)
	{
		try
		{applyParameters(true);}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	public void getParametersFromWidget()
	{
		try
		{
			if(layout == null)return;
			applyParameters(false);
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	public boolean hasEditorWidget()
	{return true;}
	
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(layout == null)
			{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				boolean isCorrecting = parameters.bool_get(strings[7], true);
				biasCheckBox = new JCheckBox(strings[2]);
				biasCheckBox.setSelected(isCorrecting);
				biasCheckBox.addActionListener(this);
				layout.addComponent(biasCheckBox, 0);
				
				
				double defaultBias = parameters.double_get(strings[12], 150.0);
				biasField = layout.createSubTextField(strings[8], Double.toString(defaultBias), this);
				biasField.addActionListener(this);
				
				layout.addStretch(10);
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
			return strings[9];
		else
			return strings[10];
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
		NoiseLevelWorker.getHelpers();
		
		try
		{
			this.inputEnsemble = ens;
			
			double biasThreshold = parameters.double_get(strings[12], 150.0);
			boolean isCorrectingBias = parameters.bool_get(strings[7], true);
			if(Math.abs(biasThreshold) < 4.0)
			{
				success = false;
				errorMessage = strings[6];
				return;//NOTE: return!!!!
			}
			
			ensembleTools.computeDCBias(ens, isCorrectingBias, biasThreshold);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			
			success = false;
			errorMessage = e.getMessage();
		}
		
		if(RefractionHelper.current() != null)NoiseLevelWorker.setHelpers(new RefractionHelper[2]);
	}
	
	public void reloadEditorWidgetFromParams()
	{}
	
	private static final String[] strings;

	
	public DCBiasWorker()
	{
		try
		{
			displayName = strings[0];
			category = strings[5];
			description = strings[11];
			editable = true;
		}
		catch(Exception e)
		{ExceptionMonitor.add(e);}
	}
	
	static
	{
		// unpacks the string table: length-prefixed chunks, each XORed with a block key and a 7-entry mask
		String[] table = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 33;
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
				case 0: mask = 96; break;
				case 1: mask = 91; break;
				case 2: mask = 97; break;
				case 3: mask = 45; break;
				case 4: mask = 100; break;
				case 5: mask = 127; break;
				default: mask = 27; break;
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
			chunkLength = '\u0006';
			position = -1;
			key = 95;
			lastBlock = true;
		}
		
		strings = table;
	}
	
}
