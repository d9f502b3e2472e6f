package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * The visible window of a plot after the user zoomed or panned it, broadcast to the listeners
 * (with itself as the source), so that linked plots can follow. autoScale means the user asked
 * to see everything again; suppressed tells the listeners to ignore the change.
 */
public class RangeChangeEvent extends GenericObjectListener
{
	/**
	 * The default asks for the whole view. xStart to yEnd matter only when it is false.
	 */
	public boolean autoScale = true;
	public double xStart, xEnd;
	public double yStart, yEnd;
	public boolean suppressed = false;
}
