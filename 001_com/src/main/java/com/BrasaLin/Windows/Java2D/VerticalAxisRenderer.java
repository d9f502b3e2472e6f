package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws a vertical axis: a base line along the right edge with tick marks and labels at round
 * values between a value at the top and one at the bottom.
 */
public class VerticalAxisRenderer
{
	public Color background = Color.WHITE;
	public Color foreground = Color.BLACK;

	/** An image of the axis, first at the top edge and last at the bottom edge. */
	public BufferedImage render(int width, int height, double first, double last)
	{
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		paint(g, 0, 0, width, height, first, last);
		g.dispose();
		return image;
	}

	/** Paints the axis into the rectangle, its base line along the right edge. */
	public void paint(Graphics2D g, int x0, int y0, int width, int height, double first, double last)
	{
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(foreground);
		int xr = x0 + width - 1;
		g.drawLine(xr, y0, xr, y0 + height);
		if (height < 2 || first == last) return;
		FontMetrics fm = g.getFontMetrics();
		int count = Math.max(2, height / 50);
		double step = HorizontalAxisRenderer.step(first, last, count);
		int lastBaseline = Integer.MIN_VALUE / 2;
		for (double v : HorizontalAxisRenderer.ticks(first, last, count))
		{
			int y = y0 + (int) Math.round((v - first) / (last - first) * height);
			g.drawLine(xr - 5, y, xr, y);
			String label = HorizontalAxisRenderer.format(v, step);
			int baseline = Math.max(y0 + fm.getAscent(), Math.min(y + fm.getAscent() / 2, y0 + height));
			if (Math.abs(baseline - lastBaseline) > fm.getHeight())
			{
				g.drawString(label, Math.max(x0, xr - 7 - fm.stringWidth(label)), baseline);
				lastBaseline = baseline;
			}
		}
	}
}
