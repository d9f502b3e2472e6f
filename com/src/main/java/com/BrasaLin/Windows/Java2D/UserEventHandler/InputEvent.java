package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A user event on a plot as its handlers get it: the kind, the AWT event, the pointer in pixels
 * and in world coordinates, the plot's transform and the modifier keys. Key events carry the last
 * pointer position.
 */
public class InputEvent
{
	public EventType type;
	public MouseEvent mouseEvent;
	public KeyEvent keyEvent;
	/** The pointer in pixels (x, y and screenX, screenY are the same). */
	public int x, y;
	public int screenX, screenY;
	public double worldX, worldY;
	/** The plot's transform (transform and view are the same object). */
	public ViewTransform transform;
	public ViewTransform view;
	public boolean shiftDown, altDown, ctrlDown;

	public InputEvent(EventType type, int x, int y, ViewTransform transform)
	{
		this.type = type;
		this.x = x;
		this.y = y;
		this.screenX = x;
		this.screenY = y;
		this.transform = transform;
		this.view = transform;
		// World coordinates are computed once, here, so transform must not be null.
		this.worldX = transform.toWorldX(x);
		this.worldY = transform.toWorldY(y);
	}

	/** The event of a mouse action at the pointer position of the AWT event. */
	public static InputEvent fromMouse(EventType type, MouseEvent event, ViewTransform transform)
	{
		InputEvent ev = new InputEvent(type, event.getX(), event.getY(), transform);
		// For mouse events keyEvent stays null, and for key events mouseEvent stays null, so
		// handlers check type first.
		ev.mouseEvent = event;
		ev.setModifiers(event);
		return ev;
	}

	/** The event of a key press, placed at the last pointer position. */
	public static InputEvent fromKey(KeyEvent event, int x, int y, ViewTransform transform)
	{
		InputEvent ev = new InputEvent(EventType.KeyPressed, x, y, transform);
		ev.keyEvent = event;
		ev.setModifiers(event);
		return ev;
	}

	/**
	 * The parameter is the AWT InputEvent, the common parent of MouseEvent and KeyEvent, not this
	 * class.
	 */
	protected void setModifiers(java.awt.event.InputEvent event)
	{
		shiftDown = event.isShiftDown();
		altDown = event.isAltDown();
		ctrlDown = event.isControlDown();
	}
}
