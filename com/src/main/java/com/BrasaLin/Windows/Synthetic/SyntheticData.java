package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalRunner;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

/**
 * The model of the synthetic frame: a 2D velocity section (x along the line, z down, square cells) and the
 * first-arrival time curves computed from it.
 * <ul>
 * <li>{@link #generatePrimary} makes the section: its width and depth, and a velocity growing linearly
 * from the surface to the bottom;</li>
 * <li>{@link #generateSecondary} puts a body of one velocity into a rectangle of it;</li>
 * <li>{@link #editCurve} gives the cells inside a drawn polygon one velocity, {@link #adjustCurve} and
 * {@link #adjustAll} smooth the velocities inside the polygon or everywhere;</li>
 * <li>{@link #generateCurve} computes, by the eikonal equation, the times (ms) from a surface source to
 * receivers along the surface.</li>
 * </ul>
 * The section and curves are kept in a text file ({@link #save}, {@link #load}).
 */
public class SyntheticData implements Drawable
{
    /** A time curve: receiver positions and times (ms) */
    public static class Curve
    {
        public String name = "";
        public double sourceX;
        public double[] xs = new double[0];
        public double[] times = new double[0];
    }

    /**
     * Positions and cellSize share one unit, the metres of receiverSpacing in generateCurve.
     */
    public double cellSize = 25.0;
    /**
     * Indexed [row j, down in z][column i, along x]; each value belongs to the node at (i *
     * cellSize, j * cellSize).
     */
    protected float[][] velocity = new float[0][0];
    protected final ArrayList<Curve> curves = new ArrayList<Curve>();
    protected boolean dirty = true;

    public SyntheticData()
    {
        // 5000 by 1000 at 25 gives 201 columns and 41 rows.
        generatePrimary(5000.0, 1000.0, 1500.0, 5000.0);
    }

    public int columns() { return velocity.length == 0 ? 0 : velocity[0].length; }
    public int rows() { return velocity.length; }
    /**
     * Nodes sit on both edges, so 201 columns span 200 cells, 5000.
     */
    public double width() { return (columns() - 1) * cellSize; }
    public double depth() { return (rows() - 1) * cellSize; }
    public ArrayList<Curve> getCurves() { return curves; }

    /** Velocity of the cell at a position (x, z), nearest cell */
    public double velocityAt(double x, double z)
    {
        // The nearest node is used, clamped so that positions outside the section read the edge
        // value.
        int i = clamp((int) Math.round(x / cellSize), columns());
        int j = clamp((int) Math.round(z / cellSize), rows());
        return velocity[j][i];
    }

    protected static int clamp(int index, int count) { return Math.max(0, Math.min(count - 1, index)); }

    /** A new section of a width and depth, the velocity linear from the surface value to the bottom value */
    public void generatePrimary(double width, double depth, double surfaceVelocity, double bottomVelocity)
    {
        // At least two nodes each way keep (nz - 1) from being zero and the columns() - 2
        // interpolation index valid.
        int nx = Math.max(2, (int) Math.round(width / cellSize) + 1);
        int nz = Math.max(2, (int) Math.round(depth / cellSize) + 1);
        velocity = new float[nz][nx];
        for (int j = 0; j < nz; j++)
        {
            float v = (float) (surfaceVelocity + (bottomVelocity - surfaceVelocity) * j / (nz - 1));
            java.util.Arrays.fill(velocity[j], v);
        }
        // Old curves are dropped because they came from the replaced section.
        curves.clear();
        dirty = true;
    }

    /** Gives the cells in the rectangle [x1, x2] x [z1, z2] one velocity */
    public void generateSecondary(double x1, double x2, double z1, double z2, double value)
    {
        for (int j = 0; j < rows(); j++)
            for (int i = 0; i < columns(); i++)
            {
                double x = i * cellSize, z = j * cellSize;
                // Bounds are inclusive and only node positions are tested, so a rectangle narrower
                // than a cell may touch no node.
                if (x >= x1 && x <= x2 && z >= z1 && z <= z2) velocity[j][i] = (float) value;
            }
        dirty = true;
    }

    /** Gives the cells inside a polygon (x, depth) one velocity */
    public void editCurve(Polygon polygon, double value)
    {
        for (int j = 0; j < rows(); j++)
            for (int i = 0; i < columns(); i++)
                if (polygon.contains(i * cellSize, j * cellSize)) velocity[j][i] = (float) value;
        dirty = true;
    }

