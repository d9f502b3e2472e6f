/*
 * Tests GridInterpolator on a rotated 10 × 6 grid and the fitted surface models. Points are binned
 * with addPoint, computeGrid or getValues turns the bins into a grid, and valueAt or interpolate
 * reads it back. The tests cover weighted bin means, distance-filled gaps, distance and value
 * limits, a grid whose extent grows from its points, LinearModel, SplineModel and GridLayout on an
 * exact plane, and gap filling in AccumulationGrid.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Math.Grid3D_Conversion;

import org.junit.jupiter.api.Test;

class GridInterpolatorTest
{
    /** A 10 x 6 grid of 10 m bins, rotated by 30 degrees. */
    static Grid3D_Conversion grid()
    {
        Grid3D_Conversion g = new Grid3D_Conversion(1000, 2000, 0, 0, 1, 1, 10, 10, Math.toRadians(30));
        // numInline and numCrossline read these counts back as 10 and 6.
        g.setBinCounts(10, 6);
        return g;
    }

    /**
     * The function is linear, so bilinear interpolation reproduces it exactly. For example,
     * plane(100, 50) = 5 + 20 − 5 = 20.
     */
    static double plane(double x, double y) { return 5 + 0.2 * x - 0.1 * y; }

    @Test
    void plane() throws Exception
    {
        GridInterpolator gi = new GridInterpolator(grid());
        assertEquals(10, gi.numInline());
        assertEquals(6, gi.numCrossline());
        // a value at every bin centre
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 6; j++)
                gi.addPoint(gi.getX(i, j), gi.getY(i, j), (float)plane(gi.getX(i, j), gi.getY(i, j)), 1f);
        gi.computeGrid(1);
        float[][] v = gi.getValues();
        assertEquals(plane(gi.getX(3, 4), gi.getY(3, 4)), v[3][4], 1e-3);
        // bilinear between centres reproduces the plane
        double x = 0.5 * (gi.getX(2, 2) + gi.getX(3, 3)), y = 0.5 * (gi.getY(2, 2) + gi.getY(3, 3));
        // The point lies halfway between the centres of bins (2, 2) and (3, 3), off every centre.
        assertEquals(plane(x, y), gi.valueAt(x, y), 1e-3);
        // R and S become the inline and crossline indices of the bin containing the point, 7 and
        // 1.
        gi.setWorldLocation(gi.getX(7, 1), gi.getY(7, 1));
        assertEquals(7, gi.R);
        assertEquals(1, gi.S);
        // The point is 3 m from the (0, 0) centre, inside its bin. The expected value is the
        // centre's, not the plane at the shifted point, which would differ by 0.2 · 3 = 0.6.
        assertEquals(plane(gi.getX(0, 0), gi.getY(0, 0)), gi.interpolate(gi.getX(0, 0) - 3, gi.getY(0, 0), false), 1e-3);
    }

    @Test
    void weightedMeanInABinAndGapsFilledByDistance()
    {
        GridInterpolator gi = new GridInterpolator(grid());
        gi.addPoint(gi.getX(0, 0), gi.getY(0, 0), 10f, 1f);
        // Both points fall in bin (0, 0). Their weighted mean is (10·1 + 40·2) / 3 = 30.
        gi.addPoint(gi.getX(0, 0) + 1, gi.getY(0, 0), 40f, 2f);
        gi.addPoint(gi.getX(9, 5), gi.getY(9, 5), 100f, 1f);
        float[][] v = gi.getValues();
        assertEquals(30f, v[0][0], 1e-4);
        assertEquals(100f, v[9][5], 1e-4);
        // an empty bin lies between the two values
        assertTrue(v[5][3] > 30f && v[5][3] < 100f);
        // getValues is called here without computeGrid and again without new points, and it must
        // return the same value both times.
        assertEquals(v[0][0], gi.getValues()[0][0]);
        double mean = gi.getMean();
        assertTrue(mean > 30 && mean < 100);
        assertTrue(gi.stdDev > 0);
        // limited distance leaves far bins empty
        gi.setMaxDistance(15);
        assertTrue(Float.isNaN(gi.getValues()[5][3]));
        // a value range keeps the points out
        gi.reset();
        // After reset, the range 0–50 keeps the point of 100 out, so its bin stays empty (NaN).
        gi.setRange(0f, 50f, com.SoldeBex.Shared.PolygonUsage.NotUsed, null);
        gi.addPoint(gi.getX(9, 5), gi.getY(9, 5), 100f, 1f);
        assertTrue(Float.isNaN(gi.getValues()[9][5]));
    }

    @Test
    void rangeComesFromThePointsWhenTheGridHasNone()
    {
        // This grid has no bin counts, so numInline is 0 until computeGrid sizes the grid from the
        // points. With 20 m bins, spans of 200 m and 100 m need at least 11 and 6 bins.
        Grid3D_Conversion g = new Grid3D_Conversion(0, 0, 0, 0, 1, 1, 20, 20, 0);
        GridInterpolator gi = new GridInterpolator(g);
        assertEquals(0, gi.numInline());
        gi.addPoint(0, 0, 1f, 1f);
        gi.addPoint(200, 100, 3f, 1f);
        gi.computeGrid(1);
        assertTrue(gi.numInline() >= 11 && gi.numCrossline() >= 6);
        assertEquals(1f, gi.valueAt(0, 0), 1e-4);
        assertEquals(3f, gi.valueAt(200, 100), 1e-4);
    }

    @Test
    void fittedModels()
    {
        double[] x = { 0, 100, 0, 100, 50 }, y = { 0, 0, 100, 100, 50 }, z = new double[5];
        // The z values lie exactly on a plane through four corners and a centre point. So at (30,
        // 70) each model must give 2 + 15 + 17.5 = 34.5.
        for (int i = 0; i < 5; i++) z[i] = 2 + 0.5 * x[i] + 0.25 * y[i];
        LinearModel linear = new LinearModel();
        linear.setData(x, y, z);
        linear.build(2000, 10, true);
        assertEquals(2 + 0.5 * 30 + 0.25 * 70, linear.valueAt(30, 70), 1e-6);
        SplineModel spline = new SplineModel();
        spline.setData(x, y, z);
        spline.build(2000, 10);
        assertEquals(2 + 0.5 * 30 + 0.25 * 70, spline.valueAt(30, 70), 1e-3);
        GridLayout layout = new GridLayout();
        layout.setPoints(x, y, z);
        // The centre data point is matched exactly. (50, 25) is 25 m from its nearest point and
        // (−500, 0) is far outside, and both are expected to be 0.
        layout.zeroOnBoundaries = true;
        layout.compute(20, 10, true);
        assertEquals(z[4], layout.valueAt(50, 50), 1e-6);
        assertEquals(0f, layout.valueAt(50, 25), 1e-6, "beyond the distance limit");
        assertEquals(0f, layout.valueAt(-500, 0), 1e-6);
    }

    /** A cell whose samples all share one x has no line fit: it takes the fit y = 2x + 3 of its neighbour, not zeros */
    @Test
    void accumulationCellWithoutAFitTakesItsNeighbours() throws Exception
    {
        AccumulationGrid grid = new AccumulationGrid(0, 0, 10, 10, 3, 1, 0);
        for (int i = 1; i <= 6; i++)
        {
            // The cell at 0 gets six samples (i, 2i + 3), a line with slope 2 and intercept 3. The
            // cell at 20 gets six copies of (5, 13), whose x never varies, so it has no fit of its
            // own. After interpolateGaps its meanX and meanY are expected to be 2 and 3.
            grid.accumulate(0, 0, i, 2 * i + 3);
            grid.accumulate(20, 0, 5, 13);
        }
        grid.interpolateGaps();
        assertEquals(2f, grid.meanX[2][0], 1e-4f);
        assertEquals(3f, grid.meanY[2][0], 1e-4f);
    }
}
