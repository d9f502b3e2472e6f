package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;

/**
 * The bin geometry of a post-stack 3-D survey: the affine map between inline/crossline numbers and
 * world coordinates, fitted by least squares to the points of the imported traces, and the inline
 * and crossline ranges. Traces are in order of inline, then crossline. As a Drawable it draws the
 * outline of the survey on a map.
 */
public class GeometryModel implements Drawable
{
    /** x = ax + bx * inline + cx * crossline, y likewise */
    protected double ax, bx, cx, ay, by, cy;
    /**
     * The extremes start reversed so the first addPoint sets both ends. first > last means no
     * points were added.
     */
    protected int firstInline = Integer.MAX_VALUE, lastInline = Integer.MIN_VALUE;
    protected int firstCrossline = Integer.MAX_VALUE, lastCrossline = Integer.MIN_VALUE;
    protected long totalTraces;
    /** Normal equations of the fit: sums of 1, i, c, i*i, i*c, c*c, and of x and y times 1, i, c */
    protected double[] sums = new double[6];
    protected double[] sumsX = new double[3], sumsY = new double[3];

    public void setTotalTraces(long count) { totalTraces = count; }

    /** Adds a trace point to the fit */
    public void addPoint(int inline, int crossline, double x, double y) {
        firstInline = Math.min(firstInline, inline);
        lastInline = Math.max(lastInline, inline);
        firstCrossline = Math.min(firstCrossline, crossline);
        lastCrossline = Math.max(lastCrossline, crossline);
        double[] b = { 1.0, inline, crossline };
        sums[0] += 1; sums[1] += inline; sums[2] += crossline;
        // Casting before multiplying avoids int overflow: 50000 * 50000 = 2.5e9 exceeds
        // Integer.MAX_VALUE.
        sums[3] += (double) inline * inline; sums[4] += (double) inline * crossline; sums[5] += (double) crossline * crossline;
        for (int k = 0; k < 3; k++) {
            sumsX[k] += b[k] * x;
            sumsY[k] += b[k] * y;
        }
    }

    /** Solves the fit of the points added (one trace a bin after stacking) */
    public void applyStacking() {
        // This is the symmetric normal matrix of the rows (1, inline, crossline).
        double[][] m = { { sums[0], sums[1], sums[2] }, { sums[1], sums[3], sums[4] }, { sums[2], sums[4], sums[5] } };
        double[] fx = solve(m, sumsX), fy = solve(m, sumsY);
        // A singular fit keeps the previous coefficients. For example, if all points lie on one
        // inline, the inline column is a multiple of the ones column and the determinant is 0.
        if (fx == null || fy == null) return;
        ax = fx[0]; bx = fx[1]; cx = fx[2];
        ay = fy[0]; by = fy[1]; cy = fy[2];
    }

    /** Solves a 3x3 system by Cramer's rule; null when it is singular */
    protected static double[] solve(double[][] m, double[] r) {
        double det = det(m[0][0], m[0][1], m[0][2], m[1][0], m[1][1], m[1][2], m[2][0], m[2][1], m[2][2]);
        if (Math.abs(det) < 1e-12) return null;
        double[] out = new double[3];
        for (int k = 0; k < 3; k++) {
            // The rows are cloned so that replacing column k leaves m intact for the next k.
            double[][] c = { m[0].clone(), m[1].clone(), m[2].clone() };
            for (int i = 0; i < 3; i++) c[i][k] = r[i];
            out[k] = det(c[0][0], c[0][1], c[0][2], c[1][0], c[1][1], c[1][2], c[2][0], c[2][1], c[2][2]) / det;
        }
        return out;
    }

    protected static double det(double a, double b, double c, double d, double e, double f, double g, double h, double i) {
        return a * (e * i - f * h) - b * (d * i - f * g) + c * (d * h - e * g);
    }

    public double getX(double inline, double crossline) { return ax + bx * inline + cx * crossline; }
    public double getY(double inline, double crossline) { return ay + by * inline + cy * crossline; }

