package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.Context;
import com.BrasaLin.Refraction.Profile;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker2 extends EnsembleWorker_Base 
implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	
	protected Ensemble ensemble = null;
	protected float[] pickValues = null;
	
	protected LinearLayoutWidget layoutWidget;
	protected JTextField valueField;
	protected JTextField pickNameField;
	protected RefractionModeComboBox pickSelector;
	protected JCheckBox pickCheck;
	protected JComboBox<String> indexCombo;
	protected JCheckBox rangeCheck;
	protected JTextField rangeField;
	protected JButton actionButton;
	protected JCheckBox plotCheck;
	protected JCheckBox filterCheck;
	protected JTextField filterMinField;
	protected JTextField filterMaxField;
	
	protected String label = strings[1];
	
	private static final String[] strings;
	// Decodes the string table.
	static
	{
		String[] decoded = new String[52];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u000b';
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true)
		{
			int seed = 34;
			pos++;
			String segment = packed.substring(pos, pos + segmentLength);
			int mode = -1;
			while (true)
			{
				char[] chars = segment.toCharArray();
				int k = 0;
				while (true)
				{
					if (chars.length <= k)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
							case 0:
								decoded[count++] = value;
								if ((pos += segmentLength) < packedLength)
								{
									segmentLength = packed.charAt(pos);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += segmentLength) < packedLength)
								{
									segmentLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								segmentLength = '\u000e';
								pos = -1;
								break;
						}
						seed = 11;
						pos++;
						segment = packed.substring(pos, pos + segmentLength);
						mode = 0;
						break;
					}
					int key;
					switch (k % 7)
					{
						case 0:
							key = 99;
							break;
						case 1:
							key = 119;
							break;
						case 2:
							key = 73;
							break;
						case 3:
							key = 16;
							break;
						case 4:
							key = 124;
							break;
						case 5:
							key = 38;
							break;
						default:
							key = 74;
							break;
					}
					chars[k] = (char) (chars[k] ^ (seed ^ key));
					k++;
				}
			}
		}
	}
	
	public PickerWorker2()
	{
		try
		{
			enabledByDefault = true;
			displayName = strings[2];
			category = strings[6];
			description = strings[9];
			visibleByDefault = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public String uniqueID()
	{
		return strings[15];
	}
	
	public void handleParameterWidgetChanged(Object source_or_null)
	{
		try
		{
			storeWidgetValues(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (layoutWidget == null)
				return;
			storeWidgetValues(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		RefractionHelper[] helpers = PickerWorker3.getHelpers();
		try
		{
			if (layoutWidget==null)
			{
				RefractionHelper helper = RefractionHelper.getInstance();
				boolean rltEnabled = helper.isEnabled();
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				JLabel lab = new JLabel(strings[13]);
				lab.setBorder(BorderFactory.createRaisedBevelBorder());
				
				double value = parameters.double_get(strings[23], 0.0);
				pickNameField = new JTextField(strings[46]);
				pickNameField.addActionListener(this);
				pickNameField.setEnabled(false);
				valueField = new JTextField(Double.toString(value));
				valueField.addActionListener(this);
				pickSelector = new RefractionModeComboBox();
				pickSelector.getListeners().addListener(this);
				
				pickCheck = new JCheckBox(strings[33]);
				pickCheck.addActionListener(this);
				indexCombo = new JComboBox<String>();
				indexCombo.addItem(strings[0]);
				
				for (int i=1; i<10; i++)
				{
					indexCombo.addItem(String.format(strings[29], i));
					if (helpers == null)
						break;
				}
				// Without helpers the stored index is not applied.
				if (helpers != null)
				{
					int index = parameters.int_get(strings[27], 0);
					index = Math.max(index, 0);
					index = Math.min(index, 9);
					indexCombo.setSelectedIndex(index);
					indexCombo.addItemListener(this);
				}
				boolean check = parameters.bool_get(strings[14], false);
				pickCheck.setSelected(check);
				
				rangeCheck = new JCheckBox(strings[49]);
				rangeCheck.addActionListener(this);
				check = parameters.bool_get(strings[34], false);
				rangeCheck.setSelected(check);
				
				rangeField = new JTextField();
				rangeField.addActionListener(this);
				rangeField.setText(strings[42]);
				if (parameters.double_exists(strings[39]))
				{
					double range = parameters.double_get(strings[39], 100.0);
					rangeField.setText(Double.toString(range));
				}
		
				GridLayoutWidget gl = layoutWidget.createGridLayoutWidget(3, 0);;
				int cnt = 0;
				gl.addSimple(cnt++, new JLabel(strings[20]), pickNameField);
				gl.addSimple(cnt++, new JLabel(strings[38]), pickSelector);
				gl.addSimple(cnt++, new JLabel(strings[21]), valueField);
				
				boolean visible = parameters.bool_get(strings[10], true);
				plotCheck = new JCheckBox(strings[5]);
				layoutWidget.addComponent(plotCheck, 0);
				plotCheck.setSelected(visible);
				plotCheck.addActionListener(this);
				
				layoutWidget.addHorzPair(pickCheck, 0, indexCombo, 10);
				indexCombo.setEnabled(pickCheck.isSelected());
				
				layoutWidget.addHorzPair(rangeCheck, 0, rangeField, 10);
				rangeField.setEditable(rangeCheck.isSelected());
				rangeField.setEnabled(rangeCheck.isSelected());
				
				layoutWidget.createGapLabel(20);
				gl = layoutWidget.createGridLayoutWidget(0, strings[32], 0);
				cnt = 0;
				filterCheck = new JCheckBox(strings[44]);
				filterCheck.setSelected(parameters.bool_get(strings[18], false));
				gl.addComponent(filterCheck, cnt++, 1, 1.0, 10.0);
				
				filterMinField = new JTextField(parameters.string_get(strings[50], ""));
				filterMaxField = new JTextField(parameters.string_get(strings[25], strings[43]));
				gl.addSimple(cnt++, new JLabel(strings[48]), filterMinField);
				gl.addSimple(cnt++, new JLabel(strings[47]), filterMaxField);
				
				String caption = "";
				if (rltEnabled)
				{
					caption = strings[12];	
					if (helpers == null)
						caption = strings[22];
				}
				else caption = strings[22];
				actionButton = layoutWidget.createButton(caption, this, 0);
				layoutWidget.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);
			}
			return layoutWidget;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void handleGenericObjectListener(Object origin, Object data)
	{
		try
		{
			if (origin != pickSelector)
				return;
			if (Context.getInstance().active)
				broadcast(this, strings[40]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void markDirty()
	{
		try
		{
			parameters.bool_put(strings[16], true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void storeWidgetValues(boolean notify)
	{
		try
		{
			if (layoutWidget == null)
				return;
			double xx = 0.0;
			xx = Tools_Widget.extractDouble(valueField, 0.0, -200000.0, 200000.0);
			parameters.double_put(strings[11], xx);
			parameters.string_put(strings[36], pickNameField.getText());
			parameters.bool_put(strings[31], plotCheck.isSelected());
			parameters.bool_put(strings[4], pickCheck.isSelected());
			parameters.int_put(strings[28], indexCombo.getSelectedIndex());
			indexCombo.setEnabled(pickCheck.isSelected());
			
			xx = Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0);
			parameters.bool_put(strings[7], rangeCheck.isSelected());
			parameters.double_put(strings[41], xx);
			rangeField.setEditable(rangeCheck.isSelected());
			rangeField.setEnabled(rangeCheck.isSelected());
			
			parameters.bool_put(strings[45], filterCheck.isSelected());
			parameters.double_put(strings[26], Tools_Widget.extractDouble(filterMinField, 0.0, 0.0, 1000000));
			parameters.double_put(strings[17], Tools_Widget.extractDouble(filterMaxField, 0.0, 0.0, 1000000));
			
			if (notify)
				broadcast(this, strings[3]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public String getColumnName()
	{
		try
		{
			return strings[37];
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return "";
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			storeWidgetValues(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (actionButton == e.getSource())
			{
				broadcast(this, strings[35]);
				return;
			}
			storeWidgetValues(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void work(Ensemble se) throws Exception
	{
		try
		{
			boolean filter = false;
			double low = 0.0;
			double high = 100000;
			if (options.filteringAllowed)
			{
				filter = parameters.bool_get(strings[18], false);
				low = parameters.double_get(strings[50], 0.0);
				high = parameters.double_get(strings[25], 0.0);
				if (filter)
					se.filter(strings[30], strings[19], low, high);
			}
			RefractionHelper helper = RefractionHelper.getInstance();
			boolean rltEnabled = helper.isEnabled();
			this.ensemble = se;
			double reference = parameters.double_get(strings[23], 0.0);
			String type = strings[37];
			boolean srce = parameters.bool_get(strings[24], false);
			boolean two_way = parameters.bool_get(strings[14], false);
			int index = parameters.int_get(strings[27], 0);
			boolean plot = parameters.bool_get(strings[10], true);
			Profile profile = Context.getInstance().getProfile();
			EnsembleOps.addPick(se, type, profile, (float) reference, two_way, index, plot);
			
			boolean enabled = parameters.bool_get(strings[34], false);
			
			if (enabled)
			{
				double range = parameters.double_get(strings[39], 100.0);
				EnsembleOps.addRangePick(se, type, (float) reference, (float)range);
			}

			se.pickPlotData().addRequiredPick(type);
			if (!rltEnabled)
				se.pickPlotData().add(type,Color.RED, 9, Java2D_PointSymbol.FilledOval);
			pickAdded = true;
			pickName = type;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}
	
	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index) throws Exception
	{
		if (index != 0)
			return false;
		return (this.ensemble != null);
	}

	public String outputName(int index) throws Exception
	{
		if (index == 0)
			return strings[51];
		return strings[8];
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		if (index == 0)
			return ensemble;
		return null;
	}

	public void reloadEditorWidgetFromParams()
	{
	}

}
