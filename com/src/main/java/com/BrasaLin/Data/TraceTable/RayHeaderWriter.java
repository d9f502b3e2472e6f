package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * Writes the refraction model's ray times into a trace-table column: each trace gets the time of the model ray
 * whose midpoint lies nearest to the trace's midpoint, if that is within the search radius, and -9999 otherwise.
 * The column is added as a float column when the trace table lacks it.
 */
public class RayHeaderWriter extends TraceTableAnalyzer
{
    public static final float NO_VALUE = -9999f;

    protected final String columnName;
    protected final float radius;
    protected final RefractionModel model;
    protected int column = -1;

    public RayHeaderWriter(String columnName, float radius, RefractionModel model)
    {
        this.columnName = columnName;
        this.radius = radius;
        this.model = model;
    }

    @Override
    public void processRow() throws Exception
    {
        // The column is looked up, or appended, once on the first row and reused afterwards.
        if (column < 0)
        {
            column = traceTable.column_exists(columnName)
                ? traceTable.column_indexOfColumn(columnName)
                : traceTable.column_append(columnName, DataType.Float);
        }
        float value = NO_VALUE;
        // Squared distances avoid a square root. Radius 10 gives a limit of 100, which a ray at dx
        // 6, dy 8 just meets.
        double best = (double)radius * radius;
        for (RefractionModel.Ray ray : model.rays)
        {
            double dx = ray.x - midX, dy = ray.y - midY;
            double d = dx * dx + dy * dy;
            // Because of <=, the last of several equally near rays wins.
            if (d <= best)
            {
                best = d;
                value = ray.time;
            }
        }
        traceTable.putFloat(rowIndex, column, value);
    }

    /** Writes the last section of the trace table to its file. */
    @Override
    public void finish() throws Exception
    {
        traceTable.saveCurrentSection();
    }
}
