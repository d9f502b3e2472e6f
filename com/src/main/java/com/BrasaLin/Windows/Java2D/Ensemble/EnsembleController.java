/*
 * Holds a view transform, drawing context, canvas and renderer for a stacked plot. The constructor
 * builds the renderer on a clamped viewport, and refresh recomputes the data ranges, fits the
 * transform to them and asks the renderer to redraw.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.PlotRenderer;
import com.BrasaLin.Windows.Java2D.ViewTransform;

public class EnsembleController
{
	public ViewTransform axis = new ViewTransform();
	public DrawContext data = new DrawContext();
	public Canvas history = new Canvas(30);
 	public PlotRenderer chart;
 	
	public EnsembleController(int w, int h)
	{
		try
		{
			// Clamps each side to 300..2000, so 100 becomes 300 and 2500 becomes 2000.
			w = Math.max(300, Math.min(w, 2000));
			h = Math.max(300, Math.min(h, 2000));
			
			// set viewport size
			axis.setSize(w, h);
			chart = new PlotRenderer(axis, history);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void refresh()
	{
		try
		{
			chart.stacked = true;
			// Ranges must be computed before they are read and buffered, and the projection is
			// rebuilt only after both axis ranges are set, just before invalidate redraws.
			chart.computeRanges();
			Range_Double r1 = chart.getXRange();
			Range_Double r2 = chart.getYRange();
			r1.addPercentBuffer(1.0);
			r2.addPercentBuffer(2.0);
			
			// set viewport
			axis.setLayerType(ViewTransform.LayerType.Inverted);
			axis.setXRange(
					r1.rangeMin(), r1.rangeMax() );
			axis.setYRange(
					r2.rangeMin(), r2.rangeMax() );
			
			// rebuild projection
			axis.rebuildProjection();
			
			// re-draw plot
			chart.invalidate();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

}
