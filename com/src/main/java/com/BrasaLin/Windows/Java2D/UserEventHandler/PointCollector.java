package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.DrawContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Collects the world points the user clicks on a plot. Each left click adds a point; a double
 * click (or Enter) completes the list, the right button (or Escape) cancels it. The listeners are
 * told after each point, on completion and on cancellation. With closed set the points outline a
 * polygon.
 */
public class PointCollector extends BaseEventHandler
{
	public boolean enabled = true;
	public boolean closed = false;
	/** Collecting (busy) or finished with a list (completed, also ready) or without (cancelled, also done). */
	public boolean busy = false;
	/**
	 * completed and ready always hold the same value, and so do cancelled and done.
	 */
	public boolean completed = false, ready = false;
	public boolean cancelled = false, done = false;
	public Color color = Color.RED;
	/**
	 * Each entry is {worldX, worldY}.
	 */
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	/** The number of points collected (also pointCount()). */
	public int pointCount = 0;
	/**
	 * The pointer position for the line drawn from the last point while collecting.
	 */
	protected double cursorX, cursorY;

	public int getPointCount() { return points.size(); }
	public int pointCount() { return points.size(); }
	public double getX(int index) { return points.get(index)[0]; }
	public double getY(int index) { return points.get(index)[1]; }

	@Override
	public void handleMouse(InputEvent event)
	{
		dragged = false;
		if (!enabled) return;
		if (event.type == EventType.MouseMoved)
		{
			cursorX = event.worldX;
			cursorY = event.worldY;
			// A move asks for a repaint only while collecting, so the line to the pointer follows
			// it.
			dragged = busy;
			return;
		}
		if (event.type == EventType.KeyPressed && event.keyEvent != null)
		{
			int key = event.keyEvent.getKeyCode();
			if (key == KeyEvent.VK_ENTER) finish(true);
			if (key == KeyEvent.VK_ESCAPE) finish(false);
			return;
		}
		if (event.type != EventType.MousePressed || event.mouseEvent == null) return;
		if (event.mouseEvent.getButton() == MouseEvent.BUTTON3)
		{
			finish(false);
			return;
		}
		if (event.mouseEvent.getButton() != MouseEvent.BUTTON1) return;
		// The first press of a double click has already added its point, so the second press only
		// completes the list.
		if (event.mouseEvent.getClickCount() >= 2)
		{
			finish(true);
			return;
		}
		// The first click after a finish starts a new list and drops the old points.
		if (!busy)
		{
			points.clear();
			pointCount = 0;
			completed = ready = cancelled = done = false;
			busy = true;
		}
		points.add(new double[] { event.worldX, event.worldY });
		pointCount = points.size();
		cursorX = event.worldX;
		cursorY = event.worldY;
		dragged = true;
		broadcast(this, null);
	}

	// ends the collection with the points (complete) or without them
	protected void finish(boolean complete)
	{
		// Enter, Escape, the right button or a double click do nothing when no collection is
		// running, and no one is notified.
		if (!busy) return;
		busy = false;
		completed = ready = complete;
		cancelled = done = !complete;
		dragged = true;
		broadcast(this, null);
	}

	@Override
	public void draw(DrawContext ctx)
	{
		// A cancelled list stays in points but is not drawn. A completed one stays visible until
		// the next click.
		if (points.isEmpty() || cancelled) return;
		Graphics2D g = ctx.graphics;
		g.setColor(color);
		g.setStroke(new BasicStroke(2));
		int n = points.size();
		// The spare slot holds the pointer while collecting.
		int[] xs = new int[n + 1], ys = new int[n + 1];
		for (int i = 0; i < n; i++)
		{
			xs[i] = ctx.transform.toScreenX(points.get(i)[0]);
			ys[i] = ctx.transform.toScreenY(points.get(i)[1]);
			g.fillRect(xs[i] - 3, ys[i] - 3, 7, 7);
		}
		if (busy)
		{
			xs[n] = ctx.transform.toScreenX(cursorX);
			ys[n] = ctx.transform.toScreenY(cursorY);
			g.drawPolyline(xs, ys, n + 1);
		}
		else if (closed)
			g.drawPolygon(xs, ys, n);
		else
			g.drawPolyline(xs, ys, n);
	}

	@Override
	public void reset()
	{
		points.clear();
		pointCount = 0;
		busy = completed = ready = cancelled = done = false;
	}
}
