package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.DrawContext;

/**
 * Tells the listeners about each key pressed over a plot, with the pointer position at that
 * moment and its shift from where the mouse was last pressed.
 */
public class KeyHandler extends BaseEventHandler
{
	/** The key code of the last key pressed (keyCode and pressedKey are the same). */
	public int keyCode, pressedKey;
	/** The pointer in world coordinates when the key was pressed (under three names). */
	public double x, y, worldX, worldY, cursorX, cursorY;
	/** The pointer's world shift from the last mouse press to the key press. */
	public double deltaX, deltaY;
	/** Whether Ctrl or Alt was held with the key. */
	public boolean modifierDown;
	/**
	 * World position of the last mouse press, the base for deltaX and deltaY. Until the first
	 * press it stays 0, so the shift equals the pointer position.
	 */
	protected double anchorX, anchorY;

	@Override
	public void handleMouse(InputEvent event)
	{
		// Nothing here asks for a repaint; key presses only update the fields and notify the
		// listeners.
		dragged = false;
		if (event.type == EventType.MousePressed)
		{
			anchorX = event.worldX;
			anchorY = event.worldY;
			return;
		}
		if (event.type != EventType.KeyPressed || event.keyEvent == null) return;
		keyCode = pressedKey = event.keyEvent.getKeyCode();
		x = worldX = cursorX = event.worldX;
		y = worldY = cursorY = event.worldY;
		deltaX = event.worldX - anchorX;
		deltaY = event.worldY - anchorY;
		modifierDown = event.ctrlDown || event.altDown;
		broadcast(this, null);
	}

	@Override
	public void draw(DrawContext ctx)
	{
	}

	@Override
	public void reset()
	{
		// Only the key codes are cleared. The positions and shifts keep the values from the last
		// key press.
		keyCode = pressedKey = 0;
	}
}
