package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Draws the rows of a table as point symbols at the values of its x and y columns. With a value
 * column the symbols take the canvas colour of their value; with a label column each symbol is
 * labelled. Without an x column the layer is a chart: the points lie at the row number (or at the
 * values of the source column) against the y column, or the value column when no y column is set.
 *
 * <p>Several switches are read under more than one name, as the windows set them: the symbol is
 * the first of symbol, symbolType and pointSymbol that is set; the colour is symbolColor, else
 * color; the layer is drawn when visible, enabled, symbolVisible and showSymbols all hold, and
 * labelled when showLabels and labelsVisible both hold.
 */
public class PointSymbolLayer implements Paintable
{
	public boolean visible = true, enabled = true, symbolVisible = true, showSymbols = true;
	public boolean showLabels = true, labelsVisible = true;
	public boolean selectable = true;
	public boolean drawLines = false;
	public boolean headerEnabled = true;
	public boolean displayOutline = false;
	public Java2D_PointSymbol symbol, symbolType, pointSymbol;
	public Color color, symbolColor, outlineColor;
	public int symbolSize = 5;
	/** The column that gives x in a chart (the row number when empty). */
	public String source = "";

	protected Table_Abstract table;
	protected String xColumn = "", yColumn = "", keyColumn = "", labelColumn = "", valueColumn = "";
	protected String title = "", legendText = "";
	protected double[] xs, ys, values;
	protected String[] labels;
	protected int[] ids;
	protected boolean loaded = false;
	/**
	 * Set by every change and cleared by draw; isDirty reports it.
	 */
	protected boolean dirty = true;
	/**
	 * The transform of the last draw. Picking needs it, so nothing can be picked before the first
	 * draw.
	 */
	protected ViewTransform lastTransform;

	// ------------------------------------------------------------------ set up

	public void setTable(Table_Abstract table) { this.table = table; changed(); }
	public void setXColumn(String name) { xColumn = text(name); changed(); }
	public void setYColumn(String name) { yColumn = text(name); changed(); }
	public void setKeyColumn(String name) { keyColumn = text(name); changed(); }
	public void setLabelColumn(String name) { labelColumn = text(name); changed(); }
	public void setNameColumn(String name) { setLabelColumn(name); }
	public void setValueColumn(String name) { valueColumn = text(name); changed(); }
	public void setColumn(String name) { setValueColumn(name); }

	/** The x and y column names, separated by a comma, semicolon or blank. */
	public void setPositionColumns(String names)
	{
		// Blank input splits into one empty part, which clears both columns. For example, "E; N"
		// gives x "E" and y "N".
		String[] parts = text(names).trim().split("[,;\\s]+");
		xColumn = parts.length > 0 ? parts[0] : "";
		yColumn = parts.length > 1 ? parts[1] : "";
		changed();
	}

	/** The name of the layer (title, layer name and group are one name). */
	public void setTitle(String name) { title = text(name); dirty = true; }
	public void setLayerName(String name) { setTitle(name); }
	public void setGroup(String name) { setTitle(name); }

	/** The text of the layer's legend entry. */
	public void setLabel(String text) { legendText = text(text); dirty = true; }
	public void setLegendText(String text) { setLabel(text); }

	/** The world position of a row, or null. */
	public double[] getPoint(int row)
	{
		load();
		if (xs == null || row < 0 || row >= xs.length) return null;
		return new double[] { xs[row], ys[row] };
	}

	/**
	 * Any table or column change forces a reload on the next use, as well as a redraw.
	 */
	protected void changed()
	{
		loaded = false;
		dirty = true;
	}

	protected static String text(String s)
	{
		return s == null ? "" : s;
	}

