package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A layered refraction model: flat layers of constant velocity over a half space. It gives the
 * travel time of the direct wave and of the head wave of each refractor (the branches), the first
 * arrival and its branch, and the ray paths from the sources to the points of a receiver path.
 * As a Drawable it draws the sources, the path and the rays on a map; the layer value is a
 * {@link RefractionMode}.
 */
public class RefractionModel implements Drawable
{
    /** What the model draws */
    public enum RefractionMode {
        Map, Branch
    }

    /** A point of the model: a world location and the bin grid it was picked on */
    public static class Point {
        public double x, y;
        public Grid3D_Conversion grid;
        public Point(double x, double y, Grid3D_Conversion grid) { this.x = x; this.y = y; this.grid = grid; }
    }

    /** A ray from a source to a receiver: its end point, offset, time, branch and path */
    public static class Ray {
        public double x, y;
        public double sourceX, sourceY;
        public double offset;
        public float time;
        public int branch;
        /** World points of the path in plan view */
        public float[] points;
    }

    /** The time window the model times are read in, in ms */
    public static class TimeRange {
        public double start = 0.0, end = 1000.0;
    }

    /** Layer velocities from the top down; the last one is the half space */
    protected double[] velocities = { 1500.0 };
    /** Layer thicknesses from the top down, one less than the velocities */
    protected double[] thicknesses = {};

    public float[] sourceXs = new float[0];
    public float[] sourceYs = new float[0];
    public float[] pathX = new float[0];
    public float[] pathY = new float[0];
    public boolean hasPath = false;
    public ArrayList<Ray> rays = new ArrayList<Ray>();
    public Ray selectedRay = new Ray();
    public Point lastPoint;
    public boolean needsUpdate = true;

    public double maxDistance = 40.0;
    public boolean optionEnabled = false;
    public boolean velocityMode = false;
    public boolean timeMode = false;
    public double referenceVelocity = 1500.0;
    public boolean delayEnabled = false;
    public boolean timeShiftEnabled = true;
    public double sampleRate = 1500.0;
    public TimeRange timeRange = new TimeRange();
    public Color rayColor = Color.BLUE;
    public Color sourceColor = Color.RED;

    protected RefractionHelper project;

    public RefractionModel() {
    }

    /** Sets the layers: velocities from the top down and the thicknesses of all but the last */
    public void setLayers(double[] velocities, double[] thicknesses) {
        // The last velocity is the half space, which has no thickness.
        if (velocities.length < 1 || thicknesses.length != velocities.length - 1) {
            throw new IllegalArgumentException("a model needs n velocities and n-1 thicknesses");
        }
        // Copied, so later changes to the caller's arrays do not reach the model.
        this.velocities = velocities.clone();
        this.thicknesses = thicknesses.clone();
        this.needsUpdate = true;
    }

    /** Number of branches: the direct wave and one head wave per refractor */
    public int branchCount() { return velocities.length; }

    /** Travel time in ms of a branch at an offset: 0 the direct wave, n the head wave on top of layer n;
     *  NaN where the head wave does not exist (below its critical distance or a slower refractor) */
    public double branchTime(int branch, double offset) {
        double x = Math.abs(offset);
        // Branch must be from 0 to the number of velocities minus 1; the sign of the offset is
        // ignored.
        double v = velocities[branch];
        double time = x / v;
        double critical = 0.0;
        for (int i = 0; i < branch; i++) {
            // A layer as fast as or faster than the refractor gives no head wave on it.
            if (velocities[i] >= v) return Double.NaN;
            // Example: velocities 1000 and 2000, thickness 10, offset 100. Head wave 100/2000 +
            // 2*10*0.000866 = 0.0673 s, so 67.3 ms. Direct wave 100 ms. Critical distance
            // 2*10*tan(30°) = 11.5.
            double q = Math.sqrt(1.0 / (velocities[i] * velocities[i]) - 1.0 / (v * v));
            time += 2.0 * thicknesses[i] * q;
            critical += 2.0 * thicknesses[i] * Math.tan(Math.asin(velocities[i] / v));
        }
        if (x < critical) return Double.NaN;
        // Times are offset over velocity scaled to ms, so velocity is in distance per second.
        return 1000.0 * time;
    }

    /** The branch of the first arrival at an offset */
    public int branchAt(double offset) {
        int best = 0;
        // The direct wave always gives a number, so it is the baseline; ties keep the shallower
        // branch.
        double bestTime = branchTime(0, offset);
        for (int b = 1; b < velocities.length; b++) {
            double t = branchTime(b, offset);
            if (!Double.isNaN(t) && t < bestTime) {
                best = b;
                bestTime = t;
            }
        }
        return best;
    }

