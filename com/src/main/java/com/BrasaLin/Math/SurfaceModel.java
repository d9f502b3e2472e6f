package com.BrasaLin.Math;

import java.util.Arrays;

/**
 * A smooth surface through the points: the Gaussian-weighted mean of the nearest points, gridded.
 * Parameters: the smallest weight (percent of the largest) a point keeps, the width of the Gaussian in cells,
 * and how many nearest points each cell uses.
 */
public class SurfaceModel extends GridLayout
{
    protected double minWeightPercent = 0;
    protected double scale = 10;
    protected int sampleCount = 100;

    public void setParameters(double minWeightPercent, double scale, double sampleCount)
    {
        // The percentage is clamped to [0, 100], the width kept positive and at least one point
        // used.
        this.minWeightPercent = Math.max(0, Math.min(100, minWeightPercent));
        this.scale = Math.max(1e-6, scale);
        this.sampleCount = Math.max(1, (int)sampleCount);
    }

    @Override
    protected double estimate(double x, double y)
    {
        int n = xs.length;
        double[] d2 = new double[n];
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++)
        {
            double dx = xs[i] - x, dy = ys[i] - y;
            d2[i] = dx * dx + dy * dy;
            order[i] = i;
        }
        int k = Math.min(sampleCount, n);
        // Sorting is needed only when some points are left out; when all are used, order does not
        // matter.
        if (k < n) Arrays.sort(order, (p, q) -> Double.compare(d2[p], d2[q]));
        double width = scale * cellWidth;
        double floor = minWeightPercent / 100.0;
        double sum = 0, weights = 0;
        for (int j = 0; j < k; j++)
        {
            int i = order[j];
            // The floor keeps distant points from falling to zero weight. With 5 percent, a point
            // two widths away (exp(-4) ≈ 0.018) weighs 0.05.
            double w = Math.max(floor, Math.exp(-d2[i] / (width * width)));
            sum += w * zs[i];
            weights += w;
        }
        // With no points the estimate is 0.
        return weights > 0 ? sum / weights : 0;
    }
}
