package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;

/**
 * The positions of the sparse CMP gathers on a map: a GatherPaintable of the gather manager.
 */
public class SparseCmpPaintable extends GatherPaintable implements Paintable
{
	/**
	 * The manager is passed straight to GatherPaintable, which does all the drawing.
	 */
	public SparseCmpPaintable(SparseCmpGatherManager manager)
	{
		super(manager);
	}
}
