/*
 * Draws itself as layer 0 of its own plot canvas. extendRanges and draw both compute residual for
 * every ray of the model and skip rays whose residual is NaN. The layer reports dirty whenever the
 * model is flagged for update.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Color;

/**
 * The residuals of the rays of a refraction model against offset: in {@link PlotMode#Velocity} the
 * apparent velocity of each ray (offset over time) less the velocity of its branch, in
 * {@link PlotMode#Time} each ray's time less the linear moveout of the model's reference velocity.
 */
public class ResidualPlotPanel extends PlotPanel implements Drawable
{
    public enum PlotMode { Velocity, Time }

    protected final RefractionModel model;
    protected final PlotMode mode;

    public ResidualPlotPanel(RefractionModel model, PlotMode mode)
    {
        super(false);
        this.model = model;
        this.mode = mode;
        try
        {
            setAxesVisible(true, true);
            setXLabel("Offset");
            setYLabel(mode == PlotMode.Velocity ? "Velocity residual" : "Time residual (ms)");
            getCanvas().addLayer(this, 0);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** The residual of a ray, NaN where it has none */
    public double residual(RefractionModel.Ray ray)
    {
        if (mode == PlotMode.Velocity)
        {
            if (ray.time <= 0.0f) return Double.NaN;
            // Times are in ms, so 1000 × offset / time is per second. For example, offset 1500 at
            // 750 ms gives 2000, and with a branch velocity of 1800 the residual is 200.
            return 1000.0 * ray.offset / ray.time - ModelViewPanel.branchVelocity(model, ray.branch);
        }
        // A non-positive reference velocity makes every residual NaN, so the Time plot stays
        // empty.
        if (model.referenceVelocity <= 0.0) return Double.NaN;
        // Offset 1000 at reference velocity 2000 has a moveout of 500 ms, so a ray time of 520
        // leaves a residual of 20 ms.
        return ray.time - 1000.0 * ray.offset / model.referenceVelocity;
    }

    @Override public boolean isDirty(int layer) { return model.needsUpdate; }
    @Override public int getStackSize(int layer) { return 0; }
    @Override public void prepare(DrawContext context) { }
    @Override public void extendValueRange(Range_Double valueRange, int layer) { }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
    {
        // Zero is always in both ranges, keeping the origin and the zero-residual level in view
        // even when all residuals share a sign.
        xRange.expandRange(0.0);
        yRange.expandRange(0.0);
        for (RefractionModel.Ray ray : model.rays)
        {
            double r = residual(ray);
            if (Double.isNaN(r)) continue;
            xRange.expandRange(ray.offset);
            yRange.expandRange(r);
        }
    }

    @Override
    public void draw(DrawContext context, int layer)
    {
        try
        {
            // Other passes draw nothing.
            if (context.pass != 0) return;
            context.graphics.setColor(Color.BLUE);
            for (RefractionModel.Ray ray : model.rays)
            {
                double r = residual(ray);
                if (Double.isNaN(r)) continue;
                int x = context.transform.toScreenX(ray.offset);
                int y = context.transform.toScreenY(r);
                // A 6-pixel disc centred on the point.
                context.graphics.fillOval(x - 3, y - 3, 6, 6);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
