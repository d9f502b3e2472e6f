package com.BrasaLin.Windows.Java2D.UserEventHandler;

/**
 * Listens for a mouse press on a specific button, then broadcasts to subscribers.
 *
 * <p>Besides the press position it captures the keyboard modifier states
 * (Shift, Alt, Ctrl) at the moment the button is pressed.
 */
public class ClickCaptureListener extends BaseEventHandler
{
	public int button = java.awt.event.MouseEvent.BUTTON1;
	public int pressX, pressY;
	public double pressWorldX, pressWorldY;
	// The press under the names the windows read it by: world coordinates (also rounded), pixels
	public double worldX, worldY;
	public int clickX, clickY;
	public int indexX, indexY;
	// Keyboard modifier states captured at press time
	public boolean shiftDown, ctrlDown, altDown;

	/** Create a capture listener for the given MouseEvent button constant (e.g. BUTTON1). */
	public ClickCaptureListener(int btn)
	{
		button = btn;
	}

	@Override
	public void handleMouse(com.BrasaLin.Windows.Java2D.UserEventHandler.InputEvent ev)
	{
		try
		{
			if (ev.type != com.BrasaLin.Windows.Java2D.UserEventHandler.EventType.MousePressed)
			{
				return;
			}
			if (ev.mouseEvent.getButton() != button)
			{
				return;
			}
			// Snapshot screen and world coordinates, plus all modifier key states
			pressX = ev.x;
			pressY = ev.y;
			pressWorldX = ev.transform.toWorldX(pressX);
			pressWorldY = ev.transform.toWorldY(pressY);
			worldX = pressWorldX;
			worldY = pressWorldY;
			clickX = (int) Math.round(pressWorldX);
			clickY = (int) Math.round(pressWorldY);
			indexX = pressX;
			indexY = pressY;
			shiftDown = ev.shiftDown;
			altDown = ev.altDown;
			ctrlDown = ev.ctrlDown;
			this.broadcast(this, null);
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/** No overlay to draw — this is a pure click-capture listener. */
	@Override
	public void draw( com.BrasaLin.Windows.Java2D.DrawContext ctx)
	{
	}

	@Override
	public void reset()
	{
	}
}