    /** Smooths the velocities inside a polygon over a box of the half-width (cells) given */
    public void adjustCurve(Polygon polygon, double halfWidth)
    {
        smooth((int) Math.round(halfWidth), polygon);
    }

    /** Smooths all velocities over a box of the half-width (cells) given */
    public void adjustAll(double halfWidth)
    {
        smooth((int) Math.round(halfWidth), null);
    }

    protected void smooth(int half, Polygon polygon)
    {
        // The half-width is rounded first, so values below 0.5 leave the section unchanged.
        if (half < 1) return;
        // Results go to a new array so every average reads only unsmoothed values.
        float[][] out = new float[rows()][columns()];
        for (int j = 0; j < rows(); j++)
            for (int i = 0; i < columns(); i++)
            {
                if (polygon != null && !polygon.contains(i * cellSize, j * cellSize)) { out[j][i] = velocity[j][i]; continue; }
                double sum = 0.0;
                int n = 0;
                // The box is clipped at the edges, so n is smaller there: half 1 averages 4 nodes
                // at a corner, 9 inside.
                for (int b = Math.max(0, j - half); b <= Math.min(rows() - 1, j + half); b++)
                    for (int a = Math.max(0, i - half); a <= Math.min(columns() - 1, i + half); a++) { sum += velocity[b][a]; n++; }
                out[j][i] = (float) (sum / n);
            }
        velocity = out;
        dirty = true;
    }

    /**
     * Computes the first-arrival curve of a surface source: times (ms) at receivers every receiverSpacing
     * metres within spreadKm kilometres on each side, at most maxPoints a side, with a random error of up to
     * 1 % of the time (from the seed; none when the seed is 0). The curve is kept under its name.
     */
    public Curve generateCurve(String name, double sourceX, double spreadKm, double receiverSpacing, int maxPoints, long seed)
    {
        Curve curve = new Curve();
        curve.name = name;
        curve.sourceX = sourceX;
        int source = clamp((int) Math.round(sourceX / cellSize), columns());
        // Only the surface row times[0] is read below; multiplying by 1000 gives ms.
        float[][] times = EikonalRunner.solve(velocity, cellSize, 0, source);
        Random random = seed == 0 ? null : new Random(seed);
        ArrayList<double[]> points = new ArrayList<double[]>();
        double spread = 1000.0 * spreadKm;
        // A 3 km spread at 50 spacing gives 60 steps a side, capped by maxPoints; receivers
        // outside [0, width] are skipped.
        int steps = (int) Math.min(maxPoints, Math.floor(spread / receiverSpacing));
        for (int k = -steps; k <= steps; k++)
        {
            double x = sourceX + k * receiverSpacing;
            if (x < 0.0 || x > width()) continue;
            double f = x / cellSize;
            // Capping i at columns - 2 keeps i + 1 in range; at x = width, w becomes 1 and the
            // last node is used.
            int i = Math.min((int) Math.floor(f), columns() - 2);
            double w = f - i;
            double t = 1000.0 * ((1.0 - w) * times[0][i] + w * times[0][i + 1]);
            // The factor lies in [0.99, 1.01); one seed always gives the same errors.
            if (random != null) t *= 1.0 + 0.01 * (2.0 * random.nextDouble() - 1.0);
            points.add(new double[] { x, t });
        }
        curve.xs = new double[points.size()];
        curve.times = new double[points.size()];
        for (int p = 0; p < points.size(); p++) { curve.xs[p] = points.get(p)[0]; curve.times[p] = points.get(p)[1]; }
        // A curve with the same name is replaced, not duplicated.
        curves.removeIf(c -> c.name.equals(name));
        curves.add(curve);
        dirty = true;
        return curve;
    }

