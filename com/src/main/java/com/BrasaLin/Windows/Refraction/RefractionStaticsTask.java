package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * Applies a statics grid to the stations of the project: each shot and receiver gets the inline and
 * crossline of the grid bin it lies in ({@link #INLINE}, {@link #CROSSLINE} of the shot and receiver
 * tables). Run at once when made with apply set.
 */
public class RefractionStaticsTask
{
    public static final String INLINE = "inline";
    public static final String CROSSLINE = "crossline";

    protected final Grid3D_Conversion grid;

    public RefractionStaticsTask(Grid3D_Conversion grid, boolean apply)
    {
        this.grid = grid;
        // With apply false, nothing is written until run is called.
        if (apply) run();
    }

    public void run()
    {
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            // Both tables are assigned before saving. An exception from either skips the save and
            // is only recorded.
            assign(helper.shotTable(), grid);
            assign(helper.receiverTable(), grid);
            helper.saveProject();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Writes the bin of each row's station into the table */
    public static void assign(Table_Abstract table, Grid3D_Conversion grid) throws Exception
    {
        // A missing table, or one without station X and Y columns, is left untouched and gets no
        // new columns.
        if (table == null || !table.column_exists(FileUtils.STATION_X) || !table.column_exists(FileUtils.STATION_Y)) return;
        int x = table.column_indexOfColumn(FileUtils.STATION_X);
        int y = table.column_indexOfColumn(FileUtils.STATION_Y);
        int inline = table.column_append(INLINE, DataType.Int);
        int crossline = table.column_append(CROSSLINE, DataType.Int);
        grid.computeInternals(false);
        for (int row = 0; row < table.row_count(); row++)
        {
            // setWorldLocation updates the grid's inlineIndex and crosslineIndex, which are read
            // straight after. A grid shared with other callers must not be moved in between.
            grid.setWorldLocation(table.getDouble(row, x), table.getDouble(row, y));
            table.putInt(row, inline, grid.inlineIndex);
            table.putInt(row, crossline, grid.crosslineIndex);
        }
    }
}
