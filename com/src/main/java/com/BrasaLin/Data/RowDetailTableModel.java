/*
 * Shows one record of a Table_Abstract turned sideways, as a read-only two-column grid. Each model
 * row stands for one table column: column 0 gives that column's name, and column 1 gives its value
 * in the record chosen by rowIndex. Calling setRowIndex switches the record and tells listening
 * views to reload. Missing tables, out-of-range indexes and caught exceptions show a label string
 * instead of failing. For example, with a 3-column table and rowIndex 2, the model has 3 rows, and
 * getValueAt(1, 1) returns table.getString(2, 1, 5).
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * Provides a record-based in-place viewing table model for virtual table viewing.
 */
public class RowDetailTableModel extends AbstractTableModel
{
	protected Table_Abstract table;
	/**
	 * The record being shown; it is not range-checked when set, but getValueAt checks it against
	 * row_count on every call.
	 */
	protected int rowIndex;

	public RowDetailTableModel(final Table_Abstract table)
	{
		try
		{
			// Retain the table and index
			rowIndex = 0;
			this.table = table;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int getRowIndex()
	{
		return rowIndex;
	}

	public void setRowIndex(int rowIndex)
	{
		try
		{
			this.rowIndex = rowIndex;
			// Firing a structure change makes any listening JTable query rows, columns and values
			// again, so the newly chosen record is shown.
			fireTableStructureChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
	}

	@Override
	public boolean isCellEditable(final int row, final int col)
	{
		return false;
	}

	@Override
	public int getRowCount()
	{
		// Check parameters
		if (table == null)
			return 0;

		// The row count is the table's column count, because each displayed row is one column of
		// the record.
		return table.column_count();
	}

	@Override
	public int getColumnCount()
	{
		// Check parameters
		if (table == null)
			return 0;

		// Fixed at two columns: the column name and its value.
		return 2;
	}

	@Override
	public String getColumnName(int column)
	{
		try
		{
			if (column == 0)
				return labels[5];
			else if (column == 1)
				return labels[0];
			else
				return labels[2];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return labels[2];
		}
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		try
		{
			// Make sure we have a table
			if (table == null)
				return labels[4];

			// Make sure we have a active row
			if (rowIndex < 0 || rowIndex >= table.row_count())
				return labels[3];

			// The row is checked against column_count, not row_count, because model rows map to
			// table columns.
			if (row < 0 || row >= table.column_count())
				return labels[1];

			if (col == 0)
				return table.column_name(row);
			else
				return table.getString(rowIndex, row, 5);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return labels[2];
		}
	}

	static private final String[] labels;
	static
	{
		// Decode the label strings
		final int[] key = { 94, 1, 70, 101, 12, 67, 89 };
		// Each part is split into length-prefixed chunks: the first length comes from firstSize,
		// and each later length is the char just after the previous chunk. An empty part fills the
		// whole array instead.
		final String[] data = { "", "" };
		final char[] firstSize = { 5, 5 };
		final int[] seed = { 9, 70 };
		String[] strings = new String[6];
		int n = 0;
		for (int part = 0; part < data.length; part++)
		{
			char size = firstSize[part];
			int pos = 0;
			if (data[part].isEmpty()) { java.util.Arrays.fill(strings, ""); } else
			while (true)
			{
				char[] chars = data[part].substring(pos, pos + size).toCharArray();
				for (int k = 0; k < chars.length; k++)
					chars[k] = (char) (chars[k] ^ (seed[part] ^ key[k % 7]));
				strings[n++] = new String(chars).intern();
				pos += size;
				if (pos >= data[part].length())
					break;
				size = data[part].charAt(pos);
				pos++;
			}
		}
		labels = strings;
	}
}
