package com.BrasaLin.Windows.Java2D;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws a vertical axis: a base line along the right edge with tick marks and labels at round
 * values between a value at the top and one at the bottom (render gives it first at the top edge
 * and last at the bottom edge).
 */
public class VerticalAxisRenderer extends HorizontalAxisRenderer
{
	/** Paints the axis into the rectangle, its base line along the right edge. */
	@Override
	public void paint(Graphics2D g, int x0, int y0, int width, int height, double first, double last)
	{
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(foreground);
		int xr = x0 + width - 1;
		g.drawLine(xr, y0, xr, y0 + height);
		if (height < 2 || first == last) return;
		FontMetrics fm = g.getFontMetrics();
		// About one tick every 50 pixels and at least two: a 300-pixel axis asks for 6.
		int count = Math.max(2, height / 50);
		double step = step(first, last, count);
		// Half of MIN_VALUE, so baseline minus it cannot overflow and the first label is always
		// drawn.
		int lastBaseline = Integer.MIN_VALUE / 2;
		for (double v : ticks(first, last, count))
		{
			// first maps to the top edge y0 and last to y0 + height, whichever of them is larger.
			int y = y0 + (int) Math.round((v - first) / (last - first) * height);
			g.drawLine(xr - 5, y, xr, y);
			String label = format(v, step);
			// Labels are centred on their tick but kept inside the rectangle.
			int baseline = Math.max(y0 + fm.getAscent(), Math.min(y + fm.getAscent() / 2, y0 + height));
			// A label closer than one line height to the last drawn label is skipped, but its tick
			// is still drawn.
			if (Math.abs(baseline - lastBaseline) > fm.getHeight())
			{
				g.drawString(label, Math.max(x0, xr - 7 - fm.stringWidth(label)), baseline);
				lastBaseline = baseline;
			}
		}
	}
}
