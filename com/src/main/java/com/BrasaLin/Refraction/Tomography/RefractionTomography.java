package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

/**
 * The velocity model of the refraction tomography: columns of cells on a horizontal grid
 * (origin, cell sizes, nx by ny), each column nz cells of height cellSizeZ down from the surface
 * elevation of the column, each cell with a slowness (ms/m).
 * <p>
 * Rays are traced straight through the cells ({@link #traceRay}, for short offsets) or, for the
 * others, in a vertical {@link TomographyGrid} section filled from the model between the shot and the
 * receiver ({@link #prepareGrid}). The residual of a pick against the traced time is spread back over
 * the cells the ray crossed ({@link #addObservation}, {@link #addGridObservation}) and
 * {@link #applyObservations()} corrects the slowness. The residuals of each shot and receiver are kept
 * in {@link #shotEntries} and {@link #receiverEntries}.
 */
public class RefractionTomography
{
    /** Residual statistics of one shot or receiver */
    public static class TomographyEntry
    {
        /**
         * meanResidual is recomputed on each add. It stays 0 while count is 0.
         */
        public int id;
        public int count;
        public double residualTotal;
        /** Sum of the absolute residuals */
        public double changeTotal;
        public double meanResidual;

        public TomographyEntry(int id)
        {
            this.id = id;
        }

        public void add(float residual)
        {
            count++;
            residualTotal += residual;
            changeTotal += Math.abs(residual);
            meanResidual = residualTotal / count;
        }
    }

    /** Slowness of the air above the surface (ms/m) */
    public static final float AIR_SLOWNESS = 1000f / 330f;

    /**
     * Both constructors make cellSizeX equal cellSizeY.
     */
    public final double originX, originY, cellSizeX, cellSizeY, cellSizeZ;
    public final int nx, ny, nz;
    /**
     * surface[i][j] is the elevation of the top of column (i, j). slowness[i][j][k] has k 0 at the
     * surface and grows downward in steps of cellSizeZ.
     */
    public final float[][] surface;
    public final float[][][] slowness;

    /**
     * Results of computeCell and computeDirect. They are instance fields, so each ray thread needs
     * its own copy.
     */
    public double cellValue;
    public double directValue;
    public HashMap_Integers<TomographyEntry> shotEntries = new HashMap_Integers<TomographyEntry>();
    public HashMap_Integers<TomographyEntry> receiverEntries = new HashMap_Integers<TomographyEntry>();

    /**
     * Sums gathered per cell until applyObservations. clearObservations replaces them with new
     * arrays.
     */
    protected float[][][] update, updateWeight;
    protected TomographyGrid grid;
    // cells of the last straight ray and the length of the ray in each
    protected ArrayList<int[]> rayCells = new ArrayList<int[]>();
    /**
     * Parallel with rayCells: entry n of each belongs to the same step.
     */
    protected ArrayList<Double> rayLengths = new ArrayList<Double>();

    /**
     * A model of constant velocity (m/s) under a flat surface.
     */
    public RefractionTomography(double originX, double originY, double cellSizeXY, double cellSizeZ,
                                int nx, int ny, int nz, double surfaceElevation, double velocity)
    {
        this.originX = originX;
        this.originY = originY;
        this.cellSizeX = cellSizeXY;
        this.cellSizeY = cellSizeXY;
        this.cellSizeZ = cellSizeZ;
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        surface = new float[nx][ny];
        slowness = new float[nx][ny][nz];
        for (int i = 0; i < nx; i++)
        {
            java.util.Arrays.fill(surface[i], (float) surfaceElevation);
            // For example, 2000 m/s gives 0.5 ms/m.
            for (int j = 0; j < ny; j++) java.util.Arrays.fill(slowness[i][j], (float) (1000.0 / velocity));
        }
        clearObservations();
    }

