package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.Model.Model3D_Profile;

import java.util.HashMap;

/**
 * A regular 3-D grid of cells for the wave-equation solvers: its size in cells, cell spacing, origin
 * and azimuth, named fields of values (float[x][y][z], made on first use), and named parameters of
 * uniform value. A current point (set from world coordinates) reads the fields.
 */
public class Grid
{
    /** One-step mode (-Dwaveequation.step=true): the solver loops stop after their first pass */
    protected static boolean stepMode = Boolean.getBoolean("waveequation.step");

    /** True in one-step mode: a propagation stops after one step */
    public static boolean isHalted() { return stepMode; }
    /** True unless in one-step mode: the loops of a step run to their end */
    public static boolean isRunning() { return !stepMode; }
    /**
     * isActive, isDebug and isVerboseMode return the same as isRunning; isSuspended, isTrace and
     * isQuietMode the same as isHalted. All follow one system property, read once when the class
     * loads.
     */
    public static boolean isActive() { return !stepMode; }
    public static boolean isDebug() { return !stepMode; }
    public static boolean isVerboseMode() { return !stepMode; }
    public static boolean isSuspended() { return stepMode; }
    public static boolean isTrace() { return stepMode; }
    public static boolean isQuietMode() { return stepMode; }

    /**
     * A new grid is one cell of spacing 1; setSize keeps every size at least 1.
     */
    protected int sizeX = 1, sizeY = 1, sizeZ = 1;
    protected double spacing = 1.0;
    protected double originX, originY, originZ;
    protected double angle;
    protected HashMap<String, float[][][]> fields = new HashMap<String, float[][][]>();
    protected HashMap<String, Float> params = new HashMap<String, Float>();
    protected int pointX, pointY, pointZ;

    /** Sets the size in cells; the fields are dropped */
    public void setSize(int nx, int ny, int nz) {
        // Clamped to 1 so no field array has a zero length; fields are dropped because their
        // arrays keep the old size.
        sizeX = Math.max(1, nx);
        sizeY = Math.max(1, ny);
        sizeZ = Math.max(1, nz);
        fields.clear();
    }
    public void setDimensions(int nx, int ny, int nz) { setSize(nx, ny, nz); }

    public int getSizeX() { return sizeX; }
    public int getSizeY() { return sizeY; }
    public int getSizeZ() { return sizeZ; }
    public void setSpacing(double spacing) { this.spacing = spacing; }
    public double getSpacing() { return spacing; }
    public void setOrigin(double x, double y, double z) { originX = x; originY = y; originZ = z; }
    public double originX() { return originX; }
    public double originY() { return originY; }
    public double originZ() { return originZ; }
    /** Azimuth of the x axis of the grid from the world x axis, radians */
    public void setAngle(double angle) { this.angle = angle; }

    /** World extent of the grid along its x and y axes, and the diagonal of that rectangle */
    public double width() { return (sizeX - 1) * spacing; }
    /**
     * Measured from the first to the last cell, hence size - 1: 200 cells at spacing 1 span 199,
     * and 199 by 199 gives a diagonal of about 281.4.
     */
    public double height() { return (sizeY - 1) * spacing; }
    public double diagonal() { return Math.hypot(width(), height()); }

    /** A field of the grid, made (all 0) when it is not there yet */
    public float[][][] getField(String name) {
        float[][][] field = fields.get(name);
        if (field == null) {
            // A new field takes the current size; setSize clears the map, so no field outlives a
            // size change.
            field = new float[sizeX][sizeY][sizeZ];
            fields.put(name, field);
        }
        return field;
    }

    /** A new field, replacing one of the same name */
    public float[][][] createVolume(String name) {
        fields.remove(name);
        return getField(name);
    }

    public void fill(String name, float value) {
        for (float[][] plane : getField(name)) for (float[] row : plane) java.util.Arrays.fill(row, value);
    }

    public void setParam(String name, float value) { params.put(name, value); }
    /**
     * A parameter never set reads as 0.
     */
    public float getParam(String name) { Float v = params.get(name); return v == null ? 0.0f : v; }

    /** Sets the current point to the cell of a world point (rounded to the nearest cell, or with clamp kept
     *  inside the grid) */
    public void setPoint(double x, double y, double z, boolean clamp) {
        double dx = x - originX, dy = y - originY;
        // Turns the offset from the origin into grid axes: with angle π/2, a world offset (0, 3)
        // gives u = 3, v = 0.
        double u = dx * Math.cos(angle) + dy * Math.sin(angle);
        double v = -dx * Math.sin(angle) + dy * Math.cos(angle);
        pointX = (int) Math.round(u / spacing);
        pointY = (int) Math.round(v / spacing);
        // Depth is not rotated; only the plane turns by the azimuth.
        pointZ = (int) Math.round((z - originZ) / spacing);
        if (clamp) {
            pointX = Math.max(0, Math.min(sizeX - 1, pointX));
            pointY = Math.max(0, Math.min(sizeY - 1, pointY));
            pointZ = Math.max(0, Math.min(sizeZ - 1, pointZ));
        }
    }

    /** Value of a field at the current point; 0 outside the grid */
    public float valueAt(String name) {
        // Without clamp the point can lie outside the grid; that reads as 0 here instead of
        // raising an index error.
        if (pointX < 0 || pointY < 0 || pointZ < 0 || pointX >= sizeX || pointY >= sizeY || pointZ >= sizeZ) return 0.0f;
        return getField(name)[pointX][pointY][pointZ];
    }

    /** Places a profile between two points of the grid plane, a point per cell along it */
    public void locate(Model3D_Profile profile, double x1, double y1, double x2, double y2) {
        int count = 2 + (int) (Math.hypot(x2 - x1, y2 - y1) / spacing);
        profile.setLine(x1, y1, x2, y2, count);
    }

    /** Gives each point of a profile the value of a parameter */
    public void applyParam(Model3D_Profile profile, String name) {
        float value = getParam(name);
        // Every point gets the same value, since a parameter is uniform over the grid.
        for (int i = 0; i < profile.pointCount(); i++) profile.setParam(name, i, value);
    }
}
