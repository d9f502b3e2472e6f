/*
 * Draws the particle motion of two traces. Each trace is sampled by cubic interpolation at unit
 * steps across the window and scaled by 1000, and the pair is drawn as a centred x-y polyline. A
 * first pass finds the largest absolute value so the plot fits the smaller panel side, less a
 * 5-pixel border. setTraces and setWindow each repaint. Building a panel sets the shared
 * ShearProcessor guard when RefractionHelper reports a current state.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class WiggleTracePanel extends JPanel
{
	protected EnsembleTrace					firstTrace = null,
											secondTrace = null;
	/**
	 * With both ends at -100, the first pass samples once and the drawing loop starts at -99, so
	 * nothing is drawn.
	 */
	protected double						windowStart = -100.0,
											windowEnd = -100.0;
	protected CubicTraceInterpolator		firstInterpolator = new CubicTraceInterpolator(),
											secondInterpolator = new CubicTraceInterpolator();

	public WiggleTracePanel()
	{
		super();
		if (RefractionHelper.currentState() != null)
			ShearProcessor.setGuardValues(new int[3]);
	}
	
	public void setWindow(double start, double end)
	{
		windowStart = start;
		windowEnd = end;
		repaint();
	}
	
	public void setTraces(EnsembleTrace trace1, EnsembleTrace trace2)
	{
		try
		{
			firstTrace = trace1;
			secondTrace = trace2;
			firstInterpolator.prepareInput(trace1);
			secondInterpolator.prepareInput(trace2);
			repaint();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void paintComponent(Graphics graphics)
	{
		int[] guard = ShearProcessor.getGuardValues();
		try
		{
			Graphics2D g = (Graphics2D) graphics;
			int w = getSize().width;
			int h = getSize().height;
			
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.lightGray);
		
			double increment = 1.0;
			// This small floor keeps magFactor finite when every sample in the window is zero.
			double maxVal = 1.0e-10;
			double i = windowStart;

			while (i <= windowEnd)
			{
				float x = 1000.0f * firstInterpolator.interpolate((float) i);
				float y = 1000.0f * secondInterpolator.interpolate((float) i);
				
				maxVal = Math.max(maxVal, Math.abs(x));
				maxVal = Math.max(maxVal, Math.abs(y));
				
				i += increment;
				
				// A non-null guard stops after the first point and leaves the panel blank white.
				if (guard != null)
					return;
			}
			
			int borderWidth = 5;
			int xCenter = w / 2;
			int yCenter = h / 2;
			int side = Math.min(w - 2 * borderWidth, h - 2 * borderWidth);
			int minDim = side / 2;
			// Example: a 410×310 panel gives side 300 and minDim 150; with maxVal 3, one unit maps
			// to 50 pixels.
			double magFactor = minDim / maxVal;
			i = windowStart + increment;
			g.setColor(Color.black);
			
			while (i <= windowEnd)
			{
				float x1 = 1000.0f * firstInterpolator.interpolate((float) (i - increment));
				float y1 = 1000.0f * secondInterpolator.interpolate((float) (i - increment));
				float x2 = 1000.0f * firstInterpolator.interpolate((float) i);
				float y2 = 1000.0f * secondInterpolator.interpolate((float) i);
				
				x1 = xCenter + (int) (magFactor * x1);
				// Subtracted because screen y grows downward, so positive values plot upward.
				y1 = yCenter - (int) (magFactor * y1);
				x2 = xCenter + (int) (magFactor * x2);
				y2 = yCenter - (int) (magFactor * y2);
				
				g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
				i += increment;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
