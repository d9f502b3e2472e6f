package com.BrasaLin.Math;

/** A coarser grid over a {@link Grid}: blocks of cells, with the origin at the centre of the first block. */
public class GridBlock
{
    public final double originX;
    public final double originY;
    public final double cellWidth;
    public final double cellHeight;
    public final int columns;
    public final int rows;

    /**
     * Stores the values as given; nothing here checks that the sizes are positive or that the
     * counts are non-negative.
     */
    public GridBlock(double originX, double originY, double cellWidth, double cellHeight, int columns, int rows)
    {
        this.originX = originX;
        this.originY = originY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.columns = columns;
        this.rows = rows;
    }
}
