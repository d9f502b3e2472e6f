package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The status flags of the traces of an ensemble, one row of rowHeight pixels per flag, as many
 * rows as the scale (1..6): killed or dead, muted, flagged, noise, DC bias, selected. The traces
 * are spread evenly over the width.
 */
public class MarkerLayer extends JComponent
{
	/** The height of one flag row in pixels. */
	public int rowHeight = 8;
	protected Ensemble ensemble;
	protected int scale = 1;
	protected static final Color[] COLORS = { Color.RED, Color.BLUE, Color.ORANGE, Color.MAGENTA, Color.CYAN, Color.GREEN };

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		repaint();
	}

	/** The number of flag rows shown. */
	public void setScale(int scale)
	{
		// The scale is clamped to 1..COLORS.length, so COLORS[row] below stays in range.
		this.scale = Math.max(1, Math.min(scale, COLORS.length));
		repaint();
	}

	protected static boolean flag(EnsembleTrace t, int row)
	{
		switch (row)
		{
			case 0: return t.killed || t.dead;
			case 1: return t.muted;
			case 2: return t.flagged;
			case 3: return t.noiseFlagged;
			case 4: return t.dcBiasFlagged;
			// Row 5 and any higher row land here. A trace with no paintInfo counts as not
			// selected.
			default: return t.paintInfo != null && t.paintInfo.selected;
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int w = getWidth();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, getHeight());
		if (ensemble == null || ensemble.traceCount() < 1) return;
		int n = ensemble.traceCount();
		for (int row = 0; row < scale; row++)
		{
			g.setColor(COLORS[row]);
			for (int i = 0; i < n; i++)
			{
				if (!flag(ensemble.trace(i), row)) continue;
				// Integer division makes the cells touch without gaps: with w = 100 and n = 3 they
				// span 0-33, 33-66 and 66-100.
				int x0 = i * w / n, x1 = (i + 1) * w / n;
				// The width is at least 1 so that a flagged trace still shows when traces
				// outnumber pixels. The 1-pixel margins keep neighbouring rows apart.
				g.fillRect(x0, row * rowHeight + 1, Math.max(1, x1 - x0), rowHeight - 2);
			}
		}
	}
}
