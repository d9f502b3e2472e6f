package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.awt.Color;

import java.util.Arrays;

/**
 * Grids scattered values onto the bins of a survey grid (a {@link Grid3D_Conversion}: origin, rotation, bin sizes
 * and inline/crossline range) and interpolates the gridded surface.
 * <p>
 * Values are added as weighted points (x, y, value, weight). Gridding first gives every bin the weighted mean of
 * the points that fall in it; with {@link #fillGaps} the empty bins then get the inverse-distance weighted mean of
 * the bins around them (power {@link #setOrder(int) order}, within {@link #setMaxDistance(double) maxDistance}),
 * and {@link #smooth(int)} averages each bin with its neighbours. The grid is computed again whenever it is read
 * after points were added. Bins with no value hold {@link #NO_VALUE}. The values array is indexed
 * [inline - inlineMin()][crossline - crosslineMin()]; {@link #R} and {@link #S} are those indices after
 * {@link #setWorldLocation(double, double)}. If the grid has no range yet, the range of the points sets it.
 * As a plot layer it draws its bins filled with the canvas colour of their value.
 */
public class GridInterpolator extends Grid3D_Conversion implements GridFunction, Drawable
{
    /**
     * NaN never compares equal to itself, so empty bins must be tested with Float.isNaN, never
     * with == NO_VALUE.
     */
    public static final float NO_VALUE = Float.NaN;

    // display and gridding options
    public boolean visible = true;
    public boolean autoRange = false;
    public boolean fillGaps = true;
    public boolean smoothEdges = true;

    // statistics set by getMean()
    public double stdDev = 0;

    // bin indices of the last setWorldLocation()
    public int R;
    public int S;

    protected int order = 2;
    protected int mode = 1;
    protected int smoothingBins = 0;
    protected double maxDistance = 0;
    protected float minValue = -Float.MAX_VALUE;
    protected float maxValue = Float.MAX_VALUE;
    protected PolygonUsage polygonUsage = PolygonUsage.NotUsed;
    protected Polygon polygon = null;

    // the scattered points
    protected double[] px = new double[64];
    protected double[] py = new double[64];
    protected float[] pv = new float[64];
    protected float[] pw = new float[64];
    protected int pointCount = 0;

    // the grid
    protected float[][] values = new float[0][0];
    protected boolean dirty = false;

    public GridInterpolator(Grid3D_Conversion grid)
    {
        super(grid.originX, grid.originY, grid.inlineAtOrigin, grid.crosslineAtOrigin, grid.inlineIncrement,
              grid.crosslineIncrement, grid.inlineBinSize, grid.crosslineBinSize, grid.rotationAngle);
        // The range is copied separately from the definition, and allocate then sizes the values
        // array to it.
        minInline = grid.getMinInline();
        maxInline = grid.getMaxInline();
        minCrossline = grid.getMinCrossline();
        maxCrossline = grid.getMaxCrossline();
        allocate();
    }

    /** Reads the grid definition from a file written by {@link Grid3D_Conversion#save(String)}. */
    public GridInterpolator(String fileName)
    {
        super();
        // The file is read before allocate so that the array matches the range read from the file.
        read(fileName);
        allocate();
    }

    // ---------------------------------------------------------------- setup

    /** Makes an empty value grid over the current range and forgets the points. */
    public void initialize()
    {
        clear();
        allocate();
    }

    public void initialize(int mode)
    {
        this.mode = mode;
        initialize();
    }

    /** Computes the grid from the points added so far, with the given mode. */
    public void prepare(int mode)
    {
        computeGrid(mode);
    }

    /** Forgets the points. */
    public void clear()
    {
        pointCount = 0;
        dirty = true;
    }

    /** Forgets the points and empties the value grid. */
    public void reset()
    {
        clear();
        for (float[] row : values) Arrays.fill(row, NO_VALUE);
        // Clearing dirty keeps a read from regridding the empty point list, so the grid stays all
        // NO_VALUE until points are added.
        dirty = false;
        drawn = false;
    }

    /** Sets every bin to the value (and forgets the points). */
    public void setAll(float value)
    {
        pointCount = 0;
        // Reallocates only when the array shape no longer matches the current range.
        if (values.length != numInline() || (values.length > 0 && values[0].length != numCrossline())) allocate();
        for (float[] row : values) Arrays.fill(row, value);
        // Without clearing dirty, the next read would regrid the now empty point list and
        // overwrite the constant with NO_VALUE.
        dirty = false;
        drawn = false;
    }

