/*
 * Paints the picking-map overlay in three steps, on pass 0 only: an optional grid, then the
 * ensemble's receiver and shot symbols, then a red cursor cross on top. It adds nothing to any
 * range, so it never changes how the view is fitted, and isDirty always returns true. Header
 * values come through header, which turns a negative entry or any failed read into NaN so the
 * drawing code can skip that point.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.HorizontalAxisRenderer;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The state of the picking map drawn over its point layers: the grid, the current ensemble's
 * shot and receivers (at their headers named category for x and name for y, the stations of the
 * current pick plane emphasised, the shot labelled with the ensemble's point label when labels
 * are on) and the cursor cross at a pixel (none at -9999).
 */
public class PaintState implements Paintable
{
	public boolean gridVisible = false;
	public boolean overlayVisible = true;
	public boolean labelsVisible = false;
	/**
	 * These are pixel coordinates, not world ones, and the cross is drawn only while neither
	 * equals -9999.
	 */
	public int cursorX = -9999, cursorY = -9999;
	public Ensemble ensemble;
	public String category = "", name = "";
	public PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

	@Override
	public boolean isDirty(int layer) { return true; }

	@Override
	public int getStackSize(int layer) { return 0; }

	@Override
	public void prepare(DrawContext context) {}

	@Override
	public void extendRanges(Range_Double xRange, Range_Double yRange, int layer) {}

	@Override
	public void extendValueRange(Range_Double valueRange, int layer) {}

	protected double header(int trace, int entry)
	{
		try
		{
			return entry < 0 ? Double.NaN : ensemble.trace(trace).header().getDouble(entry);
		}
		catch (Exception ex)
		{
			return Double.NaN;
		}
	}

	@Override
	public void draw(DrawContext context, int layer)
	{
		if (context.pass != 0) return;
		Graphics2D g = context.graphics;
		ViewTransform t = context.transform;
		if (gridVisible)
		{
			g.setColor(new Color(210, 210, 210));
			g.setStroke(new BasicStroke(1));
			// The tick argument grows with the view: a view 640 pixels wide passes 8, and anything
			// under 160 pixels passes 2.
			for (double v : HorizontalAxisRenderer.ticks(t.getMinX(), t.getMaxX(), Math.max(2, t.getPixelWidth() / 80)))
				g.drawLine(t.toScreenX(v), 0, t.toScreenX(v), t.getPixelHeight());
			for (double v : HorizontalAxisRenderer.ticks(t.getMinY(), t.getMaxY(), Math.max(2, t.getPixelHeight() / 80)))
				g.drawLine(0, t.toScreenY(v), t.getPixelWidth(), t.toScreenY(v));
		}
		if (overlayVisible && ensemble != null && ensemble.traceCount() > 0) drawEnsemble(g, t);
		if (cursorX != -9999 && cursorY != -9999)
		{
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(1));
			g.drawLine(cursorX - 10, cursorY, cursorX + 10, cursorY);
			g.drawLine(cursorX, cursorY - 10, cursorX, cursorY + 10);
		}
	}

	protected void drawEnsemble(Graphics2D g, ViewTransform t)
	{
		// The indexes are looked up on every paint, in the receiver and shot tables separately, by
		// the same two header names.
		int rx = ensemble.dictionary().getEntryIndex(Ensemble.RECEIVER_TABLE, category);
		int ry = ensemble.dictionary().getEntryIndex(Ensemble.RECEIVER_TABLE, name);
		int sx = ensemble.dictionary().getEntryIndex(Ensemble.SHOT_TABLE, category);
		int sy = ensemble.dictionary().getEntryIndex(Ensemble.SHOT_TABLE, name);
		boolean receivers = pickPlane == PickPlaneEnum.Receiver;
		// The symbols of the current plane are larger and red: 7-pixel receivers on the receiver
		// plane, 4-pixel orange ones otherwise. A size of 7 gives an offset of 3 pixels.
		int size = receivers ? 7 : 4;
		g.setColor(receivers ? Color.RED : Color.ORANGE);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			double x = header(i, rx), y = header(i, ry);
			if (Double.isNaN(x) || Double.isNaN(y)) continue;
			g.fillOval(t.toScreenX(x) - size / 2, t.toScreenY(y) - size / 2, size, size);
		}
		// Only trace 0 gives the shot position, and if either coordinate is NaN the shot and its
		// label are skipped.
		double x = header(0, sx), y = header(0, sy);
		if (Double.isNaN(x) || Double.isNaN(y)) return;
		int px = t.toScreenX(x), py = t.toScreenY(y);
		int s = pickPlane == PickPlaneEnum.Shot ? 13 : 9;
		g.setColor(pickPlane == PickPlaneEnum.Shot ? Color.RED : Color.ORANGE);
		g.fillRect(px - s / 2, py - s / 2, s, s);
		// The label takes the square's colour and starts s pixels to the right, past the square's
		// right edge (13 wide spans px-6 to px+7).
		if (labelsVisible && ensemble.pointLabel != null) g.drawString(ensemble.pointLabel, px + s, py);
	}
}