    /** Inline and crossline (fractional) at a world point: the inverse of the map */
    protected double[] lines(double x, double y) {
        // This is the determinant of the 2x2 linear part. A degenerate map returns the first
        // inline and crossline.
        double det = bx * cy - cx * by;
        if (Math.abs(det) < 1e-12) return new double[] { firstInline, firstCrossline };
        double dx = x - ax, dy = y - ay;
        // Example: with ax = ay = 0, bx = 25, cx = 0, by = 0 and cy = 12.5, the point (250, 125)
        // gives inline 10 and crossline 10.
        return new double[] { (dx * cy - cx * dy) / det, (bx * dy - dx * by) / det };
    }

    public int getInlineAt(double x, double y) { return (int) Math.round(lines(x, y)[0]); }
    public int getCrosslineAt(double x, double y) { return (int) Math.round(lines(x, y)[1]); }

    /** Record (inline from the first) and trace (crossline from the first) of the trace at a world point,
     *  kept in the survey */
    public int findRecordIndex(double x, double y) {
        // The result is clamped to 0..last-first, so points outside the survey map to the nearest
        // edge.
        return Math.max(0, Math.min(lastInline - firstInline, getInlineAt(x, y) - firstInline));
    }
    public int findTraceIndex(double x, double y) {
        return Math.max(0, Math.min(lastCrossline - firstCrossline, getCrosslineAt(x, y) - firstCrossline));
    }

    public int getFirstInline() { return firstInline; }
    public int getLastInline() { return lastInline; }
    public int getFirstCrossline() { return firstCrossline; }
    public int getLastCrossline() { return lastCrossline; }

    public void save(String path) {
        ParameterTree tree = new ParameterTree();
        double[] values = { ax, bx, cx, ay, by, cy };
        String[] names = { "ax", "bx", "cx", "ay", "by", "cy" };
        for (int k = 0; k < 6; k++) tree.double_put(names[k], values[k]);
        tree.int_put("firstInline", firstInline);
        tree.int_put("lastInline", lastInline);
        tree.int_put("firstCrossline", firstCrossline);
        tree.int_put("lastCrossline", lastCrossline);
        tree.long_put("totalTraces", totalTraces);
        if (!tree.save(path)) ExceptionMonitor.add(new Exception("Cannot save the geometry " + path));
    }

    public void load(String path) {
        ParameterTree tree = new ParameterTree();
        if (!tree.read(path)) return;
        ax = tree.double_get("ax", 0); bx = tree.double_get("bx", 0); cx = tree.double_get("cx", 0);
        ay = tree.double_get("ay", 0); by = tree.double_get("by", 0); cy = tree.double_get("cy", 0);
        // Missing keys reset the ranges to 0. If the read fails, nothing changes. totalTraces is
        // kept when its key is absent.
        firstInline = tree.int_get("firstInline", 0);
        lastInline = tree.int_get("lastInline", 0);
        firstCrossline = tree.int_get("firstCrossline", 0);
        lastCrossline = tree.int_get("lastCrossline", 0);
        if (tree.long_exists("totalTraces")) totalTraces = tree.long_get("totalTraces");
    }

    //------------------------------------------------------------------ Drawable: the survey outline

    protected double[][] corners() {
        // The corners go around the outline in order, so joining consecutive corners closes the
        // polygon.
        int[][] lines = { { firstInline, firstCrossline }, { lastInline, firstCrossline }, { lastInline, lastCrossline }, { firstInline, lastCrossline } };
        double[][] out = new double[4][];
        for (int k = 0; k < 4; k++) out[k] = new double[] { getX(lines[k][0], lines[k][1]), getY(lines[k][0], lines[k][1]) };
        return out;
    }

    public boolean isDirty(int layer) { return false; }
    public int getStackSize(int layer) { return 0; }
    public void prepare(DrawContext context) { }
    public void extendValueRange(Range_Double valueRange, int layer) { }

    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {
        if (firstInline > lastInline) return;
        for (double[] c : corners()) {
            xRange.expandRange(c[0]);
            yRange.expandRange(c[1]);
        }
    }

    public void draw(DrawContext context, int layer) {
        // The outline is drawn only in pass 0, and nothing is drawn before any point is added.
        if (context.pass != 0 || firstInline > lastInline) return;
        double[][] c = corners();
        context.graphics.setColor(Color.DARK_GRAY);
        for (int k = 0; k < 4; k++) context.drawLine(c[k][0], c[k][1], c[(k + 1) % 4][0], c[(k + 1) % 4][1]);
    }
}
