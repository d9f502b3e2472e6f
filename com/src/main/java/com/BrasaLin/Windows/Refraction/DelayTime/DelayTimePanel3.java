/*
 * Draws a Swing panel showing the current ensemble's predicted delay vector as a red line from the
 * panel centre over light-gray rings, labelled with its rounded length. paintComponent fills the
 * background and draws the ray only when the ensemble has traces and its kind (receiver or shot)
 * matches pickPlane. drawDelayRay sets the shared range and scale fields before calling drawRings,
 * which reads them.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Tools.Fonts;
import com.BrasaLin.Tools.MathUtil;
import com.BrasaLin.Tools.Strokes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class DelayTimePanel3 extends JPanel
{
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;
	/**
	 * range is the data radius shown; scale is pixels per data unit.
	 */
	protected double range = 1.0, scale = 1.0;

	public boolean autoSelect = false;
	protected Color background = new Color(255, 255, 222);

	public DelayTimePanel3()
	{
		pickPlane = PickPlaneEnum.Shot;
	}

	public void setPickPlane(PickPlaneEnum plane)
	{
		pickPlane = plane;
		repaint();
	}

	public void setEnsemble(Ensemble newEnsemble)
	{
		try{
			ensemble = newEnsemble;
			if(autoSelect){
				if(Tools_Ensemble.isShotEnsemble(ensemble) >= 1)
					pickPlane = PickPlaneEnum.Shot;
				// Checked after the shot test, so an ensemble reporting both kinds ends up on
				// Receiver.
				if(Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1)
					pickPlane = PickPlaneEnum.Receiver;
			}
			repaint();
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	protected void drawRings(Graphics2D g)
	{
		String mark = DelayTimeBase.getMarker();
		try{
			// Rings are spaced thr apart, from thr out to range, each radius rounded to pixels.
			double thr = MathUtil.gridStep(range, 2);
			g.setColor(Color.LIGHT_GRAY);
			g.setStroke(Strokes.standard);
			double r = thr;
			int i, xc, yc;
			Dimension d = getSize();
			xc = d.width / 2;
			yc = d.height / 2;
			while(r <= range){
				i = (int)(0.5+scale*r);
				// The width of 1 + 2*i keeps each oval centred on the centre pixel.
				g.drawOval(d.width/2 - i, d.height/2 - i, 1 + 2*i, 1 + 2*i);
				r += thr;
				if(mark == null)
					break;
			}
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	protected void drawDelayRay(Graphics2D g)
	{
		String mark = DelayTimeBase.getMarker();
		try{
			Ensemble.PredictedCoordinates c = ensemble.predictedCoordinates();
			// Range is the larger absolute component, at least 20, padded by 10%: c.b=30, c.d=-50
			// gives 55.
			range = Math.max(Math.abs(c.b), Math.abs(c.d));
			range = Math.max(range, 20.0);
			range *= 1.1;
			int xc, xc2, yc, yc2, i, j;
			String ss;
			Dimension d = getSize();
			scale = 1.0;
			xc2 = d.width / 2;
			yc2 = d.height / 2;
			// fit the range into the smaller panel dimension
			if(d.height < d.width && mark != null)
				scale = d.height / (2.0*range);
			else
				scale = d.width / (2.0*range);
			drawRings(g);
			g.setColor(Color.red);
			g.setStroke(Strokes.emphasis);
			xc = (int)(scale*c.b + xc2);
			// Negated because screen y grows downward.
			yc = (int)(-scale*c.d + yc2);
			g.drawLine(d.width/2, d.height/2, xc, yc);
			g.setFont(Fonts.label);
			i = g.getFontMetrics().getHeight();
			g.setColor(Color.black);
			g.setStroke(Strokes.standard);
			// Rounded vector length: (30, -50) gives sqrt(3400) ≈ 58.3, shown as 58.
			ss = Integer.toString((int)(0.5 + Math.sqrt(0.000001 + c.b*c.b + c.d*c.d)));
			j = g.getFontMetrics().stringWidth(ss);
			// A ray pointing below centre gets its label above centre, so the text avoids the
			// line.
			if(yc > d.height/2){
				g.drawString(ss, d.width/2 - j/2, d.height/2 - 3);
				if(mark != null)
					return;
			}
			g.drawString(ss, d.width/2 - j/2, d.height/2 + i + 3);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void paintComponent(Graphics g)
	{
		try{
			Dimension d = getSize();
			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(background);
			g2.fillRect(0, 0, d.width, d.height);
			if(ensemble == null)
				return;
			if(ensemble.traceCount() < 1)
				return;
			if(Tools_Ensemble.isReceiverEnsemble(ensemble) >= 1)
				if(pickPlane == PickPlaneEnum.Receiver)
					drawDelayRay(g2);
			if(Tools_Ensemble.isShotEnsemble(ensemble) < 1)
				return;
			if(pickPlane == PickPlaneEnum.Shot)
				drawDelayRay(g2);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
}
