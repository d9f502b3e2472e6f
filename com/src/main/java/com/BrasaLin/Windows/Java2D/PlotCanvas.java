package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventType;
import com.BrasaLin.Windows.Java2D.UserEventHandler.InputEvent;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RangeChangeEvent;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The drawing surface of a plot. It holds layers of drawables, fits its ViewTransform to their
 * extent, renders them through a PlotRenderer into a cached image, and turns mouse and key events
 * into InputEvents for its handlers, whose overlays it draws on top. With zoom enabled the wheel
 * zooms around the pointer, a right-button drag pans and a right double click shows everything.
 */
public class PlotCanvas extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener
{
	/** Told after a render of the plot; scaled is true when the visible window changed. */
	public interface PlotListener
	{
		void onPlotChanged(PlotCanvas plot, boolean scaled);
	}

	protected ViewTransform transform = new ViewTransform();
	protected Canvas colors;
	protected PlotRenderer renderer;
	protected ArrayList<BaseEventHandler> handlers = new ArrayList<BaseEventHandler>();
	protected ArrayList<WeakReference<PlotListener>> plotListeners = new ArrayList<WeakReference<PlotListener>>();
	protected RangeChangeEvent rangeModel;

	protected boolean boundsDirty = true;
	protected boolean updating = false;
	protected boolean listening = true;
	protected boolean editable = true;
	public boolean autoScale = true;
	public boolean zoomX = false, zoomY = false, panX = false, panY = false;
	public boolean gridHorizontal = false, gridVertical = false;
	public boolean orientationVisible = false;
	/** Frame of the plot: drawn faded (ghost), and its line colour and width (none when null or 0). */
	public boolean ghost = false;
	public Color lineColor = null;
	public int lineWidth = 0;

	protected int pointerX, pointerY;
	protected int panStartX, panStartY;
	protected boolean panning = false;
	protected double lastX, lastY, lastWidth, lastHeight;

	public PlotCanvas(Canvas colors)
	{
		// With no Canvas given, a default one is made so colour lookups never see null.
		this.colors = colors != null ? colors : new Canvas(64);
		renderer = new PlotRenderer(transform, this.colors);
		renderer.stacked = true;
		setBackground(Color.WHITE);
		setFocusable(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);
	}

	// ================================================================ layers

	/** Adds a layer; the value is passed back to the drawable in each call. */
	public void addLayer(Drawable drawable, int value)
	{
		if (drawable == null) return;
		renderer.getLayers().add(new LayerEntry(drawable, value));
		changed();
	}

	public void addPaintable(Drawable drawable, int value) { addLayer(drawable, value); }
	public void addDrawable(Drawable drawable, int value) { addLayer(drawable, value); }
	public void addStack(Drawable drawable, int value) { addLayer(drawable, value); }
	public void addRefractionLayer(Drawable drawable, int value) { addLayer(drawable, value); }
	public void add(Drawable drawable, int value) { addLayer(drawable, value); }

	/** Makes the drawable the only layer; null leaves no layer. */
	public void setDrawable(Drawable drawable, int value)
	{
		// setDrawable calls changed again after addLayer, so a null drawable still clears the
		// layers and redraws.
		renderer.getLayers().clear();
		addLayer(drawable, value);
		changed();
	}

	public void setData(Drawable drawable, int value) { setDrawable(drawable, value); }

	public void clearLayers()
	{
		renderer.getLayers().clear();
		changed();
	}

	public void clearPaintables() { clearLayers(); }
	public void removeAllPaintables() { clearLayers(); }
	public void clear() { clearLayers(); }

	/** Stops drawing and removes the layers until endUpdate. */
	public void beginUpdate()
	{
		// paintComponent only fills the background while updating is set. endUpdate then refits
		// through refresh.
		updating = true;
		renderer.getLayers().clear();
	}

	public void endUpdate()
	{
		updating = false;
		refresh();
	}

	// ================================================================ view

	public Canvas getColors() { return colors; }

	public ViewTransform getTransform() { return transform; }
	public ViewTransform getViewTransform() { return transform; }
	public ViewTransform transform() { return transform; }
	public ViewTransform viewTransform() { return transform; }
	public ViewTransform getView() { return transform; }

