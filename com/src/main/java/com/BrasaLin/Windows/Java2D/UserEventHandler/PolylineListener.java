package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionProfile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Interactive tool for drawing a polyline whose segments have increasing slope.
 *
 * <p>Usage sequence:
 * <ol>
 *   <li>Mouse move — recompute the candidate slope from the last vertex (or origin) to the pointer.</li>
 *   <li>Single click — when the candidate slope is valid, add the pointer position as the next vertex.</li>
 *   <li>Double click — when the candidate slope is valid, broadcast to all subscribers
 *       (via GenericObjectListener) and clear the accumulated vertices.</li>
 * </ol>
 *
 */
public class PolylineListener extends BaseEventHandler
{
	protected int segmentIndex; 						
	public boolean flagged = false;
	protected int pointCount;
	public java.awt.Color lineColor = Color.BLUE;
	public java.awt.Color previewColor = Color.RED;
	public Stroke stroke = new BasicStroke(4.0f); 
	
	
	protected float[] xs;
	protected float[] ys;
	protected float[] slopes;
	protected float[] timestamps;
	protected float curX;
	protected float curY;
	protected float currentSlope; 	
	protected boolean slopeReady; 						
	protected String statusText;
	public boolean hovering;
	public boolean doubleClicked;
	public boolean applyCorrection; 
	public double referenceVelocity = 5000.0; 					
	private static final String[] messages;

	static
	{
		String[] ss = new String[3];
		int i = 0;
		String s = "";
		int l = s.length();
		char cki = '\u001d';
		int ii = -1;
		if (s.isEmpty()) { java.util.Arrays.fill(ss, ""); } else
		while (true)
		{
			++ii;
			char[] cc = (s.substring(ii, ii + cki)).toCharArray();
			int ks = cc.length;
			for (int i2 = 0; ks > i2; ++i2)
			{
				char[] crypt = cc;
				char ci = 41;
				int i2_2 = i2;
				char c2 = crypt[i2_2];
				char c3;
				switch (i2 % 7)
				{
				case 0:
					c3 = 118;
					break;
				case 1:
					c3 = 8;
					break;
				case 2:
					c3 = 45;
					break;
				case 3:
					c3 = 65;
					break;
				case 4:
					c3 = 14;
					break;
				case 5:
					c3 = 34;
					break;
				default:
					c3 = 84;
					break;
				}
				crypt[i2_2] = (char)(c2 ^ (ci ^ c3));
			}
			ss[i++] = (new String(cc)).intern();
			ii += cki;
			if (ii < l)
			{
				cki = s.charAt(ii);
				continue;
			}
			break;
		}
		messages = ss;
	}

	public int getSegmentIndex()
	{
		return this.segmentIndex;
	}

	
	/** @return Number of confirmed vertices in the current polyline. */
	public int getPointCount()
	{
		return this.pointCount;
	}

	/** @return Current candidate slope for the next segment. */
	public float getValue()
	{
		return this.currentSlope;
	}

	/** @return Whether the current candidate passes the increasing-slope guard. */
	public boolean hasValue()
	{
		return this.slopeReady;
	}

	/** @return Status message from the most recent failed slope computation. */
	public String getMessage()
	{
		return this.statusText;
	}

