package com.BrasaLin.Windows.Java2D.Paintables;

import java.awt.Color;

/**
 * The display settings of an ensemble layer, as the ensemble settings widget applies them.
 */
public abstract class Paintable_Ensemble implements Paintable
{
	/** Each trace scaled to its own peak (true) or all to the ensemble's peak. */
	public boolean autoScale = true;
	/** The deflection of a peak, in trace spacings. */
	public float scale = 1.2f;
	/** The width of the trace line in pixels. */
	public float thickness = 1.2f;
	/** Antialiased drawing. */
	public boolean smooth = true;
	/** Fill of the positive lobes. */
	public boolean showFirstColor = true;
	/**
	 * The colour of the positive lobes, used when showFirstColor is set.
	 */
	public Color firstColor = Color.BLACK;
	/** Fill of the negative lobes. */
	public boolean showSecondColor = false;
	/**
	 * The colour of the negative lobes. It is red by default but stays off until showSecondColor
	 * is set.
	 */
	public Color secondColor = Color.RED;
	/** Dashed trace line. */
	public boolean dashed = false;
	/** Wiggle traces (true) or colour density. */
	public boolean firstOption = true;
	/** The number of colour steps of the density display. */
	public int count = 5;
}
