/*
 * Fills one float column of the trace table, row by row, with 1000 times the natural log of a
 * ratio of two path lengths derived from the row's distance, depth and exponent, divided by
 * exponent. The target column is looked up by name on the first processed row and reused after
 * that.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class LogColumn extends TraceTableAnalyzer {
	public double depth = 3000;
	public double exponent = 2;
	/**
	 * Any negative value means the column has not been looked up yet.
	 */
	protected int columnIndex = -9999;
	public boolean enabled = false;

	private static final String columnName;

	static {
		char[] chars = "".toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0:
					mask = 84;
					break;
				case 1:
					mask = 98;
					break;
				case 2:
					mask = 64;
					break;
				case 3:
					mask = 56;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 65;
					break;
			}
			chars[k] = (char)(chars[k] ^ (36 ^ mask));
		}

		columnName = new String(chars).intern();
	}

	public LogColumn() {
	}

	@Override
	public void finish() throws Exception {
	}

	@Override
	public void processRow() throws Exception {
		try {
			if (this.columnIndex < 0) {
				this.columnIndex = this.traceTable.column_indexOfColumn(columnName);
			}

			float myFloat = (float)0.0f;
			double n1 = 0;
			double n2 = 0;
			n1 = distance;
			n2 = 0;
			// With depth 3000, exponent 2 and distance 4000: d1 = sqrt(1500² + 2000²) = 2500, d3 =
			// 4500, d4 = 500, and 1000 × ln 9 / 2 ≈ 1098.6. Distance 0 gives 0.
			double x = (n2 + n1) / 2;
			double d1 = -depth / exponent;
			d1 *= d1;
			d1 += 0.25 * distance * distance;
			d1 = Math.sqrt(d1);
			double d3 = d1 + x - n2;
			double d4 = d1 + x - n1;
			myFloat = (float)1000 * (float)(Math.log(d3 / d4) / exponent);
			this.traceTable.putFloat(this.rowIndex, this.columnIndex, myFloat);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
}
