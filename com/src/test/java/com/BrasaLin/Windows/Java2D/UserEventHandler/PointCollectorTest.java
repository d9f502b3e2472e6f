/*
 * Drives a PlotCanvas with made-up mouse and key events and checks what each user-event handler
 * added to it records. The setup maps 200 by 100 pixels onto 0..1000 by 0..500 world units, which
 * is 5 units a pixel on both axes. The expected world values below are pixel positions times 5.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PointCollectorTest
{
	PlotCanvas canvas;
	ViewTransform t;

	@BeforeEach
	void plot()
	{
		canvas = new PlotCanvas(new Canvas(16));
		canvas.setSize(200, 100);
		t = canvas.getTransform();
		t.setSize(200, 100);
		t.setXRange(0.0, 1000.0);
		t.setYRange(0.0, 500.0);
		// Inverted makes world y grow with pixel y, so pixel y 10 maps to 50 and pixel y 90 to
		// 450.
		t.setLayerType(ViewTransform.LayerType.Inverted);
	}

	/**
	 * Sends a press, then a release, with the same position, click count, button and modifiers.
	 */
	void press(int x, int y, int clicks, int button, int modifiers)
	{
		canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, modifiers, x, y, clicks, false, button));
		canvas.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0L, modifiers, x, y, clicks, false, button));
	}

	@Test
	void clicksOnAPlotAreCollectedInWorldCoordinatesUntilADoubleClick()
	{
		PointCollector collector = new PointCollector();
		collector.closed = true;
		canvas.addHandler(collector);

		press(20, 10, 1, MouseEvent.BUTTON1, 0);
		assertTrue(collector.busy);
		press(100, 50, 1, MouseEvent.BUTTON1, 0);
		press(180, 90, 1, MouseEvent.BUTTON1, 0);
		assertFalse(collector.completed);
		// The double click on the last point ends the list without adding a fourth point.
		press(180, 90, 2, MouseEvent.BUTTON1, 0);

		assertTrue(collector.completed && collector.ready);
		assertFalse(collector.busy || collector.cancelled);
		assertEquals(3, collector.getPointCount());
		assertEquals(3, collector.pointCount);
		// Pixel (20,10) gives world (100,50), (100,50) gives x 500, and (180,90) gives (900,450).
		assertEquals(100.0, collector.getX(0), 1e-9);
		assertEquals(50.0, collector.getY(0), 1e-9);
		assertEquals(500.0, collector.getX(1), 1e-9);
		assertEquals(900.0, collector.getX(2), 1e-9);
		assertEquals(450.0, collector.getY(2), 1e-9);

		// a new click starts a new list; the right button cancels it
		press(40, 40, 1, MouseEvent.BUTTON1, 0);
		assertEquals(1, collector.pointCount());
		press(40, 40, 1, MouseEvent.BUTTON3, 0);
		assertTrue(collector.cancelled && collector.done);
		assertFalse(collector.completed);
	}

	@Test
	void aSecondSlowClickOnTheLastVertexOfAPolylineAddsNoVertex()
	{
		PolylineListener line = new PolylineListener();
		canvas.addHandler(line);
		// Moving the pointer first puts the cursor on the spot that both clicks then hit.
		canvas.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0L, 0, 20, 10, 0, false, MouseEvent.NOBUTTON));
		press(20, 10, 1, MouseEvent.BUTTON1, 0);
		press(20, 10, 1, MouseEvent.BUTTON1, 0);
		assertEquals(1, line.getPointCount());
		// Two single clicks on the same spot keep one vertex and leave the polyline without a
		// value.
		assertFalse(line.hasValue());
	}

	@Test
	void noEventsReachTheHandlersOfAPlotThatIsNotEditable()
	{
		PointCollector collector = new PointCollector();
		canvas.addEventHandler(collector);
		// Turning editing off after the handler is registered is enough to keep the press from
		// reaching the collector.
		canvas.setEditable(false);
		press(20, 10, 1, MouseEvent.BUTTON1, 0);
		assertEquals(0, collector.getPointCount());
	}

	@Test
	void aClickCaptureKeepsThePressInPixelsAndWorldAndTheModifiers()
	{
		ClickCaptureListener click = new ClickCaptureListener(MouseEvent.BUTTON1);
		canvas.addHandler(click);
		press(51, 25, 1, MouseEvent.BUTTON1, InputEvent.CTRL_DOWN_MASK);
		assertEquals(51, click.pressX);
		assertEquals(51, click.indexX);
		// World x is 51 * 5 = 255. clickX and clickY hold the world point as whole numbers, with
		// 25 * 5 = 125 for y.
		assertEquals(255.0, click.worldX, 1e-9);
		assertEquals(255, click.clickX);
		assertEquals(125, click.clickY);
		assertTrue(click.ctrlDown);
	}

	@Test
	void aDragReportsItsLineAndAClickCancelsIt()
	{
		InteractionHandler drag = new InteractionHandler();
		canvas.addHandler(drag);
		canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, 0, 20, 20, 1, false, MouseEvent.BUTTON1));
		canvas.mouseDragged(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0L, 0, 60, 60, 0, false, MouseEvent.BUTTON1));
		assertTrue(drag.dragging && drag.inProgress && drag.busy);
		canvas.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0L, 0, 60, 60, 1, false, MouseEvent.BUTTON1));
		assertTrue(drag.lineComplete);
		assertFalse(drag.dragging || drag.cancelled);
		// Pixels 20 and 60 give world 100 and 300. The line runs 200 units in both x and y, so its
		// angle is pi/4 and its length is 200 * sqrt(2), about 282.8.
		assertEquals(100.0, drag.startX, 1e-9);
		assertEquals(300.0, drag.endX, 1e-9);
		assertEquals(Math.atan2(200.0, 200.0), drag.angle, 1e-9);
		assertEquals(Math.sqrt(2.0) * 200.0, drag.level, 1e-9);
		assertEquals(drag.startX, drag.u1, 0.0);
		assertEquals(drag.endY, drag.v2, 0.0);

		// A plain click after the finished drag cancels it and records the clicked world point,
		// pixel 100 times 5.
		press(100, 50, 1, MouseEvent.BUTTON1, 0);
		assertTrue(drag.cancelled);
		assertFalse(drag.lineComplete);
		assertEquals(500.0, drag.pointX, 1e-9);
	}

	@Test
	void aKeyIsReportedWithThePointerAndItsShiftSinceTheLastPress()
	{
		KeyHandler keys = new KeyHandler();
		canvas.addHandler(keys);
		press(20, 20, 1, MouseEvent.BUTTON1, 0);
		canvas.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0L, 0, 40, 30, 0, false, MouseEvent.NOBUTTON));
		canvas.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_R, 'r'));
		assertEquals(KeyEvent.VK_R, keys.keyCode);
		assertEquals(KeyEvent.VK_R, keys.pressedKey);
		// The pointer moved from pixel (20,20), world (100,100), to pixel (40,30), world
		// (200,150), so the deltas are the differences, 100 and 50.
		assertEquals(200.0, keys.worldX, 1e-9);
		assertEquals(150.0, keys.cursorY, 1e-9);
		assertEquals(100.0, keys.deltaX, 1e-9);
		assertEquals(50.0, keys.deltaY, 1e-9);
		assertFalse(keys.modifierDown);
	}
}