    public void setMode(int mode) { this.mode = mode; dirty = true; }
    /** Power of the inverse distance that fills the empty bins. */
    public void setOrder(int order) { this.order = Math.max(1, order); dirty = true; }
    /** Empty bins farther than this (world units) from any bin with a value stay empty; 0 = no limit. */
    public void setMaxDistance(double distance) { this.maxDistance = distance; dirty = true; }
    /** Half width (bins) of the smoothing applied after gridding; 0 = none. */
    public void setSmoothingBins(int bins) { this.smoothingBins = Math.max(0, bins); dirty = true; }

    /** Only points whose value is in [min, max] and, if the usage says so, inside or outside the polygon count. */
    public void setRange(float min, float max, PolygonUsage usage, Polygon polygon)
    {
        this.minValue = min;
        this.maxValue = max;
        this.polygonUsage = usage == null ? PolygonUsage.NotUsed : usage;
        this.polygon = polygon;
        dirty = true;
    }

    // ---------------------------------------------------------------- points

    public void addPoint(double x, double y, float value, float weight)
    {
        // NaN or infinite values and weights of 0 or less are dropped without notice.
        if (Float.isNaN(value) || Float.isInfinite(value) || weight <= 0) return;
        // The value and polygon filters apply when a point is added; changing them later does not
        // refilter stored points.
        if (value < minValue || value > maxValue) return;
        if (polygonUsage != PolygonUsage.NotUsed && polygon != null)
        {
            boolean inside = polygon.containsPoint(x, y);
            // Inside keeps the points in the polygon; any other usage but NotUsed keeps the points
            // outside it.
            if (inside != (polygonUsage == PolygonUsage.Inside)) return;
        }
        // The four arrays grow together (64, 128, 256, ...), so that one index addresses one point
        // in all of them.
        if (pointCount == px.length)
        {
            int n = 2 * px.length;
            px = Arrays.copyOf(px, n);
            py = Arrays.copyOf(py, n);
            pv = Arrays.copyOf(pv, n);
            pw = Arrays.copyOf(pw, n);
        }
        px[pointCount] = x;
        py[pointCount] = y;
        pv[pointCount] = value;
        pw[pointCount] = weight;
        pointCount++;
        dirty = true;
    }

    public void addSample(double x, double y, float value, float weight) { addPoint(x, y, value, weight); }
    public void addValue(double x, double y, float value, float weight) { addPoint(x, y, value, weight); }

    // ---------------------------------------------------------------- gridding

    /** Grids the points: bin means, then (with fillGaps) the empty bins filled, then smoothing. */
    public void computeGrid(int mode)
    {
        try
        {
            this.mode = mode;
            // The range must be set before allocate, so that the array is sized to the points.
            if (numInline() < 1 || numCrossline() < 1) rangeFromPoints();
            allocate();
            // Cleared before binning because smooth() regrids whenever dirty is set, which would
            // recurse from here.
            dirty = false;
            drawn = false;
            binPoints();
            // A radius of 0 lets maxDistance, or no limit, decide how far gaps are filled.
            if (fillGaps) fill(0);
            if (smoothingBins > 0) smooth(smoothingBins);
        }
        catch (Exception e)
        {
            // Failures are logged, not thrown; dirty is already false, so a partly computed grid
            // stays until the next change.
            ExceptionMonitor.add(e);
        }
    }

    public void solve(int mode) { computeGrid(mode); }
    public void interpolate(int mode, boolean keepGaps)
    {
        boolean fill = fillGaps;
        // keepGaps affects this run only; the flag is restored afterwards.
        fillGaps = fill && !keepGaps;
        computeGrid(mode);
        fillGaps = fill;
    }
    public void update() { computeGrid(mode); }

