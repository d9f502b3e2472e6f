/*
 * Splits the view into the gather's traces on the left, under a label with the stack key, and its
 * semblance panel on the right, drawn in grey levels. setEnsemble clones the gather, drops traces
 * whose absolute offset lies outside the range, hands the kept copy to the SignalPanel and to the
 * StackAccumulator the SemblanceStack was built on, computes the semblance and repaints. The
 * semblance view paints whatever panel the stack holds. The owner hears every setEnsemble call,
 * with the ensemble it was given as data, even when processing failed.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Stack.SemblanceStack;
import com.BrasaLin.Stack.StackAccumulator;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Signal.SignalPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The display of a stack panel: the traces of the gather (within the offset range) and its semblance
 * panel, velocity across and time down, from white (none) to black (full). Its owner hears when the
 * display changes.
 */
public class ValueTypeDisplay extends JSplitPane
{
    protected final GenericObjectListener listener = new GenericObjectListener();
    protected final StackAccumulator accumulator = new StackAccumulator();
    /**
     * Built on the shared accumulator, so compute works on whatever setEnsemble last gave the
     * accumulator.
     */
    protected final SemblanceStack semblance = new SemblanceStack(accumulator);
    protected final SignalPanel traces = new SignalPanel();
    protected final JScrollPane traceScroll = new JScrollPane(traces);
    protected final JLabel header = new JLabel(" ");
    protected final JPanel semblanceView = new JPanel()
    {
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            paintSemblance(g, getWidth(), getHeight());
        }
    };
    protected EnsembleSettingsWidget settingsWidget;
    /**
     * The default range keeps every trace.
     */
    protected double minOffset = 0.0, maxOffset = Double.MAX_VALUE;

    public ValueTypeDisplay(GenericObjectListener.Listener owner)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try
        {
            if (owner != null) listener.addListener(owner);
            JPanel left = new JPanel(new BorderLayout());
            left.add(header, BorderLayout.NORTH);
            left.add(traceScroll, BorderLayout.CENTER);
            semblanceView.setBackground(Color.WHITE);
            setLeftComponent(left);
            setRightComponent(semblanceView);
            setResizeWeight(0.5);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void setSourceKey(String key) { header.setText(key == null ? "" : key); }
    public void setSettingsWidget(EnsembleSettingsWidget widget) { settingsWidget = widget; }
    public SemblanceStack getSemblanceStack() { return semblance; }

    public void setOffsetRange(double min, double max)
    {
        // Reversed ends are accepted: setOffsetRange(500, 100) stores 100 to 500.
        minOffset = Math.min(min, max);
        maxOffset = Math.max(min, max);
    }

    public void setTraceVisible(boolean visible) { traceScroll.setVisible(visible); revalidate(); }
    /**
     * The trace numbers above the wiggles follow the header's visibility.
     */
    public void setHeaderVisible(boolean visible) { header.setVisible(visible); traces.showLabels = visible; }

    /** Shows a gather: its traces within the offset range, stacked into the semblance panel */
    public void setEnsemble(Ensemble ensemble)
    {
        try
        {
            if (ensemble == null)
            {
                accumulator.clear();
                traces.setEnsemble(null);
            }
            else
            {
                // Works on a clone so removing traces leaves the caller's ensemble unchanged.
                Ensemble kept = ensemble.clone();
                int offsetIndex = kept.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
                // When the dictionary has no offset entry, every trace is kept.
                if (offsetIndex >= 0)
                {
                    // Walks backwards so a removal does not shift the indices of traces still to
                    // be checked.
                    for (int t = kept.traceCount() - 1; t >= 0; t--)
                    {
                        EnsembleTrace trace = kept.trace(t);
                        // Compares the absolute offset, so -300 with a range of 100 to 500 is
                        // kept.
                        double offset = Math.abs(trace.header().getDouble(offsetIndex));
                        if (offset < minOffset || offset > maxOffset) kept.removeTrace(t);
                    }
                }
                traces.setEnsemble(kept);
                accumulator.setEnsemble(kept, true);
                int samples = kept.traceCount() > 0 ? kept.trace(0).data().length() : 0;
                // The time sample count is clamped between 2 and 500: 1000 samples give 500, an
                // empty gather gives 2.
                semblance.compute(Math.max(2, Math.min(samples, 500)), 2);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        // Repainting and broadcasting sit outside the try, so they run even when processing threw.
        repaintAll();
        listener.broadcast(this, ensemble);
    }

    protected void paintSemblance(Graphics g, int width, int height)
    {
        float[][] panel = semblance.getPanel();
        // Nothing is drawn until the stack holds a non-empty panel.
        if (panel == null || panel.length == 0 || panel[0].length == 0) return;
        float max = 0.0f;
        for (float[] column : panel) for (float v : column) max = Math.max(max, v);
        // With no positive value there is nothing to scale against, so the view stays white.
        if (max <= 0.0f) return;
        // The first index runs across (velocity) and the second down (time), matching x from i and
        // y from k below.
        int nv = panel.length, nt = panel[0].length;
        for (int i = 0; i < nv; i++)
            for (int k = 0; k < nt; k++)
            {
                // Grey is scaled to the largest value: 0 gives 255 (white), the maximum gives 0
                // (black), half the maximum gives 255 - 127 = 128; negative values are clamped to
                // white.
                int level = 255 - (int) (255.0f * Math.max(0.0f, panel[i][k]) / max);
                g.setColor(new Color(level, level, level));
                // Cell edges come from integer division of cumulative positions, so cells tile the
                // whole area (width 100 with 3 columns gives x at 0, 33, 66); the extra pixel
                // closes rounding gaps.
                int x = i * width / nv, y = k * height / nt;
                g.fillRect(x, y, (i + 1) * width / nv - x + 1, (k + 1) * height / nt - y + 1);
            }
    }

    public void refreshLayout() { revalidate(); }
    public void updateAxes() { traces.revalidate(); }
    public void repaintAll() { traces.repaint(); semblanceView.repaint(); repaint(); }
}