    /** Writes the section and curves */
    public void save(String path)
    {
        try (PrintWriter out = new PrintWriter(new FileWriter(path)))
        {
            // Layout is "section nx nz cellSize", nz lines of nx values, then for each curve
            // "curve n sourceX name" and n lines of "x t".
            out.println("section " + columns() + " " + rows() + " " + cellSize);
            for (float[] row : velocity)
            {
                StringBuilder line = new StringBuilder();
                for (float v : row) line.append(v).append(' ');
                out.println(line.toString().trim());
            }
            for (Curve curve : curves)
            {
                out.println("curve " + curve.xs.length + " " + curve.sourceX + " " + curve.name);
                for (int p = 0; p < curve.xs.length; p++) out.println(curve.xs[p] + " " + curve.times[p]);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Reads a section and curves written by {@link #save} */
    public void load(String path)
    {
        try (BufferedReader in = new BufferedReader(new FileReader(path)))
        {
            String[] head = in.readLine().trim().split("\\s+");
            int nx = Integer.parseInt(head[1]), nz = Integer.parseInt(head[2]);
            float[][] section = new float[nz][nx];
            for (int j = 0; j < nz; j++)
            {
                String[] values = in.readLine().trim().split("\\s+");
                for (int i = 0; i < nx; i++) section[j][i] = Float.parseFloat(values[i]);
            }
            ArrayList<Curve> list = new ArrayList<Curve>();
            String line;
            while ((line = in.readLine()) != null)
            {
                // The limit of 4 keeps a name with spaces in one part.
                String[] parts = line.trim().split("\\s+", 4);
                // Lines that are not curve headers are skipped.
                if (parts.length < 3 || !parts[0].equals("curve")) continue;
                Curve curve = new Curve();
                int n = Integer.parseInt(parts[1]);
                curve.sourceX = Double.parseDouble(parts[2]);
                curve.name = parts.length > 3 ? parts[3] : "";
                curve.xs = new double[n];
                curve.times = new double[n];
                for (int p = 0; p < n; p++)
                {
                    String[] xy = in.readLine().trim().split("\\s+");
                    curve.xs[p] = Double.parseDouble(xy[0]);
                    curve.times[p] = Double.parseDouble(xy[1]);
                }
                list.add(curve);
            }
            // State is replaced only after the whole file parses, so a failure leaves the current
            // section and curves.
            cellSize = Double.parseDouble(head[3]);
            velocity = section;
            curves.clear();
            curves.addAll(list);
            dirty = true;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    // ------------------------------------------------------------------ Drawable

    @Override public boolean isDirty(int layer) { return dirty; }
    @Override public int getStackSize(int layer) { return 0; }
    @Override public void prepare(DrawContext context) { }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
    {
        xRange.expandRange(0.0);
        xRange.expandRange(width());
        yRange.expandRange(0.0);
        yRange.expandRange(depth());
        // Depth and times share the y axis, so both set its range.
        for (Curve curve : curves) for (double t : curve.times) yRange.expandRange(t);
    }

    @Override
    public void extendValueRange(Range_Double valueRange, int layer)
    {
        for (float[] row : velocity) for (float v : row) valueRange.expandRange(v);
    }

    /** The cells coloured from blue (slowest) to red (fastest), the curves in black */
    @Override
    public void draw(DrawContext context, int layer)
    {
        try
        {
            if (context.pass != 0 || columns() == 0) return;
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (float[] row : velocity) for (float v : row) { min = Math.min(min, v); max = Math.max(max, v); }
            // A span of at least 1 avoids dividing by zero; a uniform section draws all blue.
            float span = Math.max(1.0f, max - min);
            double half = 0.5 * cellSize;
            for (int j = 0; j < rows(); j++)
                for (int i = 0; i < columns(); i++)
                {
                    // Each cell is centred on its node, half a cell each way; min and abs allow an
                    // axis that runs either way.
                    int x1 = context.transform.toScreenX(i * cellSize - half), x2 = context.transform.toScreenX(i * cellSize + half);
                    int y1 = context.transform.toScreenY(j * cellSize - half), y2 = context.transform.toScreenY(j * cellSize + half);
                    float f = (velocity[j][i] - min) / span;
                    context.graphics.setColor(new Color(f, 0.2f, 1.0f - f));
                    context.graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
                }
            context.graphics.setColor(Color.BLACK);
            for (Curve curve : curves)
                for (int p = 0; p + 1 < curve.xs.length; p++) context.drawLine(curve.xs[p], curve.times[p], curve.xs[p + 1], curve.times[p + 1]);
            // Reached only after a complete pass-0 draw, so a failed draw stays dirty.
            dirty = false;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
