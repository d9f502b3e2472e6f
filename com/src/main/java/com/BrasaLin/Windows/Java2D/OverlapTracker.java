package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Tracks axis-aligned rectangles to avoid label overlap.
 * Per-frame state: call reset() at the start of each draw pass,
 * then tryPlace() for each label candidate.
 */
public class OverlapTracker
	{
	protected ArrayList<Rectangle2D.Float> rects = new ArrayList<Rectangle2D.Float>() ;
	protected int used = 0 ;
	protected Rectangle2D.Float probe = new Rectangle2D.Float() ;
	public float padding = 6.f ;

	/**
	 * Attempt to place a label rectangle without overlapping existing rectangles.
	 *
	 * @param x      pixel X of left edge
	 * @param y      pixel Y of top edge
	 * @param width  pixel width
	 * @param height pixel height
	 * @return true if the label was placed, false if it overlaps an existing rectangle
	 */
	public boolean tryPlace(float x, float y, float width, float height)
		{
		try
			{
			// Set probe rectangle (unpadded) for intersection test
			probe.x = x ;
			probe.y = y ;
			probe.width = width ;
			probe.height = height ;

			// Test against all active rectangles using unpadded probe
			for (int n = 0; n < used; n = n + 1)
				{
				Rectangle2D.Float existing = rects.get(n) ;
				if (existing.intersects(probe)) return false ;
				} // end for

			// No overlap found - create padded rectangle for future tests
			Rectangle2D.Float entry = null ;
			if (used < rects.size())
				{
				entry = rects.get(used) ;
				used = used + 1 ;
				} // end if
			else
				{
				entry = new Rectangle2D.Float() ;
				rects.add(entry) ;
				used = rects.size() ;
				} // end else
			entry.x = x - padding ;
			entry.y = y - padding ;
			entry.width = width + 2.f * padding ;
			entry.height = height + 2.f * padding ;

			return true ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}

		return false ;
		} // end tryPlace method

	/**
	 * Resets the used count for a new draw pass.
	 * Internal capacity (extra allocated rectangles) is retained.
	 */
	public void reset()
		{
		try
			{
			used = 0 ;
			} // end try
		catch (Exception exception)
			{
			ExceptionMonitor.add(exception) ;
			}
		} // end reset method

	} // end OverlapTracker class
