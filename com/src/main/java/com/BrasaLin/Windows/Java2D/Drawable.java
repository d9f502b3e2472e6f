package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

/**
 * Something a plot draws: a layer of a PlotCanvas or a PlotRenderer. The int argument of each
 * method is the value the layer was added with (a z/mode value such as -9999 or a drawing mode
 * of the drawable), passed back unchanged.
 *
 * <p>A render first calls {@link #prepare}, then {@link #draw} for pass 0 on every layer, then
 * again for the passes 1..max({@link #getStackSize}); a drawable reads the pass from
 * {@link DrawContext#pass} and draws in the passes it wants.
 */
public interface Drawable
{
	/** True when the drawable changed since it was last drawn, so the cached image is redrawn. */
	boolean isDirty(int layer);

	/** The number of extra passes (above pass 0) the drawable draws in. */
	int getStackSize(int layer);

	/** Draws on context.graphics, mapping world to screen through context.transform. */
	void draw(DrawContext context, int layer);

	/** Expands the world ranges by the extent of the drawable's content. */
	void extendRanges(Range_Double xRange, Range_Double yRange, int layer);

	/** Expands the range of the values that the drawable colours through the canvas. */
	void extendValueRange(Range_Double valueRange, int layer);

	/** Called once before a render draws the layers. */
	void prepare(DrawContext context);
}
