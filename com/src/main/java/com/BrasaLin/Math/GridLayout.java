package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.util.Arrays;

/**
 * A regular (unrotated) grid of square cells with values, and the gridding of scattered points onto it.
 * {@link #compute(double, double, boolean)} lays the grid over the points and gives every cell within the
 * distance limit of a point the value of {@link #estimate(double, double)}, by default the inverse-distance
 * (squared) weighted mean of the points; the subclasses fit other models. Cells beyond the limit have no value:
 * {@link #valueAt(double, double)} gives 0 there when {@link #zeroOnBoundaries} is set, NaN otherwise.
 * As a plot layer it draws its cells filled with the canvas colour of their value.
 */
public class GridLayout implements GridFunction, Drawable
{
    public double originX;
    public double originY;
    public double cellWidth;
    public int columns;
    public int rows;
    public boolean zeroOnBoundaries = false;
    /**
     * Indexed [column][row]; cell [c][r] is centred at originX + c * cellWidth, originY + r *
     * cellWidth.
     */
    public float[][] values = new float[0][0];

    protected double[] xs = new double[0];
    protected double[] ys = new double[0];
    protected double[] zs = new double[0];

    public GridLayout()
    {
        // Cell width 1 and no cells, so valueAt gives the empty result until compute runs.
        this(0, 0, 1, 0, 0);
    }

    /** A grid whose first cell is centred at the origin. */
    public GridLayout(double originX, double originY, double cellWidth, int columns, int rows)
    {
        this.originX = originX;
        this.originY = originY;
        this.cellWidth = cellWidth;
        this.columns = columns;
        this.rows = rows;
    }

    /** The scattered points to grid: value zs[i] at (xs[i], ys[i]). */
    public void setPoints(double[] xs, double[] ys, double[] zs)
    {
        // Arrays of different lengths are cut to the shortest; the copies are not affected by
        // later changes to the caller's arrays.
        int n = Math.min(xs.length, Math.min(ys.length, zs.length));
        this.xs = Arrays.copyOf(xs, n);
        this.ys = Arrays.copyOf(ys, n);
        this.zs = Arrays.copyOf(zs, n);
    }

    /** Same as {@link #setPoints(double[], double[], double[])}. */
    public void setData(double[] xs, double[] ys, double[] zs)
    {
        setPoints(xs, ys, zs);
    }

    /** Grids the model with the distance limit applied; see {@link #compute(double, double, boolean)}. */
    public void build(double maxDistance, double cellSize)
    {
        compute(maxDistance, cellSize, true);
    }

