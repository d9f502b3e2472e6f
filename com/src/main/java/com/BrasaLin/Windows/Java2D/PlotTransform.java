package com.BrasaLin.Windows.Java2D;

/**
 * The layer types of a plot transform; ViewTransform is the plot transform and has them as
 * ViewTransform.LayerType too.
 */
public class PlotTransform
{
	/**
	 * In PlotPanel only Inverted changes the y axis order; Normal and Basemap behave alike.
	 */
	public enum LayerType
	{
		Normal, Inverted, Basemap
	}
}
