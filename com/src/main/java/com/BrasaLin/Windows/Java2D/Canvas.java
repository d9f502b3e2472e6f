package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The colour model of a plot: a list of colours spread over a value range, and the stops, the
 * parts of that range (as fractions 0..1) whose values are shown. With no stops every value is
 * shown. The range follows the data that the plot's layers report, unless the user fixed it
 * (setRangeEnabled(true)).
 */
public class Canvas
{
	/** A shown part of the value range, as fractions 0..1 of it. */
	public static class ColorStop
	{
		public double start;
		public double end;

		public ColorStop(double start, double end)
		{
			this.start = start;
			this.end = end;
		}
	}

	protected Color[] colors;
	protected ArrayList<ColorStop> stops = new ArrayList<ColorStop>();
	protected double minimum = 0.0;
	protected double maximum = 1.0;
	protected double dataMinimum = 0.0;
	protected double dataMaximum = 1.0;
	protected boolean rangeEnabled = false;
	protected WeakReference<Component> owner;

	public Canvas(int colorCount)
	{
		// At least two colours are kept, so ramp's division by n - 1 never divides by zero;
		// Canvas(1) still holds 2.
		colors = new Color[Math.max(colorCount, 2)];
		// A new model starts with the rainbow ramp.
		applySecondPreset();
	}

	// ------------------------------------------------------------------ colours

	public int getColorCount()
	{
		return colors.length;
	}

	public int getItemCount()
	{
		return colors.length;
	}

	public Color getColor(int index)
	{
		// Out-of-range indexes take the end colours instead of throwing.
		return colors[Math.max(0, Math.min(index, colors.length - 1))];
	}

	public void setColor(int index, Color color)
	{
		// A bad index or a null colour is ignored without a repaint.
		if (index < 0 || index >= colors.length || color == null) return;
		colors[index] = color;
		changed();
	}

	/** The colour of a value; values outside the range take the end colours. */
	public Color getColor(double value)
	{
		double f = fraction(value);
		// With 80 colours and a range of 0..10, value 2.5 gives f 0.25 and index 20; value 10
		// gives f 1.0 and index 80, clamped to 79.
		int index = (int) Math.floor(f * colors.length);
		return colors[Math.max(0, Math.min(index, colors.length - 1))];
	}

	public Color colorFor(float value)
	{
		return getColor(value);
	}

	/** True when the value lies in a shown part of the range (always, when there are no stops). */
	public boolean hasColor(double value)
	{
		if (stops.isEmpty()) return true;
		double f = fraction(value);
		for (ColorStop stop : stops)
		{
			// Both ends of a stop count as shown.
			if (f >= stop.start && f <= stop.end) return true;
		}
		return false;
	}

	/** Blends the colours strictly between the items first and last from theirs. */
	public void interpolate(int first, int last)
	{
		int a = Math.max(0, Math.min(first, last));
		int b = Math.min(colors.length - 1, Math.max(first, last));
		// At least one item must lie between the ends; 3..4 has none and changes nothing.
		if (b - a < 2) return;
		Color ca = colors[a], cb = colors[b];
		for (int i = a + 1; i < b; i++)
		{
			// With a = 0 and b = 4, item 2 gets t = 0.5, the midpoint of the two end colours.
			colors[i] = blend(ca, cb, (double) (i - a) / (b - a));
		}
		changed();
	}

	public void fillRange(int first, int last)
	{
		interpolate(first, last);
	}

	public void applyRowRange(int first, int last)
	{
		interpolate(first, last);
	}

	// ------------------------------------------------------------------ stops

	/** Shows the values in [start, end] (fractions of the range) besides those shown already. */
	public void addRange(double start, double end)
	{
		// The ends are ordered and clamped to 0..1, so addRange(1.2, 0.6) stores 0.6..1.0.
		stops.add(new ColorStop(Math.max(0.0, Math.min(start, end)), Math.min(1.0, Math.max(start, end))));
		// Merging right away keeps repeated or overlapping drags from piling up stops.
		prepare();
		changed();
	}

	public void addStopRange(double start, double end)
	{
		addRange(start, end);
	}

	public ArrayList<ColorStop> getColorStops()
	{
		// This is the live list; a caller that changes it skips prepare and the repaint.
		return stops;
	}

	public ArrayList<ColorStop> getStops()
	{
		return stops;
	}

