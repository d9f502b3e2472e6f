/*
 * Presents a trace table to Swing with an extra leading column that shows the row number, so every
 * table column index is shifted by one. Lookup failures are recorded and answered with fixed
 * labels instead of throwing.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
* This class wraps the ITraceTable implementation so it can be used as a Swing TableModel.
*/
public class TraceTableModel extends AbstractTableModel {
	/**
	 * May be null, in which case the row and column counts report 0.
	 */
	protected ITraceTable table;

	/**
	* Constructor.
	* @param t The trace table to wrap.
	*/
	public TraceTableModel(ITraceTable t) {
		this.table = t;
	}

	/**
	 * Index 2 heads the row-number column, index 0 answers a failed column-name lookup and index 1
	 * answers a failed cell lookup.
	 */
	private static final String[] labels;

	static {
		String[] decoded = new String[3];
		int count = 0;
		String source = "";
		int length = 5;
		int pos = 0;
		// The source holds length-prefixed parts, each decoded on its own.
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		while (true) {
			decoded[count++] = decode(source.substring(pos, pos + length));
			pos += length;
			if (pos >= source.length()) {
				break;
			}
			length = source.charAt(pos);
			pos++;
		}

		labels = decoded;
	}

	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 105;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 101;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 28;
					break;
				default:
					mask = 23;
					break;
			}
			chars[k] = (char)(chars[k] ^ (106 ^ mask));
		}
		return new String(chars).intern();
	}

	// Inherited Documentation
	@Override
	public String getColumnName(int index) {
		try {
			if (index >= 1) {
				return this.table.column_name(index - 1);
			}

			return labels[2];
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return labels[0];
		}
	}

	// Inherited Documentation
	@Override
	public int getRowCount() {
		try {
			if (this.table == null) {
				return 0;
			}

			// Rows are capped so that rows times displayed columns stays within about 2e9 and
			// never exceeds 126,000,000. With 19 table columns the cap is 2e9/20 = 100,000,000,
			// and with 40 it is about 48,780,487.
			double k = 2E09 / (1 + this.table.column_count());
			int i = (int)Math.min(this.table.rowCount(), (long)k);

			return Math.min(i, 126000000);
		}
		catch (Exception e) {
			// Failures here return 0 without being recorded, unlike the other methods.
			return 0;
		}
	}

	// Inherited Documentation
	@Override
	public int getColumnCount() {
		if (this.table == null) {
			return 0;
		}

		return 1 + this.table.column_count();
	}

	// Inherited Documentation
	@Override
	public Object getValueAt(int row, int col) {
		try {
			if (col >= 1) {
				return table.getString(row, col - 1);
			}

			// Column 0 shows the zero-based row index as text.
			return Integer.toString(row);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return labels[1];
		}
	}
}
