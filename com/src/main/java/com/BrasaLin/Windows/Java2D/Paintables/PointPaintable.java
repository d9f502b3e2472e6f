package com.BrasaLin.Windows.Java2D.Paintables;

/**
 * The stations of a table drawn as a selectable point layer (see PointSymbolLayer); clicks find
 * the station ids through findIdAt. With useColumnFilter, rows without a label are left out.
 */
public class PointPaintable extends PointSymbolLayer
{
	public boolean useColumnFilter = false;

	/** Forgets the table and the columns. */
	public void reset()
	{
		table = null;
		// Empty strings, not null, because load tests the lengths of these names.
		xColumn = yColumn = keyColumn = labelColumn = valueColumn = "";
		changed();
	}

	/** The id of the station nearest to a pixel, or -1. */
	public int findIdAt(int px, int py)
	{
		return findPointAt(px, py);
	}

	@Override
	protected void load()
	{
		// This is read before super.load sets loaded, so the filter runs only after a real reload.
		// It does not run when super.load returns at once.
		boolean fresh = !loaded;
		super.load();
		if (!fresh || !useColumnFilter || labels == null || xs == null) return;
		// keep the rows that have a label
		int n = 0;
		// Rows are compacted in place. Since n never passes r, no row is overwritten before it is
		// read.
		for (int r = 0; r < xs.length; r++)
		{
			if (labels[r] == null || labels[r].trim().length() == 0) continue;
			xs[n] = xs[r];
			ys[n] = ys[r];
			if (values != null) values[n] = values[r];
			labels[n] = labels[r];
			ids[n] = ids[r];
			n++;
		}
		xs = java.util.Arrays.copyOf(xs, n);
		ys = java.util.Arrays.copyOf(ys, n);
		if (values != null) values = java.util.Arrays.copyOf(values, n);
		labels = java.util.Arrays.copyOf(labels, n);
		ids = java.util.Arrays.copyOf(ids, n);
	}
}
