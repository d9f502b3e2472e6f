package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws the traces of an ensemble: x is the trace position (trace number, or a header value with
 * TraceHeader sorting), y the time of the samples. Traces are wiggles with filled lobes or, with
 * firstOption off, colour density through the canvas in count steps.
 *
 * <p>With a vertical axis header set it draws header values instead: one symbol per trace at its
 * position against the value of that header (the horizontal axis header, when set, gives x).
 */
public class EnsemblePaintable extends Paintable_Ensemble
{
	public int symbolSize = 5;
	public Color symbolColor = Color.BLACK;
	public Java2D_PointSymbol symbolType = Java2D_PointSymbol.Plus;
	public boolean connectPoints = false;
	/** The y of a reference line drawn across the header plot. */
	public double baseline = Double.NaN;
	/** The largest deflection, in trace spacings (no limit when 0). */
	public double clip = 0.0;

	protected Ensemble ensemble;
	protected EnsembleSortMode sortMode = EnsembleSortMode.UniformSpacing;
	protected String sortTable = "", sortColumn = "";
	protected String xTable = "", xColumn = "", yTable = "", yColumn = "";
	protected String title = "", description = "";
	protected boolean reduction = false;
	protected double reductionTime = 0.0, reductionVelocity = 0.0;
	protected String offsetTable = "", offsetColumn = "";
	protected boolean dirty = true;

