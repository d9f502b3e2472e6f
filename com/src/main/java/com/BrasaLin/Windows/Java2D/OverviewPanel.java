package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A vertical axis strip: the axis of a value range from the top to the bottom edge (setRange takes
 * the values at the top and at the bottom), with an optional title written upwards along its left side.
 */
public class OverviewPanel extends PlotLabel
{
	public OverviewPanel()
	{
		axis = new VerticalAxisRenderer();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		axis.background = getBackground();
		axis.paint(g2, 0, 0, getWidth(), getHeight() - 1, first, last);
		if (title.length() > 0)
		{
			FontMetrics fm = g2.getFontMetrics();
			AffineTransform saved = g2.getTransform();
			// The origin moves so that the rotated text sits inside the left edge and is centred
			// vertically: with height 200 and a title 60 wide, it runs upward from y = 130 to y =
			// 70.
			g2.translate(fm.getAscent(), (getHeight() + fm.stringWidth(title)) / 2);
			g2.rotate(-Math.PI / 2);
			g2.setColor(Color.BLUE);
			g2.drawString(title, 0, 0);
			// The transform is restored so that later painting on this Graphics is not rotated.
			g2.setTransform(saved);
		}
	}
}
