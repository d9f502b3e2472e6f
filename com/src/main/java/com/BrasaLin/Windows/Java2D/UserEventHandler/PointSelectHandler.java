package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Windows.Java2D.DrawContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Lets the user select one world point for the ensemble it was given (see setSource): a left
 * click completes the selection at the clicked point, the right button (or Escape) cancels it at
 * the pointer. The listeners are told either way.
 */
public class PointSelectHandler extends BaseEventHandler
{
	public boolean active = false;
	public boolean completed = false;
	public boolean cancelled = false;
	public double worldX, worldY;
	/** The ensemble the point is selected for, and the table of its stations. */
	public Ensemble source;
	public String sourceTable = "";

	/** Starts a selection for the ensemble (active while there is one). */
	public void setSource(Ensemble ensemble, String table)
	{
		source = ensemble;
		// setSource never stores a null table name.
		sourceTable = table == null ? "" : table;
		active = ensemble != null;
		completed = false;
		cancelled = false;
	}

	@Override
	public void handleMouse(InputEvent event)
	{
		dragged = false;
		if (!active) return;
		if (event.type == EventType.MouseMoved)
		{
			worldX = event.worldX;
			worldY = event.worldY;
			return;
		}
		// Escape and a right press cancel, and a left press completes. Other buttons and events
		// are ignored.
		boolean cancel = event.type == EventType.KeyPressed && event.keyEvent != null
				&& event.keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE;
		if (event.type == EventType.MousePressed && event.mouseEvent != null)
		{
			if (event.mouseEvent.getButton() == MouseEvent.BUTTON3) cancel = true;
			else if (event.mouseEvent.getButton() != MouseEvent.BUTTON1) return;
		}
		else if (!cancel) return;
		// The point comes from the event itself, so a cancel by key records the pointer where the
		// key was pressed.
		worldX = event.worldX;
		worldY = event.worldY;
		completed = !cancel;
		cancelled = cancel;
		dragged = true;
		broadcast(this, null);
	}

	@Override
	public void draw(DrawContext ctx)
	{
		// Only a completed selection gets a cross. A cancelled one draws nothing.
		if (!active || !completed) return;
		Graphics2D g = ctx.graphics;
		int x = ctx.transform.toScreenX(worldX), y = ctx.transform.toScreenY(worldY);
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(2));
		g.drawLine(x - 6, y, x + 6, y);
		g.drawLine(x, y - 6, x, y + 6);
	}

	@Override
	public void reset()
	{
		// active and the source stay set, so the next left click completes a new selection for the
		// same ensemble.
		completed = false;
		cancelled = false;
	}
}