	/** Sorts the stops and merges those that overlap; a render calls it before drawing. */
	public void prepare()
	{
		try
		{
			stops.sort((a, b) -> Double.compare(a.start, b.start));
			ArrayList<ColorStop> merged = new ArrayList<ColorStop>();
			for (ColorStop stop : stops)
			{
				ColorStop last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
				// Stops that only touch are merged too: 0.2..0.4 and 0.4..0.6 become 0.2..0.6.
				if (last != null && stop.start <= last.end)
					last.end = Math.max(last.end, stop.end);
				else
					merged.add(new ColorStop(stop.start, stop.end));
			}
			// The list is refilled in place, so a list already returned by getStops or
			// getColorStops stays current.
			stops.clear();
			stops.addAll(merged);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// ------------------------------------------------------------------ value range

	public double getMinimum() { return minimum; }
	public double getMaximum() { return maximum; }
	public double getMinValue() { return minimum; }
	public double getMaxValue() { return maximum; }

	/** Fixes the range against the data (true) or lets it follow the data again (false). */
	public void setRangeEnabled(boolean enabled)
	{
		rangeEnabled = enabled;
		// Releasing a fixed range snaps back to the last data range given to setValueRange.
		if (!enabled) setBounds(dataMinimum, dataMaximum);
	}

	/** Sets the range unless it is fixed. */
	public void setRange(double min, double max)
	{
		if (!rangeEnabled) setBounds(min, max);
	}

	/** The range of the data; it is used unless the range is fixed. */
	public void setValueRange(double min, double max)
	{
		// The data range is stored in order even when given reversed.
		dataMinimum = Math.min(min, max);
		dataMaximum = Math.max(min, max);
		if (!rangeEnabled) setBounds(min, max);
	}

	/** Lets the range follow the data again. */
	public void resetRange()
	{
		setRangeEnabled(false);
	}

	protected void setBounds(double min, double max)
	{
		minimum = Math.min(min, max);
		maximum = Math.max(min, max);
		changed();
	}

	// ------------------------------------------------------------------ owner

	/** The component that shows this model and is repainted when it changes. */
	public void attach(Component component)
	{
		// A weak reference, so this model does not keep a discarded component alive.
		owner = component == null ? null : new WeakReference<Component>(component);
	}

	public void setOwner(Component component)
	{
		attach(component);
	}

	protected void changed()
	{
		Component c = owner == null ? null : owner.get();
		// Only a repaint; no listener is notified from here.
		if (c != null) c.repaint();
	}

	// ------------------------------------------------------------------ presets

	/** Grey ramp, black to white. */
	public void applyFirstPreset()
	{
		ramp(Color.BLACK, Color.WHITE);
	}

	/** Rainbow, blue through cyan, green and yellow to red. */
	public void applySecondPreset()
	{
		ramp(Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED);
	}

	/** Polarity ramp, blue through white to red. */
	public void applyThirdPreset()
	{
		ramp(Color.BLUE, Color.WHITE, Color.RED);
	}

	/** Heat ramp, black through red and yellow to white. */
	public void applyFourthPreset()
	{
		ramp(Color.BLACK, Color.RED, Color.YELLOW, Color.WHITE);
	}

	/** Reverses the order of the colours. */
	public void applyFifthPreset()
	{
		for (int i = 0, j = colors.length - 1; i < j; i++, j--)
		{
			Color c = colors[i];
			colors[i] = colors[j];
			colors[j] = c;
		}
		changed();
	}

	/** Lightens every colour. */
	public void applySixthPreset()
	{
		// Each use moves a quarter of the way to white, so repeated use approaches white.
		for (int i = 0; i < colors.length; i++) colors[i] = blend(colors[i], Color.WHITE, 0.25);
		changed();
	}

	/** Darkens every colour. */
	public void applySeventhPreset()
	{
		for (int i = 0; i < colors.length; i++) colors[i] = blend(colors[i], Color.BLACK, 0.25);
		changed();
	}

	/** Blends a smooth ramp between the first and the last colour. */
	public void applyEighthPreset()
	{
		interpolate(0, colors.length - 1);
	}

	/** Removes the stops, so every value is shown. */
	public void applyNinthPreset()
	{
		stops.clear();
		changed();
	}

	/** Swaps the shown and the hidden parts of the range. */
	public void applyTenthPreset()
	{
		prepare();
		ArrayList<ColorStop> inverse = new ArrayList<ColorStop>();
		double start = 0.0;
		for (ColorStop stop : stops)
		{
			// Each gap before a stop becomes a stop: a single stop 0.2..0.5 turns into 0..0.2 and
			// 0.5..1.
			if (stop.start > start) inverse.add(new ColorStop(start, stop.start));
			start = Math.max(start, stop.end);
		}
		// With no stops the result is still no stops, so every value stays shown.
		if (stops.isEmpty()) start = 1.0;
		if (start < 1.0) inverse.add(new ColorStop(start, 1.0));
		stops.clear();
		stops.addAll(inverse);
		changed();
	}

	public void menuActionOne() { applyFirstPreset(); }
	public void menuActionTwo() { applySecondPreset(); }
	public void menuActionThree() { applyThirdPreset(); }
	public void menuActionFour() { applyFourthPreset(); }
	public void menuActionFive() { applyFifthPreset(); }
	public void menuActionSix() { applySixthPreset(); }
	public void menuActionSeven() { applySeventhPreset(); }
	public void menuActionEight() { applyEighthPreset(); }
	public void menuActionNine() { applyNinthPreset(); }
	public void menuActionTen() { applyTenthPreset(); }

	// ------------------------------------------------------------------ helpers

	protected double fraction(double value)
	{
		double span = maximum - minimum;
		// A zero span maps every value to the middle colour instead of dividing by zero.
		if (span <= 0.0) return 0.5;
		return (value - minimum) / span;
	}

	protected void ramp(Color... keys)
	{
		int n = colors.length;
		for (int i = 0; i < n; i++)
		{
			// f runs from 0 to keys.length - 1 across the items. With 80 colours and 5 keys, item
			// 79 gets f = 4.0, and k is clamped to 3 so it blends fully into the last key.
			double f = (double) i / (n - 1) * (keys.length - 1);
			int k = Math.min((int) f, keys.length - 2);
			colors[i] = blend(keys[k], keys[k + 1], f - k);
		}
		changed();
	}

	protected static Color blend(Color a, Color b, double t)
	{
		if (a == null) a = Color.BLACK;
		if (b == null) b = Color.BLACK;
		// The result is always opaque, since alpha is not carried over; t in 0..1 keeps each
		// channel within 0..255.
		return new Color((int) Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
				(int) Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())),
				(int) Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())));
	}
}
