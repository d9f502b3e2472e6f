package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridGliSettings;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftOptionsWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected Ensemble ensemble = null;
	protected float[] shiftValues = null;
	protected LinearLayoutWidget editorLayout;
	protected JCheckBox 
		shiftCheckBox,
		altCheckBox,
		secondCheckBox,
		thirdCheckBox;
	private static final String[] STRINGS;

	// Decodes the string table used by this worker
	static
	{
		String[] decoded = new String[21];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001c';
		int position = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		decode: while (true)
		{
			int key = 8;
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
						mask = 33;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 21;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 62;
						break;
					case 5:
						mask = 126;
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
					chunkLength = '\u000f';
					position = -1;
				}
				key = 60;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	public ModelTimeShiftOptionsWorker()
	{
		try
		{
			title = STRINGS[2];
			category = STRINGS[7];
			description = STRINGS[18];
			visible = true;
			enabled = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public String uniqueID()
	{
		return STRINGS[3];
	}


	/*
	 * Methods from ActionListener
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			this.getParametersFromWidget();
			broadcast(this, STRINGS[12]);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	/*
	 * Methods from IParameterWidgetListener
	 */	
	@Override
	public void handleParameterWidgetChanged(Object source) { }

	
	/**
	 * Reads parameters from the editor widget into the parameter tree
	 */
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (this.editorLayout == null)
				return;
			this.parameters.bool_put(STRINGS[19], this.shiftCheckBox.isSelected());
			this.parameters.bool_put(STRINGS[16], this.secondCheckBox.isSelected());
			this.parameters.bool_put(STRINGS[20], this.altCheckBox.isSelected());
			this.parameters.bool_put(STRINGS[11], this.thirdCheckBox.isSelected());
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
				
				JLabel l = new JLabel(STRINGS[4]);
				this.editorLayout.addComponent(l, 0);
				this.editorLayout.createGapLabel(15);
				l = new JLabel(STRINGS[17]);
				this.editorLayout.addComponent(l, 0);
				this.editorLayout.createGapLabel(15);
				
				boolean bShiftNeg = this.parameters.bool_get(STRINGS[1],true);
				boolean bSecond = this.parameters.bool_get(STRINGS[10],true);
				boolean bFirst = this.parameters.bool_get(STRINGS[13],true);
				boolean bThird = this.parameters.bool_get(STRINGS[5],true);
				
				this.shiftCheckBox = new JCheckBox(STRINGS[14]);
				this.altCheckBox = new JCheckBox(STRINGS[6]);
				this.secondCheckBox = new JCheckBox(STRINGS[9]);
				this.thirdCheckBox = new JCheckBox(STRINGS[0]);

				this.shiftCheckBox.setSelected(bFirst);
				this.altCheckBox.setSelected(bShiftNeg);
				this.thirdCheckBox.setSelected(bThird);
				this.secondCheckBox.setSelected(bSecond);
				
				this.editorLayout.addComponent(this.shiftCheckBox, 0);
				this.editorLayout.addComponent(this.altCheckBox, 0);
				this.editorLayout.addComponent(this.secondCheckBox, 0);
				this.editorLayout.addComponent(this.thirdCheckBox, 0);
				
				this.altCheckBox.addActionListener(this);
				this.shiftCheckBox.addActionListener(this);
				this.secondCheckBox.addActionListener(this);
				this.thirdCheckBox.addActionListener(this);
				
				this.editorLayout.addStretch(10);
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
			
			if (RefractionHelper.singleton().isReady() == false)
				return;
			
			boolean
				alt = this.parameters.bool_get(STRINGS[20],true),
				shiftNeg = this.parameters.bool_get(STRINGS[19],true),
				term = this.parameters.bool_get(STRINGS[11],true),
				ff = this.parameters.bool_get(STRINGS[16],true);

			HybridGliSettings gliSettings = RefractionHelper.singleton().hybridGliSettings();
			gliSettings.apply(input, alt, shiftNeg, term, ff);
			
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
			switch (i)
			{
			case 0:
				return STRINGS[8];
			}
		}
		catch (Exception e) { throw e; }
		return STRINGS[15];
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
