package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.DrawContext;

/**
 * Follows the pointer over a plot and tells the listeners its world position after each move.
 */
public class CursorState extends BaseEventHandler
{
	/** The pointer in world coordinates (x, y and pointerX, pointerY are the same). */
	public double x, y;
	public double pointerX, pointerY;
	public boolean inside = false;

	@Override
	public void handleMouse(InputEvent event)
	{
		dragged = false;
		// Key, press and release events leave the position and inside unchanged.
		if (event.type != EventType.MouseMoved && event.type != EventType.MouseDragged) return;
		x = pointerX = event.worldX;
		y = pointerY = event.worldY;
		inside = true;
		broadcast(this, null);
	}

	@Override
	public void draw(DrawContext ctx)
	{
	}

	@Override
	public void reset()
	{
		// Only inside is cleared; x and y keep the last pointer position.
		inside = false;
	}
}
