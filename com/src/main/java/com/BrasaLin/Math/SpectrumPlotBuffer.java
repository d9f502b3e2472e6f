package com.BrasaLin.Math;

import java.util.Arrays;

/**
 * A buffer of (x, y) points and the straight line that fits them: the principal axis of the points through
 * their centroid. After {@link #compute()} the line is y = slope * x + intercept, and {@link #majorValue} and
 * {@link #minorValue} are the spreads (standard deviations) of the points along and across it.
 * {@link #project(double, double)} places a point on the line.
 */
public class SpectrumPlotBuffer
{
    public double slope = 0;
    public double intercept = 0;
    public double majorValue = 0;
    public double minorValue = 0;

    // results of project()
    public double lineDistance = 0;
    public double transformedX = 0;
    public double transformedY = 0;

    protected double[] xs = new double[256];
    protected double[] ys = new double[256];
    protected int count = 0;

    public void reset()
    {
        count = 0;
        slope = intercept = majorValue = minorValue = 0;
    }

    public void addPoint(double x, double y)
    {
        // Capacity doubles when full, starting from 256, so adding a point takes amortized
        // constant time.
        if (count == xs.length)
        {
            xs = Arrays.copyOf(xs, 2 * count);
            ys = Arrays.copyOf(ys, 2 * count);
        }
        xs[count] = x;
        ys[count] = y;
        count++;
    }

    /** Fits the line to the points. */
    public void compute()
    {
        // With no points the previous results are kept.
        if (count < 1) return;
        double mx = 0, my = 0;
        for (int i = 0; i < count; i++) { mx += xs[i]; my += ys[i]; }
        mx /= count;
        my /= count;
        double sxx = 0, syy = 0, sxy = 0;
        for (int i = 0; i < count; i++)
        {
            double dx = xs[i] - mx, dy = ys[i] - my;
            sxx += dx * dx;
            syy += dy * dy;
            sxy += dx * dy;
        }
        // Population covariance, divided by count and not count - 1, so a single point gives zero
        // spreads.
        sxx /= count;
        syy /= count;
        sxy /= count;
        // eigenvalues of the covariance matrix
        double mean = 0.5 * (sxx + syy);
        double root = Math.sqrt(0.25 * (sxx - syy) * (sxx - syy) + sxy * sxy);
        // Rounding can make mean - root slightly negative; the clamp keeps the square root below
        // from giving NaN.
        double major = mean + root, minor = Math.max(0, mean - root);
        // Major-axis angle from tan(2θ) = 2 sxy / (sxx - syy). For points (0,0) and (1,2): sxx
        // 0.25, syy 1, sxy 0.5, so θ ≈ 63.4° and the slope is 2.
        double theta = 0.5 * Math.atan2(2 * sxy, sxx - syy);
        slope = Math.tan(theta);
        // A vertical cloud puts theta near 90 degrees; the clamp keeps slope and intercept finite.
        if (Math.abs(slope) > 1e12) slope = Math.signum(slope) * 1e12;
        intercept = my - slope * mx;
        majorValue = Math.sqrt(major);
        minorValue = Math.sqrt(minor);
    }

    public void computeFit()
    {
        compute();
    }

    /**
     * Projects (x, y) on the line: {@link #lineDistance} is its distance along the line from the point (0, intercept),
     * ({@link #transformedX}, {@link #transformedY}) the foot of the perpendicular.
     */
    public void project(double x, double y)
    {
        double norm = Math.sqrt(1.0 + slope * slope);
        // Dot product of (x, y - intercept) with the unit direction (1, slope) / norm.
        lineDistance = (x + slope * (y - intercept)) / norm;
        transformedX = lineDistance / norm;
        transformedY = intercept + slope * transformedX;
    }
}
