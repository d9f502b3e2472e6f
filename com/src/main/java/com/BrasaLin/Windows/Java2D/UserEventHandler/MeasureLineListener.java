package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Tools.Fonts;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeColors;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Lets the user drag a line with the trigger button and computes the line's slope and
 * intercept from its world coordinates.
 *
 * <p>The highlight quadrilateral is drawn before the line so the line remains visually on top.
 */
public class MeasureLineListener extends BaseEventHandler
{
	public double halfWidth = 30.0;			// Vertical half-extent of the highlight quadrilateral (world units)
	public boolean showHighlight = true; // Toggle the quadrilateral fill
	public boolean compensateDelay = false;			// When true, shift each endpoint's y by 1000 * x / timeScale
	public double timeScale = 100.0;			// Divisor used in the delay compensation calculation
	public int colorIndex = 1;
	public boolean measuring = false;
	public boolean broadcastOnDrag = true; // When true, notify listeners after every drag move
	public int triggerButton = java.awt.event.MouseEvent.BUTTON1;
	public int startX, startY;
	public int endX, endY;
	public double startWorldX, startWorldY;
	public double endWorldX, endWorldY;

	public double prevX; 		// World x of the left endpoint
	public double prevY; 		// World x of the right endpoint
	public double accumX; 	// World y of the left endpoint (may be delay-compensated)
	public double accumY; 		// World y of the right endpoint (may be delay-compensated)
	public boolean hasResult = false; // True when slope/intercept have been computed successfully
	public double slope = 0.0; 		// 1000 * x span / y span of the line
	public double intercept = 0.0; 		// Half of the line's y value at x = 0
	protected Color fillColor = new Color(0xFF, 0xC8, 0xC8, 0xC8); // Pink highlight with alpha
	protected int[] polyX = new int[4];
	protected int[] polyY = new int[4];
	private static final String labelFormat;

	static
	{
		char[] c = "".toCharArray();
		int ks = c.length;
		for (int i = 0; ks > i; ++i)
		{
			char[] crypt = c;
			char ci = 103;
			int i2 = i;
			char c2 = crypt[i2];
			char c3;
			switch (i % 7)
			{
			case 0:
				c3 = 31;
				break;
			case 1:
				c3 = 49;
				break;
			case 2:
				c3 = 113;
				break;
			case 3:
				c3 = 97;
				break;
			case 4:
				c3 = 84;
				break;
			case 5:
				c3 = 113;
				break;
			default:
				c3 = 36;
				break;
			}
			crypt[i2] = (char)(c2 ^ (ci ^ c3));
		}
		labelFormat = (new String(c)).intern();
	}

	/** Compute slope and intercept from the start/end positions. */
	protected void computeSlope()
	{
		RefractionHelper[] helpers = MeasureLineListener.getHelpers();
		try
		{
			hasResult = false;
			
			if (this.startX <= this.endX && helpers == null)
			{
				prevX = this.startWorldX;
				prevY = this.endWorldX;
				accumX = this.startWorldY;
				accumY = this.endWorldY;
			}
			else
			{
				prevY = this.startWorldX;
				prevX = this.endWorldX;
				accumY = this.startWorldY;
				accumX = this.endWorldY;
			}

			// ---- Optional delay compensation ----
			// When enabled, shift each endpoint's y by 1000 * x / timeScale.
			if (compensateDelay)
			{
				accumX += 1000.0 * prevX / timeScale;
				accumY += 1000.0 * prevY / timeScale;
			}

			// ---- Degenerate geometry guards ----
			// Reject lines shorter than 4 pixels horizontally (too short to give a meaningful slope)
			if (Math.abs(endX - startX) < 4)
			{
				return;
			}
			// Avoid division by a near-zero y span
			if (Math.abs(accumY - accumX) < 1e-06)
			{
				return;
			}

			// ---- Slope ----
			// 1000 * (x span) / (y span)
			slope = 1000.0 * (prevY - prevX) / (accumY - accumX);

			// ---- Intercept ----
			// Half of the y value at which the line reaches x = 0.
			intercept = 0.5 * (accumX - 1000.0 * prevX / slope);
			hasResult = true;
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			hasResult = false;
		}
	}

	public MeasureLineListener()
	{
		super();
	}

