/*
 * Checks how a gather is drawn as wiggle traces or as a colour display, rendered the way the shot
 * image export does it, by adding the paintable as a layer of a controller's chart and refreshing.
 * The fitted view and the pixel colours are read back at known trace positions and times. Trace
 * positions come either from a uniform spacing or from a trace header value, and the view must fit
 * whichever is in use.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Windows.Java2D.LayerEntry;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleController;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class EnsemblePaintableTest
{
	/** Three traces of 101 samples 4 ms apart: a positive bump at 200 ms, a negative one at 280 ms. */
	static Ensemble ensemble()
	{
		Ensemble e = new Ensemble();
		for (int i = 0; i < 3; i++)
		{
			EnsembleTrace trace = e.addTrace();
			float[] samples = new float[101];
			// This triangle rises to 1 at sample 50, which is 200 ms at 4 ms. The next loop
			// subtracts a triangle that peaks at sample 70 (280 ms). Both triangles are zero at
			// sample 60, so they do not overlap.
			for (int j = 40; j <= 60; j++) samples[j] = 1.0f - Math.abs(j - 50) / 10.0f;
			for (int j = 60; j <= 80; j++) samples[j] -= 1.0f - Math.abs(j - 70) / 10.0f;
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(4.0f);
		}
		return e;
	}

	// the way the shot image export renders a gather: an EnsembleController around a PlotRenderer
	static EnsembleController render(EnsemblePaintable paintable)
	{
		EnsembleController preview = new EnsembleController(300, 300);
		LayerEntry entry = new LayerEntry();
		entry.paintable = paintable;
		entry.zOrder = -9999;
		preview.chart.getLayers().add(entry);
		// The layer is added before refresh, so the view is fitted and the image drawn with the
		// gather in place.
		preview.refresh();
		return preview;
	}

	@Test
	void wigglesFillTheirPositiveLobesRightOfTheTraceAndTheNegativeOnesLeft()
	{
		EnsemblePaintable paintable = new EnsemblePaintable();
		paintable.setSortMode(EnsembleSortMode.UniformSpacing);
		paintable.firstColor = Color.RED;
		paintable.showSecondColor = true;
		paintable.secondColor = Color.BLUE;
		// a peak deflects 0.45 trace spacings, so the lobes of neighbours do not meet
		paintable.scale = 0.45f;
		paintable.setEnsemble(ensemble());
		EnsembleController preview = render(paintable);
		BufferedImage image = preview.chart.getImage();
		ViewTransform t = preview.axis;

		// the view holds the three traces and their 400 ms, time down
		assertEquals(ViewTransform.LayerType.Inverted, t.getLayerType());
		// With uniform spacing the traces sit at 0, 1 and 2, with half a spacing of margin on each
		// side. The 100 intervals of 4 ms give 400 ms.
		assertEquals(-0.5, t.getMinX(), 0.2);
		assertEquals(2.5, t.getMaxX(), 0.2);
		assertEquals(0.0, t.getMinY(), 10.0);
		assertEquals(400.0, t.getMaxY(), 10.0);
		assertEquals(300, image.getWidth());

		for (int trace = 0; trace < 3; trace++)
		{
			// At 200 ms the amplitude is 1, so with a scale of 0.45 the red fill reaches 0.45 to
			// the right of the trace. That covers +0.3, but not -0.3 or +0.5. At 280 ms the
			// amplitude is -1, so the blue fill lies on the left.
			assertEquals(Color.RED.getRGB(), image.getRGB(t.toScreenX(trace + 0.3), t.toScreenY(200.0)));
			assertNotEquals(Color.RED.getRGB(), image.getRGB(t.toScreenX(trace - 0.3), t.toScreenY(200.0)));
			assertNotEquals(Color.RED.getRGB(), image.getRGB(t.toScreenX(trace + 0.5), t.toScreenY(200.0)));
			assertEquals(Color.BLUE.getRGB(), image.getRGB(t.toScreenX(trace - 0.3), t.toScreenY(280.0)));
			assertNotEquals(Color.BLUE.getRGB(), image.getRGB(t.toScreenX(trace + 0.3), t.toScreenY(280.0)));
		}
		// where the samples are zero nothing is filled
		assertNotEquals(Color.RED.getRGB(), image.getRGB(t.toScreenX(1.3), t.toScreenY(120.0)));
	}

	@Test
	void traceHeaderSortingPlacesTheTracesAtTheirHeaderValues()
	{
		Ensemble e = ensemble();
		int entry = e.dictionary().addEntry("Receiver", "Station", com.SoldeBex.Data.DataType.Double);
		try
		{
			// The header values are 100, 120 and 140, one per trace.
			for (int i = 0; i < 3; i++) e.trace(i).header().putDouble(entry, 100.0 + 20.0 * i);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		EnsemblePaintable paintable = new EnsemblePaintable();
		paintable.setEnsemble(e);
		paintable.setSortValues("Receiver", "Station");
		paintable.setSortMode(EnsembleSortMode.TraceHeader);
		double[] x = paintable.positions();
		// The positions are the header values, so the spacing is 20 and half a spacing of margin
		// fits the view to 90 through 150.
		assertEquals(140.0, x[2], 0.0);
		assertEquals(20.0, EnsemblePaintable.spacing(x), 0.0);
		ViewTransform t = render(paintable).axis;
		assertEquals(90.0, t.getMinX(), 1.0);
		assertEquals(150.0, t.getMaxX(), 1.0);
	}

	@Test
	void theColourDisplayPaintsTheQuantisedAmplitudesThroughTheCanvas()
	{
		EnsemblePaintable paintable = new EnsemblePaintable();
		// Turning firstOption off gives the colour display. The canvas range is taken from the
		// amplitudes, which run from -1 to 1.
		paintable.firstOption = false;
		paintable.count = 5;
		paintable.setEnsemble(ensemble());
		EnsembleController preview = render(paintable);
		BufferedImage image = preview.chart.getImage();
		ViewTransform t = preview.axis;
		assertEquals(-1.0, preview.history.getMinimum(), 1e-6);
		assertEquals(1.0, preview.history.getMaximum(), 1e-6);
		// Trace 1 must show the canvas colour for +1 at 200 ms, for -1 at 280 ms, and for 0 at 20
		// ms, where sample 5 is zero.
		assertEquals(preview.history.getColor(1.0).getRGB(), image.getRGB(t.toScreenX(1.0), t.toScreenY(200.0)));
		assertEquals(preview.history.getColor(-1.0).getRGB(), image.getRGB(t.toScreenX(1.0), t.toScreenY(280.0)));
		assertEquals(preview.history.getColor(0.0).getRGB(), image.getRGB(t.toScreenX(1.0), t.toScreenY(20.0)));
	}
}
