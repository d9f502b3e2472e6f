package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointCollector;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * The picking context of the refraction windows: the event the pickers follow (the profile) and
 * the control points of the first-break trend that the user adds, kills and moves on a gather.
 * The control points are (trace position, time in ms); the trend through them is written to the
 * pick header of the gathers. Listeners hear of every change.
 */
public class Context
{
    /** What a pick on a gather does to the control points */
    public enum Mode {
        ControlPointAdd, ControlPointKill, ControlPointSelect
    }

    /** Header of the trend picks in the gathers */
    public static final String PICK_TABLE = "picks";
    public static final String PICK_COLUMN = "trend";

    protected static Context instance;

    public boolean active = true;
    public boolean enabled = true;
    public Mode mode = Mode.ControlPointAdd;
    protected Profile profile = Profile.Peak;
    protected GenericObjectListener listeners = new GenericObjectListener();
    /** Control points, sorted by trace position: {position, time} */
    protected ArrayList<double[]> points = new ArrayList<double[]>();
    protected int selected = -1;

    /**
     * Lazily created, and synchronized so only one instance exists across threads.
     */
    public static synchronized Context getInstance() {
        if (instance == null) instance = new Context();
        return instance;
    }
    public static Context singleton() { return getInstance(); }

    public GenericObjectListener getListeners() { return listeners; }
    public GenericObjectListener listener() { return listeners; }

    public Profile getProfile() { return profile; }
    public void setProfile(Profile profile) {
        this.profile = profile;
        listeners.broadcast(this, null);
    }

    /** Applies the points of a pick as the mode says and writes the trend into the output gather */
    public boolean applyPick(PointCollector pick, Ensemble input, Ensemble output) {
        boolean changed = false;
        for (int i = 0; i < pick.pointCount; i++) {
            // |= and not || so that every point of the pick is applied, even after one has already
            // changed.
            changed |= applyPoint(pick.getX(i), pick.getY(i));
        }
        // The output gather is rewritten and listeners told only when at least one point changed.
        if (changed) {
            writeTrend(output);
            listeners.broadcast(this, null);
        }
        return changed;
    }

    protected boolean applyPoint(double position, double time) {
        int nearest = nearest(position, time);
        switch (mode) {
            case ControlPointAdd:
                int at = 0;
                while (at < points.size() && points.get(at)[0] < position) at++;
                points.add(at, new double[] { position, time });
                selected = at;
                return true;
            case ControlPointKill:
                if (nearest < 0) return false;
                points.remove(nearest);
                selected = -1;
                return true;
            default:
                // Selecting the point already selected, or selecting with no points, reports no
                // change.
                if (nearest == selected) return false;
                selected = nearest;
                return true;
        }
    }

    protected int nearest(double position, double time) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            // Time counts a thousandth as much as position. A point one trace away wins over one
            // at the same position but 1001 ms away.
            double d = Math.abs(points.get(i)[0] - position) + 0.001 * Math.abs(points.get(i)[1] - time);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    /** The trend time at a trace position: linear between the control points, flat beyond them */
    public double trendAt(double position) {
        // -9999 is returned when there are no control points.
        if (points.isEmpty()) return -9999.0;
        if (position <= points.get(0)[0]) return points.get(0)[1];
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            if (position <= b[0]) {
                // Two points at the same position give the earlier point's time instead of
                // dividing by zero.
                double f = b[0] == a[0] ? 0.0 : (position - a[0]) / (b[0] - a[0]);
                return a[1] + f * (b[1] - a[1]);
            }
        }
        return points.get(points.size() - 1)[1];
    }

    /** Writes the trend time of each trace (its position is its index) into the pick header */
    public void writeTrend(Ensemble ensemble) {
        try {
            if (ensemble == null) return;
            int column = ensemble.dictionary().addEntry(PICK_TABLE, PICK_COLUMN, DataType.Float);
            for (int t = 0; t < ensemble.traceCount(); t++) {
                // The trace index is used as the position, so control points are in trace-index
                // units.
                ensemble.trace(t).header().putFloat(column, (float) trendAt(t));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Keys that set the mode (A add, K kill, S select) or clear the points (Escape) */
    public boolean handleKey(KeyHandler keys) {
        switch (keys.keyCode) {
            case KeyEvent.VK_A: mode = Mode.ControlPointAdd; break;
            case KeyEvent.VK_K: mode = Mode.ControlPointKill; break;
            case KeyEvent.VK_S: mode = Mode.ControlPointSelect; break;
            // Escape drops every control point and the selection; the trend is not rewritten here.
            case KeyEvent.VK_ESCAPE: points.clear(); selected = -1; break;
            default: return false;
        }
        listeners.broadcast(this, null);
        return true;
    }

    /** Moves the selected control point with the arrow keys (a trace, or a ms) or deletes it, then writes the trend */
    public boolean applyKeyEdit(KeyHandler keys, Ensemble input, Ensemble output, EnsembleWorker_Sequence worker,
                                boolean redraw, Component panel, boolean notify) {
        // Without a valid selection no key edits anything.
        if (selected < 0 || selected >= points.size()) return false;
        double[] p = points.get(selected);
        switch (keys.keyCode) {
            case KeyEvent.VK_UP: p[1] -= 1.0; break;
            case KeyEvent.VK_DOWN: p[1] += 1.0; break;
            case KeyEvent.VK_LEFT: p[0] -= 1.0; break;
            case KeyEvent.VK_RIGHT: p[0] += 1.0; break;
            case KeyEvent.VK_DELETE: points.remove(selected); selected = -1; break;
            default: return false;
        }
        // An arrow move can carry the point past a neighbour, so the list is sorted again. The
        // selection is then found by array identity, because arrays compare by reference.
        points.sort((a, b) -> Double.compare(a[0], b[0]));
        if (selected >= 0) selected = points.indexOf(p);
        writeTrend(output);
        if (redraw && panel != null) panel.repaint();
        if (notify) listeners.broadcast(this, null);
        return true;
    }
}
