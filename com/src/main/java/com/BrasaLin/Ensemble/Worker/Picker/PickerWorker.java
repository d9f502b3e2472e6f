package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
	
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	
	protected JTabbedPane tabs;
	protected SliderWidget slider;
	protected JTextField pickNameField;
	protected JButton runButton;

	protected JCheckBox invertCheck;
	protected JCheckBox altCheck;
	protected JTextField sizeField;
	protected JCheckBox rangeCheck;
	protected JTextField rangeField;

	protected JCheckBox enableCheck;
	protected JTextField minField;
	protected JTextField maxField;

	public boolean enabled = false;
	public double minValue = 0;
	public double maxValue = 0;

	private static final String[] texts;

	// Decodes the encoded string table in two passes
	static {
		String[] decoded = new String[55];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u001d';
		int pos = -1;
		int key = 36;
		boolean secondPart = false;

		if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 24;
						break;
					case 2:
						mask = 88;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 82;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 91;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();
			pos += chunkLength;

			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}

			if (secondPart)
				break;

			secondPart = true;
			data = "";
			dataLength = "".length();
			chunkLength = '\u000e';
			pos = -1;
			key = 92;
		}

		texts = decoded;
	}

	@Override
	public String uniqueID() { return texts[0]; }

	protected String label = texts[15];
	
	public PickerWorker() {
		super();
		
		try {
			
			workerEnabled	= true;
			displayName		= texts[30];
			descriptionText	= texts[49];
			nameKey			= texts[52];
			workerActive	= true;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}	

	public void handleParameterWidgetChanged(Object sender_deprecated) {		
		try {
			syncParams(true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (tabs == null)
				return;

			syncParams(false);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() { return true; }

	@Override
	public JComponent editorWidget() throws Exception {
		RefractionHelper[] helpers = com.BrasaLin.Ensemble.Worker.WorkerRegistry.getHandles();
		JComponent retval = null;

		try {
			if (tabs == null) {
				RefractionHelper helper = RefractionHelper.instance();
				boolean advanced = helper.isAdvanced();
				tabs = new JTabbedPane();
		
				LinearLayoutWidget w = LinearLayoutWidget.vert(3, null);
				tabs.addTab(texts[27], w);

				JLabel groupLabel = new JLabel(texts[33]);
				groupLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				w.addComponent(groupLabel, 0);

				double sensitivity = params.double_get(texts[39], 20.0);
				slider = new SliderWidget(this, null, texts[17], 0, sensitivity, 0.1, 100.0);
				slider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				
				w.addComponent(slider, 0);
				
				String newPickName = texts[23];
				pickNameField = new JTextField(newPickName);
				pickNameField.addActionListener(this);
				pickNameField.setEnabled(false);
				LinearLayoutWidget nameRow = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, texts[10], 0);
				LinearLayoutWidget tempRow = nameRow.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				tempRow.addComponent(new JLabel(texts[42]), 0);
				tempRow.addComponent(pickNameField, 10);

				String buttonText = "";
								
				if (advanced) {
					// Advanced mode
					buttonText = texts[12];
					if (helpers == null)
						buttonText = texts[6];
				}
				else {
					// not in advanced mode
					buttonText = texts[6];
				}
				
				runButton = w.createButton(buttonText, this, 0);

				if (advanced) {
					w = LinearLayoutWidget.vert(3, null);
					tabs.addTab(texts[37], w);
					
					altCheck = new JCheckBox(texts[47]);
					boolean shortDurationAllowed = params.bool_get(texts[40], false);
					altCheck.setSelected(shortDurationAllowed);
					altCheck.addActionListener(this);
					sizeField = new JTextField(texts[9]);
					params.double_get(sizeField, texts[22], 200.0);
					sizeField.addActionListener(this);
					LinearLayoutWidget group = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, texts[35], 0);
					group.addComponent(new JLabel(texts[11]), 0);
					group.addComponent(sizeField, 10);
					group.addComponent(altCheck, 0);

					rangeCheck = new JCheckBox(texts[14]);
					rangeCheck.addActionListener(this);
					boolean limitRange = params.bool_get(texts[44], false);
					rangeCheck.setSelected(limitRange);
					rangeField = new JTextField();
					rangeField.addActionListener(this);
					rangeField.setText(texts[20]);

					if (params.double_exists(texts[13])) {
						double rangeValue = params.double_get(texts[13], 100.0);
						rangeField.setText(Double.toString(rangeValue));
					}

					group = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, texts[41], 0);
					group.addComponent(rangeCheck, 0);
					group.addComponent(rangeField, 10);
					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());
					
					group = w.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, texts[32], 0);
					invertCheck = new JCheckBox(texts[29]);
					boolean invert = params.bool_get(texts[36], false);
					invertCheck.setSelected(invert);
					invertCheck.addActionListener(this);
					group.addComponent(invertCheck, 0);
					group.addComponent(new JLabel(texts[19]), 0);
				}

				w = LinearLayoutWidget.vert(3, null);
				tabs.addTab(texts[46], w);

				GridLayoutWidget operations = w.createGridLayoutWidget(0, texts[21], 0);
				int row = 0;

				enableCheck = new JCheckBox(texts[26]);
				boolean enabled = params.bool_get(texts[38], false);
				enableCheck.setSelected(enabled);
				operations.addComponent(enableCheck, row++, 1, 1.0, 10.0);
				
				minField = new JTextField(params.string_get(texts[7], ""));
				maxField = new JTextField(params.string_get(texts[53], texts[34]));
				operations.addSimple(row++, new JLabel(texts[48]), minField);
				operations.addSimple(row++, new JLabel(texts[8]), maxField);

				w.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}
			
			retval = tabs;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
			
		return retval;
	}

	public void storeDefaults() {
		try {
			params.bool_put(texts[1], true);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void syncParams(boolean broadcastChange) {
		try {
			if (tabs == null)
				return;

			try {
				params.double_put(texts[18], slider.getDoubleValue());

				if (invertCheck != null)
					params.bool_put(texts[45], invertCheck.isSelected());
			}
			catch(Exception e) {
				throw e;
			}

			try {
				if (altCheck != null)
					params.bool_put(texts[31], altCheck.isSelected());
			}
			catch(Exception e) {
				throw e;
			}

			try {
				if (sizeField != null)
					params.double_put(texts[3], Tools_Widget.extractDouble(sizeField, 200.0, 1.0, 1000.0));
			}
			catch(Exception e) {
				throw e;
			}

			try {
				if (rangeCheck != null) {
					params.bool_put(texts[25], rangeCheck.isSelected());
					params.double_put(texts[50], Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0));
					rangeField.setEditable(rangeCheck.isSelected());
					rangeField.setEnabled(rangeCheck.isSelected());
				}
			}
			catch(Exception e) {
				throw e;
			}

			try {
				params.bool_put(texts[28], enableCheck.isSelected());
				params.double_put(texts[51], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6));
				params.double_put(texts[4], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6));
	
				enabled = params.bool_get(texts[38], false);
				minValue = params.double_get(texts[7], 0.0);
				maxValue = params.double_get(texts[53], 1e6);
	
				if (broadcastChange)
					broadcast(this, texts[24]);
			}
			catch(Exception e) {
				throw e;
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getColumnName() {
		String name = "";
		
		try {
			name = texts[16];
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return name;
	}

	@Override
	public void itemStateChanged(ItemEvent s) {
		try {
			syncParams(true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent s) {
		try {
			if (runButton == s.getSource())
				broadcast(this, texts[5]);
			else
				syncParams(true);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void work(Ensemble ens) throws Exception {
		try {
			RefractionHelper helper = RefractionHelper.instance();
			boolean advanced = helper.isAdvanced();
			
			ensemble = ens;
			params.bool_get(texts[36], false);
			double sig = params.double_get(texts[39], 20.0);
			sig = Math.max(sig, 0.1);
			sig = Math.min(sig, 100.0);
			String mname = texts[23];

			params.bool_get(texts[54], false);

			boolean altEnabled = params.bool_get(texts[40], false);
			double altPeriod = params.double_get(texts[22], 200.0);
			double sensThresh = 0.01f * sig;
			
			try {
				EnsembleOps.pickTraces(ens, mname, (float) sensThresh, altEnabled, 
						(float) 0.0, (float) altPeriod);

				if (altEnabled) {
					EnsembleOps.filterPicksByPeriod(ens, mname, (float) altPeriod);
				}
			}
			catch(Exception e) {
				throw e;
			}

			boolean limit = params.bool_get(texts[44], false);
			
			if (limit) {
				double limitSize = params.double_get(texts[13], 100.0);
				
				EnsembleOps.limitPicks(ens, mname, (float)0.0, (float)limitSize);
			}

			try {
				ens.pickPlotData().addRequiredPick(mname);
				
				// Only drawn here when not in advanced mode
				if (!advanced)
					ens.pickPlotData().add(mname, Color.red, 9, Java2D_PointSymbol.FilledOval);
			}
			catch(Exception e) {
				throw e;
			}

			hasOutputPick = true;
			outputPickName = mname;
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() { return 1; }

	public boolean outputValid(int ix) throws Exception {
		try {
			if (ix != 0)
				return false;

			return ensemble != null;
		}
		catch(Exception e) {
			throw e;
		}
	}

	public String outputName(int ix) throws Exception {
		try {
			if (ix == 0)
				return texts[43];
			return texts[2];
		}
		catch(Exception e) {
			throw e;
		}
	}

	@Override
	public Ensemble output(int ix) throws Exception {
		try {
			if (ix == 0)
				return ensemble;
			return null;
		}
		catch(Exception e) {
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() {
		
	}
}
