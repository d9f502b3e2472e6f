package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.Uphole.EntrySource;
import com.BrasaLin.Refraction.Uphole.UpholeTableFactory;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Provides a page for the user to assign the appropriate columns for the uphole
 * settings.
 * 
 */
public class UpholeColumnSelectPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

	/**
	 * Uphole settings holding the source and its column names
	 */
	protected EntrySource settings;

	/**
	 * Combo box for selecting the first column
	 */
	protected ComboStringListWrapper firstCombo	= new ComboStringListWrapper();
	
	/**
	 * Combo box for selecting the second column
	 */
	protected ComboStringListWrapper secondCombo= new ComboStringListWrapper();
	
	/**
	 * Combo box for selecting the third column
	 */
	protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();

	/**
	 * Shows the first rows in table form with the selected columns
	 */
	protected JTable previewTable = new JTable();
	
	/**
	 * Model for showing the uphole information in table form
	 */
	protected EditableTableModel tableModel;

	/**
	 * Creates the user interface
	 * @param settings Uphole settings holding the source and its column names
	 */
	public UpholeColumnSelectPage(EntrySource settings) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			
			this.settings = settings;

			GridLayoutWidget grid = this.createGridLayoutWidget(3, TEXTS[2], 0);
			int index = 0;
			
			grid.addSimple(index++, new JLabel(TEXTS[6]), firstCombo);
			grid.addSimple(index++, new JLabel(TEXTS[8]), secondCombo);
			grid.addSimple(index++, new JLabel(TEXTS[5]), thirdCombo);

			this.populateCombos();

			this.firstCombo.addActionListener(this);

			this.secondCombo.addActionListener(this);

			this.thirdCombo.addActionListener(this);

			LinearLayoutWidget box = this.createVertical(3, TEXTS[13], 0);

			this.previewTable.setGridColor(Color.BLACK);

			this.previewTable.setShowGrid(true);

			box.addComponent(new JScrollPane(this.previewTable), 0);

			this.rebuildTable();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Puts the column names into the combos
	 */
	protected void populateCombos() {
		try {
			this.firstCombo.setStringArray(this.settings.columnNames);
			this.secondCombo.setStringArray(this.settings.columnNames);
			this.thirdCombo.setStringArray(this.settings.columnNames);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Creates a table of the first rows with the selected columns
	 */
	protected void rebuildTable()  {
		try {
			Table_Memory table = new Table_Memory();

			table.setName(TEXTS[10]);

			int firstColumn = table.column_append(TEXTS[0], DataType.Double);

			int secondColumn = table.column_append(TEXTS[3], DataType.Double);

			int thirdColumn = table.column_append(TEXTS[12], DataType.Double);

			if (this.settings.fileName.length() < 1) {
				return;
			}
			if (this.firstCombo.getSelectedString().length() < 1) {
				return;
			}
			if (this.secondCombo.getSelectedString().length() < 1) {
				return;
			}
			if (this.thirdCombo.getSelectedString().length() < 1) {
				return;
			}
			Table_Abstract sourceTable = UpholeTableFactory.createTable(this.settings);
			int firstIndex = sourceTable.column_indexOfColumn(this.firstCombo.getSelectedString());
			int secondIndex = sourceTable.column_indexOfColumn(this.secondCombo.getSelectedString());
			int thirdIndex = sourceTable.column_indexOfColumn(this.thirdCombo.getSelectedString());
			for (int i = 0; i < 5; i++) {
				if (i < sourceTable.row_count()) {
					table.row_increment();
					if (sourceTable.canConvertToDouble(i, firstIndex)) {
						double value = sourceTable.getDouble(i, firstIndex);
						table.putDouble(i, firstColumn, value);
					}
					if (sourceTable.canConvertToDouble(i, secondIndex)) {
						double value = sourceTable.getDouble(i, secondIndex);
						table.putDouble(i, secondColumn, value);
					}
					if (sourceTable.canConvertToDouble(i, thirdIndex)) {
						double value = sourceTable.getDouble(i, thirdIndex);
						table.putDouble(i, thirdColumn, value);
					}
				} else {
					break;
				}
			}			
			this.tableModel = new EditableTableModel(table);
			this.previewTable.setModel(this.tableModel);
			EditableTableModel.BoldCellRenderer renderer = this.tableModel.createBoldRenderer();
			for (int i = 0; i < this.previewTable.getColumnCount(); i++) {
				this.previewTable.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
			}
			this.previewTable.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Renames the selected columns to the fixed column names
	 */
	protected void renameColumns() {
		try {
			Iterator iterator = this.settings.columnNames.iterator();
			while (iterator.hasNext()) {
				String name = (String) iterator.next();
				if (name.equalsIgnoreCase(this.firstCombo.getSelectedString()))
					this.settings.columnNames.set(this.settings.columnNames.indexOf(name), TEXTS[11]);
				
				if (name.equalsIgnoreCase(this.secondCombo.getSelectedString()))
					this.settings.columnNames.set(this.settings.columnNames.indexOf(name), TEXTS[1]);
				
				if (name.equalsIgnoreCase(this.thirdCombo.getSelectedString()))
					this.settings.columnNames.set(this.settings.columnNames.indexOf(name), TEXTS[4]);
				
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.firstCombo || e.getSource() == this.secondCombo || e.getSource() == this.thirdCombo)
				this.rebuildTable();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void refresh() {
		this.populateCombos();
		this.rebuildTable();
	}
	
	@Override
	public void onHide() {
	}
	
	@Override
	public GenericObjectListener getListener() {
		return null; //No Listener
	}
	
	@Override
	public void handleGenericObjectListener(Object sourceObj, Object eventObj) {
		
	}

	@Override
	public boolean validateSelections() {
		try {
			if (this.firstCombo.getSelectedString().equalsIgnoreCase(this.secondCombo.getSelectedString()) ||
					this.firstCombo.getSelectedString().equalsIgnoreCase(this.thirdCombo.getSelectedString())  ||
					this.thirdCombo.getSelectedString().equalsIgnoreCase(this.secondCombo.getSelectedString())) {
				JOptionPane.showMessageDialog(null, TEXTS[7], TEXTS[9], 0);
				return false;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}

	private static final String[] TEXTS;

	// Decodes the texts used by this page
	static {
		String[] strings = new String[14];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0007';
		int position = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(strings, ""); TEXTS = strings; } else
		outer: while (true) {
			int key = 15;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 110;
						break;
					case 1:
						mask = 18;
						break;
					case 2:
						mask = 82;
						break;
					case 3:
						mask = 53;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 10;
						break;
					default:
						mask = 49;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (mode) {
				case 0:
					strings[count++] = decoded;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						break;
					}
					TEXTS = strings;
					break outer;
				default:
					strings[count++] = decoded;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\t';
					position = -1;
					break;
				}
				key = 105;
				position++;
				chunk = data.substring(position, position + chunkLength);
				mode = 0;
			}
		}
	}
}