    /**
     * Fills the empty bins from the bins with values: inverse-distance weighting (power {@link #order}) over the
     * bins within the radius (bins), or within maxDistance, or all of them when both are 0.
     */
    public void fill(int radius)
    {
        int ni = values.length;
        if (ni == 0) return;
        int nc = values[0].length;
        int count = 0;
        for (float[] row : values) for (float v : row) if (!Float.isNaN(v)) count++;
        // A grid with no values has nothing to fill from, and a full grid has no gaps.
        if (count == 0 || count == ni * nc) return;
        int[] ki = new int[count], kc = new int[count];
        float[] kv = new float[count];
        int k = 0;
        for (int i = 0; i < ni; i++)
            for (int j = 0; j < nc; j++)
                if (!Float.isNaN(values[i][j])) { ki[k] = i; kc[k] = j; kv[k] = values[i][j]; k++; }
        // Distances are in units of the smaller bin size. With inline 25 and crossline 12.5, one
        // inline step is 2 units, one crossline step is 1, and a maxDistance of 50 gives a limit
        // of 4.
        double bin = Math.min(inlineBinSize, crosslineBinSize);
        double limit = radius > 0 ? radius : (maxDistance > 0 ? maxDistance / bin : Double.MAX_VALUE);
        double limit2 = limit * limit;
        float[][] filled = new float[ni][];
        // Writes go to a copy, so bins filled in this pass never serve as sources for other empty
        // bins.
        for (int i = 0; i < ni; i++) filled[i] = values[i].clone();
        for (int i = 0; i < ni; i++)
            for (int j = 0; j < nc; j++)
            {
                if (!Float.isNaN(values[i][j])) continue;
                double sum = 0, weights = 0;
                for (int n = 0; n < count; n++)
                {
                    double di = (ki[n] - i) * inlineBinSize / bin, dj = (kc[n] - j) * crosslineBinSize / bin;
                    double d2 = di * di + dj * dj;
                    if (d2 > limit2) continue;
                    // Weight = d^-order; d2 is at least 1 because a source is never the empty bin
                    // itself. With order 2 and d2 = 4, w = 0.25.
                    double w = 1.0 / Math.pow(d2, order / 2.0);
                    sum += w * kv[n];
                    weights += w;
                }
                // A bin with no source within the limit stays NO_VALUE.
                if (weights > 0) filled[i][j] = (float)(sum / weights);
            }
        values = filled;
        drawn = false;
    }

    /** Replaces each bin with values by the mean of the bins with values within the half width. */
    public void smooth(int halfWidth)
    {
        if (dirty) computeGrid(mode);
        int ni = values.length;
        if (ni == 0 || halfWidth < 1) return;
        int nc = values[0].length;
        // Means are read from values and written to out, so every bin is averaged from unsmoothed
        // neighbours.
        float[][] out = new float[ni][nc];
        for (int i = 0; i < ni; i++)
            for (int j = 0; j < nc; j++)
            {
                // Empty bins stay empty; smoothing does not spread values into them.
                if (Float.isNaN(values[i][j])) { out[i][j] = NO_VALUE; continue; }
                double sum = 0;
                int n = 0;
                for (int a = Math.max(0, i - halfWidth); a <= Math.min(ni - 1, i + halfWidth); a++)
                    for (int b = Math.max(0, j - halfWidth); b <= Math.min(nc - 1, j + halfWidth); b++)
                    {
                        float v = values[a][b];
                        if (Float.isNaN(v)) continue;
                        // Without smoothEdges, neighbours on the outer border are left out, but
                        // the bin itself always counts.
                        if (!smoothEdges && (a == 0 || b == 0 || a == ni - 1 || b == nc - 1) && (a != i || b != j)) continue;
                        sum += v;
                        n++;
                    }
                // n is at least 1 here because the centre bin has a value and is never skipped.
                out[i][j] = (float)(sum / n);
            }
        values = out;
        drawn = false;
    }

    // ---------------------------------------------------------------- reading

    /** The gridded values, [inline - inlineMin()][crossline - crosslineMin()]. */
    public float[][] getValues()
    {
        if (dirty) computeGrid(mode);
        // This is the internal array, not a copy; changes made through it stay until the next
        // regridding.
        return values;
    }

    public float[][] getGrid()
    {
        return getValues();
    }

    /** The value of the surface at a world position: bilinear between bin centres, nearest bin at the edges. */
    public float valueAt(double x, double y)
    {
        return interpolate(x, y, true);
    }

