package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/**
 * Maps world coordinates to the pixels of a plot and back: screen = world * scale + offset on each
 * axis.
 *
 * <p>The visible world window is, in this order of precedence, the zoom window set by the user,
 * the limits set by the program (setXRange/setYRange with an enabled flag), or the content range
 * (setXRange/setYRange with two values, usually the extent of the plot's layers). The layer type
 * sets the orientation: Normal and Basemap put world y up, Inverted puts it down (time and depth
 * sections); Basemap also keeps one scale on both axes, as a map needs.
 */
public class ViewTransform extends PlotTransform
{
	protected LayerType layerType = LayerType.Normal;
	protected boolean aspectLocked = false;
	protected int pixelWidth = 0;
	protected int pixelHeight = 0;

	// content range
	protected double contentMinX = 0.0, contentMaxX = 1.0, contentMinY = 0.0, contentMaxY = 1.0;
	// program limits
	protected boolean limitX = false, limitY = false;
	protected double limitMinX, limitMaxX, limitMinY, limitMaxY;
	// user zoom window
	protected boolean zoomed = false;
	protected double zoomMinX, zoomMaxX, zoomMinY, zoomMaxY;
	// visible window and projection, set by rebuildProjection
	protected double minX = 0.0, maxX = 1.0, minY = 0.0, maxY = 1.0;
	/**
	 * These defaults match what rebuildProjection gives for a 1x1 plot showing [0, 1] with y up.
	 */
	protected double scaleX = 1.0, offsetX = 0.0, scaleY = -1.0, offsetY = 1.0;

	public ViewTransform()
	{
		// The scales are built from the defaults, so the mappings work before the first setSize.
		rebuildProjection();
	}

	/** Debug switch of the plot classes: off. */
	public static boolean isStrict()
	{
		return false;
	}

	/** Full-work switch of the plot classes: on. */
	public static boolean isVerbose()
	{
		return true;
	}

	// ---------------------------------------------------------------- size and ranges

	public void setSize(int width, int height)
	{
		// Negative sizes count as 0. rebuildProjection still uses at least 1 pixel, so the scales
		// stay finite.
		pixelWidth = Math.max(width, 0);
		pixelHeight = Math.max(height, 0);
		rebuildProjection();
	}

	/** Sets the content range of x (the extent of what is drawn). */
	public void setXRange(double min, double max)
	{
		double[] r = ordered(min, max);
		contentMinX = r[0];
		contentMaxX = r[1];
		rebuildProjection();
	}

	/** Sets the content range of y (the extent of what is drawn). */
	public void setYRange(double min, double max)
	{
		double[] r = ordered(min, max);
		contentMinY = r[0];
		contentMaxY = r[1];
		rebuildProjection();
	}

	/** Limits the visible x range to [min, max] when enabled; disabled, x follows the content. */
	public void setXRange(boolean enabled, double min, double max)
	{
		double[] r = ordered(min, max);
		// An equal min and max disables the limit instead of showing a one-unit window. Setting a
		// limit also drops the user zoom, so the new limit shows at once.
		limitX = enabled && max != min;
		limitMinX = r[0];
		limitMaxX = r[1];
		zoomed = false;
		rebuildProjection();
	}

	/** Limits the visible y range to [min, max] when enabled; disabled, y follows the content. */
	public void setYRange(boolean enabled, double min, double max)
	{
		double[] r = ordered(min, max);
		limitY = enabled && max != min;
		limitMinY = r[0];
		limitMaxY = r[1];
		zoomed = false;
		rebuildProjection();
	}

	public void setHorizontalRange(boolean enabled, double min, double max)
	{
		setXRange(enabled, min, max);
	}

	public void setHorizontalRange(double min, double max, boolean enabled)
	{
		setXRange(enabled, min, max);
	}

	public void setVerticalRange(boolean enabled, double min, double max)
	{
		setYRange(enabled, min, max);
	}

	public void setVerticalRange(double min, double max, boolean enabled)
	{
		setYRange(enabled, min, max);
	}

	// ---------------------------------------------------------------- layer type

