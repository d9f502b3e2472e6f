package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Provides a record-based editable table model for virtual table viewing.
 */
public class EditableTableModel extends AbstractTableModel
{
	protected Table_Abstract table;
	protected boolean[][] editable;

	public EditableTableModel(final Table_Abstract table)
	{
		try
		{
			// Retain the table
			this.table = table;

			// Initialize the array
			editable = new boolean[this.table.row_count()][this.table.column_count()];
			for (int row = 0; row < this.table.row_count(); row++)
				Arrays.fill(editable[row], false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Set an entire row to be either editable or not
	 *
	 * @param rowIndex zero based index of the row to set editable status for
	 * @param editable whether or not the cells in this row are editable
	 */
	public void setRowEditable(int rowIndex, boolean editable)
	{
		for (int colIndex = 0; colIndex < table.column_count(); colIndex++)
			this.editable[rowIndex][colIndex] = editable;
	}

	/**
	 * Set an entire column to be either editable or not
	 *
	 * @param columnIndex zero based index of the column to set editable status for
	 * @param editable whether or not the cells in this column are editable
	 */
	public void setColumnEditable(int columnIndex, boolean editable)
	{
		for (int rowIndex = 0; rowIndex < table.row_count(); rowIndex++)
			this.editable[rowIndex][columnIndex] = editable;
	}

	/**
	 * Explicitly set the editable status of a given cell
	 *
	 * @param rowIndex zero based index of the row
	 * @param colIndex zero based index of the column
	 * @param editable whether or not this cell is editable
	 */
	public void setEditable(int rowIndex, int colIndex, boolean editable)
	{
		this.editable[rowIndex][colIndex] = editable;
	}

	public ComboBoxCellEditor createComboEditor(List options)
	{
		return new ComboBoxCellEditor(options);
	}

	public StringCellRenderer createStringRenderer()
	{
		return new StringCellRenderer();
	}

	public BoldCellRenderer createBoldRenderer()
	{
		return new BoldCellRenderer();
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		try
		{
			// Make sure object is valid
			if (value == null) return;
			if (!(value instanceof String)) return;
			String sval = ((String) value);

			// Update the table
			table.putString(row, col, sval);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isCellEditable(final int row, final int col)
	{
		return editable[row][col];
	}

	@Override
	public int getRowCount()
	{
		// Check parameters
		if (table == null)
			return 0;

		return table.row_count();
	}

	@Override
	public int getColumnCount()
	{
		// Check parameters
		if (table == null)
			return 0;

		return table.column_count();
	}

	@Override
	public String getColumnName(int column)
	{
		try
		{
			return table.column_name(column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return labels[1];
		}
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		try
		{
			return table.getString(row, col, 5);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return labels[0];
		}
	}

	public Table_Abstract getTable()
	{
		return table;
	}

	public class StringCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Get the text component
			if (value instanceof String)
			{
				String str = (String) value;
				setText(str);
			}

			return this;
		}
	}

	public class BoldCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Get the label
			Component label = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Modify the font
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			return this;
		}
	}

	public class ComboBoxCellEditor extends AbstractCellEditor
			implements TableCellEditor, ActionListener
	{
		protected List<String> options;
		protected String selectedValue;

		public ComboBoxCellEditor(List<String> options)
		{
			this.options = options;
		}

		@Override
		public Object getCellEditorValue()
		{
			return selectedValue;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
		{
			// Get the selected value
			if (value instanceof String)
				selectedValue = (String) value;

			// Build the combo box
			JComboBox<String> comboBox = new JComboBox<>();
			for (String option : options)
				comboBox.addItem(option);

			comboBox.setSelectedItem(value);
			comboBox.addActionListener(this);
			return comboBox;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			JComboBox<String> comboBox = (JComboBox<String>) e.getSource();
			selectedValue = (String) comboBox.getSelectedItem();
		}
	}

	static private final String[] labels;
	static
	{
		// Decode the label strings
		final int[] key = { 9, 120, 126, 119, 117, 43, 117 };
		String[] strings = new String[2];
		int n = 0;
		String data = "";
		char size = 5;
		int pos = 0;
		if (data.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true)
		{
			char[] chars = data.substring(pos, pos + size).toCharArray();
			for (int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (6 ^ key[k % 7]));
			strings[n++] = new String(chars).intern();
			pos += size;
			if (pos >= data.length())
				break;
			size = data.charAt(pos);
			pos++;
		}
		labels = strings;
	}
}
