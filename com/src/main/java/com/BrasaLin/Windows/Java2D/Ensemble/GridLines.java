package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A trace ruler over an ensemble display: a tick for each trace, spread evenly over the width,
 * longer with its number at every tenth trace; killed and dead traces are ticked in red.
 */
public class GridLines extends JComponent
{
	protected Ensemble ensemble;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int w = getWidth(), h = getHeight();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.GRAY);
		g.drawLine(0, h - 1, w, h - 1);
		if (ensemble == null || ensemble.traceCount() < 1) return;
		int n = ensemble.traceCount();
		FontMetrics fm = g.getFontMetrics();
		int lastRight = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++)
		{
			int x = (int) ((i + 0.5) * w / n);
			boolean major = (i + 1) % 10 == 0 || i == 0;
			boolean dead = ensemble.trace(i).killed || ensemble.trace(i).dead;
			g.setColor(dead ? Color.RED : Color.BLACK);
			g.drawLine(x, h - 1, x, h - (major ? h / 2 : h / 5));
			if (major)
			{
				String label = Integer.toString(i + 1);
				int left = x - fm.stringWidth(label) / 2;
				if (left > lastRight + 4)
				{
					g.drawString(label, left, fm.getAscent());
					lastRight = left + fm.stringWidth(label);
				}
			}
		}
	}
}
