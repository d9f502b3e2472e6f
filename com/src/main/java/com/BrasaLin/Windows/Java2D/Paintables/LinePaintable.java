package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * One line between two world points, for instance a profile drawn on a map; highlighted it is
 * drawn wider.
 */
public class LinePaintable implements Paintable
{
	public boolean visible = true;
	public boolean highlighted = false;
	public double x0, y0, x1, y1;
	public Color color = Color.BLACK;

	@Override
	public boolean isDirty(int layer) { return true; }

	@Override
	public int getStackSize(int layer) { return 0; }

	@Override
	public void prepare(DrawContext context) {}

	/** The line does not widen the view: it is drawn over what the other layers show. */
	@Override
	public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {}

	@Override
	public void extendValueRange(Range_Double valueRange, int layer) {}

	@Override
	public void draw(DrawContext context, int layer)
	{
		if (context.pass != 0 || !visible) return;
		Graphics2D g = context.graphics;
		g.setColor(color);
		// A highlighted line is twice the normal width: 4 pixels against 2.
		g.setStroke(new BasicStroke(highlighted ? 4.0f : 2.0f));
		context.drawLine(x0, y0, x1, y1);
		// The stroke is reset to width 1 so later layers are not drawn wide. The colour is left as
		// set.
		g.setStroke(new BasicStroke(1));
	}
}
