package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A set of flags: stacked traces and stack velocities at points of the project area, each in a cell
 * of the stack grid. Between the flags, values and velocities are interpolated by inverse-distance
 * weighting. The selected flag is the geometry the stack windows work on.
 */
public class Flags implements Drawable
{
    /** One flag: its cell, its world point, its stack velocity and its stacked trace */
    public static class Flag {
        public int i, j;
        public double x, y;
        public double velocity;
        public float[] values;
        public Flag(int i, int j, double x, double y) { this.i = i; this.j = j; this.x = x; this.y = y; }
    }

    protected ArrayList<Flag> flags = new ArrayList<Flag>();
    /** The selected flag, or null */
    public Flag geometry;
    /** Time of the first sample, sample interval (ms) and sample count of the stacked traces */
    protected float start = 0.0f, interval = 4.0f;
    protected int sampleCount = 0;
    /** Size of a cell of the stack grid */
    public double cellSize = 25.0;

    public int count() { return flags.size(); }
    public int getCount() { return flags.size(); }

    public void setSampling(float start, float interval, int count) {
        this.start = start;
        this.interval = interval;
        this.sampleCount = count;
    }

    /** Adds a flag at a world point (the cell follows from the cell size), or replaces the one of that cell */
    public Flag add(double x, double y, double velocity, float[] values) {
        // Floor, not truncation, so negative coordinates get their own cells: x = -1 with cell
        // size 25 is cell -1, not 0.
        int i = (int) Math.floor(x / cellSize), j = (int) Math.floor(y / cellSize);
        Flag flag = find(i, j);
        if (flag == null) {
            flag = new Flag(i, j, x, y);
            flags.add(flag);
        }
        // A replaced flag keeps the world point it was first added at; only its velocity and trace
        // change.
        flag.velocity = velocity;
        flag.values = values;
        // The sample count only grows, so shorter traces are padded with zeros in valuesAt.
        if (values != null) sampleCount = Math.max(sampleCount, values.length);
        return flag;
    }

    protected Flag find(int i, int j) {
        for (Flag flag : flags) if (flag.i == i && flag.j == j) return flag;
        return null;
    }

    /** Selects the flag of a cell; false when the cell has none */
    public boolean select(int i, int j) {
        Flag flag = find(i, j);
        if (flag == null) return false;
        geometry = flag;
        return true;
    }

    /** Moves the selected flag by a number of cells */
    public void move(int di, int dj) {
        if (geometry == null) return;
        geometry.i += di;
        geometry.j += dj;
        // The world point moves with the cell, so the two stay consistent. The target cell is not
        // checked, so two flags may share it, and find then returns the earlier one.
        geometry.x += di * cellSize;
        geometry.y += dj * cellSize;
    }

    /** Inverse-distance weights of the flags at a point; an exact hit takes all the weight */
    protected double[] weights(double x, double y) {
        double[] w = new double[flags.size()];
        for (int k = 0; k < w.length; k++) {
            double d2 = Math.pow(flags.get(k).x - x, 2) + Math.pow(flags.get(k).y - y, 2);
            // The 1e-12 squared-distance cut-off counts as an exact hit; weights already set for
            // earlier flags are cleared so that flag alone decides the value.
            if (d2 < 1e-12) {
                java.util.Arrays.fill(w, 0.0);
                w[k] = 1.0;
                return w;
            }
            // Weights fall with the square of the distance: flags at distances 1 and 2 get 1 and
            // 0.25, so they give 80% and 20% of the result.
            w[k] = 1.0 / d2;
        }
        return w;
    }

    /** The stacked trace at a point */
    public float[] valuesAt(double x, double y) {
        float[] out = new float[sampleCount];
        double[] w = weights(x, y);
        double total = 0.0;
        for (int k = 0; k < w.length; k++) {
            float[] v = flags.get(k).values;
            // Flags without a trace add no weight to the total, so the traces that are present are
            // still averaged to full scale.
            if (v == null) continue;
            total += w[k];
            for (int s = 0; s < Math.min(v.length, out.length); s++) out[s] += (float) (w[k] * v[s]);
        }
        // With no flags, or none with a trace, the result stays all zeros.
        if (total > 0.0) for (int s = 0; s < out.length; s++) out[s] /= (float) total;
        return out;
    }

    /** The stacked value at a point and time (ms), linear between samples */
    public double valueAt(double x, double y, double time) {
        float[] v = valuesAt(x, y);
        // Fractional sample position: with start 0 and interval 4, time 10 gives p = 2.5, halfway
        // between samples 2 and 3.
        double p = (time - start) / interval;
        if (v.length == 0 || p < 0 || p > v.length - 1) return 0.0;
        int s = (int) p;
        // Here p is exactly the last sample, which has no sample after it to interpolate toward.
        if (s >= v.length - 1) return v[v.length - 1];
        return v[s] + (p - s) * (v[s + 1] - v[s]);
    }

    /** The stack velocity at a point; the datum does not change it (velocities are of the layer above it) */
    public double velocityAt(double x, double y, double datum) {
        double[] w = weights(x, y);
        double sum = 0.0, total = 0.0;
        for (int k = 0; k < w.length; k++) {
            sum += w[k] * flags.get(k).velocity;
            total += w[k];
        }
        // With no flags the velocity is 0.
        return total > 0.0 ? sum / total : 0.0;
    }

    /** Reads the flags of a text file: one flag a line, "x y velocity value..." */
    public void load(String path) {
        // Cleared first, so a read error leaves only the flags read before it. The selection is
        // dropped because it would point at a removed flag.
        flags.clear();
        geometry = null;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] parts = line.trim().split("\\s+");
                // Lines with fewer than three fields (x, y, velocity) are skipped.
                if (parts.length < 3) continue;
                float[] values = new float[parts.length - 3];
                for (int s = 0; s < values.length; s++) values[s] = Float.parseFloat(parts[s + 3]);
                add(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), values);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Writes the flags to a text file that load reads */
    public void save(String path) {
        try (PrintWriter out = new PrintWriter(path)) {
            for (Flag flag : flags) {
                StringBuilder sb = new StringBuilder().append(flag.x).append(' ').append(flag.y).append(' ').append(flag.velocity);
                if (flag.values != null) for (float v : flag.values) sb.append(' ').append(v);
                out.println(sb);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //------------------------------------------------------------------ Drawable: the flags on a map

    public boolean isDirty(int layer) { return true; }
    public int getStackSize(int layer) { return 0; }
    public void prepare(DrawContext context) { }
    public void extendValueRange(Range_Double valueRange, int layer) { }

    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {
        for (Flag flag : flags) {
            xRange.expandRange(flag.x);
            yRange.expandRange(flag.y);
        }
    }

    /** A triangle at each flag; the selected one filled */
    public void draw(DrawContext context, int layer) {
        // Flags are drawn only in pass 0.
        if (context.pass != 0) return;
        for (Flag flag : flags) {
            int x = context.transform.toScreenX(flag.x), y = context.transform.toScreenY(flag.y);
            int[] xs = { x - 5, x + 5, x }, ys = { y + 4, y + 4, y - 6 };
            context.graphics.setColor(flag == geometry ? Color.RED : Color.BLACK);
            if (flag == geometry) context.graphics.fillPolygon(xs, ys, 3);
            else context.graphics.drawPolygon(xs, ys, 3);
        }
    }
}