    /**
     * The value of the surface at a world position.
     * @param bilinear true: bilinear between the four nearest bin centres (bins with no value are left out);
     *                 false: the value of the bin that holds the position
     */
    public float interpolate(double x, double y, boolean bilinear)
    {
        float[][] v = getValues();
        int ni = v.length;
        if (ni == 0) return NO_VALUE;
        int nc = v[0].length;
        // fractional bin indices of the position
        double wx = x - originX, wy = y - originY;
        // Rotates the offset into grid axes: localI runs along the inline axis and localC along
        // the crossline axis.
        double localI = cosAngle * wx + sinAngle * wy;
        double localC = cosAngle * wy - sinAngle * wx;
        // Example at angle 0: with inlineAtOrigin 100, increment 1, bin size 25, minInline 100 and
        // x - originX = 50, fi = 2.
        double fi = (inlineAtOrigin + inlineIncrement * localI / inlineBinSize - minInline);
        double fc = (crosslineAtOrigin + crosslineIncrement * localC / crosslineBinSize - minCrossline);
        // Clamping makes positions outside the grid take the edge bin values.
        fi = Math.max(0, Math.min(ni - 1, fi));
        fc = Math.max(0, Math.min(nc - 1, fc));
        // Rounding the fractional index picks the nearest bin, because bin centres sit at whole
        // indices.
        if (!bilinear) return v[(int)Math.round(fi)][(int)Math.round(fc)];
        int i0 = (int)Math.floor(fi), c0 = (int)Math.floor(fc);
        // At the last row or column, i1 == i0 and the fraction is 0, so no index goes past the
        // end.
        int i1 = Math.min(i0 + 1, ni - 1), c1 = Math.min(c0 + 1, nc - 1);
        double ti = fi - i0, tc = fc - c0;
        double sum = 0, weights = 0;
        int[][] corners = { { i0, c0 }, { i1, c0 }, { i0, c1 }, { i1, c1 } };
        double[] w = { (1 - ti) * (1 - tc), ti * (1 - tc), (1 - ti) * tc, ti * tc };
        for (int k = 0; k < 4; k++)
        {
            float value = v[corners[k][0]][corners[k][1]];
            // Empty corners are left out and the remaining weights are renormalised by the
            // division below.
            if (Float.isNaN(value) || w[k] == 0) continue;
            sum += w[k] * value;
            weights += w[k];
        }
        // If every weighted corner is empty, falls back to the nearest bin, which may itself be
        // NO_VALUE.
        if (weights == 0) return v[(int)Math.round(fi)][(int)Math.round(fc)];
        return (float)(sum / weights);
    }

    /** Mean of the bins with values; sets {@link #stdDev}. */
    public double getMean()
    {
        double sum = 0, sum2 = 0;
        int n = 0;
        for (float[] row : getValues())
            for (float v : row)
                if (!Float.isNaN(v)) { sum += v; sum2 += (double)v * v; n++; }
        // With no values, both the mean and stdDev are 0.
        if (n == 0) { stdDev = 0; return 0; }
        double mean = sum / n;
        // Population deviation from E[v²] - mean²; the max(0, ...) absorbs small negative
        // rounding. Values 1 and 3 give mean 2, 5 - 4 = 1, stdDev 1.
        stdDev = Math.sqrt(Math.max(0, sum2 / n - mean * mean));
        return mean;
    }

    /** World x of the centre of the bin [i][j] of the values array. */
    public double getX(int i, int j)
    {
        return getWorldX(minInline + i, minCrossline + j);
    }

    /** World y of the centre of the bin [i][j] of the values array. */
    public double getY(int i, int j)
    {
        return getWorldY(minInline + i, minCrossline + j);
    }

    /** Sets the bin of a world position; {@link #R} and {@link #S} are its indices in the values array. */
    @Override
    public void setWorldLocation(double x, double y)
    {
        super.setWorldLocation(x, y);
        // Not clamped: R and S are negative or past the array when the position lies outside the
        // range.
        R = inlineIndex - minInline;
        S = crosslineIndex - minCrossline;
    }

    /** The inline number of the bin that holds the world position. */
    public int inlineIndexOf(double x, double y)
    {
        // Moves the superclass location but leaves R and S as they were.
        super.setWorldLocation(x, y);
        return inlineIndex;
    }

    /** The crossline number of the bin that holds the world position. */
    public int crosslineIndexOf(double x, double y)
    {
        super.setWorldLocation(x, y);
        return crosslineIndex;
    }

    /** Extends the ranges by the world extent of the grid (its four corners). */
    public void fillRanges(Range_Double xRange, Range_Double yRange, int layer)
    {
        // Covers the centres of the four corner bins; the half bin beyond them that draw() fills
        // is not included.
        int[][] corners = { { minInline, minCrossline }, { maxInline, minCrossline }, { minInline, maxCrossline }, { maxInline, maxCrossline } };
        for (int[] c : corners)
        {
            xRange.expandRange(getWorldX(c[0], c[1]));
            yRange.expandRange(getWorldY(c[0], c[1]));
        }
    }

    // ---------------------------------------------------------------- internals

    protected void allocate()
    {
        // A negative count is taken as 0 bins.
        int ni = Math.max(0, numInline()), nc = Math.max(0, numCrossline());
        // A matching array is kept with its values; binPoints rewrites every bin in any case.
        if (values.length == ni && (ni == 0 || values[0].length == nc)) return;
        values = new float[ni][nc];
        for (float[] row : values) Arrays.fill(row, NO_VALUE);
    }