	/**
	 * Computes the extent of the layers into getXRange and getYRange, for a caller that sets the
	 * transform's ranges itself: until the layers change, the plot keeps the caller's ranges.
	 */
	public void computeRanges()
	{
		renderer.computeRanges();
		// Marking the bounds clean stops the next render from fitting the view over the caller's
		// ranges.
		boundsDirty = false;
	}

	public Range_Double getXRange() { return renderer.getXRange(); }
	public Range_Double getYRange() { return renderer.getYRange(); }

	/** Redraws the layers; with autoScale it first shows their whole extent again. */
	public void refresh()
	{
		// Without autoScale the current window is kept and only the layers are rendered again.
		if (autoScale) transform.resetZoom();
		changed();
	}

	/** Renders the layers again without fitting the view to them (for a caller that sets the ranges). */
	public void repaintLayers()
	{
		renderer.invalidate();
		repaint();
	}

	/** Redraws the layers, keeping the visible window. */
	public void redraw() { changed(); }
	public void refreshImage() { changed(); }
	public void refreshPlot() { changed(); }
	public void draw() { changed(); }
	public void update() { changed(); }
	public void updateView() { changed(); }
	public void rebuild() { changed(); }
	public void finish() { changed(); }

	/** Shows the whole extent of the layers (or the limits set on the transform). */
	public void zoomToFit()
	{
		transform.resetZoom();
		changed();
	}

	public void fitToContent() { zoomToFit(); }
	public void fitToContents() { zoomToFit(); }
	public void updateBounds() { zoomToFit(); }
	public void rescale() { zoomToFit(); }
	public void resetZoom() { zoomToFit(); }
	public void resetView() { zoomToFit(); }
	public void reset() { zoomToFit(); }

	/** Turns the wheel zoom and the right-button pan on or off for each axis. */
	public void setZoomable(boolean x, boolean y)
	{
		zoomX = x;
		zoomY = y;
	}

	public void setPannable(boolean x, boolean y)
	{
		panX = x;
		panY = y;
	}

	/** Turns zoom and pan on for both axes. */
	public void addDefaultHandlers()
	{
		setZoomable(true, true);
		setPannable(true, true);
	}

	public void addDefaultEventHandlers() { addDefaultHandlers(); }
	public void enableZoom() { addDefaultHandlers(); }
	public void initialize() { addDefaultHandlers(); }

	/** The range model told when the user zooms or pans; see RangeChangeEvent. */
	public void setRangeModel(RangeChangeEvent model)
	{
		rangeModel = model;
	}

	public void addPlotListener(PlotListener listener)
	{
		if (listener != null) plotListeners.add(new WeakReference<PlotListener>(listener));
	}

	// ================================================================ handlers

	public void addHandler(BaseEventHandler handler)
	{
		if (handler != null && !handlers.contains(handler)) handlers.add(handler);
	}

	public void addEventHandler(BaseEventHandler handler) { addHandler(handler); }
	public void addInputHandler(BaseEventHandler handler) { addHandler(handler); }
	public void addUserEventHandler(BaseEventHandler handler) { addHandler(handler); }
	public void addListener(BaseEventHandler handler) { addHandler(handler); }

	/** Makes the handler the only one. */
	public void setHandler(BaseEventHandler handler)
	{
		handlers.clear();
		addHandler(handler);
		repaint();
	}

	public void setEventHandler(BaseEventHandler handler) { setHandler(handler); }
	public void setUserEventHandler(BaseEventHandler handler) { setHandler(handler); }

	public void clearHandlers()
	{
		handlers.clear();
		repaint();
	}

	public void clearEventHandlers() { clearHandlers(); }
	public void removeHandlers() { clearHandlers(); }
	public void clearListeners() { clearHandlers(); }
	public void clearUserEventHandlers() { clearHandlers(); }

	/** Resets the state of every handler (hides their overlays). */
	public void resetHandlers()
	{
		for (BaseEventHandler h : handlers) h.reset();
		repaint();
	}

	public ArrayList<BaseEventHandler> getHandlers() { return handlers; }

	/** Passes the user's events to the handlers (on by default). */
	public void activate()
	{
		listening = true;
		setFocusable(true);
	}

	public void activateUserEventHandlers() { activate(); }
	public void startListening() { activate(); }

	/** Whether the handlers get the user's events; zoom and pan work either way. */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	// ================================================================ painting

	protected void changed()
	{
		boundsDirty = true;
		renderer.invalidate();
		repaint();
	}

