/*
 * Draws a plot of a layer model's stations, placing each shot and receiver at its x, y. The
 * constructor adds one StationLayer drawable to a PlotPanel. As an inner class, StationLayer reads
 * the enclosing panel's model, section entries, display switches and dirty flag. setModel,
 * setEntries and reset set that flag and ask the view to redraw or refit. draw clears the flag
 * once a pass completes. extendRanges supplies the station bounds the view fits to, and
 * extendValueRange supplies the elevation range that the station colours are scaled over.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A map of a delay-time layer model: its shots and receivers at their x, y. With paths it also draws the
 * section lines of the model manager ({@link ChannelEntry}, in their colours); with values it colours
 * each station by the elevation of the deepest layer that has one there (blue low, red high).
 */
public class ModelDisplayPanel extends JPanel
{
    public PlotPanel view = new PlotPanel(false);
    protected DelayTimeWizard model;
    protected ArrayList<ChannelEntry> entries = new ArrayList<ChannelEntry>();
    protected boolean showPaths, showValues;
    /**
     * Shared with StationLayer: isDirty reports it, the setters raise it, and draw clears it.
     */
    protected boolean dirty = true;

    public ModelDisplayPanel(boolean showPaths, boolean showValues)
    {
        this.showPaths = showPaths;
        this.showValues = showValues;
        try {
            setLayout(new BorderLayout());
            // The station drawable is put at index 0 of the plot's layers.
            view.getComponent().addLayer(new StationLayer(), 0);
            add(view, BorderLayout.CENTER);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setModel(DelayTimeWizard model)
    {
        this.model = model;
        // A new model can have other stations, so the view is refit, not just redrawn.
        reset();
    }

    public void setEntries(ArrayList<ChannelEntry> entries)
    {
        // The list is copied, so adding or removing entries in the caller's list takes effect only
        // on the next setEntries; the entries themselves are shared.
        this.entries = new ArrayList<ChannelEntry>(entries);
        dirty = true;
        // Only a redraw: path lines do not change the station bounds the view was fit to.
        view.getComponent().redraw();
    }

    /** Fits the view to the stations again */
    public void reset()
    {
        dirty = true;
        view.getComponent().reset();
        view.repaint();
    }

    /** The elevation of the deepest layer that has one at a station, NaN when none */
    protected double valueOf(int row, boolean shot) throws Exception
    {
        // Walks from the last layer up, so the highest index with a known elevation wins; with
        // layers 0 to 2 and layer 2 unknown at a station, layer 1's elevation is returned.
        for (int i = model.getLayerCount() - 1; i >= 0; i--) {
            DelayLayer layer = model.getLayer(i);
            if (layer.elevationKnown(row, shot))
                return layer.readElevation(row, shot);
        }
        return Double.NaN;
    }

    protected class StationLayer implements Drawable
    {
        @Override
        public boolean isDirty(int layer) { return dirty; }

        @Override
        public int getStackSize(int layer) { return 0; }

        @Override
        public void draw(DrawContext context, int layer)
        {
            try {
                Graphics2D g = context.graphics;
                if (model != null) {
                    // The range is rebuilt on each pass, so colours follow the current minimum and
                    // maximum; without showValues it stays empty and every station takes its
                    // fallback colour.
                    Range_Double range = new Range_Double();
                    if (showValues)
                        extendValueRange(range, layer);
                    for (boolean shots : new boolean[] { true, false }) {
                        int count = shots ? model.getShotCount() : model.getReceiverCount();
                        for (int row = 0; row < count; row++) {
                            int x = context.transform.toScreenX(model.getShotPosition(row, shots));
                            int y = context.transform.toScreenY(model.getReceiverPosition(row, shots));
                            double v = showValues ? valueOf(row, shots) : Double.NaN;
                            // With a range of 100 to 200 and v = 150, f = 0.5 gives Color(0.5,
                            // 0.2, 0.5); the minimum draws blue and the maximum red. A zero-width
                            // range skips the division and uses the fallback colours.
                            if (!Double.isNaN(v) && range.rangeValid() && range.range() > 0.0) {
                                float f = (float) ((v - range.rangeMin()) / range.range());
                                g.setColor(new Color(f, 0.2f, 1.0f - f));
                            } else {
                                g.setColor(shots ? Color.RED : Color.BLUE);
                            }
                            // Shots are drawn as 6-pixel squares and receivers as 5-pixel dots
                            // around the station's screen point.
                            if (shots)
                                g.fillRect(x - 3, y - 3, 6, 6);
                            else
                                g.fillOval(x - 2, y - 2, 5, 5);
                        }
                    }
                }
                // The paths are drawn after the stations, so lines lie over the markers. Each line
                // runs from startValue, channelValue to endValue, weightValue, the x, y ends that
                // ChannelEntry keeps.
                if (showPaths) {
                    g.setStroke(new BasicStroke(2));
                    for (ChannelEntry e : entries) {
                        g.setColor(e.color);
                        g.drawLine(context.transform.toScreenX(e.startValue), context.transform.toScreenY(e.channelValue),
                                   context.transform.toScreenX(e.endValue), context.transform.toScreenY(e.weightValue));
                    }
                }
                // Reached only when drawing finishes; an exception leaves the layer dirty.
                dirty = false;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
        {
            try {
                // Without a model there are no stations to contribute bounds.
                if (model == null)
                    return;
                for (boolean shots : new boolean[] { true, false }) {
                    int count = shots ? model.getShotCount() : model.getReceiverCount();
                    for (int row = 0; row < count; row++) {
                        // getShotPosition and getReceiverPosition give a station's x and y for
                        // either kind of station; path lines do not widen these ranges.
                        xRange.expandRange(model.getShotPosition(row, shots));
                        yRange.expandRange(model.getReceiverPosition(row, shots));
                    }
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void extendValueRange(Range_Double valueRange, int layer)
        {
            try {
                if (model == null)
                    return;
                for (boolean shots : new boolean[] { true, false }) {
                    int count = shots ? model.getShotCount() : model.getReceiverCount();
                    for (int row = 0; row < count; row++) {
                        double v = valueOf(row, shots);
                        // Stations with no known elevation are left out, so they neither stretch
                        // the range nor make it invalid.
                        if (!Double.isNaN(v))
                            valueRange.expandRange(v);
                    }
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        @Override
        public void prepare(DrawContext context)
        {
        }
    }
}
