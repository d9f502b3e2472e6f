package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.FWI.VelocityGrid;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The runs of the tomography windows, by solver type and pick mode.
 * <ul>
 * <li>Eikonal3D: first-arrival times from the eikonal equation, solved by fast sweeping on square cells of a
 * velocity section from a source at its surface ({@link #getModel()}). With InteractivePicks the section runs
 * from the first node of the project's interactive model towards its farthest, each column with the velocity
 * profile that the model's picks give at its place; with Linear it is surface velocity + gradient z.</li>
 * <li>FWI3D: the velocity grid of the project's stations (velocities rising linearly with depth; with
 * InteractivePicks, those of the interactive model's picks), saved under a name and made the project's.</li>
 * </ul>
 */
public class EikonalRunner
{
    public enum SolverType { Eikonal3D, FWI3D }
    public enum PickMode { InteractivePicks, Linear }

    /** The solver and pick mode under the names the FWI window gives them */
    public static final class EikonalMethodType { public static final SolverType FWI3D = SolverType.FWI3D; }
    public static final class EikonalPickMode { public static final PickMode Linear = PickMode.Linear; }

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
            // The source sits at row 0, column 0, so every time is measured from the surface at x
            // = 0.
            this.time = solve(velocity, cellSize, 0, 0);
        }

        public int columns() { return velocity[0].length; }
        public int rows() { return velocity.length; }

        /** Travel time (ms) at the surface at an offset, linear between cells; NaN beyond the section */
        public double timeAt(double offset)
        {
            // Offsets on either side map to the same column. Example: cell size 5 and offset -12.5
            // give x = 2.5, so the result is the mean of columns 2 and 3, times 1000 for
            // milliseconds.
            double x = Math.abs(offset) / cellSize;
            int i = (int) Math.floor(x);
            // Only an offset landing exactly on the last column has a value there; anything past
            // it is NaN.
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
    /** The FWI grid: its name, bin width, depth step and depth below the lowest station */
    public String name = "fwi1";
    public double binWidth = 25.0;
    public double depthStep = 10.0;
    public double depthMargin = 100.0;
    protected final SolverType solver;
    protected final PickMode pickMode;
    protected Model model;

    public EikonalRunner(SolverType solver, PickMode pickMode)
    {
        this.solver = solver;
        this.pickMode = pickMode;
    }

    public Model getModel() { return model; }

    /** Asks for the parameters of the run; when the user accepts, runs it (accepted when it ran) */
    public void configure()
    {
        try
        {
            boolean fwi = solver == SolverType.FWI3D;
            String[] labels = fwi ? new String[] { "Name", "Bin width", "Depth step", "Depth below the stations" }
                : new String[] { "Cell size", "Largest offset", "Depth", "Surface velocity", "Velocity gradient (1/s)" };
            String[] values = fwi ? new String[] { name, "" + binWidth, "" + depthStep, "" + depthMargin }
                : new String[] { "" + cellSize, "" + maxOffset, "" + depth, "" + surfaceVelocity, "" + gradient };
            // For an interactive-picks eikonal run only the first three fields are asked, so
            // surface velocity and gradient keep their values and the linear section does not use
            // them.
            int count = fwi || pickMode == PickMode.Linear ? labels.length : 3;
            InputFormDialog dialog = new InputFormDialog(null, fwi ? "FWI velocity grid" : "Eikonal solver", Arrays.copyOf(labels, count));
            for (int i = 0; i < count; i++) dialog.setFieldText(i, values[i]);
            dialog.display();
            // Reset before the dialog result so that a cancelled dialog leaves accepted false.
            accepted = false;
            if (!dialog.confirmed) return;
            if (fwi)
            {
                name = dialog.getFieldText(0).trim().isEmpty() ? name : dialog.getFieldText(0).trim();
                binWidth = dialog.getFieldDouble(1, 25.0, 1.0, 10000.0);
                depthStep = dialog.getFieldDouble(2, 10.0, 1.0, 1000.0);
                depthMargin = dialog.getFieldDouble(3, 100.0, 0.0, 20000.0);
            }
            else
            {
                cellSize = dialog.getFieldDouble(0, 5.0, 0.5, 1000.0);
                maxOffset = dialog.getFieldDouble(1, 3000.0, 10.0, 100000.0);
                depth = dialog.getFieldDouble(2, 500.0, 10.0, 20000.0);
                if (count > 3) surfaceVelocity = dialog.getFieldDouble(3, 1500.0, 100.0, 10000.0);
                if (count > 3) gradient = dialog.getFieldDouble(4, 1.0, 0.0, 100.0);
            }
            accepted = run();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void showDialog() { configure(); }

    /** Runs the solver on the open project; false when it could not */
    public boolean run()
    {
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            if (solver == SolverType.FWI3D)
            {
                VelocityGrid grid = new VelocityGrid(RefractionSettings.lineAzimuth(), depthMargin, binWidth, depthStep, true, false, 0.0);
                if (pickMode == PickMode.InteractivePicks) grid.computeTravelTimes(0);
                grid.saveModel(name);
                helper.setVelocityGrid(grid);
                return true;
            }
            float[][] velocity = pickMode == PickMode.InteractivePicks ? section(helper.tomographyModel(), maxOffset, depth, cellSize)
                : section(surfaceVelocity, gradient, maxOffset, depth, cellSize);
            model = new Model(velocity, cellSize);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // On failure the previous model stays in place.
            return false;
        }
    }

    /**
     * A section of the width and depth given through the picks of an interactive model: from its first node
     * with a layered model towards the farthest (along x when there is one), each column with the velocities
     * the model gives at its place
     */
    public static float[][] section(TomographyModel picks, double width, double depth, double cellSize) throws Exception
    {
        // One more node than cells so both edges are included: width 3000 and cell size 5 give 601
        // columns.
        int nx = (int) Math.ceil(width / cellSize) + 1;
        int nz = (int) Math.ceil(depth / cellSize) + 1;
        // The depth passed reaches half a cell beyond the last of the nz rows.
        picks.setDepthSampling((nz + 0.5) * cellSize, cellSize);
        ArrayList<TomographyModel.Sample> samples = picks.getSamples();
        if (samples.isEmpty()) throw new Exception("No picks of the interactive model make a layered model");
        TomographyModel.Sample first = samples.get(0);
        double dx = 1.0, dy = 0.0, length = 0.0;
        for (TomographyModel.Sample sample : samples)
        {
            double d = Math.hypot(sample.xPosition - first.xPosition, sample.yPosition - first.yPosition);
            // Only a strictly larger distance replaces the direction, so the first of equally
            // distant samples wins. If every sample sits on the first, the section runs along +x.
            if (d <= length) continue;
            length = d;
            dx = (sample.xPosition - first.xPosition) / d;
            dy = (sample.yPosition - first.yPosition) / d;
        }
        float[][] velocity = new float[nz][nx];
        for (int x = 0; x < nx; x++)
        {
            picks.locate(first.xPosition + x * cellSize * dx, first.yPosition + x * cellSize * dy);
            for (int z = 0; z < nz; z++) velocity[z][x] = (float) picks.gridValues[z];
        }
        return velocity;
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
                        // The source keeps its time of zero and is never updated.
                        if (z == sourceRow && x == sourceColumn) continue;
                        double a = Math.min(x > 0 ? t[z][x - 1] : Double.MAX_VALUE, x < nx - 1 ? t[z][x + 1] : Double.MAX_VALUE);
                        double b = Math.min(z > 0 ? t[z - 1][x] : Double.MAX_VALUE, z < nz - 1 ? t[z + 1][x] : Double.MAX_VALUE);
                        // A cell with no reached neighbour has nothing to update from yet; a later
                        // sweep in another direction reaches it.
                        if (a == Double.MAX_VALUE && b == Double.MAX_VALUE) continue;
                        double f = h / velocity[z][x];
                        double candidate;
                        // When one neighbour is unreached or the two differ by at least h / v,
                        // only the smaller one is used; this also keeps MAX_VALUE out of the
                        // square root. Example: h = 5, v = 1500 gives f = 0.00333 s, so a = 0, b =
                        // 0.01 gives 0.00333.
                        if (Math.abs(a - b) >= f) candidate = Math.min(a, b) + f;
                        else candidate = 0.5 * (a + b + Math.sqrt(2.0 * f * f - (a - b) * (a - b)));
                        // Sweeps only ever lower a time, so repeated iterations cannot undo an
                        // earlier, shorter path.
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