	/** Sizes the transform to the component, fits it to the layers and renders them. */
	public BufferedImage renderImage()
	{
		// The transform is never sized below 1x1 px, even before the panel is laid out.
		int w = Math.max(getWidth(), 1);
		int h = Math.max(getHeight(), 1);
		if (w != transform.getPixelWidth() || h != transform.getPixelHeight())
		{
			transform.setSize(w, h);
			// A size change makes the cached image stale.
			renderer.invalidate();
		}
		if (boundsDirty)
		{
			renderer.computeRanges();
			// The renderer's ranges are copied so the 2% buffer does not change what getXRange and
			// getYRange return.
			Range_Double xr = new Range_Double();
			Range_Double yr = new Range_Double();
			xr.setRange(renderer.getXRange());
			yr.setRange(renderer.getYRange());
			try
			{
				// An invalid range, for example with no layers, leaves that axis of the window
				// unchanged.
				if (xr.rangeValid())
				{
					xr.addPercentBuffer(2.0);
					transform.setXRange(xr.rangeMin(), xr.rangeMax());
				}
				if (yr.rangeValid())
				{
					yr.addPercentBuffer(2.0);
					transform.setYRange(yr.rangeMin(), yr.rangeMax());
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
			boundsDirty = false;
		}
		transform.rebuildProjection();
		renderer.background = getBackground();
		return renderer.render();
	}

	@Override
	public void setBackground(Color color)
	{
		super.setBackground(color);
		// setBackground can run from the JPanel constructor before renderer is assigned.
		if (renderer != null) renderer.invalidate();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		try
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
			// The background is already filled, so the panel shows blank during an update.
			if (updating) return;
			BufferedImage image = renderImage();
			if (image != null)
			{
				if (ghost) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
				g2.drawImage(image, 0, 0, null);
				// The composite is reset so the grid, overlays and frame are drawn opaque even in
				// ghost mode.
				g2.setComposite(AlphaComposite.SrcOver);
			}
			paintGrid(g2);
			if (orientationVisible) paintOrientation(g2);
			DrawContext context = new DrawContext(g2, transform);
			context.canvas = colors;
			// The handlers are copied so one can add or remove handlers while drawing.
			for (BaseEventHandler h : new ArrayList<BaseEventHandler>(handlers)) h.draw(context);
			if (lineColor != null && lineWidth > 0)
			{
				g2.setColor(lineColor);
				g2.setStroke(new BasicStroke(lineWidth));
				// The rectangle is inset by half the width so the centred stroke stays inside the
				// panel. With width 4 it is drawn at 2,2 with size w-4 by h-4.
				g2.drawRect(lineWidth / 2, lineWidth / 2, getWidth() - lineWidth, getHeight() - lineWidth);
			}
			notifyIfChanged();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void paintGrid(Graphics2D g)
	{
		if (!gridHorizontal && !gridVertical) return;
		g.setColor(new Color(200, 200, 200));
		g.setStroke(new BasicStroke(1));
		if (gridVertical)
		{
			// About one tick per 80 px across and one per 50 px down, at least 2. For example, 800
			// px asks for 10.
			for (double v : HorizontalAxisRenderer.ticks(transform.getMinX(), transform.getMaxX(), Math.max(2, getWidth() / 80)))
			{
				int x = transform.toScreenX(v);
				g.drawLine(x, 0, x, getHeight());
			}
		}
		if (gridHorizontal)
		{
			for (double v : HorizontalAxisRenderer.ticks(transform.getMinY(), transform.getMaxY(), Math.max(2, getHeight() / 50)))
			{
				int y = transform.toScreenY(v);
				g.drawLine(0, y, getWidth(), y);
			}
		}
	}

	// a north arrow in the upper right corner, for maps
	protected void paintOrientation(Graphics2D g)
	{
		// The arrow is drawn only on Basemap views.
		if (transform.getLayerType() != ViewTransform.LayerType.Basemap) return;
		int x = getWidth() - 20, y = 12;
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(2));
		g.drawLine(x, y + 24, x, y);
		g.fillPolygon(new int[] { x - 5, x, x + 5 }, new int[] { y + 8, y, y + 8 }, 3);
		g.drawString("N", x - 4, y + 38);
	}

	protected void notifyIfChanged()
	{
		boolean scaled = lastX != transform.getX() || lastY != transform.getY() || lastWidth != transform.getWidth()
				|| lastHeight != transform.getHeight();
		lastX = transform.getX();
		lastY = transform.getY();
		lastWidth = transform.getWidth();
		lastHeight = transform.getHeight();
		// Listeners hear about it when the window moved or resized, or when the renderer reports
		// rendering.
		if (!scaled && !renderer.rendering) return;
		for (WeakReference<PlotListener> ref : new ArrayList<WeakReference<PlotListener>>(plotListeners))
		{
			PlotListener l = ref.get();
			// Listeners are held weakly, so the canvas does not keep them alive. Collected ones
			// are skipped.
			if (l != null) l.onPlotChanged(this, scaled);
		}
	}

	// ================================================================ events

	protected void dispatch(InputEvent event)
	{
		// Zoom and pan are handled in the mouse methods before this point, so they work even when
		// the handlers are off.
		if (!listening || !editable) return;
		// A plain mouse move repaints only if a handler reports a drag.
		boolean redraw = event.type != EventType.MouseMoved;
		for (BaseEventHandler h : new ArrayList<BaseEventHandler>(handlers))
		{
			try
			{
				h.handleMouse(event);
				if (h.dragged) redraw = true;
			}
			catch (Exception ex)
			{
				// Each handler's failure is caught alone, so the others still get the event.
				ExceptionMonitor.add(ex);
			}
		}
		if (redraw) repaint();
	}

	protected void dispatchMouse(EventType type, MouseEvent e)
	{
		pointerX = e.getX();
		pointerY = e.getY();
		dispatch(InputEvent.fromMouse(type, e, transform));
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Focus is taken on a press so key events reach keyPressed.
		requestFocusInWindow();
		if (e.getButton() == MouseEvent.BUTTON3 && (panX || panY || zoomX || zoomY))
		{
			if (e.getClickCount() >= 2)
			{
				// A right double click refits the view and is not passed on to the handlers. The
				// range model is told with autoScale true.
				zoomToFit();
				userZoomed(true);
				return;
			}
			// A canvas that only zooms still takes the double click but does not pan.
			panning = panX || panY;
			panStartX = e.getX();
			panStartY = e.getY();
		}
		dispatchMouse(EventType.MousePressed, e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (panning && e.getButton() == MouseEvent.BUTTON3)
		{
			panning = false;
			// The range model is told once, when the pan ends, not on every drag step.
			userZoomed(false);
		}
		dispatchMouse(EventType.MouseReleased, e);
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (panning)
		{
			transform.pan(panX ? e.getX() - panStartX : 0, panY ? e.getY() - panStartY : 0);
			// The start point moves with the drag, so each pan step applies only the delta since
			// the last event.
			panStartX = e.getX();
			panStartY = e.getY();
			renderer.invalidate();
			repaint();
		}
		dispatchMouse(EventType.MouseDragged, e);
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		dispatchMouse(EventType.MouseMoved, e);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		if (!zoomX && !zoomY) return;
		// factor = 0.8^(-rotation). One notch of +1 gives 1.25 and -1 gives 0.8. Fractional
		// rotations from smooth wheels scale the same way.
		double factor = Math.pow(0.8, -e.getPreciseWheelRotation());
		// The zoom centres on the world point under the pointer; an axis with zoom off keeps
		// factor 1.
		transform.zoom(zoomX ? factor : 1.0, zoomY ? factor : 1.0, transform.toWorldX(e.getX()), transform.toWorldY(e.getY()));
		renderer.invalidate();
		repaint();
		userZoomed(false);
	}

	// tells the range model about a zoom or pan of the user
	protected void userZoomed(boolean reset)
	{
		if (rangeModel == null) return;
		// autoScale is true only for the double-click reset.
		rangeModel.autoScale = reset;
		rangeModel.xStart = transform.getMinX();
		rangeModel.xEnd = transform.getMaxX();
		rangeModel.yStart = transform.getMinY();
		rangeModel.yEnd = transform.getMaxY();
		rangeModel.broadcast(rangeModel, this);
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		// Key events have no location, so they carry the last mouse position.
		dispatch(InputEvent.fromKey(e, pointerX, pointerY, transform));
	}

	@Override public void mouseClicked(MouseEvent e) {}
	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}
	@Override public void keyReleased(KeyEvent e) {}
	@Override public void keyTyped(KeyEvent e) {}
}
