package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.HorizontalAxisRenderer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Follows the pointer over the plots of a section: every plot draws a vertical cursor line at the
 * distance along the section under the pointer, and the plot under the pointer writes the
 * pointer's coordinates next to it.
 */
public class SectionHandler extends BaseEventHandler
{
	/** What the section shows. */
	public enum Source
	{
		Uphole
	}

	public Drawable section;
	public Source source;
	public boolean active = false;
	public double cursorX, cursorY;
	/**
	 * The transform of the plot under the pointer. It is compared by identity, and only that plot
	 * writes the coordinates.
	 */
	protected Object pointerOwner;
	protected ArrayList<PlotCanvas> canvases = new ArrayList<PlotCanvas>();

	public SectionHandler(Drawable section, Source source)
	{
		this.section = section;
		this.source = source;
	}

	/** A plot that draws the cursor. */
	public void addCanvas(PlotCanvas canvas)
	{
		// A canvas is added only once, so each move repaints it only once.
		if (!canvases.contains(canvas)) canvases.add(canvas);
	}

	@Override
	public void handleMouse(InputEvent event)
	{
		dragged = false;
		// Only moves and drags update the cursor. Presses and keys leave it where it is.
		if (event.type != EventType.MouseMoved && event.type != EventType.MouseDragged) return;
		active = true;
		cursorX = event.worldX;
		cursorY = event.worldY;
		pointerOwner = event.transform;
		dragged = true;
		// The plot under the pointer repaints through dragged. The other plots are asked here, so
		// their cursor lines follow.
		for (PlotCanvas canvas : canvases)
		{
			if (canvas.getTransform() != event.transform) canvas.repaint();
		}
	}

	@Override
	public void draw(DrawContext ctx)
	{
		if (!active) return;
		Graphics2D g = ctx.graphics;
		int x = ctx.transform.toScreenX(cursorX);
		g.setColor(Color.MAGENTA);
		g.setStroke(new BasicStroke(1));
		g.drawLine(x, 0, x, ctx.transform.getPixelHeight());
		if (ctx.transform != pointerOwner) return;
		// Each value is formatted against the step for a 100-part division of its visible range.
		double stepY = HorizontalAxisRenderer.step(ctx.transform.getMinY(), ctx.transform.getMaxY(), 100);
		double stepX = HorizontalAxisRenderer.step(ctx.transform.getMinX(), ctx.transform.getMaxX(), 100);
		String text = HorizontalAxisRenderer.format(cursorX, stepX) + ", " + HorizontalAxisRenderer.format(cursorY, stepY);
		// Math.max keeps the text baseline at least 12 pixels down, so the label is not cut off at
		// the top edge.
		g.drawString(text, x + 4, Math.max(12, ctx.transform.toScreenY(cursorY) - 4));
	}

	@Override
	public void reset()
	{
		// The canvases and the section stay, so the next move shows the cursor again.
		active = false;
		dragged = false;
	}
}