    /** Model time in ms at a location for an offset: the first arrival, or with first false the branch of the
     *  deepest refractor (the direct wave if it does not arrive); with time mode the reduction by the
     *  reference velocity is taken off */
    public float getTime(double x, double y, float offset, boolean first) {
        // x and y are not read; the time depends only on the offset.
        int branch = first ? branchAt(offset) : velocities.length - 1;
        double t = branchTime(branch, offset);
        // Falls back to the direct wave where the chosen branch has no time.
        if (Double.isNaN(t)) t = branchTime(0, offset);
        // Example: offset 100 at reference 1500 takes 66.7 ms off. A reference of zero or less
        // skips the reduction.
        if (timeMode && referenceVelocity > 0.0) t -= 1000.0 * Math.abs(offset) / referenceVelocity;
        return (float) t;
    }

    //------------------------------------------------------------------ project

    public void setProject(RefractionHelper project) { this.project = project; }

    /** Reads the layers of the model from the settings of a project */
    public void loadProject(RefractionHelper project) {
        this.project = project;
        apply(RefractionHelper.getSettings());
    }
    public void open(RefractionHelper project) { loadProject(project); }
    public void reload(RefractionHelper project) { loadProject(project); clear(); }

    /** Reads the layers from refraction settings */
    public void apply(RefractionSettings settings) {
        try {
            int n = settings.getMaxLayer() + 1;
            // A max layer below zero leaves the layers unchanged.
            if (n < 1) return;
            double[] v = new double[n];
            double[] h = new double[n - 1];
            for (int i = 0; i < n; i++) v[i] = settings.getVelocity(i);
            for (int i = 0; i < n - 1; i++) h[i] = settings.getThickness(i);
            setLayers(v, h);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Writes the model time of each trace into a header column (ms), from the trace offsets */
    public void apply(Ensemble ensemble, String column, boolean first) {
        try {
            int offsetIndex = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
            int timeIndex = ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, column, DataType.Float);
            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace trace = ensemble.trace(t);
                // The header offset is narrowed to float before timing.
                float offset = (float) trace.header().getDouble(offsetIndex);
                trace.header().putFloat(timeIndex, getTime(0.0, 0.0, offset, first));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Shifts each trace up by its model time (a moveout of the first arrivals) */
    public void apply(Ensemble ensemble, boolean first) {
        try {
            int offsetIndex = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace trace = ensemble.trace(t);
                float offset = (float) trace.header().getDouble(offsetIndex);
                // Negative, so a first break matching the model moves to near time zero.
                trace.data().addShiftToFirstSampleCoord(-getTime(0.0, 0.0, offset, first));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    //------------------------------------------------------------------ sources, path and rays

    public void setSources(int count, float[] xs, float[] ys) {
        // A count above the array length pads with zeros; a negative count throws.
        sourceXs = java.util.Arrays.copyOf(xs, count);
        sourceYs = java.util.Arrays.copyOf(ys, count);
        needsUpdate = true;
    }

    public void setPath(int count, float[] xs, float[] ys) {
        pathX = java.util.Arrays.copyOf(xs, count);
        pathY = java.util.Arrays.copyOf(ys, count);
        hasPath = count > 0;
        needsUpdate = true;
    }

    /** Rays from the first point of the path (the source) to every other point of it */
    public void computeRays() {
        rays.clear();
        if (!hasPath || pathX.length < 1) return;
        // A path with one point gives no rays.
        for (int i = 1; i < pathX.length; i++) {
            rays.add(ray(pathX[0], pathY[0], pathX[i], pathY[i]));
        }
        // A selection that already has a path is kept, even though the list was rebuilt.
        if (selectedRay == null || selectedRay.points == null) {
            selectedRay = rays.isEmpty() ? new Ray() : rays.get(rays.size() - 1);
        }
        needsUpdate = false;
    }

    /** Rays from every source to the last picked point */
    public void recompute() {
        rays.clear();
        // Without a picked point the list stays empty.
        if (lastPoint != null) {
            for (int i = 0; i < sourceXs.length; i++) {
                rays.add(ray(sourceXs[i], sourceYs[i], lastPoint.x, lastPoint.y));
            }
        }
        needsUpdate = false;
    }

    /** A ray between two points; its plan-view path goes down to the refractor and back up at the critical angle */
    protected Ray ray(double sx, double sy, double rx, double ry) {
        Ray r = new Ray();
        r.sourceX = sx;
        r.sourceY = sy;
        r.x = rx;
        r.y = ry;
        r.offset = Math.hypot(rx - sx, ry - sy);
        r.branch = branchAt(r.offset);
        r.time = getTime(rx, ry, (float) r.offset, true);
        double lead = 0.0;
        // Horizontal run down to the refractor at the critical angle; it is zero for the direct
        // wave, which gives a straight line.
        for (int i = 0; i < r.branch; i++) lead += thicknesses[i] * Math.tan(Math.asin(velocities[i] / velocities[r.branch]));
        // Capped at half the offset so the two bend points never cross. With the example above,
        // lead 5.77 at offset 100 gives f 0.0577. Zero offset puts every point at the source.
        double f = r.offset > 0.0 ? Math.min(0.5, lead / r.offset) : 0.0;
        r.points = new float[] { (float) sx, (float) sy,
            (float) (sx + f * (rx - sx)), (float) (sy + f * (ry - sy)),
            (float) (rx - f * (rx - sx)), (float) (ry - f * (ry - sy)),
            (float) rx, (float) ry };
        return r;
    }

    public int rayCount(boolean withPath) {
        int n = 0;
        for (Ray r : rays) if (!withPath || r.points != null) n++;
        return n;
    }

    /** Selects the ray that ends nearest a world location */
    public void selectLocation(int screenX, int screenY, double x, double y) {
        Ray nearest = null;
        double best = Double.MAX_VALUE;
        for (Ray r : rays) {
            double d = Math.hypot(r.x - x, r.y - y);
            if (d < best) {
                best = d;
                nearest = r;
            }
        }
        if (nearest == null) {
            nearest = new Ray();
            nearest.x = x;
            nearest.y = y;
        }
        selectedRay = nearest;
    }

    /** Picks the source nearest a world location (within the maximum distance when the option is set) as the point */
    public void pickAt(int screenX, int screenY, double x, double y) {
        int nearest = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < sourceXs.length; i++) {
            double d = Math.hypot(sourceXs[i] - x, sourceYs[i] - y);
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        Grid3D_Conversion grid = project == null ? null : project.getGrid3D();
        // With the option off, the nearest source is taken at any distance. Without sources, the
        // location itself becomes the point.
        if (nearest >= 0 && (!optionEnabled || best <= maxDistance)) lastPoint = new Point(sourceXs[nearest], sourceYs[nearest], grid);
        else lastPoint = new Point(x, y, grid);
        needsUpdate = true;
    }

    /**
     * Selects a ray only; the picked point is left as it is.
     */
    public void pickAt(double x, double y) { selectLocation(0, 0, x, y); }

    /** Centres the model on a point (a gather's midpoint), taking sources within a radius of it */
    public void setCenter(double x, double y, double radius) {
        setPosition(x, y);
        // The radius also sets the pick distance and the default width of the branch plot.
        maxDistance = radius;
    }

    public void setPosition(double x, double y) { lastPoint = new Point(x, y, project == null ? null : project.getGrid3D()); needsUpdate = true; }

    /** Forgets the rays and the path */
    public void clear() {
        rays.clear();
        hasPath = false;
        pathX = new float[0];
        pathY = new float[0];
        selectedRay = new Ray();
        needsUpdate = true;
    }

    /** Forgets the rays, path, sources and point */
    public void reset() {
        clear();
        sourceXs = new float[0];
        sourceYs = new float[0];
        lastPoint = null;
    }

    //------------------------------------------------------------------ Drawable

    public boolean isDirty(int layer) { return needsUpdate; }
    public int getStackSize(int layer) { return 0; }
    public void prepare(DrawContext context) { }
    public void extendValueRange(Range_Double valueRange, int layer) { }

    /**
     * Only sources and path points count; rays and the picked point do not widen the ranges.
     */
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {
        for (int i = 0; i < sourceXs.length; i++) {
            xRange.expandRange(sourceXs[i]);
            yRange.expandRange(sourceYs[i]);
        }
        for (int i = 0; i < pathX.length; i++) {
            xRange.expandRange(pathX[i]);
            yRange.expandRange(pathY[i]);
        }
    }

    /** Map: sources and rays in plan view. Branch: the time-offset curve of the first arrival */
    public void draw(DrawContext context, int layer) {
        try {
            if (context.pass != 0) return;
            if (layer == RefractionMode.Branch.ordinal()) {
                double maxOffset = 0.0;
                for (Ray r : rays) maxOffset = Math.max(maxOffset, r.offset);
                // Without rays, the plot spans ten times the maximum distance, 400 by default, in
                // 100 segments.
                if (maxOffset <= 0.0) maxOffset = 10.0 * maxDistance;
                context.graphics.setColor(rayColor);
                double step = maxOffset / 100.0;
                for (double x = 0.0; x < maxOffset; x += step) {
                    context.drawLine(x, getTime(0, 0, (float) x, true), x + step, getTime(0, 0, (float) (x + step), true));
                }
                return;
            }
            context.graphics.setColor(rayColor);
            for (Ray r : rays) {
                if (r.points == null) continue;
                // Points are x,y pairs, and each pair is joined to the next; the guard stops at
                // the last pair.
                for (int i = 0; i + 3 < r.points.length; i += 2) context.drawLine(r.points[i], r.points[i + 1], r.points[i + 2], r.points[i + 3]);
            }
            context.graphics.setColor(sourceColor);
            for (int i = 0; i < sourceXs.length; i++) {
                int sx = context.transform.toScreenX(sourceXs[i]);
                int sy = context.transform.toScreenY(sourceYs[i]);
                context.graphics.fillOval(sx - 3, sy - 3, 6, 6);
            }
            // Only the map draw clears the flag; the branch draw returns before it.
            needsUpdate = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