	/**
	 * Handle mouse press (start drawing), drag (update endpoint), and release (finalize).
	 * The release always fires a broadcast with the final slope/intercept.
	 */
	@Override
	public void handleMouse( com.BrasaLin.Windows.Java2D.UserEventHandler.InputEvent ev)
	{
		try
		{
			if (!measuring)
			{
				dragged = false;
				if (ev.type != com.BrasaLin.Windows.Java2D.UserEventHandler.EventType.MousePressed)
				{
					return;
				}
				if (ev.mouseEvent.getButton() != triggerButton)
				{
					return;
				}
				this.startX = ev.x;
				this.startY = ev.y;
				this.startWorldX = ev.transform.toWorldX(startX);
				this.startWorldY = ev.transform.toWorldY(startY);
				// Initialise end position to same as start
				this.endY = ev.y;
				this.endX = ev.x;
				this.endWorldX = ev.transform.toWorldX(endX);
				this.endWorldY = ev.transform.toWorldY(endY);
				measuring = true;
				computeSlope();
				return;
			}

			// ---- Subsequent drag: track mouse ----
			if (ev.type == com.BrasaLin.Windows.Java2D.UserEventHandler.EventType.MouseDragged)
			{
				dragged = true;
				this.endY = ev.y;
				this.endX = ev.x;
				this.endWorldX = ev.transform.toWorldX(endX);
				this.endWorldY = ev.transform.toWorldY(endY);
				computeSlope();
				// Broadcast in real-time during drag when enabled
				if (broadcastOnDrag)
				{
					broadcast(this, null);
				}
				return;
			}

			// ---- Mouse release: finalize ----
			if (ev.type == com.BrasaLin.Windows.Java2D.UserEventHandler.EventType.MouseReleased)
			{
				dragged = false;
				measuring = false;
				this.endY = ev.y;
				this.endX = ev.x;
				this.endWorldX = ev.transform.toWorldX(endX);
				this.endWorldY = ev.transform.toWorldY(endY);
				computeSlope();
				this.broadcast(this, null);
				return;
			}
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Render the filled highlight quadrilateral, the measured line and the label.
	 *
	 * <p>Draw order:
	 * <ol>
	 *   <li>Fill polygon — drawn first (below the line)</li>
	 *   <li>Line — drawn on top</li>
	 *   <li>Text label — drawn only when a result is available</li>
	 * </ol>
	 */
	@Override
	public void draw( com.BrasaLin.Windows.Java2D.DrawContext ctx)
	{
		try
		{
			if (!measuring)
			{
				return;
			}
			computeSlope();

			Graphics2D g = ctx.graphics;
			ViewTransform view = ctx.view;

			// ---- Fill quadrilateral (pink highlight) ----
			if ( showHighlight)
			{
				polyX[0] = endX;
				polyY[0] = view.toScreenY(endWorldY + halfWidth);
				polyX[1] = endX;
				polyY[1] = view.toScreenY(endWorldY - halfWidth);
				polyX[2] = startX;
				polyY[2] = view.toScreenY(startWorldY - halfWidth);
				polyX[3] = startX;
				polyY[3] = view.toScreenY(startWorldY + halfWidth);
				g.setColor(fillColor);
				g.fillPolygon(polyX, polyY, 4);
			}

			// ---- Measured line ----
			g.setColor(DelayTimeColors.getColor(colorIndex));
			g.setStroke(Strokes.lineStroke);
			g.setFont(Fonts.labelFont);
			g.drawLine(endX, endY, startX, startY);

			// ---- Text label ----
			if (hasResult)
			{
				int minWorldX = (int) Math.min(startWorldX, endWorldX);
				int maxWorldX = (int) Math.max(startWorldX, endWorldX);
				// Label sits 5 px above the top-left corner of the line's bounding box
				int lx = Math.min(endX, startX);
				int ly = Math.min(endY, startY) - 5;

				g.setStroke(Strokes.labelStroke);

				String text = String.format(labelFormat,
						(int) slope,
						(int) (0.5 + intercept), // rounded to nearest
						minWorldX,
						maxWorldX);
				g.drawString(text, lx, ly);
			}
		}
		catch (Exception ex1)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex1);
		}
	}

	/** Cancel any in-progress measurement. */
	@Override
	public void reset()
	{
		try
		{
			measuring = false;
			dragged = false;
		}
		catch (Exception ex)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
		
	}
}
