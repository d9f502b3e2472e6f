/*
 * Builds a gridded surface from one input column's per-row values and writes it back as a new
 * Double column on the shot and receiver tables. Each processRow call adds one sample at the row's
 * midpoint to the shared GridInterpolator. Rows are skipped when the input column is absent, the
 * distance is over the limit, or the value is negative. finish sets the interpolator order to 3.
 * appendComputedColumn then evaluates the surface at every shot and receiver position, registers
 * both tables under the output name, and flushes the session.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GridInterpolator;

public class FunctionValueColumn extends TraceTableAnalyzer {

  protected int columnIndex;
  protected String outputColumn;
  protected GridInterpolator function;
  protected double limit;
  public FunctionValueColumn(
      ITraceTable traceTable,
      String inputColumn, String outputColumn,
      double distanceLimit, double timeLimit,
      GridInterpolator function)
    throws Exception {
    try {
      if (traceTable.column_exists(inputColumn)) {
        columnIndex = traceTable.column_indexOfColumn(inputColumn);
      }
      else {
        // -999 marks a missing input column; processRow then returns at its columnIndex < 0 check
        // and adds no samples.
        columnIndex = -999;
      }

      this.outputColumn = outputColumn;
      this.function = function;
      // The interpolator is reset before any samples are added.
      this.function.reset();
      // Only the distance limit is kept here; rows whose inherited distance is over it add no
      // sample.
      this.limit = distanceLimit;

    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
      // The failure is recorded with ExceptionMonitor and rethrown, so the caller still sees it.
      throw e;
    }
  }

  public GridInterpolator getFunction() {
    return function;
  }

  @Override
  public void finish() throws Exception {
    try {

      function.setOrder(3);

    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  public void appendComputedColumn() throws Exception {
    try {
      int shotColumn = shotTable.column_append(outputColumn, DataType.Double);
      for (int sr = 0; sr < shotTable.row_count(); sr++) {
        double shotX = shotTable.getDouble(sr, this.shotXColumn);
        double shotY = shotTable.getDouble(sr, this.shotYColumn);
        // valueAt returns a float, which is widened to double when stored in the Double column.
        float value = function.valueAt(shotX, shotY);
        shotTable.putDouble(sr, shotColumn, value);
      }
      // Each table is registered only after its new column has been filled for every row.
      session.getRegistry().addTable(shotTable, outputColumn);

      int receiverColumn = receiverTable.column_append(outputColumn, DataType.Double);
      for (int rr = 0; rr < receiverTable.row_count(); rr++) {
        double receiverX = receiverTable.getDouble(rr, this.receiverXColumn);
        double receiverY = receiverTable.getDouble(rr, this.receiverYColumn);
        float value = function.valueAt(receiverX, receiverY);
        receiverTable.putDouble(rr, receiverColumn, value);
      }
      session.getRegistry().addTable(receiverTable, outputColumn);
      session.flush();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  @Override
  public void processRow() throws Exception {
    try {
      if (columnIndex < 0) return;
      float value = traceTable.getFloat(rowIndex, columnIndex);

      if (distance > limit) return;
      // Negative values add no sample, so negative marker values such as -9999 cannot pull the
      // surface down.
      if (value < 0.0f) return;

      function.addSample(midX, midY, value, 1.0f);
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

}
