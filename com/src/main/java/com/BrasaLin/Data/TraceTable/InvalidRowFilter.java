/*
 * Marks trace rows invalid by writing -9999 into a stack column, and counts each write in
 * invalidatedCount. processRow skips rows that are already marked, then updates delayTable with
 * the row's midpoint and distance. When delayTable.mode is 1 or more, a row is invalidated only if
 * the distance check is on and the value is too far from the reference. Otherwise
 * alwaysInvalidate, invalidateOnE and invalidateOnF are tried in that order, and the first match
 * invalidates the row.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

public class InvalidRowFilter extends TraceTableAnalyzer {

  public boolean useDistanceCheck = false;
  public boolean alwaysInvalidate = false;

  public boolean invalidateOnE = false;
  public boolean invalidateOnF = false;
 
  protected int columnIndex;
  public int invalidatedCount = 0;

  public InvalidRowFilter(ITraceTable traceTable, String stackColumn) throws Exception {
    try {
      if (traceTable.column_exists(stackColumn)) {
        columnIndex = traceTable.column_indexOfColumn(stackColumn);
      }
      else {
        // -999 disables the filter, because processRow returns at once for a negative index.
        columnIndex = -999;
      }
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  @Override
  public void finish() throws Exception {
  }

  @Override
  public void processRow() throws Exception {
    try {
      if (columnIndex < 0) return;
      float stackFold = traceTable.getFloat(rowIndex, columnIndex);
      // A threshold is used instead of an exact compare with -9999. A marked row (-9999 < -200) is
      // never counted twice.
      if (stackFold < -200.0f) {
        return; //already invalidated.
      }
      
      delayTable.update(midX, midY, distance);
      if (delayTable.mode >= 1) {
        // With mode 1 or more and the check off, the row is left untouched and the later flags are
        // not consulted.
        if (useDistanceCheck == false) {
          return;
        }
        // For example, reference 1500, value 1620 and limit 100 give diff 120 > 100, so the row is
        // invalidated.
        double diff = Math.abs(delayTable.reference - stackFold);
        double distanceLim = delayTable.getLimit();
        if (diff > distanceLim) {
          // outside the allowed distance from the reference: invalidate
          traceTable.putFloat(rowIndex, columnIndex, -9999.0f);
          invalidatedCount++;
        }
        return;
      }
      if (alwaysInvalidate) {
        traceTable.putFloat(rowIndex, columnIndex, -9999.0f);
        invalidatedCount++;
        return;
      }
      
      if (this.invalidateOnE && delayTable.flagE) {
        traceTable.putFloat(rowIndex, columnIndex, -9999.0f);
        invalidatedCount++;
        return;
      }
      if (this.invalidateOnF && delayTable.flagF) {
        traceTable.putFloat(rowIndex, columnIndex, -9999.0f);
        invalidatedCount++;
        return;
      }

    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

}
