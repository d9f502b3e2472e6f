/*
 * Draws one station marker with up to two lines leading from it, and gives the range pass the same
 * world points so the view can be fitted around them. Both extendRanges and draw take one
 * predictedCoordinates result per call. Only pass 0 paints, and isDirty always returns true.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The station of an ensemble on a map: its recorded position (predicted coordinates a, c) in the
 * ensemble's point colour with its point label, the position the delay-time analysis predicts
 * when that prediction holds, and the relocated position when the station was relocated.
 */
public class LayerGroup implements Paintable
{
	public Ensemble ensemble;
	public boolean enabled = true;
	public int symbolSize = 9;

	@Override
	public boolean isDirty(int layer) { return true; }

	@Override
	public int getStackSize(int layer) { return 0; }

	@Override
	public void prepare(DrawContext context) {}

	@Override
	public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		// This is the same guard as in draw, so a hidden layer never stretches the view.
		if (!enabled || ensemble == null) return;
		Ensemble.PredictedCoordinates p = ensemble.predictedCoordinates();
		xRange.expandRange(p.a);
		yRange.expandRange(p.c);
		// Each point that draw connects to is added as well, so the line ends are not clipped.
		if (p.f) { xRange.expandRange(p.a + p.b); yRange.expandRange(p.c + p.d); }
		if (ensemble.relocated) { xRange.expandRange(ensemble.relocatedX); yRange.expandRange(ensemble.relocatedY); }
	}

	@Override
	public void extendValueRange(Range_Double valueRange, int layer) {}

	@Override
	public void draw(DrawContext context, int layer)
	{
		if (context.pass != 0 || !enabled || ensemble == null) return;
		Graphics2D g = context.graphics;
		ViewTransform t = context.transform;
		Ensemble.PredictedCoordinates p = ensemble.predictedCoordinates();
		int x = t.toScreenX(p.a), y = t.toScreenY(p.c);
		// With the default size of 9, h is 4: the symbol spans x-4 to x+5, and the label starts at
		// x+6 with its baseline at y+4.
		int h = symbolSize / 2;
		g.setStroke(new BasicStroke(2));
		// Both lines are drawn before the filled symbol, so the symbol covers where they start at
		// the station.
		if (p.f)
		{
			g.setColor(Color.BLUE);
			g.drawLine(x, y, t.toScreenX(p.a + p.b), t.toScreenY(p.c + p.d));
		}
		if (ensemble.relocated)
		{
			int rx = t.toScreenX(ensemble.relocatedX), ry = t.toScreenY(ensemble.relocatedY);
			g.setColor(Color.MAGENTA);
			g.drawLine(x, y, rx, ry);
			g.drawOval(rx - h, ry - h, symbolSize, symbolSize);
		}
		g.setColor(ensemble.pointColor != null ? ensemble.pointColor : Color.RED);
		g.fillOval(x - h, y - h, symbolSize, symbolSize);
		if (ensemble.pointLabel != null && ensemble.pointLabel.length() > 0)
			g.drawString(ensemble.pointLabel, x + h + 2, y + h);
		// Restores the 1-pixel stroke so later layers do not inherit the width of 2 set above.
		g.setStroke(new BasicStroke(1));
	}
}
