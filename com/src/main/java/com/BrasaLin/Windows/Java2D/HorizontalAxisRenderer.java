package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Draws a horizontal axis: a base line with tick marks and labels at round values between a
 * value at the left edge and one at the right edge.
 */
public class HorizontalAxisRenderer
{
	public Color background = Color.WHITE;
	public Color foreground = Color.BLACK;

	/** An image of the axis, first at the left (top) edge and last at the right (bottom) edge. */
	public BufferedImage render(int width, int height, double first, double last)
	{
		// The image is at least 1x1 because BufferedImage rejects a zero size.
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		paint(g, 0, 0, width, height, first, last);
		g.dispose();
		return image;
	}

	/** Paints the axis into the rectangle, its base line along the top edge. */
	public void paint(Graphics2D g, int x0, int y0, int width, int height, double first, double last)
	{
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(foreground);
		g.drawLine(x0, y0, x0 + width, y0);
		// The base line is drawn even when the width or the value span leaves no room for ticks.
		if (width < 2 || first == last) return;
		FontMetrics fm = g.getFontMetrics();
		// This aims for about one tick per 80 pixels, with at least two.
		double step = step(first, last, Math.max(2, width / 80));
		int right = Integer.MIN_VALUE;
		for (double v : ticks(first, last, Math.max(2, width / 80)))
		{
			// Ticks ascend, but this mapping still places them correctly when first is greater
			// than last.
			int x = x0 + (int) Math.round((v - first) / (last - first) * width);
			g.drawLine(x, y0, x, y0 + 5);
			String label = format(v, step);
			int w = fm.stringWidth(label);
			// Labels are clamped to stay inside the axis, so the ones at the ends are shifted
			// inward rather than cut off.
			int left = Math.max(x0, Math.min(x - w / 2, x0 + width - w));
			if (left > right + 4)
			{
				g.drawString(label, left, y0 + 6 + fm.getAscent());
				right = left + w;
			}
		}
	}

	/** A round step that divides the span into about count parts (1, 2 or 5 times a power of ten). */
	public static double step(double a, double b, int count)
	{
		double span = Math.abs(b - a);
		// A span that is zero, NaN or infinite falls back to a step of 1.
		if (!(span > 0.0) || Double.isInfinite(span)) return 1.0;
		double raw = span / Math.max(count, 1);
		double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
		double unit = raw / power;
		// Example: a span of 1000 with count 4 gives raw 250, power 100 and unit 2.5, so nice is 2
		// and the step is 200.
		double nice = unit < 1.5 ? 1.0 : unit < 3.5 ? 2.0 : unit < 7.5 ? 5.0 : 10.0;
		return nice * power;
	}

	/** The multiples of the round step that lie between a and b, ascending. */
	public static ArrayList<Double> ticks(double a, double b, int count)
	{
		ArrayList<Double> list = new ArrayList<Double>();
		double lo = Math.min(a, b), hi = Math.max(a, b);
		double step = step(lo, hi, count);
		// An empty range yields no ticks.
		if (!(hi > lo)) return list;
		// The small tolerance keeps a tick that lands exactly on hi despite rounding. The list is
		// capped at 1000 ticks.
		for (double v = Math.ceil(lo / step) * step; v <= hi + 1.0e-9 * step && list.size() < 1000; v += step)
			list.add(Math.abs(v) < 1.0e-9 * step ? 0.0 : v);
		return list;
	}

	/** The value with as many decimals as the step needs. */
	public static String format(double value, double step)
	{
		// Step 0.2 gives -log10 = 0.70, so one decimal; step 200 gives none. The epsilon keeps
		// step 0.1 at one decimal when log10 rounds slightly past 1.
		int decimals = Math.max(0, (int) Math.ceil(-Math.log10(step) - 1.0e-9));
		// Steps finer than 1e-6 switch to three significant digits.
		if (decimals > 6) return String.format("%.3g", value);
		return String.format("%." + decimals + "f", value);
	}
}
