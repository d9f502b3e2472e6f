package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

/**
 * The picks of an ensemble over its traces: for each pick that the ensemble's pick plot data
 * lists, a symbol at each trace whose header column of that name holds a time (unpicked traces
 * hold 0). The traces are placed as the followed ensemble layer places them, or by number.
 */
public class SecondaryPaintable implements Paintable
{
	protected Ensemble ensemble;
	protected EnsemblePaintable followed;
	protected boolean dirty = true;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		dirty = true;
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	/** Places the picks at the traces as this ensemble layer places them. */
	public void follow(EnsemblePaintable layer)
	{
		followed = layer;
	}

	/**
	 * Uses the followed layer's positions only while it shows this same ensemble; otherwise trace
	 * i lies at x = i.
	 */
	protected double[] positions()
	{
		if (followed != null && followed.getEnsemble() == ensemble) return followed.positions();
		double[] x = new double[ensemble.traceCount()];
		for (int i = 0; i < x.length; i++) x[i] = i;
		return x;
	}

	// the header of the pick: the first entry with the pick's column name, in any table
	protected int entryOf(String pickName)
	{
		// Names match ignoring case. The first match wins; -1 means no header column has that
		// name.
		for (int i = 0; i < ensemble.dictionary().size(); i++)
		{
			if (ensemble.dictionary().getEntry(i).name.equalsIgnoreCase(pickName)) return i;
		}
		return -1;
	}

	/**
	 * NaN stands for "no pick", both for a time of 0 or less and for a trace or header that cannot
	 * be read.
	 */
	protected double pick(int trace, int entry)
	{
		try
		{
			double v = ensemble.trace(trace).header().getDouble(entry);
			return v > 0.0 ? v : Double.NaN;
		}
		catch (Exception ex)
		{
			return Double.NaN;
		}
	}

	@Override
	public boolean isDirty(int layer) { return dirty; }

	@Override
	public int getStackSize(int layer) { return 0; }

	@Override
	public void prepare(DrawContext context) {}

	@Override
	public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		// The picks add to y only; the x extent comes from the traces.
		if (ensemble == null) return;
		EnsembleFirstBreakPickPlotData picks = ensemble.pickPlotData();
		for (int k = 0; k < picks.size(); k++)
		{
			int entry = entryOf(picks.getEntry(k).name);
			if (entry < 0) continue;
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				double v = pick(i, entry);
				if (!Double.isNaN(v)) yRange.expandRange(v);
			}
		}
	}

	@Override
	public void extendValueRange(Range_Double valueRange, int layer) {}

	@Override
	public void draw(DrawContext context, int layer)
	{
		try
		{
			if (context.pass != 0) return;
			// Cleared before the empty checks, so an empty or missing ensemble does not keep
			// asking for redraws.
			dirty = false;
			if (ensemble == null || ensemble.traceCount() < 1) return;
			ViewTransform t = context.transform;
			double[] x = positions();
			EnsembleFirstBreakPickPlotData picks = ensemble.pickPlotData();
			for (int k = 0; k < picks.size(); k++)
			{
				EnsembleFirstBreakPickPlotData.Entry e = picks.getEntry(k);
				int entry = entryOf(e.name);
				// A pick with no matching header column is skipped.
				if (entry < 0) continue;
				for (int i = 0; i < x.length; i++)
				{
					double v = pick(i, entry);
					if (Double.isNaN(v)) continue;
					// The symbol size is at least 1, so a pick sized 0 or less still shows.
					PointSymbolLayer.paintSymbol(context.graphics, e.symbol, t.toScreenX(x[i]), t.toScreenY(v), Math.max(e.size, 1), e.color, null);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
