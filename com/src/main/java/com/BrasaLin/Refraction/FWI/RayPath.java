package com.BrasaLin.Refraction.FWI;

/**
 * A straight ray across the map between two points, sampled every cell height, with what the
 * {@link VelocityGrid} finds at each sample (VelocityGrid.traceRay fills it): the cell and its
 * bilinear weights, the velocity, time and depth count there, and the velocity and weight
 * profile of the column (nDepths cells of binHeight from depthOrigin).
 */
public class RayPath
{
    public final double binHeight, depthOrigin;
    public final int nDepths;

    /** Number of segments; the samples are 0 .. segmentCount */
    public int segmentCount;
    public boolean receiverMode;
    public double[] pointX = new double[0], pointY = new double[0];
    public float[] velocity, depthCount, time, weightX0, weightY0, weightX1, weightY1;
    public float[][] velocityProfiles, weightProfiles;
    public boolean[] validX, validY, hasNextX, hasNextY;
    public int[] cellX, cellY, cellX1, cellY1;

    /**
     * allocate(1) leaves room for the single sample of a zero-length ray.
     */
    public RayPath(double binHeight, double depthOrigin, int nDepths)
    {
        this.binHeight = binHeight;
        this.depthOrigin = depthOrigin;
        this.nDepths = nDepths;
        allocate(1);
    }

    /** Samples the line from (x1, y1) to (x2, y2); no segment when the points coincide */
    public void trace(double x1, double y1, double x2, double y2)
    {
        double length = Math.hypot(x2 - x1, y2 - y1);
        // A length of 60 with binHeight 25 gives ceil(2.4) = 3 segments and 4 samples.
        segmentCount = length > 0.0 ? Math.max(1, (int) Math.ceil(length / binHeight)) : 0;
        // The arrays only grow. A shorter ray reuses larger arrays, so entries past segmentCount
        // keep values from an earlier ray.
        if (pointX.length < segmentCount + 1) allocate(segmentCount + 1);
        for (int i = 0; i <= segmentCount; i++)
        {
            // f runs from 0 to 1, so the first and last samples are exactly the end points.
            double f = segmentCount == 0 ? 0.0 : (double) i / segmentCount;
            pointX[i] = x1 + f * (x2 - x1);
            pointY[i] = y1 + f * (y2 - y1);
        }
    }

    /**
     * Replaces every array and drops its contents; each sample's profile arrays are nDepths long.
     */
    protected void allocate(int n)
    {
        pointX = new double[n];
        pointY = new double[n];
        velocity = new float[n];
        depthCount = new float[n];
        time = new float[n];
        weightX0 = new float[n];
        weightY0 = new float[n];
        weightX1 = new float[n];
        weightY1 = new float[n];
        velocityProfiles = new float[n][nDepths];
        weightProfiles = new float[n][nDepths];
        validX = new boolean[n];
        validY = new boolean[n];
        hasNextX = new boolean[n];
        hasNextY = new boolean[n];
        cellX = new int[n];
        cellY = new int[n];
        cellX1 = new int[n];
        cellY1 = new int[n];
    }
}
