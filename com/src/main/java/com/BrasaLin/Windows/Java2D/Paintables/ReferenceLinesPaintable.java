/*
 * Draws up to two straight dashed lines, each switched on separately, across the full width of the
 * current view. It widens only the vertical range, so both ends of each line stay in view. Because
 * draw reads the view's x limits each time and isDirty always returns true, the lines span the
 * view again after every zoom or pan.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Two dashed reference lines across the view, each from its start value at the left edge to its
 * end value at the right edge.
 */
public class ReferenceLinesPaintable implements Paintable
{
	public boolean showFirstLine = false;
	public double firstLineStart, firstLineEnd;
	public boolean showSecondLine = false;
	public double secondLineStart, secondLineEnd;
	public Color firstColor = Color.RED;
	public Color secondColor = Color.BLUE;

	@Override
	public boolean isDirty(int layer) { return true; }

	@Override
	public int getStackSize(int layer) { return 0; }

	@Override
	public void prepare(DrawContext context) {}

	@Override
	public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		// The x range is left alone because the lines take their x ends from the view itself.
		if (showFirstLine) { yRange.expandRange(firstLineStart); yRange.expandRange(firstLineEnd); }
		if (showSecondLine) { yRange.expandRange(secondLineStart); yRange.expandRange(secondLineEnd); }
	}

	@Override
	public void extendValueRange(Range_Double valueRange, int layer) {}

	@Override
	public void draw(DrawContext context, int layer)
	{
		if (context.pass != 0) return;
		Graphics2D g = context.graphics;
		ViewTransform t = context.transform;
		// One dashed stroke, 6 pixels on and 4 off, serves both lines.
		g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] { 6.0f, 4.0f }, 0.0f));
		if (showFirstLine)
		{
			g.setColor(firstColor);
			context.drawLine(t.getMinX(), firstLineStart, t.getMaxX(), firstLineEnd);
		}
		if (showSecondLine)
		{
			g.setColor(secondColor);
			context.drawLine(t.getMinX(), secondLineStart, t.getMaxX(), secondLineEnd);
		}
		// Restores a plain 1-pixel stroke so later layers are not drawn dashed.
		g.setStroke(new BasicStroke(1));
	}
}