    /** The inline/crossline range of the points, with one bin around them. */
    protected void rangeFromPoints()
    {
        if (pointCount == 0) return;
        prepareRangeFinder();
        // Pads by the larger bin size so the outermost points do not fall on the edge of the
        // range.
        double pad = Math.max(inlineBinSize, crosslineBinSize);
        for (int n = 0; n < pointCount; n++) addToRangeFinder(px[n], py[n], pad);
    }

    /** Each bin gets the weighted mean of the points that fall in it; the others none. */
    protected void binPoints()
    {
        int ni = values.length;
        if (ni == 0) return;
        int nc = values[0].length;
        double[][] sum = new double[ni][nc], weights = new double[ni][nc];
        for (int n = 0; n < pointCount; n++)
        {
            // The superclass call is used so that R and S are not disturbed by gridding.
            super.setWorldLocation(px[n], py[n]);
            int i = inlineIndex - minInline, j = crosslineIndex - minCrossline;
            // Points outside the range are ignored.
            if (i < 0 || j < 0 || i >= ni || j >= nc) continue;
            // Weighted mean example: 10 with weight 1 and 20 with weight 3 give (10 + 60) / 4 =
            // 17.5.
            sum[i][j] += pw[n] * pv[n];
            weights[i][j] += pw[n];
        }
        for (int i = 0; i < ni; i++)
            for (int j = 0; j < nc; j++)
                values[i][j] = weights[i][j] > 0 ? (float)(sum[i][j] / weights[i][j]) : NO_VALUE;
    }

    // ---------------------------------------------------------------- plot layer

    protected boolean drawn = false;

    @Override
    public boolean isDirty(int layer)
    {
        // Needs a redraw while regridding is pending or while the current grid has not yet been
        // drawn.
        return dirty || !drawn;
    }

    @Override
    public int getStackSize(int layer)
    {
        return 0;
    }

    @Override
    public void prepare(DrawContext context)
    {
    }

    /** Fills every bin with a value with the canvas colour of the value (grey shades when there is no canvas). */
    @Override
    public void draw(DrawContext context, int layer)
    {
        try
        {
            if (!visible || context.pass != 0) return;
            float[][] v = getValues();
            Range_Double range = new Range_Double();
            // The value range is only needed for the grey fallback, when there is no canvas.
            if (context.canvas == null) extendValues(range);
            int[] screenX = new int[4], screenY = new int[4];
            double[][] corner = { { -0.5, -0.5 }, { 0.5, -0.5 }, { 0.5, 0.5 }, { -0.5, 0.5 } };
            for (int i = 0; i < v.length; i++)
                for (int j = 0; j < v[i].length; j++)
                {
                    float value = v[i][j];
                    if (Float.isNaN(value)) continue;
                    for (int k = 0; k < 4; k++)
                    {
                        // Corners lie half a bin either side of the bin centre.
                        double inline = minInline + i + corner[k][0] * inlineIncrement;
                        double crossline = minCrossline + j + corner[k][1] * crosslineIncrement;
                        screenX[k] = context.transform.toScreenX(getWorldX(inline, crossline));
                        screenY[k] = context.transform.toScreenY(getWorldY(inline, crossline));
                    }
                    context.graphics.setColor(colorOf(context, value, range));
                    context.graphics.fillPolygon(screenX, screenY, 4);
                }
            // Reached only without an exception, so a failed draw is tried again on the next
            // frame.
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
        fillRanges(xRange, yRange, layer);
    }

    /** With {@link #autoRange} the values of the bins set the colour range. */
    @Override
    public void extendValueRange(Range_Double valueRange, int layer)
    {
        if (autoRange) extendValues(valueRange);
    }

    protected void extendValues(Range_Double range)
    {
        for (float[] row : getValues())
            for (float value : row)
                if (!Float.isNaN(value)) range.expandRange(value);
    }

    protected static Color colorOf(DrawContext context, float value, Range_Double range) throws Exception
    {
        if (context.canvas != null) return context.canvas.getColor(value);
        double span = range.rangeValid() ? range.range() : 0;
        // Example: range 0..100 and value 25 give (int)63.75 = 63; a zero span gives mid grey 128;
        // the clamp handles values outside the range.
        int grey = span > 0 ? (int)(255 * (value - range.rangeMin()) / span) : 128;
        grey = Math.max(0, Math.min(255, grey));
        return new Color(grey, grey, grey);
    }
}
