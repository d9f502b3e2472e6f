/*
 * Samples one trace-table column at each trace's midpoint, then writes values computed from those
 * samples into a new Double column on both the receiver and shot tables. processRow creates the
 * calculator on the first row and adds one weight-1 sample per row. finish prepares the calculator
 * once, evaluates it at every receiver and shot position, and registers each new column with the
 * session. finish needs processRow to have run at least once: calculator stays null until then, so
 * the first call on it fails and the exception is recorded and rethrown.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GridInterpolator;

public class DistanceColumnBuilder extends TraceTableAnalyzer
{

    @Override
    public void finish() throws Exception {
        try {

            // Runs once, after every sample has been added and before any valueAt call.
            calculator.prepare(1);

            String columnName = keywords[5];

            {
                Table_Abstract table = session.receiverTable();
                int ix = table.column_indexOfColumn(keywords[1]);
                int iy = table.column_indexOfColumn(keywords[2]);
                // Both tables get a column with the same name; each float from valueAt is widened
                // to double when stored.
                int jDist = table.column_append(columnName, DataType.Double);
                for (int row = 0; row < table.row_count(); row++) {
                    double x = table.getDouble(row, ix);
                    double y = table.getDouble(row, iy);
                    float dist = calculator.valueAt(x, y);
                    table.putDouble(row, jDist, dist);
                }
                session.columnRegistry().register(table, columnName);
            }


            {
                Table_Abstract table = session.shotTable();

                // The shot table reads its coordinates from keywords[0] and keywords[3], a
                // different pair from the one used for the receiver table.
                int ix = table.column_indexOfColumn(keywords[0]);
                int iy = table.column_indexOfColumn(keywords[3]);
                int jDist = table.column_append(columnName, DataType.Double);
                for (int row = 0; row < table.row_count(); row++) {
                    double x = table.getDouble(row, ix);
                    double y = table.getDouble(row, iy);
                    float dist = calculator.valueAt(x, y);
                    table.putDouble(row, jDist, dist);
                }
                session.columnRegistry().register(table, columnName);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void processRow() throws Exception {
        try {
            // First row only: creates and initializes the calculator and resolves the source
            // column once, so later rows only read a value and add a sample.
            if (calculator == null) {
                calculator = session.createInterpolator();
                calculator.initialize();
                sourceColumnIndex = traceTable.column_indexOfColumn(keywords[4]);
            }
            {
                float value = traceTable.getFloat(rowIndex, sourceColumnIndex);
                // Each trace adds its midpoint and value with weight 1, so every trace counts
                // equally, even when several share one midpoint.
                calculator.addSample(midX, midY, value, 1);

            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected GridInterpolator calculator = null;
    protected int sourceColumnIndex = -9999;

    private static final String[] keywords = {
            "3;k\\.jS\"!",
            "BwRY\u007F\"%",
            "$]g>p\u0011=",
            "5r, (",
            "sW`\u0015zbl",
            "W|Vm)GB&o",
    };

}
