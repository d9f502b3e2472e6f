package com.BrasaLin.Math;

/** The least-squares plane z = a + b x + c y through the points, gridded. */
public class LinearModel extends GridLayout
{
    public boolean enabled = true;
    public double a, b, c;

    /** Fits the plane and grids it; see {@link GridLayout#compute(double, double, boolean)}. */
    public void build(double maxDistance, double cellSize, boolean limitToData)
    {
        compute(maxDistance, cellSize, limitToData);
    }

    @Override
    protected void prepareModel()
    {
        // normal equations of z = a + b x + c y, centred for stability
        int n = xs.length;
        double mx = 0, my = 0, mz = 0;
        for (int i = 0; i < n; i++) { mx += xs[i]; my += ys[i]; mz += zs[i]; }
        // compute calls this only with at least one point, so the means are defined.
        mx /= n; my /= n; mz /= n;
        double sxx = 0, sxy = 0, syy = 0, sxz = 0, syz = 0;
        for (int i = 0; i < n; i++)
        {
            double dx = xs[i] - mx, dy = ys[i] - my, dz = zs[i] - mz;
            sxx += dx * dx; sxy += dx * dy; syy += dy * dy; sxz += dx * dz; syz += dy * dz;
        }
        double det = sxx * syy - sxy * sxy;
        // A determinant near 0 means the points are collinear or coincide, and the full solve
        // would divide by nearly 0.
        if (Math.abs(det) < 1e-12)
        {
            // the points lie on a line (or a point): fit along the direction with spread
            b = sxx > 0 ? sxz / sxx : 0;
            // When x has spread, c stays 0 even for points on a slanted line; the y slope is used
            // only when x has none.
            c = (sxx <= 0 && syy > 0) ? syz / syy : 0;
        }
        else
        {
            b = (sxz * syy - syz * sxy) / det;
            c = (syz * sxx - sxz * sxy) / det;
        }
        // The intercept comes from the means, because the slopes were fitted to centred data.
        a = mz - b * mx - c * my;
    }

    @Override
    protected double estimate(double x, double y)
    {
        return a + b * x + c * y;
    }
}