	// reads the columns of the table into the point arrays
	protected void load()
	{
		if (loaded) return;
		// This is set before reading, so a failing table is not read again until changed() runs.
		loaded = true;
		// The arrays are cleared first, so a load that fails or finds no columns leaves nothing
		// stale.
		xs = ys = values = null;
		labels = null;
		ids = null;
		try
		{
			if (table == null) return;
			int n = table.row_count();
			int xc = column(xColumn), yc = column(yColumn), vc = column(valueColumn);
			int lc = column(labelColumn), kc = column(keyColumn), sc = column(source);
			boolean chart = xColumn.length() == 0;
			// In a chart without a y column, the value column stands in for y.
			if (chart && yc < 0) yc = vc;
			// Without a y column, or with a named x column that does not exist, xs stays null and
			// nothing is drawn.
			if (yc < 0 || (!chart && xc < 0)) return;
			xs = new double[n];
			ys = new double[n];
			values = vc >= 0 ? new double[n] : null;
			labels = lc >= 0 ? new String[n] : null;
			ids = new int[n];
			for (int r = 0; r < n; r++)
			{
				// In a chart, x is the source column when present and otherwise the row number;
				// row 3 lies at x 3.
				xs[r] = chart ? (sc >= 0 ? table.getDouble(r, sc) : r) : table.getDouble(r, xc);
				ys[r] = table.getDouble(r, yc);
				if (values != null) values[r] = table.getDouble(r, vc);
				if (labels != null) labels[r] = table.getString(r, lc);
				// The id comes from the key column, else from a numeric label, else from the row.
				// A label "12.6" gives 13, and "A" gives the row.
				ids[r] = kc >= 0 ? table.getInt(r, kc) : labels != null ? parseId(labels[r], r) : r;
			}
		}
		catch (Exception ex)
		{
			// Only the point arrays are dropped here. Drawing and picking test xs, so nothing is
			// shown.
			xs = ys = values = null;
			ExceptionMonitor.add(ex);
		}
	}

	protected int column(String name) throws Exception
	{
		// An empty or unknown name gives -1 rather than an error. The table must be set before
		// this is called.
		if (name == null || name.length() == 0 || !table.column_exists(name)) return -1;
		return table.column_indexOfColumn(name);
	}

	protected static int parseId(String label, int fallback)
	{
		try
		{
			// The label is rounded, so "7.5" gives 8. A null or non-numeric label gives the
			// fallback.
			return (int) Math.round(Double.parseDouble(label.trim()));
		}
		catch (Exception ex)
		{
			return fallback;
		}
	}

	// ------------------------------------------------------------------ picking

	/** The row of the point nearest to a pixel, within a few pixels, or -1. */
	public int findRowAt(int px, int py)
	{
		load();
		if (xs == null || lastTransform == null || !selectable) return -1;
		int best = -1;
		// This is the squared pick radius: the larger of symbolSize and 4, plus 4 pixels. For size
		// 5 that is 9 pixels, so 81.
		double bestDistance = Math.pow(Math.max(symbolSize, 4) + 4, 2);
		for (int r = 0; r < xs.length; r++)
		{
			double dx = lastTransform.toScreenX(xs[r]) - px;
			double dy = lastTransform.toScreenY(ys[r]) - py;
			double d = dx * dx + dy * dy;
			// With <=, a later row at the same distance wins, so the point drawn last (on top) is
			// picked.
			if (d <= bestDistance)
			{
				bestDistance = d;
				best = r;
			}
		}
		return best;
	}

	/** The id of the point nearest to a pixel (key column, else numeric label, else row), or -1. */
	public int findPointAt(int px, int py)
	{
		int row = findRowAt(px, py);
		return row < 0 ? -1 : ids[row];
	}

	// ------------------------------------------------------------------ Drawable

	protected boolean shown()
	{
		return visible && enabled && symbolVisible && showSymbols;
	}

	protected Java2D_PointSymbol effectiveSymbol()
	{
		if (symbol != null) return symbol;
		if (symbolType != null) return symbolType;
		if (pointSymbol != null) return pointSymbol;
		return Java2D_PointSymbol.FilledOval;
	}