	// ------------------------------------------------------------------ set up

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		dirty = true;
	}

	/** Shows the ensemble (it replaces the one shown). */
	public void addEnsemble(Ensemble ensemble)
	{
		setEnsemble(ensemble);
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	public void setSortMode(EnsembleSortMode mode)
	{
		// A null mode keeps the current one but still marks the view dirty.
		if (mode != null) sortMode = mode;
		dirty = true;
	}

	/** The header that places the traces with TraceHeader sorting. */
	public void setSortValues(String table, String column)
	{
		sortTable = text(table);
		sortColumn = text(column);
		dirty = true;
	}

	/** The header that gives x in the header plot (the trace position when not set). */
	public void setHorizontalAxis(String table, String column)
	{
		xTable = text(table);
		xColumn = text(column);
		dirty = true;
	}

	/** The header plotted against the trace position; set, it turns traces into header symbols. */
	public void setVerticalAxis(String table, String column)
	{
		yTable = text(table);
		yColumn = text(column);
		dirty = true;
	}

	/** The caption written in the upper left corner. */
	public void setTitle(String title, String description)
	{
		this.title = text(title);
		this.description = text(description);
		dirty = true;
	}

	/** The header with the source-receiver offset, for the reduction. */
	public void setOffsetHeader(String table, String column)
	{
		offsetTable = text(table);
		offsetColumn = text(column);
		dirty = true;
	}

	/** Shows time minus offset / velocity (in ms for m and m/s) plus t0, when enabled. */
	public void setReduction(boolean enabled, double t0, double velocity)
	{
		// Reduction is only on for a positive velocity, which keeps shift from dividing by zero.
		reduction = enabled && velocity > 0.0;
		reductionTime = t0;
		reductionVelocity = velocity;
		dirty = true;
	}

	protected static String text(String s)
	{
		return s == null ? "" : s;
	}

	protected boolean headerPlot()
	{
		return yColumn.length() > 0;
	}

	// ------------------------------------------------------------------ geometry

	protected double header(EnsembleTrace trace, int entry)
	{
		try
		{
			// A negative entry means no header; read errors also give NaN.
			return entry < 0 ? Double.NaN : trace.header().getDouble(entry);
		}
		catch (Exception ex)
		{
			return Double.NaN;
		}
	}

	/** The x of every trace: its number, or its sort header value with TraceHeader sorting. */
	public double[] positions()
	{
		int n = ensemble == null ? 0 : ensemble.traceCount();
		double[] x = new double[n];
		int entry = -1;
		if (sortMode == EnsembleSortMode.TraceHeader && n > 0)
			entry = ensemble.dictionary().getEntryIndex(sortTable, sortColumn);
		for (int i = 0; i < n; i++)
		{
			double v = entry >= 0 ? header(ensemble.trace(i), entry) : Double.NaN;
			// A missing header value, or no TraceHeader sorting, falls back to the trace index.
			x[i] = Double.isNaN(v) ? i : v;
		}
		return x;
	}

	/** The typical distance between neighbouring traces (1 for fewer than two). */
	public static double spacing(double[] x)
	{
		if (x.length < 2) return 1.0;
		double[] gaps = new double[x.length - 1];
		int n = 0;
		for (int i = 1; i < x.length; i++)
		{
			double d = Math.abs(x[i] - x[i - 1]);
			if (d > 0.0) gaps[n++] = d;
		}
		if (n == 0) return 1.0;
		java.util.Arrays.sort(gaps, 0, n);
		// This is the median of the non-zero gaps. Positions 0, 1, 3, 4 give sorted gaps 1, 1, 2,
		// so the result is 1. Repeated positions are left out so they cannot make the spacing
		// zero.
		return gaps[n / 2];
	}

	/** The time shift of a trace by the reduction (0 when off). */
	protected double shift(EnsembleTrace trace)
	{
		if (!reduction) return 0.0;
		double offset = header(trace, ensemble.dictionary().getEntryIndex(offsetTable, offsetColumn));
		if (Double.isNaN(offset)) return reductionTime;
		// The absolute offset is used, so traces on either side shift alike. For example, offset
		// 3000 m at 6000 m/s removes 500 ms, and t0 0 then gives a shift of -500.
		return reductionTime - 1000.0 * Math.abs(offset) / reductionVelocity;
	}

	// ------------------------------------------------------------------ Drawable

	@Override
	public boolean isDirty(int layer)
	{
		return dirty;
	}

	@Override
	public int getStackSize(int layer)
	{
		return 0;
	}

	@Override
	public void prepare(DrawContext context)
	{
	}

	@Override
	public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		try
		{
			if (ensemble == null || ensemble.traceCount() < 1) return;
			double[] x = headerPlot() ? headerX() : positions();
			if (headerPlot())
			{
				int entry = ensemble.dictionary().getEntryIndex(yTable, yColumn);
				for (int i = 0; i < x.length; i++)
				{
					double v = header(ensemble.trace(i), entry);
					if (Double.isNaN(v)) continue;
					xRange.expandRange(x[i]);
					yRange.expandRange(v);
				}
				// The baseline only widens a range that some header value has already made valid.
				if (!Double.isNaN(baseline) && yRange.rangeValid()) yRange.expandRange(baseline);
				return;
			}
			// Half a spacing on each side leaves room for the outer traces' deflection or density
			// column.
			double half = 0.5 * spacing(x);
			for (int i = 0; i < x.length; i++)
			{
				xRange.expandRange(x[i] - half);
				xRange.expandRange(x[i] + half);
				FloatArrayWrapper data = ensemble.trace(i).data();
				if (data == null || data.length() < 1) continue;
				double t0 = data.getFirstSampleCoord_WithShifts() + shift(ensemble.trace(i));
				yRange.expandRange(t0);
				yRange.expandRange(t0 + (data.length() - 1) * data.getSampleInterval());
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void extendValueRange(Range_Double valueRange, int layer)
	{
		// The range is only set for density drawing. It is symmetric, -peak to peak, so zero sits
		// in the middle of the canvas colours.
		if (firstOption || headerPlot() || ensemble == null) return;
		double peak = peak(-1);
		if (peak > 0.0)
		{
			valueRange.expandRange(-peak);
			valueRange.expandRange(peak);
		}
	}

	// the largest absolute sample of one trace, or of all with trace -1
	protected double peak(int trace)
	{
		double peak = 0.0;
		// A trace of -1 selects all traces; an empty ensemble gives 0.
		int first = trace < 0 ? 0 : trace, last = trace < 0 ? ensemble.traceCount() - 1 : trace;
		for (int i = first; i <= last; i++)
		{
			FloatArrayWrapper data = ensemble.trace(i).data();
			if (data != null && data.length() > 0) peak = Math.max(peak, data.absoluteMax());
		}
		return peak;
	}

	protected double[] headerX()
	{
		if (xColumn.length() == 0) return positions();
		int entry = ensemble.dictionary().getEntryIndex(xTable, xColumn);
		double[] x = new double[ensemble.traceCount()];
		for (int i = 0; i < x.length; i++) x[i] = header(ensemble.trace(i), entry);
		return x;
	}

	@Override
	public void draw(DrawContext context, int layer)
	{
		try
		{
			if (context.pass != 0) return;
			// Dirty is cleared before the empty check, so an empty ensemble does not stay dirty.
			dirty = false;
			if (ensemble == null || ensemble.traceCount() < 1) return;
			Graphics2D g = context.graphics;
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					smooth ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
			if (headerPlot())
				drawHeaders(context);
			else if (firstOption)
				drawWiggles(context);
			else
				drawDensity(context);
			// Antialiasing is switched off for the caption.
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			if (title.length() + description.length() > 0)
			{
				g.setColor(Color.BLUE);
				String caption = description.length() == 0 ? title : title.length() == 0 ? description : title + " " + description;
				g.drawString(caption, 4, g.getFontMetrics().getAscent() + 2);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void drawWiggles(DrawContext context)
	{
		Graphics2D g = context.graphics;
		ViewTransform t = context.transform;
		double[] x = positions();
		double gap = spacing(x);
		double ensemblePeak = autoScale ? 0.0 : peak(-1);
		float[] samples = new float[0];
		float width = Math.max(thickness, 0.1f);
		BasicStroke stroke = dashed
				? new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 4.0f, 3.0f }, 0.0f)
				: new BasicStroke(width);
		for (int i = 0; i < x.length; i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			FloatArrayWrapper data = trace.data();
			if (data == null || data.length() < 2) continue;
			int n = data.length();
			// The buffer only grows and is reused across traces.
			if (samples.length < n) samples = new float[n];
			data.copyToArray(samples);
			double norm = autoScale ? peak(i) : ensemblePeak;
			// An all-zero trace has a peak of 0, so norm falls back to 1 to avoid dividing by
			// zero.
			if (norm <= 0.0) norm = 1.0;
			double t0 = data.getFirstSampleCoord_WithShifts() + shift(trace);
			double dt = data.getSampleInterval();
			int base = t.toScreenX(x[i]);
			// These arrays have two more slots than samples, so indices 0 and n + 1 can close the
			// lobes at base.
			int[] px = new int[n + 2], py = new int[n + 2];
			int[] pos = new int[n + 2], neg = new int[n + 2];
			for (int j = 0; j < n; j++)
			{
				// A sample equal to norm deflects scale trace spacings, and clip caps the
				// deflection at clip spacings either way.
				double d = samples[j] / norm * scale * gap;
				if (clip > 0.0) d = Math.max(-clip * gap, Math.min(clip * gap, d));
				px[j + 1] = t.toScreenX(x[i] + d);
				py[j + 1] = t.toScreenY(t0 + j * dt);
				// Clamping to the zero line keeps each fill on one side of the trace: pos holds
				// the part right of the line on screen, neg the part left of it.
				pos[j + 1] = Math.max(px[j + 1], base);
				neg[j + 1] = Math.min(px[j + 1], base);
			}
			// the lobes close on the trace's zero line
			py[0] = py[1];
			py[n + 1] = py[n];
			px[0] = px[n + 1] = pos[0] = pos[n + 1] = neg[0] = neg[n + 1] = base;
			// Killed or dead traces get no fill and a light grey line.
			boolean dead = trace.killed || trace.dead;
			if (showFirstColor && !dead)
			{
				g.setColor(firstColor);
				g.fillPolygon(pos, py, n + 2);
			}
			if (showSecondColor && !dead)
			{
				g.setColor(secondColor);
				g.fillPolygon(neg, py, n + 2);
			}
			g.setStroke(stroke);
			g.setColor(dead ? Color.LIGHT_GRAY : Color.BLACK);
			// The outline leaves out the two closing points, so only the samples are stroked.
			g.drawPolyline(java.util.Arrays.copyOfRange(px, 1, n + 1), java.util.Arrays.copyOfRange(py, 1, n + 1), n);
		}
		g.setStroke(new BasicStroke(1));
	}

	protected void drawDensity(DrawContext context)
	{
		Graphics2D g = context.graphics;
		ViewTransform t = context.transform;
		Canvas canvas = context.canvas;
		double[] x = positions();
		double half = 0.5 * spacing(x);
		double peak = peak(-1);
		if (peak <= 0.0) peak = 1.0;
		int steps = Math.max(count, 2);
		int height = t.getPixelHeight();
		for (int i = 0; i < x.length; i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			FloatArrayWrapper data = trace.data();
			if (data == null || data.length() < 1) continue;
			int xa = t.toScreenX(x[i] - half), xb = t.toScreenX(x[i] + half);
			// The width is at least one pixel, and min keeps left correct when the x axis runs
			// right to left.
			int left = Math.min(xa, xb), w = Math.max(1, Math.abs(xb - xa));
			double t0 = data.getFirstSampleCoord_WithShifts() + shift(trace);
			double dt = data.getSampleInterval();
			if (dt == 0.0) continue;
			for (int y = 0; y < height; y++)
			{
				// This picks the nearest sample to the pixel row's centre. For example, t0 100, dt
				// 4 and world y 109 give 2.25, which rounds to 2.
				int j = (int) Math.round((t.toWorldY(y + 0.5) - t0) / dt);
				if (j < 0 || j >= data.length()) continue;
				// amplitude quantised to the steps, then coloured through the canvas
				double a = data.getSample(j) / peak;
				// Each sample is scaled by the ensemble peak, snapped to one of steps evenly
				// spaced levels and held in [-1, 1]. For example, steps 5 and a = 0.3 give
				// round(0.6) = 1, so the level is 0.5. Because steps is at least 2, the divisor is
				// never zero.
				double level = Math.max(-1.0, Math.min(1.0, Math.round(a * (steps - 1) / 2.0) * 2.0 / (steps - 1)));
				double value = level * peak;
				if (canvas != null && !canvas.hasColor(value)) continue;
				g.setColor(canvas != null ? canvas.getColor(value) : gray(level));
				g.fillRect(left, y, w, 1);
			}
		}
	}

	protected static Color gray(double level)
	{
		// Level 1 maps to black (0), -1 to white (255) and 0 to 128.
		int c = (int) Math.round(127.5 - 127.5 * level);
		return new Color(c, c, c);
	}

	protected void drawHeaders(DrawContext context)
	{
		Graphics2D g = context.graphics;
		ViewTransform t = context.transform;
		double[] x = headerX();
		int entry = ensemble.dictionary().getEntryIndex(yTable, yColumn);
		if (!Double.isNaN(baseline))
		{
			g.setColor(Color.GRAY);
			int yb = t.toScreenY(baseline);
			g.drawLine(0, yb, t.getPixelWidth(), yb);
		}
		// Lines join consecutive plotted points, bridging traces skipped for NaN.
		int lastX = 0, lastY = 0;
		boolean hasLast = false;
		g.setStroke(new BasicStroke(1));
		for (int i = 0; i < x.length; i++)
		{
			double v = header(ensemble.trace(i), entry);
			if (Double.isNaN(v) || Double.isNaN(x[i])) continue;
			int sx = t.toScreenX(x[i]), sy = t.toScreenY(v);
			if (connectPoints && hasLast)
			{
				g.setColor(symbolColor);
				g.drawLine(lastX, lastY, sx, sy);
			}
			PointSymbolLayer.paintSymbol(g, symbolType, sx, sy, Math.max(symbolSize, 1), symbolColor, null);
			lastX = sx;
			lastY = sy;
			hasLast = true;
		}
	}
}
