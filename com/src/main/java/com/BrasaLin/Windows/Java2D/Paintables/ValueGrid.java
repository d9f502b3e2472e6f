/*
 * Holds a column-by-row grid of floats and paints each value as a cell filled with the colour the
 * context's canvas gives it. Setters mark the grid dirty, and draw clears that flag on pass 0.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Graphics2D;

/**
 * A grid of values drawn as coloured cells through the canvas: column i lies at x = i, row j at
 * y = first + j * step (see setAxis).
 */
public class ValueGrid implements Paintable
{
	protected float[][] values;
	protected double first = 0.0;
	protected double step = 1.0;
	protected boolean dirty = true;

	public ValueGrid(int columns, int rows)
	{
		// Negative sizes become empty dimensions rather than throwing.
		values = new float[Math.max(columns, 0)][Math.max(rows, 0)];
	}

	public void set(int column, int row, float value)
	{
		values[column][row] = value;
		dirty = true;
	}

	/** The y of the first row and the step between rows. */
	public void setAxis(double first, double step)
	{
		this.first = first;
		// A zero step is replaced by 1 so that rows keep distinct y values; a negative step is
		// kept.
		this.step = step == 0.0 ? 1.0 : step;
		dirty = true;
	}

	protected int rows()
	{
		// Takes the row count from the first column, since the constructor gives all columns equal
		// length.
		return values.length == 0 ? 0 : values[0].length;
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
		// Cells extend half a unit either side. For example, with 3 columns, first 10, step 2 and
		// 4 rows, x spans -0.5 to 2.5 and y spans 9 to 17.
		if (values.length == 0 || rows() == 0) return;
		xRange.expandRange(-0.5);
		xRange.expandRange(values.length - 0.5);
		yRange.expandRange(first - 0.5 * step);
		yRange.expandRange(first + (rows() - 0.5) * step);
	}

	@Override
	public void extendValueRange(Range_Double valueRange, int layer)
	{
		for (float[] column : values)
			for (float v : column) valueRange.expandRange(v);
	}

	@Override
	public void draw(DrawContext context, int layer)
	{
		try
		{
			if (context.pass != 0) return;
			dirty = false;
			Graphics2D g = context.graphics;
			ViewTransform t = context.transform;
			Canvas canvas = context.canvas;
			if (canvas == null) return;
			for (int i = 0; i < values.length; i++)
			{
				int x0 = t.toScreenX(i - 0.5), x1 = t.toScreenX(i + 0.5);
				for (int j = 0; j < values[i].length; j++)
				{
					float v = values[i][j];
					// Values without a colour leave their cell unpainted.
					if (!canvas.hasColor(v)) continue;
					int y0 = t.toScreenY(first + (j - 0.5) * step), y1 = t.toScreenY(first + (j + 0.5) * step);
					g.setColor(canvas.getColor(v));
					// The min and abs calls handle screen axes that run backwards. The width and
					// height of at least 1 keep tiny cells visible.
					g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(1, Math.abs(x1 - x0)), Math.max(1, Math.abs(y1 - y0)));
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
