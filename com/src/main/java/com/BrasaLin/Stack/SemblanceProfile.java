package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The velocity function of one station of a line: velocity picks (velocity, time) sorted by time,
 * resampled on a regular time axis for the trace stack. Picks are made by hand on the semblance
 * panel of the station, or automatically at its semblance peaks.
 */
public class SemblanceProfile implements Drawable
{
    /** What a profile draws on a semblance plot */
    public enum ProfileAttribute {
        Semblance, Velocity
    }

    /** A pick: x the velocity, y the time; value is the time it is drawn at */
    public static class ProfileSample {
        public double x, y;
        public float value;
        public ProfileSample(double x, double y) { this.x = x; this.y = y; this.value = (float) y; }
    }

    /** Least semblance of an automatic pick, as a share of the panel's greatest */
    public static double autoPickThreshold = 0.5;

    /**
     * Picks are kept in ascending time; velocityAt depends on this order.
     */
    protected ArrayList<ProfileSample> picks = new ArrayList<ProfileSample>();
    /**
     * Its length is the sample count that addPick, removePick, autoPick and read reuse. It stays
     * empty until rescale is given a count.
     */
    protected float[] values = new float[0];
    protected float offset = 0.0f, spacing = 4.0f;
    public double pointX, pointY;
    public int screenX;
    public int location;
    protected SemblanceGrid grid;
    protected int station = -1;
    protected ViewTransform lastTransform;

    /** Ties the profile to the panel of its station */
    public void attach(SemblanceGrid grid, int station) {
        this.grid = grid;
        this.station = station;
        this.location = station;
    }

    public int size() { return picks.size(); }
    public int getPickCount() { return picks.size(); }
    public ProfileSample getSample(int i) { return picks.get(i); }
    public ProfileSample getPick(int i) { return picks.get(i); }

    /** Adds a pick at a velocity and time, keeping the picks sorted by time */
    public void addPick(double velocity, double time) {
        int at = 0;
        while (at < picks.size() && picks.get(at).y < time) at++;
        picks.add(at, new ProfileSample(velocity, time));
        rescale(offset, spacing, values.length);
    }

    /** Removes the pick nearest a screen row of the last drawing */
    public void removePick(int screenY) {
        // lastTransform is set by prepare or draw, so nothing is removed before the first drawing.
        if (picks.isEmpty() || lastTransform == null) return;
        double time = lastTransform.toWorldY(screenY);
        int nearest = 0;
        // On a tie the earlier pick is kept.
        for (int i = 1; i < picks.size(); i++) {
            if (Math.abs(picks.get(i).y - time) < Math.abs(picks.get(nearest).y - time)) nearest = i;
        }
        picks.remove(nearest);
        rescale(offset, spacing, values.length);
    }

    /** Moves the pick nearest a screen row to a screen point of the last drawing, or adds one there */
    public void editPick(int screenX, int screenY) {
        if (lastTransform == null) return;
        double velocity = lastTransform.toWorldX(screenX), time = lastTransform.toWorldY(screenY);
        if (!picks.isEmpty()) {
            // The tolerance is the time covered by five pixels at the current zoom. Only the first
            // pick within it is moved.
            double tolerance = Math.abs(lastTransform.toWorldY(screenY + 5) - time);
            for (int i = 0; i < picks.size(); i++) {
                if (Math.abs(picks.get(i).y - time) <= tolerance) {
                    picks.remove(i);
                    break;
                }
            }
        }
        addPick(velocity, time);
    }

