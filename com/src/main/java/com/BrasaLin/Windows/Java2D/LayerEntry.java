package com.BrasaLin.Windows.Java2D;

/**
 * A layer of a plot: the drawable and the value it was added with, which the drawable gets back
 * in each of its calls.
 */
public class LayerEntry
{
	public Drawable paintable;
	/**
	 * This value is passed back to the drawable as its context in every call.
	 */
	public int zOrder;

	public LayerEntry()
	{
	}

	public LayerEntry(Drawable paintable, int zOrder)
	{
		this.paintable = paintable;
		this.zOrder = zOrder;
	}
}
