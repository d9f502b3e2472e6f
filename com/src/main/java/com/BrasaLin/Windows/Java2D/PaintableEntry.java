package com.BrasaLin.Windows.Java2D;

/**
 * A queued layer: the paintable and the value it is added to a plot with.
 */
public class PaintableEntry
{
	public Paintable paintable;
	/**
	 * The order value that the paintable is added to a plot with.
	 */
	public int order;
}
