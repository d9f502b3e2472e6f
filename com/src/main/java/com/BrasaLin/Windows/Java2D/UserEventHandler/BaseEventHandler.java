package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.RefractionHelper;

/**
 * Abstract base for interactive mouse handlers that draw an overlay.
 */
public abstract class BaseEventHandler extends com.SoldeBex.Shared.GenericObjectListener
{
	public boolean dragged = false; // Set by subclasses after a mouse event that updated the overlay
	public double lastX = 0.0;
	public double lastY = 0.0;
	public double currentX = 0.0;
	public double currentY = 0.0;
	private static RefractionHelper[] helpers;

	static
	{
		if (getHelpers() != null)
		{
			setHelpers(new RefractionHelper[2]);
		}
	}

	/** Handles a single mouse event. */
	public abstract void handleMouse(com.BrasaLin.Windows.Java2D.UserEventHandler.InputEvent event);

	/**
	 * Draws the handler's overlay.
	 *
	 * @param ctx the DrawContext with graphics and transform
	 */
	public abstract void draw(com.BrasaLin.Windows.Java2D.DrawContext ctx);

	/** Reset all interactive state, hiding any in-progress overlay. */
	public abstract void reset();

	public static void setHelpers(RefractionHelper[] helpers)
	{
		BaseEventHandler.helpers = helpers;
	}

	public static RefractionHelper[] getHelpers()
	{
		return helpers;
	}
}
