package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.InputFormDialog;

/**
 * First-arrival times from the eikonal equation: a velocity section v(z) = surface velocity + gradient z,
 * sampled on square cells, is solved by fast sweeping from a source at the surface; the surface row of
 * the travel-time field gives the model time at each offset, which {@link #run()} writes for every trace
 * into the column {@link #TIME_COLUMN} of the trace table.
 */
public class EikonalRunner
{
    public enum SolverType { Eikonal2D, Eikonal3D }
    public enum PickMode { InteractivePicks, AllPicks }
    public enum EikonalMethodType { Eikonal, FWI3D }
    public enum EikonalPickMode { Linear, Interactive }

    public static final String TIME_COLUMN = "EIKONAL_TIME";

    /** The velocity section and its travel-time field from a surface source at x = 0 */
    public static class Model
    {
        public final float[][] velocity;
        public final float[][] time;
        public final double cellSize;

        public Model(float[][] velocity, double cellSize)
        {
            this.velocity = velocity;
            this.cellSize = cellSize;
            this.time = solve(velocity, cellSize, 0, 0);
        }

        public int columns() { return velocity[0].length; }
        public int rows() { return velocity.length; }

        /** Travel time (ms) at the surface at an offset, linear between cells; NaN beyond the section */
        public double timeAt(double offset)
        {
            double x = Math.abs(offset) / cellSize;
            int i = (int) Math.floor(x);
            if (i >= columns() - 1) return i == columns() - 1 && x == i ? 1000.0 * time[0][i] : Double.NaN;
            double f = x - i;
            return 1000.0 * ((1.0 - f) * time[0][i] + f * time[0][i + 1]);
        }
    }

    public boolean accepted = false;
    public double cellSize = 5.0;
    public double surfaceVelocity = 1500.0;
    public double gradient = 1.0;
    public double maxOffset = 3000.0;
    public double depth = 500.0;
    protected Model model;

    /** The solver and pick mode of the callers' menus; the section is solved the same way for each */
    public EikonalRunner(SolverType solver, PickMode pickMode)
    {
    }

    public EikonalRunner(EikonalMethodType method, EikonalPickMode pickMode)
    {
    }

    public Model getModel() { return model; }

    /** Asks for the section's parameters; when the user accepts, runs the solver */
    public void configure()
    {
        try
        {
            InputFormDialog dialog = new InputFormDialog(null, "Eikonal solver", "Cell size", "Surface velocity", "Velocity gradient (1/s)", "Largest offset", "Depth");
            dialog.setFieldText(0, Double.toString(cellSize));
            dialog.setFieldText(1, Double.toString(surfaceVelocity));
            dialog.setFieldText(2, Double.toString(gradient));
            dialog.setFieldText(3, Double.toString(maxOffset));
            dialog.setFieldText(4, Double.toString(depth));
            dialog.display();
            accepted = dialog.confirmed;
            if (!accepted) return;
            cellSize = dialog.getFieldDouble(0, 5.0, 0.5, 1000.0);
            surfaceVelocity = dialog.getFieldDouble(1, 1500.0, 100.0, 10000.0);
            gradient = dialog.getFieldDouble(2, 1.0, 0.0, 100.0);
            maxOffset = dialog.getFieldDouble(3, 3000.0, 10.0, 100000.0);
            depth = dialog.getFieldDouble(4, 500.0, 10.0, 20000.0);
            run();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void showDialog() { configure(); }

    /** Builds the section, solves it and writes the model time of every trace of the open project */
    public void run()
    {
        try
        {
            model = new Model(section(surfaceVelocity, gradient, maxOffset, depth, cellSize), cellSize);
            RefractionHelper helper = RefractionHelper.getInstance();
            if (helper.isProjectOpen() && helper.getTraceData() != null)
                writeTimes(helper.getTraceData().traceTable(), model);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** A section of velocity v0 + gradient z, of the width and depth given */
    public static float[][] section(double v0, double gradient, double width, double depth, double cellSize)
    {
        int nx = (int) Math.ceil(width / cellSize) + 1;
        int nz = (int) Math.ceil(depth / cellSize) + 1;
        float[][] velocity = new float[nz][nx];
        for (int z = 0; z < nz; z++)
            java.util.Arrays.fill(velocity[z], (float) (v0 + gradient * z * cellSize));
        return velocity;
    }

    /** Writes the model time at each trace's offset into the time column (0 beyond the section) */
    public static void writeTimes(ITraceTable table, Model model) throws Exception
    {
        if (table == null || !table.column_exists(Segy_Dictionary.OFFSET)) return;
        int offsetColumn = table.column_indexOfColumn(Segy_Dictionary.OFFSET);
        int timeColumn = table.column_append(TIME_COLUMN, DataType.Float);
        for (long row = 0; row < table.rowCount(); row++)
        {
            double t = model.timeAt(table.getFloat(row, offsetColumn));
            table.putFloat(row, timeColumn, Double.isNaN(t) ? 0.0f : (float) t);
        }
        table.saveCurrentSection();
    }

    /**
     * Fast sweeping solution of |grad t| = 1 / v on a grid of square cells (rows = depth, columns = x),
     * from a point source at (row, column); returns the travel times in seconds.
     */
    public static float[][] solve(float[][] velocity, double h, int sourceRow, int sourceColumn)
    {
        int nz = velocity.length, nx = velocity[0].length;
        double[][] t = new double[nz][nx];
        for (double[] row : t) java.util.Arrays.fill(row, Double.MAX_VALUE);
        t[sourceRow][sourceColumn] = 0.0;
        int[][] orders = { { 1, 1 }, { -1, 1 }, { -1, -1 }, { 1, -1 } };
        for (int iteration = 0; iteration < 4; iteration++)
        {
            for (int[] order : orders)
            {
                for (int zi = 0; zi < nz; zi++)
                {
                    int z = order[0] > 0 ? zi : nz - 1 - zi;
                    for (int xi = 0; xi < nx; xi++)
                    {
                        int x = order[1] > 0 ? xi : nx - 1 - xi;
                        if (z == sourceRow && x == sourceColumn) continue;
                        double a = Math.min(x > 0 ? t[z][x - 1] : Double.MAX_VALUE, x < nx - 1 ? t[z][x + 1] : Double.MAX_VALUE);
                        double b = Math.min(z > 0 ? t[z - 1][x] : Double.MAX_VALUE, z < nz - 1 ? t[z + 1][x] : Double.MAX_VALUE);
                        if (a == Double.MAX_VALUE && b == Double.MAX_VALUE) continue;
                        double f = h / velocity[z][x];
                        double candidate;
                        if (Math.abs(a - b) >= f) candidate = Math.min(a, b) + f;
                        else candidate = 0.5 * (a + b + Math.sqrt(2.0 * f * f - (a - b) * (a - b)));
                        if (candidate < t[z][x]) t[z][x] = candidate;
                    }
                }
            }
        }
        float[][] out = new float[nz][nx];
        for (int z = 0; z < nz; z++) for (int x = 0; x < nx; x++) out[z][x] = (float) t[z][x];
        return out;
    }
}