	protected Color effectiveColor()
	{
		if (symbolColor != null) return symbolColor;
		if (color != null) return color;
		return Color.BLUE;
	}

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
		load();
	}

	@Override
	public void extendRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		load();
		if (xs == null || !shown()) return;
		xRange.expandRange(xs);
		yRange.expandRange(ys);
	}

	@Override
	public void extendValueRange(Range_Double valueRange, int layer)
	{
		load();
		if (values != null && shown()) valueRange.expandRange(values);
	}

	@Override
	public void draw(DrawContext context, int layer)
	{
		try
		{
			if (context.pass != 0) return;
			// The transform is kept so that later clicks can map points to pixels.
			lastTransform = context.transform;
			dirty = false;
			load();
			if (xs == null || !shown()) return;
			Graphics2D g = context.graphics;
			ViewTransform t = context.transform;
			Canvas canvas = context.canvas;
			int n = xs.length;
			// The symbol size is floored at 1 pixel.
			int size = Math.max(symbolSize, 1);
			Color base = effectiveColor();
			// The connecting line follows row order and is drawn under the symbols.
			if (drawLines && n > 1)
			{
				int[] px = new int[n], py = new int[n];
				for (int i = 0; i < n; i++)
				{
					px[i] = t.toScreenX(xs[i]);
					py[i] = t.toScreenY(ys[i]);
				}
				g.setColor(base);
				g.setStroke(new BasicStroke(1));
				g.drawPolyline(px, py, n);
			}
			// An explicit outline colour comes first. Otherwise displayOutline gives black, and
			// neither gives no outline.
			Color outline = outlineColor != null ? outlineColor : displayOutline ? Color.BLACK : null;
			Java2D_PointSymbol s = effectiveSymbol();
			for (int i = 0; i < n; i++)
			{
				Color c = base;
				if (values != null && canvas != null)
				{
					// With a value column and a canvas, a row whose value has no canvas colour is
					// not drawn at all.
					if (!canvas.hasColor(values[i])) continue;
					c = canvas.getColor(values[i]);
				}
				paintSymbol(g, s, t.toScreenX(xs[i]), t.toScreenY(ys[i]), size, c, outline);
			}
			if (labels != null && showLabels && labelsVisible) paintLabels(context);
			paintLegend(context, s, base);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** Draws one symbol centred on a pixel. */
	public static void paintSymbol(Graphics2D g, Java2D_PointSymbol s, int x, int y, int size, Color fill, Color outline)
	{
		// For size 5, h is 2, so the symbol spans x-2 to x+2.
		int h = size / 2;
		g.setColor(fill);
		g.setStroke(new BasicStroke(1));
		// The square and the default oval take the outline. Plus and X are strokes in the fill
		// colour and ignore it.
		switch (s)
		{
			case FilledSquare:
				g.fillRect(x - h, y - h, size, size);
				if (outline != null) { g.setColor(outline); g.drawRect(x - h, y - h, size, size); }
				break;
			case Plus:
				g.drawLine(x - h, y, x + h, y);
				g.drawLine(x, y - h, x, y + h);
				break;
			case X:
				g.drawLine(x - h, y - h, x + h, y + h);
				g.drawLine(x - h, y + h, x + h, y - h);
				break;
			default:
				g.fillOval(x - h, y - h, size, size);
				if (outline != null) { g.setColor(outline); g.drawOval(x - h, y - h, size, size); }
				break;
		}
	}

	// labels right of the symbols, skipping those that would overlap one already drawn
	protected void paintLabels(DrawContext context)
	{
		Graphics2D g = context.graphics;
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.BLACK);
		for (int i = 0; i < xs.length; i++)
		{
			if (labels[i] == null || labels[i].length() == 0) continue;
			int x = context.transform.toScreenX(xs[i]) + symbolSize / 2 + 2;
			// Lowering the baseline by half the ascent centres the text on the point.
			int y = context.transform.toScreenY(ys[i]) + fm.getAscent() / 2;
			int w = fm.stringWidth(labels[i]);
			// Without an overlap tracker every label is drawn. With one, a label whose box is
			// already taken is skipped.
			if (context.overlap == null || context.overlap.tryPlace(x, y - fm.getAscent(), w, fm.getHeight()))
				g.drawString(labels[i], x, y);
		}
	}

	// one legend line (symbol and text) in the first free row at the upper left
	protected void paintLegend(DrawContext context, Java2D_PointSymbol s, Color c)
	{
		// The legend text wins over the title, and no legend is drawn when both are empty.
		String text = legendText.length() > 0 ? legendText : title;
		if (!headerEnabled || text.length() == 0) return;
		Graphics2D g = context.graphics;
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(text) + 20, h = fm.getHeight();
		// Up to 20 rows are tried, and if all are taken the legend is not drawn. Without a
		// tracker, row 0 is always used.
		for (int row = 0; row < 20; row++)
		{
			// Rows are one font height plus 2 apart, starting 4 pixels down. With a height of 16
			// they start at 4, 22 and 40.
			int y = 4 + row * (h + 2);
			if (context.overlap != null && !context.overlap.tryPlace(4, y, w, h)) continue;
			// A translucent white box keeps the text readable over the data.
			g.setColor(new Color(255, 255, 255, 200));
			g.fillRect(4, y, w, h);
			// The legend symbol is capped at h-2 so that it fits inside the row.
			paintSymbol(g, s, 10, y + h / 2, Math.min(symbolSize + 2, h - 2), c, null);
			g.setColor(Color.BLACK);
			g.drawString(text, 18, y + fm.getAscent());
			return;
		}
	}
}