	public void setLayerType(LayerType type)
	{
		// A null type keeps the current one but still rebuilds.
		if (type != null) layerType = type;
		rebuildProjection();
	}

	public LayerType getLayerType()
	{
		return layerType;
	}

	public void setLayer(LayerType type)
	{
		setLayerType(type);
	}

	public void setActiveLayer(LayerType type)
	{
		setLayerType(type);
	}

	/** Sets the layer type and shows the whole content (or the limits). */
	public void fitToLayer(LayerType type)
	{
		// The zoom is cleared first, so the rebuild shows the content or the limits.
		zoomed = false;
		setLayerType(type);
	}

	public void fitTo(LayerType type)
	{
		fitToLayer(type);
	}

	public void zoomTo(LayerType type)
	{
		fitToLayer(type);
	}

	public void fitToLayerType(LayerType type)
	{
		fitToLayer(type);
	}

	public void setReferenceLayer(LayerType type)
	{
		fitToLayer(type);
	}

	public void zoomToLayer(LayerType type)
	{
		fitToLayer(type);
	}

	/** Keeps one scale on both axes also when the layer type is not Basemap. */
	public void setAspectLocked(boolean locked)
	{
		aspectLocked = locked;
		rebuildProjection();
	}

	// ---------------------------------------------------------------- zoom

	/** Shows the world window [x0, x1] x [y0, y1] until the zoom is reset. */
	public void setVisibleRange(double x0, double x1, double y0, double y1)
	{
		double[] x = ordered(x0, x1);
		double[] y = ordered(y0, y1);
		zoomMinX = x[0];
		zoomMaxX = x[1];
		zoomMinY = y[0];
		zoomMaxY = y[1];
		zoomed = true;
		rebuildProjection();
	}

	/** Scales the visible window by factorX across and factorY up (below 1 zooms in) around a world point. */
	public void zoom(double factorX, double factorY, double worldX, double worldY)
	{
		// worldX keeps its screen position: a window of [0, 100] with factor 0.5 around 40 gives
		// [20, 70].
		setVisibleRange(worldX + (minX - worldX) * factorX, worldX + (maxX - worldX) * factorX,
				worldY + (minY - worldY) * factorY, worldY + (maxY - worldY) * factorY);
	}

	/** Moves the visible window so that it follows a drag of dx, dy pixels. */
	public void pan(int dx, int dy)
	{
		// Dividing by the signed scale makes the content follow the pointer in either y
		// orientation.
		double wx = -dx / scaleX;
		double wy = -dy / scaleY;
		setVisibleRange(minX + wx, maxX + wx, minY + wy, maxY + wy);
	}

	public void resetZoom()
	{
		zoomed = false;
		rebuildProjection();
	}

	/** Shows the whole content (or the limits). */
	public void fitView()
	{
		resetZoom();
	}

	/** Computes the visible window and the scales and offsets of both axes. */
	public void rebuildProjection()
	{
		double x0, x1, y0, y1;
		// The user zoom wins over the program limits, and the limits win over the content range,
		// each axis on its own.
		if (zoomed)
		{
			x0 = zoomMinX;
			x1 = zoomMaxX;
			y0 = zoomMinY;
			y1 = zoomMaxY;
		}
		else
		{
			x0 = limitX ? limitMinX : contentMinX;
			x1 = limitX ? limitMaxX : contentMaxX;
			y0 = limitY ? limitMinY : contentMinY;
			y1 = limitY ? limitMaxY : contentMaxY;
		}
		// A zero-size plot counts as 1 pixel, so the scales stay finite before the first setSize.
		double w = Math.max(pixelWidth, 1);
		double h = Math.max(pixelHeight, 1);
		// This applies only once the plot has a size; before that the window is used as given.
		if ((layerType == LayerType.Basemap || aspectLocked) && pixelWidth > 0 && pixelHeight > 0)
		{
			// one world unit per pixel on both axes: widen the tighter axis around its centre
			double unit = Math.max((x1 - x0) / w, (y1 - y0) / h);
			double cx = 0.5 * (x0 + x1);
			double cy = 0.5 * (y0 + y1);
			x0 = cx - 0.5 * unit * w;
			x1 = cx + 0.5 * unit * w;
			y0 = cy - 0.5 * unit * h;
			y1 = cy + 0.5 * unit * h;
		}
		// The stored window includes this widening, so zoom and pan start from what is actually
		// shown.
		minX = x0;
		maxX = x1;
		minY = y0;
		maxY = y1;
		scaleX = w / (x1 - x0);
		offsetX = -x0 * scaleX;
		// Inverted maps y0 to pixel row 0, so y grows downward. Otherwise y1 maps to row 0, so y
		// grows upward.
		if (layerType == LayerType.Inverted)
		{
			scaleY = h / (y1 - y0);
			offsetY = -y0 * scaleY;
		}
		else
		{
			scaleY = -h / (y1 - y0);
			offsetY = -y1 * scaleY;
		}
	}

