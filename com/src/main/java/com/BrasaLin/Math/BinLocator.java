package com.BrasaLin.Math;

import java.util.Arrays;

/**
 * The bins of a 2-D line (or any set of bin centres): finds the bin nearest to a world position and gives the
 * centre of a bin by its index.
 */
public class BinLocator implements Cloneable
{
    protected double[] xs;
    protected double[] ys;
    protected int count;

    public BinLocator()
    {
        this(new double[0], new double[0]);
    }

    /** Bins centred at (xs[i], ys[i]). */
    public BinLocator(double[] xs, double[] ys)
    {
        // Only pairs present in both arrays are kept, and they are copied, so later changes to the
        // caller's arrays do not move the bins.
        this.count = Math.min(xs.length, ys.length);
        this.xs = Arrays.copyOf(xs, count);
        this.ys = Arrays.copyOf(ys, count);
    }

    /** Index of the bin whose centre is nearest to (x, y), or -1 if there are no bins. */
    public int findBin(double x, double y)
    {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < count; i++)
        {
            double dx = xs[i] - x, dy = ys[i] - y;
            double d = dx * dx + dy * dy;
            // Strict comparison keeps the lowest index on ties.
            if (d < bestDistance)
            {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * These all route through findBin, so an override changes them too.
     */
    public int binAt(double x, double y) { return findBin(x, y); }
    public int binIndex(double x, double y) { return findBin(x, y); }
    public int locate(double x, double y) { return findBin(x, y); }

    /** World x of the centre of a bin. */
    public double getX(int bin) { return xs[bin]; }
    /** World y of the centre of a bin. */
    public double getY(int bin) { return ys[bin]; }
    /**
     * These go through getX and getY, so subclass overrides apply.
     */
    public double getBinX(int bin) { return getX(bin); }
    public double getBinY(int bin) { return getY(bin); }
    public double binX(int bin) { return getX(bin); }
    public double binY(int bin) { return getY(bin); }

    /** A copy with its own bin arrays. */
    @Override
    public BinLocator clone()
    {
        try
        {
            BinLocator copy = (BinLocator)super.clone();
            // Arrays are copied so a clone and its source never share bins.
            copy.xs = xs.clone();
            copy.ys = ys.clone();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
