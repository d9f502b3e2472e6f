package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Color;

/**
 * A plot of a layered refraction model against offset: in {@link Mode#Velocity} the velocity of the
 * first arrival's branch (the layer that the first arrival travels in), in {@link Mode#Time} the time of
 * each branch (direct wave and head waves, grey) and of the first arrival (black).
 */
public class ModelViewPanel extends PlotPanel implements Drawable
{
    /**
     * Velocity mode plots one value per offset; Time mode also draws every branch in grey beneath
     * the first arrival.
     */
    public enum Mode { Velocity, Time }

    protected final RefractionModel model;
    protected final Mode mode;
    /** Largest offset plotted */
    public double maxOffset = 3000.0;
    /**
     * Number of offset intervals between 0 and maxOffset; range and drawing both sample STEPS + 1
     * points.
     */
    protected static final int STEPS = 200;

    public ModelViewPanel(RefractionModel model, Mode mode)
    {
        super(false);
        this.model = model;
        this.mode = mode;
        try
        {
            setAxesVisible(true, true);
            setXLabel("Offset");
            setYLabel(mode == Mode.Velocity ? "Velocity" : "Time (ms)");
            // Registers this panel as its own drawable, layer 0.
            getCanvas().addLayer(this, 0);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The velocity of a branch (the slope of its time-offset line), NaN when the branch has no head wave */
    public static double branchVelocity(RefractionModel model, int branch)
    {
        // Both samples lie far out, where the branch is expected to have a time; a NaN at either
        // one gives NaN.
        double far = 1.0e6;
        double t1 = model.branchTime(branch, far), t2 = model.branchTime(branch, far + 1000.0);
        if (Double.isNaN(t1) || Double.isNaN(t2) || t2 <= t1) return Double.NaN;
        // 1000 offset units over a time difference in ms, scaled to per second: a 500 ms
        // difference gives 1000 * 1000 / 500 = 2000.
        return 1000.0 * 1000.0 / (t2 - t1);
    }

    /** The value plotted at an offset: the first arrival's branch velocity or time */
    public double value(double offset)
    {
        if (mode == Mode.Velocity) return branchVelocity(model, model.branchAt(offset));
        return model.branchTime(model.branchAt(offset), offset);
    }

    /**
     * Redraws whenever the model reports it needs an update.
     */
    @Override public boolean isDirty(int layer) { return model.needsUpdate; }
    @Override public int getStackSize(int layer) { return 0; }
    @Override public void prepare(DrawContext context) { }
    @Override public void extendValueRange(Range_Double valueRange, int layer) { }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
    {
        xRange.expandRange(0.0);
        xRange.expandRange(maxOffset);
        for (int i = 0; i <= STEPS; i++)
        {
            double v = value(maxOffset * i / STEPS);
            // NaN values are skipped so they never widen the range.
            if (!Double.isNaN(v)) yRange.expandRange(v);
        }
        // Keeps zero on the velocity axis.
        if (mode == Mode.Velocity) yRange.expandRange(0.0);
    }

    @Override
    public void draw(DrawContext context, int layer)
    {
        try
        {
            // Everything is drawn in the first pass only.
            if (context.pass != 0) return;
            double step = maxOffset / STEPS;
            if (mode == Mode.Time)
            {
                // Grey branches are drawn before the black first-arrival line so that line stays
                // on top.
                context.graphics.setColor(Color.LIGHT_GRAY);
                for (int b = 0; b < model.branchCount(); b++)
                    for (int i = 0; i < STEPS; i++)
                    {
                        double t1 = model.branchTime(b, i * step), t2 = model.branchTime(b, (i + 1) * step);
                        if (!Double.isNaN(t1) && !Double.isNaN(t2)) context.drawLine(i * step, t1, (i + 1) * step, t2);
                    }
            }
            context.graphics.setColor(Color.BLACK);
            for (int i = 0; i < STEPS; i++)
            {
                double v1 = value(i * step), v2 = value((i + 1) * step);
                // A segment with a NaN end is skipped, leaving a gap.
                if (!Double.isNaN(v1) && !Double.isNaN(v2)) context.drawLine(i * step, v1, (i + 1) * step, v2);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
