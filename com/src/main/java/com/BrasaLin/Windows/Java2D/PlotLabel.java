package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * A horizontal axis strip: the axis of a value range drawn along its top, with a title below.
 */
public class PlotLabel extends JComponent
{
	/**
	 * A null title is stored as empty, so paintComponent can call length without a check.
	 */
	protected String title = "";
	protected double first = 0.0;
	protected double last = 1.0;
	protected HorizontalAxisRenderer axis = new HorizontalAxisRenderer();

	public PlotLabel()
	{
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	public void setTitle(String title)
	{
		this.title = title == null ? "" : title;
		repaint();
	}

	/** The values at the left and at the right edge. */
	public void setRange(double first, double last)
	{
		this.first = first;
		this.last = last;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		axis.background = getBackground();
		// The axis gets the width minus one, so its right end falls on the last pixel column
		// rather than just outside it.
		axis.paint(g2, 0, 0, getWidth() - 1, getHeight(), first, last);
		if (title.length() > 0)
		{
			FontMetrics fm = g2.getFontMetrics();
			g2.setColor(Color.BLUE);
			// The title is centred horizontally, with its baseline one pixel plus the font's
			// descent above the bottom so descenders stay inside.
			g2.drawString(title, (getWidth() - fm.stringWidth(title)) / 2, getHeight() - fm.getDescent() - 1);
		}
	}
}
