/*
 * Paints each trace of an ensemble as a vertical wiggle, trace t centred at (t + 1) * traceSpacing
 * pixels across and sample s at s * sampleSpacing pixels down, with excursions to the right
 * filled. setEnsemble stores the ensemble and asks Swing to lay out and repaint; getPreferredSize
 * sizes the panel from the trace count and the first trace's sample count so a scroll pane can
 * hold it. Exceptions during painting go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Signal;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;

import javax.swing.JPanel;

/**
 * Draws the traces of an ensemble as wiggles side by side: {@link #traceSpacing} pixels between traces,
 * {@link #sampleSpacing} pixels between samples, the positive lobes filled; each trace scaled to its own
 * largest amplitude. With {@link #showLabels} each trace has its number above it.
 */
public class SignalPanel extends JPanel
{
    public float traceSpacing = 64.0f;
    public float sampleSpacing = 8.0f;
    public boolean showLabels = false;
    protected Ensemble ensemble;

    public SignalPanel()
    {
        setBackground(Color.WHITE);
    }

    public void setEnsemble(Ensemble ensemble)
    {
        this.ensemble = ensemble;
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Without traces the size is fixed at 200 by 200; 10 traces of 500 samples at the defaults
        // give 11 * 64 = 704 by 500 * 8 + 30 = 4030 pixels.
        if (ensemble == null || ensemble.traceCount() < 1) return new Dimension(200, 200);
        int samples = ensemble.trace(0).data().length();
        return new Dimension((int) ((ensemble.traceCount() + 1) * traceSpacing), (int) (samples * sampleSpacing) + 30);
    }

    @Override
    protected void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        if (ensemble == null) return;
        try
        {
            Graphics2D g = (Graphics2D) graphics;
            // Leaves 20 pixels above the traces for the labels when they are shown, otherwise 5.
            int top = showLabels ? 20 : 5;
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                FloatArrayWrapper data = ensemble.trace(t).data();
                int n = data.length();
                float max = data.absoluteMax();
                // Maps the trace's largest absolute amplitude to half the trace spacing, so
                // neighbouring wiggles do not overlap: a maximum of 2.0 with spacing 64 gives 16
                // pixels per unit. An all-zero trace gets scale 0 and draws as a straight line.
                double scale = max > 0.0f ? 0.5 * traceSpacing / max : 0.0;
                int center = (int) ((t + 1) * traceSpacing);
                if (showLabels)
                {
                    g.setColor(Color.DARK_GRAY);
                    g.drawString(Integer.toString(t + 1), center - 4, 14);
                }
                Polygon fill = new Polygon();
                fill.addPoint(center, top);
                int lastX = center, lastY = top;
                g.setColor(Color.BLACK);
                for (int s = 0; s < n; s++)
                {
                    int x = center + (int) Math.round(scale * data.getSample(s));
                    int y = top + (int) Math.round(s * sampleSpacing);
                    if (s > 0) g.drawLine(lastX, lastY, x, y);
                    // Clamping to the centre keeps left excursions out of the fill, so the polygon
                    // follows the right-hand lobes and runs along the centre line elsewhere.
                    fill.addPoint(Math.max(center, x), y);
                    lastX = x;
                    lastY = y;
                }
                // Closes the polygon back on the centre line at the depth of the last sample.
                fill.addPoint(center, lastY);
                g.fillPolygon(fill);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
