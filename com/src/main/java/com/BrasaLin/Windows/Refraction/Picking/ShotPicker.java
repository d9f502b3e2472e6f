package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * Model picks: writes the first-arrival time of the project's layered refraction model at each trace's
 * offset into the pick column {@link #PICK_COLUMN} of the trace table.
 */
public class ShotPicker
{
    public static final String PICK_COLUMN = "MODEL_PICK";

    /** Picks every trace of the open project; returns the number of traces picked */
    public long run()
    {
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            ITraceTable table = helper.getTraceData().traceTable();
            if (table == null || table.rowCount() < 1) return 0;
            RefractionModel model = new RefractionModel();
            model.loadProject(helper);
            long picked = pick(table, model);
            Messenger.broadcast(Messenger.Message.PicksChanged, this, PICK_COLUMN);
            return picked;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    /** Writes the model time (ms) at each row's offset into the pick column of a trace table */
    public static long pick(ITraceTable table, RefractionModel model) throws Exception
    {
        if (!table.column_exists(Segy_Dictionary.OFFSET)) return 0;
        int offsetColumn = table.column_indexOfColumn(Segy_Dictionary.OFFSET);
        int pickColumn = table.column_append(PICK_COLUMN, DataType.Float);
        long rows = table.rowCount();
        for (long row = 0; row < rows; row++)
        {
            float offset = table.getFloat(row, offsetColumn);
            table.putFloat(row, pickColumn, model.getTime(0.0, 0.0, offset, true));
        }
        table.saveCurrentSection();
        return rows;
    }
}
