package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.DrawContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Lets the user drag a line (or, with Shift, a rectangle) over a plot with the left button and
 * tells the listeners on each press, drag and release. A release less than 3 pixels from the press
 * is a click: it cancels the line and leaves the clicked point.
 *
 * <p>The line is kept under the names the windows read it by: its ends in world units (startX..,
 * u1/u2 and v1/v2, startValue/channelValue and endValue/weightValue) and in pixels, its azimuth
 * (angle, radians from the x axis) and its world length (level).
 */
public class InteractionHandler extends BaseEventHandler
{
	public int button = MouseEvent.BUTTON1;
	public double startX, startY, endX, endY;
	public int startPixelX, startPixelY, endPixelX, endPixelY;
	public double u1, u2, v1, v2;
	public double startValue, channelValue, endValue, weightValue;
	public double pointX, pointY;
	public double angle, level;
	/** Between press and release (dragging, inProgress and busy are the same). */
	public boolean dragging, inProgress, busy;
	public boolean lineComplete, cancelled, rectangleMode;
	/** Stop after the first complete line (locked) until reset. */
	public boolean stopWhenDone = false;
	public boolean locked = false;
	public Color color = Color.MAGENTA;

	@Override
	public void handleMouse(InputEvent event)
	{
		dragged = false;
		// Once locked, every event is ignored until reset.
		if (locked) return;
		if (event.type == EventType.MousePressed)
		{
			// A press without an AWT event is ignored, as is any other button.
			if (event.mouseEvent == null || event.mouseEvent.getButton() != button) return;
			startPixelX = endPixelX = event.x;
			startPixelY = endPixelY = event.y;
			startX = endX = pointX = event.worldX;
			startY = endY = pointY = event.worldY;
			// Shift is read only at the press; pressing it mid-drag does not switch modes.
			rectangleMode = event.shiftDown;
			lineComplete = false;
			cancelled = false;
			setDragging(true);
			update();
			broadcast(this, null);
		}
		else if (event.type == EventType.MouseDragged && dragging)
		{
			endPixelX = event.x;
			endPixelY = event.y;
			endX = event.worldX;
			endY = event.worldY;
			update();
			broadcast(this, null);
		}
		else if (event.type == EventType.MouseReleased && dragging)
		{
			endPixelX = event.x;
			endPixelY = event.y;
			endX = event.worldX;
			endY = event.worldY;
			setDragging(false);
			// The click rule is measured in pixels: ends 2 px apart on both axes make a click, and
			// 3 px on either axis does not.
			boolean click = Math.abs(endPixelX - startPixelX) < 3 && Math.abs(endPixelY - startPixelY) < 3;
			lineComplete = !click;
			cancelled = click;
			update();
			broadcast(this, null);
			// The lock comes after the broadcast, so listeners still see the completed line. A
			// click never locks.
			if (stopWhenDone && lineComplete) locked = true;
		}
	}

	protected void setDragging(boolean value)
	{
		dragging = inProgress = busy = value;
		dragged = true;
	}

	// the line under its other names
	protected void update()
	{
		u1 = startValue = startX;
		u2 = channelValue = startY;
		v1 = endValue = endX;
		v2 = weightValue = endY;
		double dx = endX - startX, dy = endY - startY;
		// A zero-length line gets angle 0. Otherwise the angle lies in -pi..pi, so a drag straight
		// up in world y gives pi/2.
		angle = (dx == 0.0 && dy == 0.0) ? 0.0 : Math.atan2(dy, dx);
		// World length: dx 3 and dy 4 give level 5.
		level = Math.sqrt(dx * dx + dy * dy);
		dragged = true;
	}

	@Override
	public void draw(DrawContext ctx)
	{
		// The line is drawn while dragging and stays after a completed release; a click leaves
		// lineComplete false and draws nothing.
		if (!dragging && !lineComplete) return;
		Graphics2D g = ctx.graphics;
		g.setColor(color);
		g.setStroke(new BasicStroke(2));
		int x1 = ctx.transform.toScreenX(startX), y1 = ctx.transform.toScreenY(startY);
		int x2 = ctx.transform.toScreenX(endX), y2 = ctx.transform.toScreenY(endY);
		if (rectangleMode)
			g.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		else
			g.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void reset()
	{
		// setDragging also sets dragged to true, so a reset reports itself like a drag would.
		setDragging(false);
		lineComplete = false;
		cancelled = false;
		locked = false;
	}
}
