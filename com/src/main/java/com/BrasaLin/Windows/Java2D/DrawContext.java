package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/**
 * What a Drawable or an event handler draws with: the graphics, the world-to-screen transform,
 * the colour model and the number of the pass.
 */
public class DrawContext
{
	public Graphics2D graphics;
	/** The transform of the plot; view and transform are the same object. */
	public ViewTransform view;
	public ViewTransform transform;
	public Canvas canvas;
	public OverlapTracker overlap = new OverlapTracker();

	/** The pass being drawn (0 first, then the stack levels 1..n). */
	public int pass;
	/** The pass under the names some drawables read it by; setPass keeps them equal to pass. */
	public int status, skip, viewIndex;

	public DrawContext()
	{
	}

	public DrawContext(Graphics2D graphics, ViewTransform transform)
	{
		this.graphics = graphics;
		setTransform(transform);
	}

	public void setTransform(ViewTransform transform)
	{
		// view and transform must stay the same object, so set them only through this method.
		this.view = transform;
		this.transform = transform;
	}

	public void setPass(int pass)
	{
		// status, skip and viewIndex must equal pass; drawables read the pass under those names.
		this.pass = pass;
		this.status = pass;
		this.skip = pass;
		this.viewIndex = pass;
	}

	/** Draws a line between two world points. */
	public void drawLine(double x1, double y1, double x2, double y2)
	{
		graphics.drawLine(transform.toScreenX(x1), transform.toScreenY(y1), transform.toScreenX(x2), transform.toScreenY(y2));
	}
}
