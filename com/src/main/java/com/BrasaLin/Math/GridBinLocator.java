package com.BrasaLin.Math;

/**
 * The bins of a rotated regular grid: square bins of one size, columns along the inline direction (angle from the
 * x axis, radians) and rows across it, counted from the origin, which is the centre of bin 0.
 * Bin index = row * columns + column.
 */
public class GridBinLocator extends BinLocator implements GridDefinition
{
    protected double originX, originY, angle, binSize;
    protected int columns, rows;

    /**
     * The base bin arrays stay empty; every lookup here comes from the grid layout.
     */
    public GridBinLocator(double originX, double originY, double angle, double binSize, int columns, int rows)
    {
        this.originX = originX;
        this.originY = originY;
        this.angle = angle;
        this.binSize = binSize;
        // At least one column and row, so the division and modulo in getX and getY never see zero.
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
    }

    @Override public double binSize() { return binSize; }
    @Override public void setBinSize(double size) { binSize = size; }
    @Override public double inlineAngle() { return angle; }
    @Override public void setInlineAngle(double angle) { this.angle = angle; }
    @Override public double originX() { return originX; }
    @Override public double originY() { return originY; }
    @Override public void setOrigin(double x, double y) { originX = x; originY = y; }

    /** The bin holding (x, y), clamped to the grid. */
    @Override
    public int findBin(double x, double y)
    {
        double dx = x - originX, dy = y - originY;
        double c = Math.cos(angle), s = Math.sin(angle);
        // Rotates the offset into grid axes and rounds to the nearest bin centre.
        int column = (int)Math.round((c * dx + s * dy) / binSize);
        int row = (int)Math.round((c * dy - s * dx) / binSize);
        // Points beyond the grid land in the nearest edge bin.
        column = Math.max(0, Math.min(columns - 1, column));
        row = Math.max(0, Math.min(rows - 1, row));
        return row * columns + column;
    }

    @Override
    public double getX(int bin)
    {
        // With 10 columns, bin 23 is column 3, row 2.
        int column = bin % columns, row = bin / columns;
        return originX + binSize * (column * Math.cos(angle) - row * Math.sin(angle));
    }

    @Override
    public double getY(int bin)
    {
        int column = bin % columns, row = bin / columns;
        return originY + binSize * (column * Math.sin(angle) + row * Math.cos(angle));
    }
}
