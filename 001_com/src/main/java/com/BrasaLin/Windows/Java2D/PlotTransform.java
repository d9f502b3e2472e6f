package com.BrasaLin.Windows.Java2D;

/**
 * The layer types of a ViewTransform under the name the picking window imports them by;
 * ViewTransform.setLayerType takes either enum.
 */
public final class PlotTransform
{
	public enum LayerType
	{
		Normal, Inverted, Basemap
	}
}
