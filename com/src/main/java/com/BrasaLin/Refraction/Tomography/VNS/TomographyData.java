package com.BrasaLin.Refraction.Tomography.VNS;

/**
 * The gathered ray data that {@link TomographyReconstructor} rebuilds a model from: a grid of
 * sizeX by sizeY columns of sizeZ cells with the measured slowness and the ray weight of each cell,
 * the surface of each column (geometry) and the columns that rays reached (mask).
 */
public class TomographyData
{
    protected final int sizeX, sizeY, sizeZ;
    protected final float[][][] measurements, weights, weightSum;
    protected final float[][] geometry;
    protected final boolean[][] mask;

    public TomographyData(float[][][] measurements, float[][][] weights, float[][] geometry)
    {
        this.measurements = measurements;
        this.weights = weights;
        this.geometry = geometry;
        sizeX = measurements.length;
        // Sizes are taken from the first row and column, so all rows must have the same lengths.
        // Empty measurements give all sizes 0.
        sizeY = sizeX > 0 ? measurements[0].length : 0;
        sizeZ = sizeY > 0 ? measurements[0][0].length : 0;
        // the reconstruction writes its running weights into weightSum, so it starts as a copy
        weightSum = new float[sizeX][sizeY][];
        mask = new boolean[sizeX][sizeY];
        for (int i = 0; i < sizeX; i++)
            for (int j = 0; j < sizeY; j++)
            {
                weightSum[i][j] = weights[i][j].clone();
                // A column is masked in as soon as one cell has a positive weight. All-zero or NaN
                // weights leave it out.
                for (float w : weights[i][j]) if (w > 0f) mask[i][j] = true;
            }
    }

    public int getSizeX() { return sizeX; }

    public int getSizeY() { return sizeY; }

    public int getSizeZ() { return sizeZ; }

    public boolean[][] getMask() { return mask; }

    public float[][] getGeometry() { return geometry; }

    public float[][][] getMeasurements() { return measurements; }

    public float[][][] getWeightSum() { return weightSum; }

    public float[][][] getWeights() { return weights; }
}
