/*
 * Writes outputValue into the target column for rows that pass every enabled filter, and leaves
 * the cells of other rows untouched.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class RangeFlagColumn extends TraceTableAnalyzer {
	public int columnIndex = -9999;
	public float outputValue = -9999;

	public boolean rangeCheckNeeded = false;
	public boolean rangeEnabled = false;
	public double rangeMin = 0;
	public double rangeMax = 0;

	public RangeFlagColumn() throws Exception {
	}

	@Override
	public void finish() throws Exception {
	}

	@Override
	public void processRow() throws Exception {
		try {
			// The row starts as passing. Any criterion out of range, any checked polygon not
			// containing its point, or a delay index of 1 or more when rangeCheckNeeded is set
			// clears it, and an empty criteria list clears nothing.
			boolean b = true;
			for (int i = 0; i < this.activeCriteria.size(); i++) {
				if (!this.activeCriteria.get(i).inRange) {
					b = false;
				}
			}

			if (this.checkMidpointPolygon && !this.midpointInPolygon) {
				b = false;
			}

			if (this.checkReceiverPolygon && !this.receiverInPolygon) {
				b = false;
			}

			if (this.checkShotPolygon && !this.shotInPolygon) {
				b = false;
			}

			if (this.rangeCheckNeeded && this.delayIndex >= 1) {
				b = false;
			}

			// When the range is enabled it alone decides the result.
			b = this.rangeEnabled ? (this.distance >= rangeMin && this.distance <= rangeMax ? true : false) : b;
			if (b) {
				traceTable.putFloat(this.rowIndex, this.columnIndex, this.outputValue);
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			throw exception;
		}
	}
}
