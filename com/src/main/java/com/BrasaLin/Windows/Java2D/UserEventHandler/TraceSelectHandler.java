package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Selects the point of a point layer nearest to a left click and tells the listeners its id
 * (traceIndex, -1 when no point is near). With picking enabled the row of the point in the layer's
 * table is reported as well (sampleIndex, otherwise -1).
 */
public class TraceSelectHandler extends BaseEventHandler
{
	public PointPaintable paintable;
	public boolean enabled = false;
	public int traceIndex = -1;
	public int sampleIndex = -1;
	protected PlotCanvas canvas;
	protected int selectedRow = -1;

	public TraceSelectHandler(PlotCanvas canvas)
	{
		this.canvas = canvas;
	}

	@Override
	public void handleMouse(InputEvent event)
	{
		dragged = false;
		if (event.type != EventType.MousePressed || event.mouseEvent == null) return;
		// Only a left press selects, and clicks are ignored while no paintable is set.
		if (event.mouseEvent.getButton() != MouseEvent.BUTTON1 || paintable == null) return;
		selectedRow = paintable.findRowAt(event.x, event.y);
		traceIndex = paintable.findIdAt(event.x, event.y);
		// Without picking, the row is still kept for the highlight circle but is not reported.
		sampleIndex = enabled ? selectedRow : -1;
		dragged = true;
		broadcast(this, null);
		// The repaint comes after the listeners have run, so it shows what they changed.
		if (canvas != null) canvas.repaint();
	}

	@Override
	public void draw(DrawContext ctx)
	{
		// A miss stores row -1 and clears the highlight, as reset does.
		if (paintable == null || selectedRow < 0) return;
		double[] p = paintable.getPoint(selectedRow);
		if (p == null) return;
		Graphics2D g = ctx.graphics;
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(2));
		g.drawOval(ctx.transform.toScreenX(p[0]) - 8, ctx.transform.toScreenY(p[1]) - 8, 16, 16);
	}

	@Override
	public void reset()
	{
		selectedRow = -1;
		traceIndex = -1;
		sampleIndex = -1;
	}
}
