/*
 * Checks a colour table with a fixed number of entries: how values in a range map onto entries,
 * how stops and presets hide or show values, how a fixed range overrides the data range, and how
 * colours are blended between two entries.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class CanvasTest
{
	@Test
	void valuesMapOntoTheColoursOfTheRange()
	{
		Canvas c = new Canvas(10);
		c.applyFirstPreset();
		c.setValueRange(0.0, 100.0);
		// With 10 entries over 0 to 100, each entry covers 10 units: 9 falls in entry 0, 45 in
		// entry 4, 100 in the last entry, and -5 gets entry 0's colour.
		assertEquals(c.getColor(0), c.getColor(-5.0));
		assertEquals(c.getColor(0), c.getColor(9.0));
		assertEquals(c.getColor(4), c.getColor(45.0));
		assertEquals(c.getColor(9), c.getColor(100.0));
		assertEquals(Color.BLACK, c.getColor(0));
		assertEquals(Color.WHITE, c.getColor(9));
	}

	@Test
	void stopsLimitTheValuesShownAndTheTenthPresetSwapsThem()
	{
		Canvas c = new Canvas(10);
		c.setValueRange(0.0, 100.0);
		assertTrue(c.hasColor(10.0));
		// After the stop is added, 10 is hidden and 75 is still shown; the tenth preset swaps
		// these and the ninth shows 75 again.
		c.addRange(0.5, 1.2);
		assertFalse(c.hasColor(10.0));
		assertTrue(c.hasColor(75.0));
		c.applyTenthPreset();
		assertTrue(c.hasColor(10.0));
		assertFalse(c.hasColor(75.0));
		c.applyNinthPreset();
		assertTrue(c.hasColor(75.0));
	}

	@Test
	void aFixedRangeIgnoresTheDataUntilReset()
	{
		Canvas c = new Canvas(10);
		c.setValueRange(0.0, 100.0);
		c.setRange(10.0, 20.0);
		// While the fixed range is enabled, a new data range of -50 to 50 does not move it;
		// resetRange brings back that data range.
		c.setRangeEnabled(true);
		c.setValueRange(-50.0, 50.0);
		assertEquals(10.0, c.getMinimum());
		assertEquals(20.0, c.getMaximum());
		c.resetRange();
		assertEquals(-50.0, c.getMinimum());
		assertEquals(50.0, c.getMaximum());
	}

	@Test
	void interpolateBlendsBetweenTwoItems()
	{
		Canvas c = new Canvas(5);
		c.setColor(0, Color.BLACK);
		c.setColor(4, new Color(200, 100, 40));
		// Entry 2 lies halfway between entries 0 and 4, so each channel is half of (200, 100, 40),
		// giving (100, 50, 20).
		c.interpolate(0, 4);
		assertEquals(new Color(100, 50, 20), c.getColor(2));
	}
}