	// ---------------------------------------------------------------- mapping

	public int toScreenX(double worldX)
	{
		// floor rather than a cast, so positions left of or above the plot round the same way as
		// those inside it.
		return (int) Math.floor(worldX * scaleX + offsetX);
	}

	public int toScreenY(double worldY)
	{
		return (int) Math.floor(worldY * scaleY + offsetY);
	}

	public double toWorldX(double screenX)
	{
		return (screenX - offsetX) / scaleX;
	}

	public double toWorldY(double screenY)
	{
		return (screenY - offsetY) / scaleY;
	}

	/** Draws the outline of the world rectangle with corners (x1, y1) and (x2, y2). */
	public void drawRectangle(Graphics2D g, double x1, double y1, double x2, double y2)
	{
		int a = toScreenX(x1), b = toScreenX(x2);
		int c = toScreenY(y1), d = toScreenY(y2);
		// min and abs keep the width and height non-negative whatever the corner order and y
		// orientation.
		g.drawRect(Math.min(a, b), Math.min(c, d), Math.abs(b - a), Math.abs(d - c));
	}

	// ---------------------------------------------------------------- accessors

	public double getScaleX() { return scaleX; }
	public double getOffsetX() { return offsetX; }
	public double getScaleY() { return scaleY; }
	public double getOffsetY() { return offsetY; }
	public double scaleX() { return scaleX; }
	public double offsetX() { return offsetX; }
	public double scaleY() { return scaleY; }
	public double offsetY() { return offsetY; }

	public int getPixelWidth() { return pixelWidth; }
	public int getPixelHeight() { return pixelHeight; }
	public int width() { return pixelWidth; }

	/** True once the plot has a size. */
	public boolean isReady() { return pixelWidth > 0 && pixelHeight > 0; }

	public double getMinX() { return minX; }
	public double getMaxX() { return maxX; }
	public double getMinY() { return minY; }
	public double getMaxY() { return maxY; }
	public double getRangeX() { return maxX - minX; }
	public double getRangeY() { return maxY - minY; }
	public double getXMin() { return minX; }
	public double getXMax() { return maxX; }
	public double getYMin() { return minY; }
	public double getYMax() { return maxY; }
	public double getVisibleMinX() { return minX; }
	public double getVisibleMaxX() { return maxX; }
	public double getVisibleMinY() { return minY; }
	public double getVisibleMaxY() { return maxY; }

	/** The visible world window as origin and size. */
	public double getX() { return minX; }
	public double getY() { return minY; }
	public double getWidth() { return maxX - minX; }
	public double getHeight() { return maxY - minY; }

	/** The size of the visible window, the unit of the change a redraw check tolerates. */
	public double getPositionScale() { return Math.abs(maxX - minX) + Math.abs(maxY - minY); }
	public double getSizeScale() { return getPositionScale(); }

	// a range of zero width would give infinite scales: give it one unit around the value
	protected static double[] ordered(double a, double b)
	{
		double lo = Math.min(a, b), hi = Math.max(a, b);
		// The negated test also catches NaN. Ranges within 1e-12 of the larger magnitude count as
		// zero: 5 and 5 become [4.5, 5.5].
		if (!(hi - lo > 1.0e-12 * Math.max(1.0, Math.abs(hi))))
		{
			lo = lo - 0.5;
			hi = lo + 1.0;
		}
		return new double[] { lo, hi };
	}
}
