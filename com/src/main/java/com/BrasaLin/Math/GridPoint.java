package com.BrasaLin.Math;

/** A point of a line across a {@link Grid}: its index on the line, world position and grid cell. */
public class GridPoint
{
    /**
     * A plain holder with no checks; every field starts at 0.
     */
    public int index;
    public double worldX;
    public double worldY;
    public int cellX;
    public int cellY;
}
