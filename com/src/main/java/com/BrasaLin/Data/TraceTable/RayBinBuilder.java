package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Windows.Java2D.Paintables.BinGridPaintable;

/**
 * Fills the bins of a bin grid with the rays of the traces: every trace whose shot and receiver are known adds
 * a sample at its midpoint, with its shot and receiver ids, offset and azimuth (degrees).
 */
public class RayBinBuilder extends TraceTableAnalyzer
{
    protected final BinGridPaintable grid;

    public RayBinBuilder(BinGridPaintable grid)
    {
        this.grid = grid;
    }

    @Override
    public void processRow() throws Exception
    {
        // angle is treated as radians and converted to degrees. Offset and azimuth are narrowed to
        // float for the grid.
        grid.addSample(midX, midY, shotId, receiverId, (float)distance, (float)Math.toDegrees(angle));
    }

    @Override
    public void finish() throws Exception
    {
    }
}
