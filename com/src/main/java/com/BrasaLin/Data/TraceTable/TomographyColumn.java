/*
 * Fills a float column with a value from the refraction tomography model for each trace row. Short
 * offsets use the model's direct computation from full shot and receiver coordinates, and longer
 * ones load the grid and trace through it. The column is looked up by name on the first row.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

public class TomographyColumn extends TraceTableAnalyzer {
	protected com.BrasaLin.Refraction.Tomography.RefractionTomography model;
	com.BrasaLin.Refraction.Tomography.TomographyGrid solver;
	protected int columnIndex = -999;
	private static final String columnName;

	static {
		char[] chars = "".toCharArray();
		for (int k = 0; k < chars.length; k++) {
			int mask;
			switch (k % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 36;
					break;
			}
			chars[k] = (char)(chars[k] ^ (108 ^ mask));
		}

		columnName = new String(chars).intern();
	}

	/**
	 * A failure to get the model or grid is recorded but not rethrown, so construction still
	 * completes.
	 */
	public TomographyColumn() {
		try {
			this.model = RefractionHelper.getInstance().getTomography();
			this.solver = this.model.getGrid();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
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

			double value = 0;
			// The cutoff is strict: with cell size 10, distance 29.9 goes direct and 30 is traced.
			if (this.distance < 3 * this.model.getCellSize()) {
				this.model.computeDirect(shotX, shotY, shotZ, receiverX, receiverY, receiverZ);
				value = this.model.directValue;
			}
			else {
				this.model.loadGrid(solver, shotX, shotY, receiverX, receiverY);
				// The grid is loaded from horizontal positions first, then the shot depth is set
				// before tracing to the receiver depth, which is rounded to float precision like
				// shotZ.
				solver.setShotZ((float)shotZ);
				solver.trace((double)((float)receiverZ), 0.0F);
				value = solver.tracedValue;
			}

			this.traceTable.putFloat(this.rowIndex, this.columnIndex, (float)value);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
}