    /** Picks the semblance peaks of the station's panel: in each window of a tenth of the times, the velocity
     *  of the greatest semblance when it reaches the threshold */
    public void autoPick() {
        if (grid == null || grid.getPanel(station) == null || !grid.isValid()) return;
        float[][] panel = grid.getPanel(station);
        float max = 0.0f;
        for (float[] row : panel) for (float s : row) max = Math.max(max, s);
        // A panel with no positive value returns before the clear, so existing picks survive.
        if (max <= 0.0f) return;
        picks.clear();
        // For example, 251 times give windows of 25 starting at 0, 25 and so on up to 250, eleven
        // in all, the last holding one sample.
        int nt = panel[0].length, window = Math.max(1, nt / 10);
        // The grid's time range is divided by the panel's own sample count.
        double dt = (grid.getEnd() - grid.getStart()) / (nt - 1);
        for (int t0 = 0; t0 < nt; t0 += window) {
            int bestV = -1, bestT = -1;
            // With >=, a cell equal to the threshold can be picked, and later equal cells replace
            // it. There is at most one pick per window, and picks come out in time order.
            float best = (float) (autoPickThreshold * max);
            for (int v = 0; v < panel.length; v++) {
                for (int t = t0; t < Math.min(nt, t0 + window); t++) {
                    if (panel[v][t] >= best) {
                        best = panel[v][t];
                        bestV = v;
                        bestT = t;
                    }
                }
            }
            if (bestV >= 0) picks.add(new ProfileSample(grid.getMinVelocity() + bestV * grid.getVelocityIncrement(), grid.getStart() + bestT * dt));
        }
        rescale(offset, spacing, values.length);
    }

    /** Samples the velocity function at count times from offset on, spacing apart: linear between the picks,
     *  constant beyond them */
    public void rescale(float offset, float spacing, int count) {
        this.offset = offset;
        this.spacing = spacing;
        values = new float[count];
        // With no picks the values stay at zero.
        if (picks.isEmpty()) return;
        for (int i = 0; i < count; i++) {
            values[i] = (float) velocityAt(offset + i * spacing);
        }
    }

    public double velocityAt(double time) {
        // Beyond the picks the velocity is held constant. For example, picks (1500, 100) and
        // (2500, 300) give 2000 at time 200.
        if (time <= picks.get(0).y) return picks.get(0).x;
        for (int i = 1; i < picks.size(); i++) {
            ProfileSample a = picks.get(i - 1), b = picks.get(i);
            // Picks at equal times take the later velocity instead of dividing by zero.
            if (time <= b.y) return b.y == a.y ? b.x : a.x + (time - a.y) / (b.y - a.y) * (b.x - a.x);
        }
        return picks.get(picks.size() - 1).x;
    }

    public float[] getValues() { return values; }

    /**
     * Only velocity and time are written; read sets value again from the time.
     */
    public void write(RandomAccessFile file) throws Exception {
        file.writeInt(picks.size());
        for (ProfileSample p : picks) {
            file.writeDouble(p.x);
            file.writeDouble(p.y);
        }
    }

    public void read(RandomAccessFile file) throws Exception {
        picks.clear();
        int n = file.readInt();
        for (int i = 0; i < n; i++) {
            // The velocity is read before the time, matching write.
            double x = file.readDouble();
            picks.add(new ProfileSample(x, file.readDouble()));
        }
        // The new picks are resampled with the previous offset, spacing and count.
        rescale(offset, spacing, values.length);
    }

    //------------------------------------------------------------------ Drawable: the picks over the panel

    public boolean isDirty(int layer) { return true; }
    public int getStackSize(int layer) { return 0; }
    public void prepare(DrawContext context) { lastTransform = context.transform; }
    public void extendValueRange(Range_Double valueRange, int layer) { }

    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {
        for (ProfileSample p : picks) {
            xRange.expandRange(p.x);
            yRange.expandRange(p.y);
        }
    }

    public void draw(DrawContext context, int layer) {
        try {
            // The transform is kept before the pass check, so edits use the latest one.
            lastTransform = context.transform;
            if (context.pass != 0) return;
            context.graphics.setColor(Color.BLACK);
            for (int i = 0; i < picks.size(); i++) {
                ProfileSample p = picks.get(i);
                int x = context.transform.toScreenX(p.x), y = context.transform.toScreenY(p.y);
                // This is a 7 by 7 square centred on the pick, and each pick is joined to the one
                // before it in time.
                context.graphics.fillRect(x - 3, y - 3, 7, 7);
                if (i > 0) context.drawLine(picks.get(i - 1).x, picks.get(i - 1).y, p.x, p.y);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
