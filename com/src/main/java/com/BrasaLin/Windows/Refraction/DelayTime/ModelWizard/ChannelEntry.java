package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A section through a delay-time layer model along a line drawn on the model's map (start x, y to end x, y):
 * the surface and the elevation of each layer, sampled every step along the line, from the stations
 * around each sample (an inverse-distance average of those within two steps, or the nearest station).
 * It draws itself as curves of elevation against distance along the line.
 */
public class ChannelEntry implements Drawable
{
    public int channel = 0;
    public Color color = Color.BLACK;
    /** The line: start x (startValue), start y (channelValue), end x (endValue), end y (weightValue) */
    public double startValue, channelValue, endValue, weightValue;
    /** Distance along the line of each sample, and per curve (surface, then layers) its elevations */
    public double[] distances = new double[0];
    public ArrayList<double[]> curves = new ArrayList<double[]>();
    protected DelayTimeWizard model;
    protected boolean dirty = true;

    public ChannelEntry(DelayTimeWizard model)
    {
        this.model = model;
    }

    /** Computes the section of the model along the line from (x1, y1) to (x2, y2), its ends given as DelayTimePanel4 passes
     *  them: both x first; average picks the averaging over the nearest station */
    public void apply(DelayTimeWizard model, double x1, double x2, double y1, double y2, boolean average, double step)
    {
        try {
            this.model = model;
            startValue = x1;
            channelValue = y1;
            endValue = x2;
            weightValue = y2;
            // Cleared before the early returns so a null model or no stations leaves nothing to
            // draw.
            curves.clear();
            dirty = true;
            if (model == null)
                return;
            double length = Math.hypot(x2 - x1, y2 - y1);
            // Keeps the division above zero when step is zero or negative.
            step = Math.max(step, 1e-6);
            // At least 2 and at most 2000 samples: length 100 with step 3 gives floor(33.3) + 1 =
            // 34, and a zero-length line still gives 2.
            int n = (int) Math.max(2, Math.min(2000, Math.floor(length / step) + 1));
            double spacing = length / (n - 1);
            distances = new double[n];
            for (int i = 0; i < n; i++)
                distances[i] = i * spacing;
            ArrayList<double[]> stations = new ArrayList<double[]>();
            for (boolean shots : new boolean[] { true, false }) {
                int count = shots ? model.getShotCount() : model.getReceiverCount();
                for (int row = 0; row < count; row++)
                    stations.add(new double[] { model.getShotPosition(row, shots), model.getReceiverPosition(row, shots), row, shots ? 1 : 0 });
            }
            if (stations.isEmpty())
                return;
            // The cap can stretch spacing past step (length 10000, step 1 gives spacing 5.0,
            // radius 10), so the radius follows the larger.
            double radius = 2.0 * Math.max(step, spacing);
            curves.add(sample(stations, null, x1, y1, x2, y2, average, radius));
            for (int i = 0; i < model.getLayerCount(); i++) {
                DelayLayer layer = model.getLayer(i);
                // Base layers get no curve, so curve indices after the surface need not match
                // layer indices.
                if (layer.getMode() == SurveyType.Base)
                    continue;
                curves.add(sample(stations, layer, x1, y1, x2, y2, average, radius));
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** The surface (layer null) or a layer's elevation at each sample; NaN where no station has it */
    protected double[] sample(ArrayList<double[]> stations, DelayLayer layer, double x1, double y1, double x2, double y2,
                              boolean average, double radius) throws Exception
    {
        int n = distances.length;
        double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            double t = n > 1 ? (double) i / (n - 1) : 0.0;
            double x = x1 + t * (x2 - x1), y = y1 + t * (y2 - y1);
            double sum = 0.0, weights = 0.0, nearest = Double.NaN, best = Double.MAX_VALUE;
            for (double[] s : stations) {
                int row = (int) s[2];
                boolean shot = s[3] > 0.5;
                // Stations without a known elevation are left out of both the nearest and the
                // average.
                if (layer != null && !layer.elevationKnown(row, shot))
                    continue;
                double value = layer == null ? model.getCumulativeValue(row, shot) : layer.readElevation(row, shot);
                double d = Math.hypot(s[0] - x, s[1] - y);
                if (d < best) {
                    best = d;
                    nearest = value;
                }
                if (average && d <= radius) {
                    // The floor keeps a station at the sample point from dividing by zero; it then
                    // outweighs the rest.
                    double w = 1.0 / Math.max(d * d, 1e-6);
                    sum += w * value;
                    weights += w;
                }
            }
            // No station within the radius, or no averaging, falls back to the nearest; NaN only
            // when no station qualifies.
            result[i] = weights > 0.0 ? sum / weights : nearest;
        }
        return result;
    }

    @Override
    public boolean isDirty(int layer) { return dirty; }

    @Override
    public int getStackSize(int layer) { return 0; }

    @Override
    public void draw(DrawContext context, int layer)
    {
        try {
            Graphics2D g = context.graphics;
            g.setStroke(new BasicStroke(2));
            for (int c = 0; c < curves.size(); c++) {
                double[] z = curves.get(c);
                g.setColor(c == 0 ? Color.GRAY : color);
                for (int i = 1; i < z.length; i++) {
                    // A NaN end leaves a gap rather than joining across it.
                    if (Double.isNaN(z[i - 1]) || Double.isNaN(z[i]))
                        continue;
                    g.drawLine(context.transform.toScreenX(distances[i - 1]), context.transform.toScreenY(z[i - 1]),
                               context.transform.toScreenX(distances[i]), context.transform.toScreenY(z[i]));
                }
            }
            // Cleared only when drawing finishes without an exception.
            dirty = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
    {
        if (distances.length > 0) {
            xRange.expandRange(distances[0]);
            xRange.expandRange(distances[distances.length - 1]);
        }
        for (double[] z : curves)
            for (double v : z)
                if (!Double.isNaN(v))
                    yRange.expandRange(v);
    }

    @Override
    public void extendValueRange(Range_Double valueRange, int layer)
    {
    }

    @Override
    public void prepare(DrawContext context)
    {
    }
}
