package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsembleSettingsWidget extends LinearLayoutWidget implements
		ActionListener, GenericObjectListener.Listener {

	protected GenericObjectListener broadcaster;
	protected JTextField valueField, limitField;
	protected ComboStringListWrapper typeCombo, itemCombo;
	protected JButton actionButton;
	protected JCheckBox enabledCheckBox;
	protected ParameterTree parameters;

	public GenericObjectListener getBroadcaster() {
		return this.broadcaster;
	}

	public EnsembleSettingsWidget(int nBorderSize, String label,
			ParameterTree parameters) {
		super(Direction.Vertical, nBorderSize, label);

		String errString = EnsembleHeaderWidget.SqlTextSink();

		this.broadcaster = new GenericObjectListener();

		this.valueField = new JTextField("");

		this.limitField = new JTextField("");

		this.typeCombo = new ComboStringListWrapper(EnsembleSettingsWidget.stringTable[4]);

		this.itemCombo = new ComboStringListWrapper(EnsembleSettingsWidget.stringTable[6]);

		String buttonText = EnsembleSettingsWidget.stringTable[18];
		this.actionButton = new JButton(buttonText);

		try {

			RefractionHelper Helper = RefractionHelper.getInstance();

			this.parameters = parameters;

			// The active enabledCheckBox
			this.enabledCheckBox = new JCheckBox(EnsembleSettingsWidget.stringTable[8]);

			this.addComponent(this.enabledCheckBox, 0);

			GridLayoutWidget parametersContainer = this.createGridLayoutWidget(nBorderSize, 0);

			// Add the rows
			{
				int nRow = 0;

				{
					JLabel typeLabel = new JLabel(
							EnsembleSettingsWidget.stringTable[11]);
					parametersContainer.addSimple(nRow++, typeLabel,
							this.typeCombo);
				}

				{
					JLabel itemLabel = new JLabel(
							EnsembleSettingsWidget.stringTable[10]);
					parametersContainer.addSimple(nRow++, itemLabel,
							this.itemCombo);
				}

				{
					JLabel itemLabel = new JLabel(
							EnsembleSettingsWidget.stringTable[20]);
					parametersContainer.addSimple(nRow++, itemLabel,
							this.valueField);
				}

				{
					JLabel stringLabel = new JLabel(
							EnsembleSettingsWidget.stringTable[2]);
					parametersContainer.addSimple(nRow++, stringLabel,
							this.limitField);
				}

				// Button row
				{
					JLabel spacerLabel = new JLabel(" ");
					parametersContainer.addSimple(nRow++, spacerLabel,
							this.actionButton);
				}
			}

			// Finish building
			Tools_FontChanger.changeSizeOfFont(this, -2,
					null, true);

			// Add listener
			this.typeCombo.listener().addListener(this);
			this.itemCombo.listener().addListener(this);
			this.valueField.addActionListener(this);
			this.limitField.addActionListener(this);
			this.enabledCheckBox.addActionListener(this);
			this.actionButton.addActionListener(this);

			// Initialize content
			// TypeCombo
			{
				ArrayList<String> strings = new ArrayList<String>();

				strings.add(EnsembleSettingsWidget.stringTable[23]);
				strings.add(EnsembleSettingsWidget.stringTable[24]);
				strings.add(EnsembleSettingsWidget.stringTable[0]);

				this.typeCombo.setStringArray(strings);

				String defaultType = EnsembleSettingsWidget.stringTable[5];
				this.typeCombo.setPreferredSelected(this.parameters
						.string_get(EnsembleSettingsWidget.stringTable[21],
								defaultType));
			}

			// Initialize
			{
				String item = this.typeCombo.getSelectedString();

				ArrayList<String> items;

				if (item.equalsIgnoreCase(EnsembleSettingsWidget.stringTable[0])) {
					// Columns of the trace table
					items = Helper.getTraceHolder().traceTable().columns();

					// The data source columns replace them when the header value is set
					if (errString != null) {
						items = Helper.getDataSource()
								.getColumnNames(item);
					}

				} else {
					items = Helper.getDataSource()
							.getColumnNames(item);
				}

				// Register the preferred parameter
				this.itemCombo.setStringArray(items);
				this.itemCombo
						.setPreferredSelected(this.parameters
								.string_get(
										EnsembleSettingsWidget.stringTable[14],
										EnsembleSettingsWidget.stringTable[9]));
			}

			this.valueField.setText(this.parameters.string_get(
					EnsembleSettingsWidget.stringTable[15], ""));
			this.limitField.setText(this.parameters.string_get(
					EnsembleSettingsWidget.stringTable[13],
					EnsembleSettingsWidget.stringTable[12]));
			this.enabledCheckBox.setSelected(this.parameters.bool_get(
					EnsembleSettingsWidget.stringTable[1], false));

		} catch (Exception e) {

			ExceptionMonitor.add(e);
		}
	}

	public void setChecked(boolean value) {
		try {
			this.enabledCheckBox.setSelected(value);
			this.parameters.bool_put(EnsembleSettingsWidget.stringTable[19], this.enabledCheckBox.isSelected());
		}catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public void saveSettings() {

		// Save the config
		try {

			this.parameters.string_put(
					EnsembleSettingsWidget.stringTable[22], this.typeCombo
							.getSelectedString());

			this.parameters.string_put(
					EnsembleSettingsWidget.stringTable[3], this.itemCombo
							.getSelectedString());

			this.parameters.double_put(
					EnsembleSettingsWidget.stringTable[17], Tools_Widget
							.extractDouble(this.valueField, 0, -1.0e20, 1.0e20));

			this.parameters.double_put(
					EnsembleSettingsWidget.stringTable[7],
					Tools_Widget.extractDouble(this.limitField, 0, -1.0e20,
							1.0e20));

			this.parameters.bool_put(
					EnsembleSettingsWidget.stringTable[19], this.enabledCheckBox
							.isSelected());

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void applyAndBroadcast() {

		try {

			this.saveSettings();
			this.broadcaster.broadcast(this, null);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			this.applyAndBroadcast();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object source, Object arguments_) {

		String errString = EnsembleHeaderWidget.SqlTextSink();

		try {

			RefractionHelper Helper = RefractionHelper.getInstance();

			ArrayList<String> items;

			// Whenever the Type change, cause the parameter items to update
			if (source == this.typeCombo) {

				String item = this.typeCombo.getSelectedString();

				if (item
						.equalsIgnoreCase(EnsembleSettingsWidget.stringTable[16])) {
					// Columns of the trace table
					items = Helper.getTraceHolder().traceTable().columns();

					// The data source columns replace them when the header value is set
					if (errString != null) {
						items = Helper.getDataSource()
								.getColumnNames(item);
					}

				} else {
					items = Helper.getDataSource()
							.getColumnNames(item);
				}

				this.itemCombo.setStringArray(items);
			}

			this.applyAndBroadcast();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] stringTable;

	// Decodes the string table, read in two parts with different keys
	static {
		String[] table = new String[25];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u0005';
		int index = -1;
		int key = 125;
		boolean secondPart = false;
		if (packed.isEmpty()) { java.util.Arrays.fill(table, ""); } else
		while (true) {
			index++;
			char[] chars = packed.substring(index, index + segmentLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 73;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 56;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			if ((index += segmentLength) < packedLength) {
				segmentLength = packed.charAt(index);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0004';
			index = -1;
			key = 2;
			secondPart = true;
		}
		stringTable = table;
	}
}