    /** Width of the columns of a project's model; its cells are a fifth of that high, PROJECT_CELLS of them */
    public static final double PROJECT_CELL_SIZE = 25.0;
    public static final int PROJECT_CELLS = 50;

    /**
     * The model of a project: columns over its stations with one to spare on each side, the surface of each
     * column at the elevation (top of layer 0) of the nearest station, the velocity of the top layer of its
     * refraction settings.
     */
    public static RefractionTomography forProject(RefractionHelper helper)
    {
        ArrayList<double[]> stations = new ArrayList<double[]>();
        try
        {
            for (Table_Abstract table : new Table_Abstract[] { helper.shotTable(), helper.receiverTable() })
            {
                if (table == null || !table.column_exists(FileUtils.STATION_X) || !table.column_exists(FileUtils.STATION_Y)) continue;
                int cx = table.column_indexOfColumn(FileUtils.STATION_X), cy = table.column_indexOfColumn(FileUtils.STATION_Y);
                int cz = table.column_exists(Pecos.getColNameElev(0)) ? table.column_indexOfColumn(Pecos.getColNameElev(0)) : -1;
                for (int r = 0; r < table.row_count(); r++)
                    stations.add(new double[] { table.getDouble(r, cx), table.getDouble(r, cy), cz < 0 ? 0.0 : table.getDouble(r, cz) });
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        double minX = 0, minY = 0, maxX = 0, maxY = 0, cell = PROJECT_CELL_SIZE;
        for (int n = 0; n < stations.size(); n++)
        {
            double[] s = stations.get(n);
            minX = n == 0 ? s[0] : Math.min(minX, s[0]);
            minY = n == 0 ? s[1] : Math.min(minY, s[1]);
            maxX = n == 0 ? s[0] : Math.max(maxX, s[0]);
            maxY = n == 0 ? s[1] : Math.max(maxY, s[1]);
        }
        // For example, stations at x 0 .. 500 give nx 3 + 20 = 23 from -25, which covers -25 ..
        // 550. Cells are 5 m high, so 50 of them reach 250 m. With no stations the model is 3 by 3
        // from (-25, -25) with surface 0.
        RefractionTomography model = new RefractionTomography(minX - cell, minY - cell, cell, cell / 5, 3 + (int) ((maxX - minX) / cell),
            3 + (int) ((maxY - minY) / cell), PROJECT_CELLS, 0.0, helper.modelSettings().getVelocity(0));
        for (int i = 0; i < model.nx; i++)
            for (int j = 0; j < model.ny; j++)
            {
                // Distance is taken from the column centre. Ties keep the first station found.
                double x = model.originX + (i + 0.5) * cell, y = model.originY + (j + 0.5) * cell, nearest = Double.MAX_VALUE;
                for (double[] s : stations)
                {
                    double d = (s[0] - x) * (s[0] - x) + (s[1] - y) * (s[1] - y);
                    if (d < nearest)
                    {
                        nearest = d;
                        model.surface[i][j] = (float) s[2];
                    }
                }
            }
        return model;
    }

    /** A copy for another ray thread: it shares the geometry and slowness, with its own sums and entries */
    public RefractionTomography(RefractionTomography source)
    {
        originX = source.originX;
        originY = source.originY;
        cellSizeX = source.cellSizeX;
        cellSizeY = source.cellSizeY;
        cellSizeZ = source.cellSizeZ;
        nx = source.nx;
        ny = source.ny;
        nz = source.nz;
        surface = source.surface;
        // The same arrays as the source, so applyObservations on any copy changes the slowness of
        // all. grid starts null, so each copy makes its own.
        slowness = source.slowness;
        clearObservations();
    }

    public double getCellSizeX() { return cellSizeX; }

    public double getCellSizeY() { return cellSizeY; }

    public double getCellSize() { return Math.min(cellSizeX, cellSizeY); }

    // ---------------------------------------------------------------- lookups

    protected int columnX(double x) { return Math.max(0, Math.min(nx - 1, (int) Math.floor((x - originX) / cellSizeX))); }

    /**
     * Positions outside the model go to the edge column.
     */
    protected int columnY(double y) { return Math.max(0, Math.min(ny - 1, (int) Math.floor((y - originY) / cellSizeY))); }

    /**
     * Sets {@link #cellValue} to the surface elevation at a position: bilinear between the column
     * centres with interpolate, else that of the column holding it; a position outside the model takes
     * the nearest column, unless clamp is false (cellValue NaN).
     */
    public void computeCell(double x, double y, boolean interpolate, boolean clamp)
    {
        // Measured from the column centres. For example, origin 0, cell 25 and x 37.5 give fx 1.0,
        // the centre of column 1. The bounds -0.5 and n - 0.5 are the model edges.
        double fx = (x - originX) / cellSizeX - 0.5, fy = (y - originY) / cellSizeY - 0.5;
        if (!clamp && (fx < -0.5 || fy < -0.5 || fx > nx - 0.5 || fy > ny - 0.5))
        {
            cellValue = Double.NaN;
            return;
        }
        if (!interpolate)
        {
            cellValue = surface[columnX(x)][columnY(y)];
            return;
        }
        // Within half a cell of an edge, the value is that of the edge column.
        fx = Math.max(0, Math.min(nx - 1, fx));
        fy = Math.max(0, Math.min(ny - 1, fy));
        int i0 = (int) Math.floor(fx), j0 = (int) Math.floor(fy);
        // At the last column tx is 0, so the clamped neighbour adds nothing.
        int i1 = Math.min(i0 + 1, nx - 1), j1 = Math.min(j0 + 1, ny - 1);
        double tx = fx - i0, ty = fy - j0;
        cellValue = (1 - tx) * (1 - ty) * surface[i0][j0] + tx * (1 - ty) * surface[i1][j0]
                  + (1 - tx) * ty * surface[i0][j1] + tx * ty * surface[i1][j1];
    }

    /** Slowness (ms/m) at a point; the air's above the surface, the deepest cell's below the model */
    public float slownessAt(double x, double y, double z)
    {
        int i = columnX(x), j = columnY(y);
        double depth = surface[i][j] - z;
        if (depth < 0.0) return AIR_SLOWNESS;
        // Depth is truncated to a cell. Depths past the model read the deepest cell.
        return slowness[i][j][Math.min(nz - 1, (int) (depth / cellSizeZ))];
    }

    // ---------------------------------------------------------------- straight rays

    /** Sets {@link #directValue} to the time (ms) of the straight ray between two points */
    public void computeDirect(double sx, double sy, double sz, double rx, double ry, double rz)
    {
        traceRay(sx, sy, sz, rx, ry, rz);
    }

    /**
     * Traces the straight ray between two points in steps of half a cell height, keeping the cells it
     * crosses; sets {@link #directValue} (ms). Points above the surface are taken at the surface (the
     * stations stand on it).
     */
    public void traceRay(double sx, double sy, double sz, double rx, double ry, double rz)
    {
        rayCells.clear();
        rayLengths.clear();
        double length = Math.sqrt((rx - sx) * (rx - sx) + (ry - sy) * (ry - sy) + (rz - sz) * (rz - sz));
        // For example, length 100 and cellSizeZ 5 give 40 steps of 2.5 m. Zero length gives one
        // step of 0 m and time 0.
        int steps = Math.max(1, (int) Math.ceil(length / (0.5 * cellSizeZ)));
        double step = length / steps, time = 0.0;
        for (int n = 0; n < steps; n++)
        {
            // Each step is sampled at its midpoint.
            double f = (n + 0.5) / steps;
            double x = sx + f * (rx - sx), y = sy + f * (ry - sy), z = sz + f * (rz - sz);
            int i = columnX(x), j = columnY(y);
            // Clamping k at 0 gives points above the surface the top cell, not the air.
            int k = Math.max(0, Math.min(nz - 1, (int) ((surface[i][j] - z) / cellSizeZ)));
            time += step * slowness[i][j][k];
            rayCells.add(new int[] { i, j, k });
            rayLengths.add(step);
        }
        directValue = time;
    }

    /** Spreads the residual of a pick (ms) against the last straight ray evenly over its length */
    public void addObservation(float pickTime, float weight)
    {
        // Acts on the ray of the last traceRay, which must be the one for this pick.
        double total = 0.0;
        for (double l : rayLengths) total += l;
        // Also returns for a zero-length ray, whose residual cannot be spread.
        if (!(total > 0.0)) return;
        // Slowness change per metre. For example, pick 50, direct 40 and length 100 give 0.1 ms/m.
        double change = (pickTime - directValue) / total;
        for (int n = 0; n < rayCells.size(); n++)
        {
            int[] c = rayCells.get(n);
            // Steps in the same cell add to its weight as well as its change. The cell's mean
            // therefore stays equal to change.
            double w = weight * rayLengths.get(n);
            update[c[0]][c[1]][c[2]] += (float) (w * change);
            updateWeight[c[0]][c[1]][c[2]] += (float) w;
        }
    }

    // ---------------------------------------------------------------- sections

    /** A section grid large enough for any line across the model */
    public TomographyGrid createGrid()
    {
        float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
        for (float[] row : surface)
            for (float z : row)
            {
                low = Math.min(low, z);
                high = Math.max(high, z);
            }
        double cell = cellSizeZ;
        // For example, nz 50, cell 5 and 12 m of relief give 50 + 2 + 3 = 55 rows, from low - 250
        // up.
        int rows = nz + 2 + (int) Math.ceil((high - low) / cell);
        // The diagonal of the model. For example, 23 by 23 columns of 25 m give about 813.2 m, so
        // 2 + 163 = 165 columns.
        int columns = 2 + (int) Math.ceil(Math.hypot(nx * cellSizeX, ny * cellSizeY) / cell);
        // The constructor takes rows before columns.
        return new TomographyGrid(cell, low - nz * cell, rows, columns);
    }

    /** The section grid of this model (made on first use) */
    public TomographyGrid getGrid()
    {
        // Made lazily without locking. Each thread's copy has its own field.
        if (grid == null) grid = createGrid();
        return grid;
    }

    /**
     * Fills a section grid from the model along the line from a shot to a receiver: the shot at
     * distance 0, the receiver at the end; nodes above the surface get the air's slowness.
     */
    public void prepareGrid(TomographyGrid section, double shotX, double shotY, double receiverX, double receiverY)
    {
        double distance = Math.hypot(receiverX - shotX, receiverY - shotY);
        section.startX = shotX;
        section.startY = shotY;
        section.endX = receiverX;
        section.endY = receiverY;
        // One column past the receiver. For example, distance 103 and cell 5 give 1 + 21 = 22.
        section.lastColumn = Math.min(section.nx - 1, 1 + (int) Math.ceil(distance / section.cellSize));
        section.sourceX = 0.0;
        section.receiverX = distance;
        for (int i = 0; i <= section.lastColumn; i++)
        {
            // Columns past the receiver read the model at the receiver. With zero distance every
            // column reads at the shot.
            double f = distance > 0.0 ? Math.min(1.0, i * section.cellSize / distance) : 0.0;
            double x = shotX + f * (receiverX - shotX), y = shotY + f * (receiverY - shotY);
            // Columns after lastColumn keep older values. trace and draw never read them.
            for (int k = 0; k < section.nz; k++)
                section.slowness[i][k] = slownessAt(x, y, section.zOrigin + k * section.cellSize);
        }
    }

    public void loadGrid(TomographyGrid section, double shotX, double shotY, double receiverX, double receiverY)
    {
        // Same as prepareGrid.
        prepareGrid(section, shotX, shotY, receiverX, receiverY);
    }

    public void fillGrid(TomographyGrid section, double startX, double startY, double endX, double endY)
    {
        // Same as prepareGrid.
        prepareGrid(section, startX, startY, endX, endY);
    }

    /**
     * Spreads the residual of a pick (ms) against the ray last traced in a section over the cells of
     * its path, in proportion to their slowness, damped; the path's changes are smoothed (three-point
     * mean) smoothingPasses times first.
     */
    public void addGridObservation(TomographyGrid section, float pickTime, float weight, int smoothingPasses, float damping)
    {
        int count = section.cellCount;
        // Needs a trace on this section after prepareGrid. An unreachable receiver adds nothing.
        if (count < 1 || Double.isInfinite(section.travelTime)) return;
        double residual = pickTime - section.travelTime;
        double distance = Math.hypot(section.endX - section.startX, section.endY - section.startY);
        double weighted = 0.0;
        float[] nodeSlowness = new float[count];
        for (int n = 0; n < count; n++)
        {
            nodeSlowness[n] = section.slowness[section.pathColumns[n]][section.pathRows[n]];
            weighted += nodeSlowness[n] * section.pathLengths[n];
        }
        if (!(weighted > 0.0)) return;
        double[] change = new double[count];
        // Σ change[n] · pathLengths[n] = damping · residual, so before smoothing the path's
        // changes account for the damped residual. For example, damping 0.5 and residual 8 ms give
        // 4 ms.
        for (int n = 0; n < count; n++) change[n] = damping * residual * nodeSlowness[n] / weighted;
        for (int pass = 0; pass < smoothingPasses; pass++)
        {
            double[] previous = change.clone();
            // The two end nodes are never smoothed. Paths of fewer than three nodes are left as
            // they are.
            for (int n = 1; n + 1 < count; n++) change[n] = (previous[n - 1] + previous[n] + previous[n + 1]) / 3.0;
        }
        for (int n = 0; n < count; n++)
        {
            // The section column is mapped back to its world position along the line, clamped at
            // the receiver.
            double along = section.pathColumns[n] * section.cellSize;
            double f = distance > 0.0 ? Math.min(1.0, along / distance) : 0.0;
            double x = section.startX + f * (section.endX - section.startX), y = section.startY + f * (section.endY - section.startY);
            double z = section.zOrigin + section.pathRows[n] * section.cellSize;
            int i = columnX(x), j = columnY(y);
            double depth = surface[i][j] - z;
            // Nodes in the air change no cell.
            if (depth < 0.0) continue;
            int k = Math.min(nz - 1, (int) (depth / cellSizeZ));
            double w = weight * section.pathLengths[n];
            update[i][j][k] += (float) (w * change[n]);
            updateWeight[i][j][k] += (float) w;
        }
    }

    /** Adds the mean change gathered in each cell to its slowness (kept positive) and clears the sums */
    public void applyObservations()
    {
        for (int i = 0; i < nx; i++)
            for (int j = 0; j < ny; j++)
                for (int k = 0; k < nz; k++)
                    if (updateWeight[i][j][k] > 0f)
                        slowness[i][j][k] = Math.max(0.01f, slowness[i][j][k] + update[i][j][k] / updateWeight[i][j][k]);
        clearObservations();
    }

    protected void clearObservations()
    {
        update = new float[nx][ny][nz];
        updateWeight = new float[nx][ny][nz];
    }

    // ---------------------------------------------------------------- stations

    /** The shot residuals have been applied to the shot table: they are forgotten and the project is marked changed */
    public void updateShots()
    {
        // Also marks the project of the shared helper as changed.
        shotEntries.clear();
        RefractionHelper.getInstance().setModified(true);
    }

    public void updateReceivers()
    {
        // Same for the receivers.
        receiverEntries.clear();
        RefractionHelper.getInstance().setModified(true);
    }
}
