package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.lang.ref.WeakReference;

import javax.swing.JScrollBar;

public class RangeScrollBar
	extends JScrollBar
	implements AdjustmentListener
{
	public static interface Listener
	{
		void onRangeChanged(
				RangeScrollBar sender,
				int orientation,
				double minimum, double maximum);
	}

	protected int orientation;
	public boolean updating = true;
	protected double rangeMin = 0.0;
	protected double rangeMax = 110.0;
	protected double visibleMin = 0.0;
	protected double visibleMax = 110.0;
	protected WeakReference<Listener> listener;
	
	public RangeScrollBar(
			int orientation, 
			Listener listener)
	{
		super(orientation);
		try
		{
			if (listener != null)
				this.listener = new WeakReference<Listener>(listener);
			this.addAdjustmentListener(this);
			this.setEnabled(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void adjustmentValueChanged(
			AdjustmentEvent evt)
	{
		Listener l;
		double a, b, vis, maxScroll;
		double rangeX, rangeWidth;
		
		try
		{
			// ignore changes while updating
			if (this.updating )
				return;
			
			// determine scaling
			vis = this.getVisibleAmount();
			if ( vis > 99998 )
			{
				reset();
				return;
			}
			rangeWidth = vis * (
					rangeMax - rangeMin ) / 10000.0;
			maxScroll = 10000 - vis;
			rangeX = ((rangeMax - rangeMin)
					- (visibleMax - visibleMin)) / maxScroll;
			a = (this.getValue() 
					* rangeX) + rangeMin;
			b = a + rangeWidth;
			
			// notify listener
			if( this.listener != null)
			{
				l = this.listener.get();
				
				if (l != null)
					l.onRangeChanged(
						this,
							this.getOrientation(),
							a, b);
			
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Resets the controller to full view.
	 */
	public void reset()
	{
		// update bar settings
		try
		{
			this.updating = true;
			this.setValues(0, 10000, 0, 10000);
			this.setEnabled(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Sets the total range and the visible range.
	 * @param rangeMin
	 * @param rangeMax
	 * @param visibleMin
	 * @param visibleMax
	 */
	public void setRange( 
			double rangeMin,
			double rangeMax,
			double visibleMin, 
			double visibleMax )
 	{
		try
		{
			double extent, factor, offset, value;
			
			// turn off automatic listeners
			this.updating = true;
			
			// clamp visible range to the total range
			visibleMin = Math.max(visibleMin, rangeMin);
			visibleMax = Math.min(visibleMax, rangeMax);
			
			// save settings for corrections
			this.rangeMin = rangeMin;
			this.rangeMax = rangeMax;
			this.visibleMin = visibleMin;
			this.visibleMax = visibleMax;
	
			// eliminate any scaling if range exceeds max
			if (visibleMax - visibleMin >=
					rangeMax - rangeMin)
			{
				this.reset();
				return;
			}
			
			// compute new extent
			extent = (10000.0 *
					(visibleMax - visibleMin))
						/ (rangeMax - rangeMin);
			
			// compute scale factor
			factor = (10000.0 - extent) / 
					((rangeMax - rangeMin)
					- (visibleMax - visibleMin));
			
			// compute offset for visible range minimum
			offset = (0.0 - factor * rangeMin);
			
			// compute new value
			value = visibleMin * factor + offset;
			
			// re-parameterize the scroll bar
			this.setValues(
					(int)value, (int)extent, 0, 10000);
			
			// enable the bar if needed
			if (!this.isEnabled())
				this.setEnabled(true);
			
			// re-unlock listeners
			this.updating = false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.setEnabled(false);
		}
	}
}