	/** Copy all confirmed polyline vertices into a RefractionProfile. */
	public void copyTo( RefractionProfile profile, boolean includeCurrent)
	{
		RefractionHelper[] helpers = PolylineListener.getHelpers();
		try
		{
			profile.clearPoints();
			int k = 0;
			
			while (k < pointCount)
			{
				try
				{
					profile.addPoint(xs[k], ys[k]);
					++k;
					if (helpers != null)
					{
						return;
					}
					if (helpers == null)
					{
						continue;
					}
				}
				catch (Exception ex2)
				{
					throw ex2;
				}
			}
			if (includeCurrent)
			{
				profile.addPoint(curX, curY);
			}
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Recompute the slope from the last confirmed point (or origin) to the current position.
	 *
	 * <p>The candidate is accepted (slopeReady) only if it exceeds the previous segment's
	 * slope; otherwise statusText is set to the matching message.
	 */
	protected void updateSlope()
	{
		try
		{
			slopeReady = false;
			if ( pointCount == 0)
			{
				if ( curX < 1.0f || curY < 1.0f)
				{
					statusText = messages[2];
					return;
				}
				// single point: slope from the origin
				currentSlope = 1000.0f * curX / curY;
				segmentIndex = 0;
				slopeReady = true;
				return;
			}

			// ---- Multi-point case: slope from last confirmed point to current mouse ----
			float dx = curX - xs[pointCount - 1];
			float dy = curY - ys[pointCount - 1];

			// Degenerate: pointer less than 1 unit beyond the last vertex in x or y
			if (dx < 1.0f || dy < 1.0f)
			{
				statusText = messages[0];
				return;
			}

			currentSlope = 1000.0f * dx / dy;
			// Guard: each new segment's slope must exceed the previous segment's slope by more than 0.1%.
			if (currentSlope <= 1.001f * slopes[pointCount - 1])
			{
				statusText = messages[1];
				return;
			}

			slopeReady = true;
			ys[pointCount] = curY;
			xs[pointCount] = curX;
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Handle mouse events for the interactive vertex placement protocol.
	 *
	 * <pre>
	 *   Move         : update the candidate slope and broadcast
	 *   Single click : confirm the current candidate as a new vertex
	 *   Double click : broadcast and clear vertices
	 * </pre>
	 */
	@Override
	public void handleMouse( com.BrasaLin.Windows.Java2D.UserEventHandler.InputEvent ev)
	{
		try
		{
			doubleClicked = false;
			hovering = false;
			float rawY = (float) ev.worldY;
			float rawX = (float) ev.worldX;

			// If offset mode is active, shift Y by 1000 * x / referenceVelocity;
			// the shifted value is what gets stored.
			if (applyCorrection)
			{
				rawY += 1000.0f * rawX / (float) referenceVelocity;
			}

			this.dragged = false;
			// ---- Pure mouse move: update candidate slope and mark dragged for repaint ----
			if (ev.type == com.BrasaLin.Windows.Java2D.UserEventHandler.EventType.MouseMoved)
			{
				curX = rawX;
				curY = rawY;
				updateSlope();
				dragged = true;
				hovering = true;
				this.broadcast(this, null);
				return;
			}
			// ---- Mouse press events ----
			if (ev.type == com.BrasaLin.Windows.Java2D.UserEventHandler.EventType.MousePressed)
			{
				// Detect double-click (clickCount >= 2) vs single click
				if (ev.mouseEvent.getClickCount() == 1)
				{
					// Single click: confirm the current candidate as a new vertex
					updateSlope();
					if (!slopeReady)
					{
						return;
					}
					curX = rawX;
					curY = rawY;
					ys[pointCount] = rawY;
					xs[pointCount] = rawX;
					pointCount++;

					// Store the slope of the segment just completed for the next guard check
					float segDX = xs[pointCount - 1];
					float segDY = ys[pointCount - 1];
					if (pointCount >= 2)
					{
						segDX = xs[pointCount - 1] - xs[pointCount - 2];
						segDY = ys[pointCount - 1] - ys[pointCount - 2];
					}
					slopes[pointCount - 1] = 1000.0f * segDX / segDY;
					dragged = true;
					return;
				}

				// Double click: finalise and broadcast
				if (ev.mouseEvent.getClickCount() < 2)
				{
					return;
				}

				if (!slopeReady)
				{
					return;
				}
				doubleClicked = true;
				this.broadcast(this, null);
				// Reset list for the next polyline
				pointCount = 0;
				dragged = true;
				
			}
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Draw a single line segment between world coordinates (dx1,dy1) → (dx2,dy2).
	 *
	 * @param ctx      DrawContext with graphics and view transform
	 * @param isLast   When true, extend the segment far beyond its end point
	 */
	protected void drawSegment( com.BrasaLin.Windows.Java2D.DrawContext ctx, double dx1, double dy1, double dx2, double dy2, boolean isLast)
	{
		try
		{
			Graphics2D g = ctx.graphics;
			com.BrasaLin.Windows.Java2D.ViewTransform view = ctx.view;
			double m11 = view.scaleX();
			double m12 = view.offsetX();
			double m21 = view.scaleY();
			double m22 = view.offsetY();
			if (applyCorrection)
			{
				dy1 -= 1000.0 * dx1 / referenceVelocity;
				dy2 -= 1000.0 * dx2 / referenceVelocity;
			}

			// Transform world coordinates to screen pixels
			// screenX = worldX * m11 + m12;  screenY = worldY * m21 + m22
			int sx1 = (int) (dx1 * m11 + m12);
			int sy1 = (int) (dy1 * m21 + m22);
			int sx2 = (int) (dx2 * m11 + m12);
			int sy2 = (int) (dy2 * m21 + m22);

			// Confirmed segment — draw exact endpoints
			if (!isLast)
			{
				g.drawLine(sx1, sy1, sx2, sy2);
				return;
			}

			// Preview segment — skipped when shorter than 4 pixels in both directions
			double diffX = sx2 - sx1;
			double diffY = sy2 - sy1;
			if (Math.abs(diffX) < 4.0 && Math.abs(diffY) < 4.0)
			{
				return;
			}

			// Extend the preview line by a large factor so it appears to run off-screen
			double extensionFactor = 300.0;
			sx2 = sx1 + (int) (extensionFactor * diffX);
			sy2 = sy1 + (int) (extensionFactor * diffY);
			g.drawLine(sx1, sy1, sx2, sy2);
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	
	/** Render all confirmed vertices and the current preview segment. */
	@Override
	public void draw( com.BrasaLin.Windows.Java2D.DrawContext ctx)
	{
		RefractionHelper[] helpers = PolylineListener.getHelpers();
		try
		{
			Graphics2D g = ctx.graphics;
			// Choose colour based on whether the current slope passes the guard
			if (slopeReady)
			{
				g.setColor(lineColor);
			}
			if (!slopeReady || helpers != null)
			{
				g.setColor(previewColor);
			}
			g.setStroke(stroke);

			// No prior vertices: just preview from the origin to the current position
			if (pointCount <= 0)
			{
				drawSegment(ctx, 0.0, 0.0, curX, curY, true);
				return;
			}
			drawSegment(ctx, 0.0, 0.0, xs[0], ys[0], false);
			for (int k = 1; k < pointCount; k++)
			{
				drawSegment(ctx, xs[k - 1], ys[k - 1], xs[k], ys[k], false);
				if (helpers != null)
				{
					return;
				}
			}
			drawSegment(ctx, xs[pointCount - 1], ys[pointCount - 1], curX, curY, true);
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/** Clear accumulated vertices and cancel any in-progress segment. */
	@Override
	public void reset()
	{
		try
		{
			dragged = false;
			this.pointCount = 0;
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/** Create the listener with default colours, stroke, and empty vertex storage. */
	public PolylineListener()
	{
		super();
		this.segmentIndex = 0;
		this.pointCount = 0;
		this.xs = new float[200];
		this.ys = new float[200];
		this.slopes = new float[200];
		this.timestamps = new float[200];
		this.curX = 0.0f;
		this.curY = 0.0f;
		this.currentSlope = 0.0f;
		this.slopeReady = false;
		this.statusText = "";
		this.hovering = false;
		this.doubleClicked = false;
		this.applyCorrection = false;
		this.referenceVelocity = 5000.0;
		if (RefractionHelper.getInstances() != null)
		{
			PolylineListener.setHelpers(new RefractionHelper[4]);
		}
	}
}
