/*
 * Builds a gridded surface of distance divided by an input column's value, scaled by 1000, and
 * writes it as a new Double column on the shot and receiver tables. processRow adds one sample at
 * each row's midpoint, skipping rows with a missing column, a value below 7, or a distance over
 * the limit. finish sets the interpolator order to 3 and evaluates the surface at every shot and
 * receiver position. It then registers each table under the output name and flushes the session.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GridInterpolator;

public class ScaledFunctionColumn extends TraceTableAnalyzer {

  protected int columnIndex;
  protected String outputColumn;
  protected GridInterpolator function;
  protected double limit;
  public ScaledFunctionColumn(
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
        // -999 marks a missing input column, so every row returns before sampling.
        columnIndex = -999;
      }

      this.outputColumn = outputColumn;
      this.function = function;
      this.function.reset();
      this.limit = distanceLimit;
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  @Override
  public void finish() throws Exception {
    try {
      function.setOrder(3);
      // column_append returns the new column's index, and the puts below use that index.
      int cIndex = shotTable.column_append(this.outputColumn, DataType.Double);
      for (int sr = 0; sr < shotTable.row_count(); sr++) {
        double x = shotTable.getDouble(sr, this.shotXColumn);
        double y = shotTable.getDouble(sr, this.shotYColumn);
        float v = function.valueAt(x, y);
        shotTable.putDouble(sr, cIndex, v);
      }

      session.getRegistry().addTable(shotTable, outputColumn);


      // cIndex is reassigned because the receiver table's new column has its own index.
      cIndex = receiverTable.column_append(this.outputColumn, DataType.Double);
      for (int rr = 0; rr < receiverTable.row_count(); rr++) {
        double x = receiverTable.getDouble(rr, this.receiverXColumn);
        double y = receiverTable.getDouble(rr, this.receiverYColumn);
        float v = function.valueAt(x, y);
        receiverTable.putDouble(rr, cIndex, v);
      }
      session.getRegistry().addTable(receiverTable, outputColumn);

      // The flush comes after both tables are registered.
      session.flush();
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  @Override
  public void processRow() throws Exception {
    try {
      if (columnIndex < 0) return;
      float velocity = traceTable.getFloat(rowIndex, this.columnIndex);

      // Values below 7 are skipped, which also keeps the division below away from zero and from
      // negative markers.
      if (velocity < 7.0f) {
        return;
      }
      if (distance > limit) return;

      // distance over velocity, scaled by 1000
      float pixelV = 1000.0f*(float) (distance/velocity);

      // For example, distance 1400 and value 2000 give 1000 × 0.7 = 700, added with weight 1.
      function.addSample(midX, midY, pixelV, 1.0f);
    }
    catch(Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }

}
