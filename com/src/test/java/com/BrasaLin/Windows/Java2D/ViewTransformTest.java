/*
 * Checks the mapping between world and screen coordinates for the layer types Normal (y up),
 * Inverted (y down) and Basemap (one scale on both axes). It also checks how fixed limits, zoom,
 * pan and refitting take priority over one another, and that an empty range is widened.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ViewTransformTest
{
	private static ViewTransform transform(ViewTransform.LayerType type)
	{
		ViewTransform t = new ViewTransform();
		// 100 by 50 world units on 200 by 100 pixels gives 2 pixels per unit on both axes.
		t.setSize(200, 100);
		t.setXRange(0.0, 100.0);
		t.setYRange(0.0, 50.0);
		t.setLayerType(type);
		return t;
	}

	@Test
	void normalPutsTheContentOnThePlotWithYUpAndInvertsBack()
	{
		ViewTransform t = transform(ViewTransform.LayerType.Normal);
		assertEquals(0, t.toScreenX(0.0));
		assertEquals(100, t.toScreenX(50.0));
		// With y up, the top of the range (50) is at pixel row 0 and the bottom (0) at row 100.
		assertEquals(0, t.toScreenY(50.0));
		assertEquals(100, t.toScreenY(0.0));
		// A screen coordinate is floor(world * scale + offset).
		assertEquals(t.toScreenX(37.0), (int) Math.floor(37.0 * t.getScaleX() + t.getOffsetX()));
		for (double x = 0.0; x <= 100.0; x += 7.3)
		{
			// Converting to screen and back must land within one pixel's width in world units.
			assertEquals(x, t.toWorldX(t.toScreenX(x)), 1.0 / t.getScaleX());
			assertEquals(x / 2.0, t.toWorldY(t.toScreenY(x / 2.0)), 1.0 / Math.abs(t.getScaleY()));
		}
	}

	@Test
	void invertedPutsYDown()
	{
		ViewTransform t = transform(ViewTransform.LayerType.Inverted);
		assertEquals(0, t.toScreenY(0.0));
		assertEquals(100, t.toScreenY(50.0));
		// Inverted maps pixel 50 back to 25, because y runs down at 2 pixels per unit.
		assertEquals(25.0, t.toWorldY(50), 1e-9);
	}

	@Test
	void basemapKeepsOneScaleAndCentresTheTighterAxis()
	{
		ViewTransform t = transform(ViewTransform.LayerType.Basemap);
		assertEquals(Math.abs(t.getScaleX()), Math.abs(t.getScaleY()), 1e-9);
		// 100 x 50 world into 200 x 100 pixels: 2 pixels per unit on both axes, nothing widened
		assertEquals(2.0, t.getScaleX(), 1e-9);
		t.setYRange(0.0, 100.0);
		// now y needs 1 pixel per unit: x is widened around its centre 50
		assertEquals(1.0, t.getScaleX(), 1e-9);
		// At 1 pixel per unit, the 200 pixels cover 200 units centred on 50, so x runs from -50 to
		// 150.
		assertEquals(-50.0, t.getMinX(), 1e-9);
		assertEquals(150.0, t.getMaxX(), 1e-9);
		assertEquals(100, t.toScreenX(50.0));
	}

	@Test
	void limitsOverrideTheContentAndZoomOverridesBoth()
	{
		ViewTransform t = transform(ViewTransform.LayerType.Normal);
		// Fixed limits of 20 to 40 replace the data range, so a later data range of 0 to 500
		// leaves the maximum at 40.
		t.setXRange(true, 20.0, 40.0);
		assertEquals(20.0, t.getMinX(), 1e-9);
		assertEquals(40.0, t.getMaxX(), 1e-9);
		t.setXRange(0.0, 500.0);
		assertEquals(40.0, t.getMaxX(), 1e-9);

		// Halving about 30 shrinks the x range from 20 units to 10, giving 25 to 35; y shrinks
		// from 50 to 25 around 25, starting at 12.5.
		t.zoom(0.5, 0.5, 30.0, 25.0);
		assertEquals(25.0, t.getMinX(), 1e-9);
		assertEquals(35.0, t.getMaxX(), 1e-9);
		assertEquals(12.5, t.getMinY(), 1e-9);
		// 20 pixels a unit now: a drag of 20 pixels to the right shows one unit further left
		t.pan(20, 0);
		assertEquals(24.0, t.getMinX(), 1e-9);

		// Refitting returns to the fixed limits and not to the zoom. Clearing the limits then
		// shows the data range, up to 500.
		t.fitToLayer(ViewTransform.LayerType.Normal);
		assertEquals(20.0, t.getMinX(), 1e-9);
		t.setHorizontalRange(0.0, 0.0, false);
		assertEquals(500.0, t.getMaxX(), 1e-9);
	}

	@Test
	void aDegenerateRangeGetsOneUnit()
	{
		ViewTransform t = transform(ViewTransform.LayerType.Normal);
		// A range of zero width is widened by half a unit on each side.
		t.setXRange(7.0, 7.0);
		assertEquals(6.5, t.getMinX(), 1e-9);
		assertEquals(7.5, t.getMaxX(), 1e-9);
	}
}