    /**
     * Lays the grid over the points (with one cell of margin) and computes its cells.
     * @param maxDistance cells farther than this from every point get no value
     * @param cellSize width of the square cells
     * @param limitToData true: apply the distance limit; false: every cell gets a value
     */
    public void compute(double maxDistance, double cellSize, boolean limitToData)
    {
        int n = xs.length;
        cellWidth = cellSize;
        // With no points the grid is emptied, and valueAt then returns the empty result
        // everywhere.
        if (n == 0)
        {
            columns = rows = 0;
            values = new float[0][0];
            return;
        }
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++)
        {
            minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]);
        }
        originX = minX - cellSize;
        originY = minY - cellSize;
        // Example: x from 0 to 100 with cell 10 gives originX -10, ceil(110 / 10) + 2 = 13
        // columns, centres -10 to 110.
        columns = (int)Math.ceil((maxX - originX) / cellSize) + 2;
        rows = (int)Math.ceil((maxY - originY) / cellSize) + 2;
        // Must run before the estimate loop, so a subclass has fitted its parameters.
        prepareModel();
        double limit2 = maxDistance * maxDistance;
        values = new float[columns][rows];
        drawn = false;
        for (int c = 0; c < columns; c++)
            for (int r = 0; r < rows; r++)
            {
                double x = originX + c * cellSize, y = originY + r * cellSize;
                // The limit is compared squared; with maxDistance 0 only cells centred exactly on
                // a point get a value.
                if (limitToData && nearestDistance2(x, y) > limit2)
                    values[c][r] = Float.NaN;
                else
                    values[c][r] = (float)estimate(x, y);
            }
    }

    /** Called before the cells are estimated; a model fits its parameters here. */
    protected void prepareModel()
    {
    }

    /** The model's value at (x, y): here the inverse-distance-squared weighted mean of the points. */
    protected double estimate(double x, double y)
    {
        double sum = 0, weights = 0;
        for (int i = 0; i < xs.length; i++)
        {
            double dx = xs[i] - x, dy = ys[i] - y;
            double d2 = dx * dx + dy * dy;
            // A point within 1e-6 of the cell centre gives its value directly, avoiding a division
            // by nearly zero; the first such point wins.
            if (d2 < 1e-12) return zs[i];
            double w = 1.0 / d2;
            sum += w * zs[i];
            weights += w;
        }
        // The weights are 0 only when there are no points.
        return weights > 0 ? sum / weights : 0;
    }

    protected double nearestDistance2(double x, double y)
    {
        double best = Double.MAX_VALUE;
        for (int i = 0; i < xs.length; i++)
        {
            double dx = xs[i] - x, dy = ys[i] - y;
            best = Math.min(best, dx * dx + dy * dy);
        }
        return best;
    }

    /** Bilinear interpolation between the cell centres; outside the grid or in cells with no value: see the class. */
    @Override
    public float valueAt(double x, double y)
    {
        float none = zeroOnBoundaries ? 0f : Float.NaN;
        // The length check guards against columns being set larger than the array, since both are
        // public fields.
        if (columns < 1 || rows < 1 || values.length < columns) return none;
        double fc = (x - originX) / cellWidth, fr = (y - originY) / cellWidth;
        // Beyond the outer cell centres there is no extrapolation.
        if (fc < 0 || fr < 0 || fc > columns - 1 || fr > rows - 1) return none;
        int c0 = (int)Math.floor(fc), r0 = (int)Math.floor(fr);
        int c1 = Math.min(c0 + 1, columns - 1), r1 = Math.min(r0 + 1, rows - 1);
        double tc = fc - c0, tr = fr - r0;
        double v = (1 - tc) * (1 - tr) * values[c0][r0] + tc * (1 - tr) * values[c1][r0]
                 + (1 - tc) * tr * values[c0][r1] + tc * tr * values[c1][r1];
        // One empty corner makes the whole sum NaN, even at zero weight (0 * NaN is NaN), so the
        // result is the empty value.
        return Double.isNaN(v) ? none : (float)v;
    }

    // ---------------------------------------------------------------- plot layer

    protected boolean drawn = false;

    @Override public boolean isDirty(int layer) { return !drawn; }
    @Override public int getStackSize(int layer) { return 0; }
    @Override public void prepare(DrawContext context) {}

    @Override
    public void draw(DrawContext context, int layer)
    {
        try
        {
            if (context.pass != 0) return;
            Range_Double range = new Range_Double();
            if (context.canvas == null) extendValueRange(range, layer);
            for (int c = 0; c < columns && c < values.length; c++)
                for (int r = 0; r < rows; r++)
                {
                    float value = values[c][r];
                    if (Float.isNaN(value)) continue;
                    // A cell is drawn from half a cell before its centre to half a cell after it.
                    double x0 = originX + (c - 0.5) * cellWidth, y0 = originY + (r - 0.5) * cellWidth;
                    int sx0 = context.transform.toScreenX(x0), sx1 = context.transform.toScreenX(x0 + cellWidth);
                    int sy0 = context.transform.toScreenY(y0), sy1 = context.transform.toScreenY(y0 + cellWidth);
                    context.graphics.setColor(GridInterpolator.colorOf(context, value, range));
                    // min and abs allow for a flipped screen axis; the extra pixel closes gaps
                    // between neighbouring cells.
                    context.graphics.fillRect(Math.min(sx0, sx1), Math.min(sy0, sy1), Math.abs(sx1 - sx0) + 1, Math.abs(sy1 - sy0) + 1);
                }
            drawn = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
    {
        if (columns < 1 || rows < 1) return;
        // The extent includes the half cell around the outer centres that draw() fills.
        xRange.expandRange(originX - 0.5 * cellWidth);
        xRange.expandRange(originX + (columns - 0.5) * cellWidth);
        yRange.expandRange(originY - 0.5 * cellWidth);
        yRange.expandRange(originY + (rows - 0.5) * cellWidth);
    }

    @Override
    public void extendValueRange(Range_Double valueRange, int layer)
    {
        for (float[] column : values)
            for (float value : column)
                if (!Float.isNaN(value)) valueRange.expandRange(value);
    }
}
