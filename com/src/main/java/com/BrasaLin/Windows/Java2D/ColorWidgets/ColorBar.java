package com.BrasaLin.Windows.Java2D.ColorWidgets;

import com.BrasaLin.Windows.Java2D.Canvas;

/**
 * A ColorRangeBar whose colour model plots share (getCanvas); its listener may leave the
 * notifications unhandled.
 */
public class ColorBar extends ColorRangeBar
{
	/**
	 * The empty defaults let a listener implement only the calls it needs.
	 */
	public interface ColorBarListener extends ColorRangeBar.Listener
	{
		@Override
		default void onPainted(Object source)
		{
		}

		@Override
		default void onChanged(Object source)
		{
		}
	}

	public ColorBar(ColorBarListener listener)
	{
		super(listener);
	}

	public Canvas getCanvas()
	{
		return getModel();
	}
}
