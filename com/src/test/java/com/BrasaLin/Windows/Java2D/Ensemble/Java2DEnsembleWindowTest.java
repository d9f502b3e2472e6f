/*
 * Checks a view that draws seismic ensembles in several panels, and the window that holds it. Each
 * panel's time axis covers the longest record of any panel, while its trace axis fits only that
 * panel's own traces. The window is built by reflection from its class name, the same way the
 * component manager opens it. The view is then found inside the window and must draw visible
 * wiggles.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class Java2DEnsembleWindowTest
{
	/**
	 * Searches the component tree depth first and returns the first EnsembleGraphView it meets, or
	 * null if there is none.
	 */
	static EnsembleGraphView findView(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof EnsembleGraphView) return (EnsembleGraphView) child;
			if (child instanceof Container)
			{
				EnsembleGraphView v = findView((Container) child);
				if (v != null) return v;
			}
		}
		return null;
	}

	/**
	 * Each trace holds a sine, shifted by its trace index, so neighbouring traces differ. A record
	 * lasts (samples - 1) * interval: 101 samples at 2 ms make 200 ms, and at 4 ms make 400 ms.
	 */
	static Ensemble ensemble(int traces, int samples, float interval)
	{
		Ensemble e = new Ensemble();
		for (int i = 0; i < traces; i++)
		{
			EnsembleTrace trace = e.addTrace();
			float[] values = new float[samples];
			for (int j = 0; j < samples; j++) values[j] = (float) Math.sin(j * 0.3 + i);
			trace.data().insertArray(values, samples);
			trace.data().setSampleInterval(interval);
		}
		return e;
	}

	@Test
	void thePanelsShareOneTimeAxisAndKeepItWhenRedrawn()
	{
		EnsembleGraphView view = new EnsembleGraphView(2);
		view.setPanelCount(2);
		view.setSize(600, 400);
		view.setEnsemble(0, ensemble(5, 101, 2.0f));
		view.setEnsemble(1, ensemble(8, 101, 4.0f));
		view.redraw();
		for (int panel = 0; panel < 2; panel++)
		{
			PlotCanvas plot = view.getPanel(panel);
			plot.renderImage();
			// Panel 0 holds only 200 ms of data, yet it must still span 0 to 400 ms, which is the
			// longer record of panel 1.
			assertTrue(plot.getTransform().getMinY() <= 0.0 && plot.getTransform().getMaxY() >= 400.0, "panel " + panel);
		}
		// Five traces sit at indices 0 to 4, so panel 0 stays under 6; panel 1's eight traces
		// reach index 7.
		assertTrue(view.getPanel(0).getTransform().getMaxX() < 6.0);
		assertTrue(view.getPanel(1).getTransform().getMaxX() >= 7.0);
	}

	@Test
	void theStackMenuWindowOpensByClassNameAndDrawsAnEnsemble() throws Exception
	{
		// the component manager opens the window from its class name, as StackMenu asks it to
		Component window = (Component) Class.forName(Java2DEnsembleWindow.class.getName()).getDeclaredConstructor().newInstance();
		EnsembleGraphView view = findView((Container) window);
		assertNotNull(view);

		view.setSize(500, 400);
		// 251 samples 2 ms apart make 500 ms, and twelve traces sit at indices 0 to 11.
		view.setEnsemble(0, ensemble(12, 251, 2.0f));
		view.redraw();

		PlotCanvas plot = view.getPanel(0);
		assertTrue(plot.getWidth() > 0 && plot.getHeight() > 0);
		// the panel's time axis holds the traces' 500 ms, its trace axis the twelve traces
		assertTrue(plot.getTransform().getMinY() <= 0.0 && plot.getTransform().getMaxY() >= 500.0);
		assertTrue(plot.getTransform().getMinX() <= 0.0 && plot.getTransform().getMaxX() >= 11.0);
		BufferedImage image = plot.renderImage();
		// Pixels that are exactly black are counted, and more than 1000 of them is taken as proof
		// that the wiggles were drawn.
		int black = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == Color.BLACK.getRGB()) black++;
		assertTrue(black > 1000, "wiggle traces drawn: " + black);
	}
}
