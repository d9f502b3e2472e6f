package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;

import java.awt.Color;

/**
 * The ensemble display of the processing windows: an EnsemblePanel (side by side panels, each
 * showing one ensemble as wiggle or colour traces over a shared time axis) with the settings the
 * windows give it. The public switches (displayMode, drawAxes, drawGrid, headerRows, panelSpacing,
 * interactive) take effect at the next redraw.
 */
public class EnsembleGraphView extends EnsemblePanel
{
	/** Told after the view redrew its ensembles (event REDRAWN, finished). */
	public interface ProcessorListener
	{
		void onProcessorEvent(EnsembleGraphView sender, int eventType, boolean finished);
	}

	/**
	 * The only event type this view sends, with finished true, after each redraw that completes
	 * without an exception.
	 */
	public static final int REDRAWN = 0;

	/** 0 shows wiggle traces, 1 colour density. */
	public int displayMode = 0;
	public boolean drawAxes = true;
	public boolean drawGrid = true;
	public int headerRows = 0;
	public int panelSpacing = 5;
	/** Zoom and pan in the panels. */
	public boolean interactive = false;
	/** The channel and the segments the window selected (kept for the window). */
	public int selectedChannel = 0;
	/**
	 * One entry per panel, sized from the rows the base class built (1 to 20), not from the
	 * requested count.
	 */
	protected int[] segments;
	protected boolean updating = false;
	/**
	 * Listeners are held weakly, so adding one does not keep it alive. A collected one is skipped
	 * when notifying, but its entry stays in the list.
	 */
	protected java.util.ArrayList<java.lang.ref.WeakReference<ProcessorListener>> processorListeners = new java.util.ArrayList<>();

	public EnsembleGraphView(int panelCount)
	{
		super(panelCount);
		// rows is filled once super returns, so segments matches the clamped panel count.
		segments = new int[rows.size()];
		// a zoom in one panel is shown by all of them
		updateRowRanges();
	}

	// ------------------------------------------------------------------ content

	public void setEnsemble(int panel, Ensemble ensemble)
	{
		setRowEnsemble(panel, ensemble);
	}

	public void setSortMode(EnsembleSortMode mode)
	{
		for (int i = 0; i < rows.size(); i++) setRowType(i, mode);
	}

	/** Panel row's trace placement: 0 uniform, 1 by the sort header. */
	public void setAxisModes(int panel, int mode)
	{
		// Any mode other than 1 gives uniform spacing.
		setRowType(panel, mode == 1 ? EnsembleSortMode.TraceHeader : EnsembleSortMode.UniformSpacing);
	}

	public void setSettingsWidget(EnsembleSettingsWidget widget)
	{
		setDataSource(widget);
	}

	public void setSettings(EnsembleSettingsWidget widget)
	{
		setDataSource(widget);
	}

	/** Adds a model drawn over a panel's traces in the given mode (until the next redraw). */
	public void setModel(int panel, com.BrasaLin.Windows.Java2D.Drawable model, int mode)
	{
		setRowPaintable(panel, model, mode);
	}

	/** The plot of a panel. */
	public PlotCanvas getPanel(int panel)
	{
		return rows.get(panel).plot;
	}

	public void setPanelCount(int count)
	{
		setVisibleCount(count);
	}

	public void setColumnCount(int count)
	{
		setVisibleCount(count);
	}

	public void setSegment(int panel, int segment)
	{
		// Panels outside the array are ignored here, but getSegment does not check its index.
		if (panel >= 0 && panel < segments.length) segments[panel] = segment;
	}

	public int getSegment(int panel)
	{
		return segments[panel];
	}

	// ------------------------------------------------------------------ handlers

	public void addProcessorListener(ProcessorListener listener)
	{
		// A null listener is ignored.
		if (listener != null) processorListeners.add(new java.lang.ref.WeakReference<ProcessorListener>(listener));
	}

	public void addHandler(int panel, BaseEventHandler handler)
	{
		rows.get(panel).plot.addHandler(handler);
	}

	public void addEventHandler(int panel, BaseEventHandler handler)
	{
		addHandler(panel, handler);
	}

	public void clearEventHandlers()
	{
		for (EnsembleRow row : rows) row.plot.clearHandlers();
	}

	public void applyEventHandlers()
	{
		for (EnsembleRow row : rows) row.plot.activate();
	}

	// ------------------------------------------------------------------ labels and styles

	/** The titles of the x axis (over each panel) and of the time axis. */
	public void setLabels(String horizontal, String vertical)
	{
		for (EnsembleRow row : rows) row.rangeTracker.setTitle(horizontal);
		overview.setTitle(vertical);
	}

	public void setAxisLabels(String horizontal, String vertical)
	{
		setLabels(horizontal, vertical);
	}

	/** The axis titles of the panels first..last. */
	public void setAxisTitles(int first, int last, String horizontal, String vertical)
	{
		// The range is clamped to existing panels, and a last below first is raised to first, so
		// (3, 1) sets only panel 3. The time axis title is shared, so vertical is always set.
		for (int i = Math.max(first, 0); i <= Math.min(Math.max(first, last), rows.size() - 1); i++)
			rows.get(i).rangeTracker.setTitle(horizontal);
		overview.setTitle(vertical);
	}

	public void setScaleMode(int scale)
	{
		setScale(scale);
	}

	/** The flag rows under the axes (none for 0) and their height in pixels (kept for 0). */
	public void setMarkers(int count, int height)
	{
		// A height of 0 or less keeps each row's marker height. A count of 0 or less keeps the
		// previous scale and hides the marker rows.
		for (EnsembleRow row : rows) if (height > 0) row.markers.rowHeight = height;
		if (count > 0) setScale(count);
		setShowScale(count > 0);
	}

	/** The gap between the panels and the number of header rows above them. */
	public void setPadding(int spacing, int headerRowCount)
	{
		panelSpacing = spacing;
		headerRows = headerRowCount;
		// layoutRows reads panelSpacing through getRowSpacing, so the gap applies now. headerRows
		// only takes effect when applyOptions next runs.
		layoutRows();
	}

	/** Panel style: 0 plain, 1 framed, 2 faded. */
	public void setPanelStyle(int panel, int style)
	{
		if (panel < 0 || panel >= rows.size()) return;
		PlotCanvas plot = rows.get(panel).plot;
		// Only style 1 gives a frame (black, one pixel); every other style clears it, and only
		// style 2 fades.
		plot.lineColor = style == 1 ? Color.BLACK : null;
		plot.lineWidth = style == 1 ? 1 : 0;
		plot.ghost = style == 2;
		plot.repaint();
	}

	/** A frame around every panel, or none. */
	public void setBorder(boolean visible, Color color, int width)
	{
		setRowStyle(false, visible ? color : null, visible ? width : 0);
	}

	/** Fills the positive lobes in the colour and limits the deflection to percent of a trace spacing. */
	public void setTraceFill(Color color, double percent)
	{
		for (EnsembleRow row : rows)
		{
			row.primaryPaintable.firstColor = color;
			row.primaryPaintable.showFirstColor = color != null;
			// A negative percent becomes 0; 50 gives a clip of 0.5.
			row.primaryPaintable.clip = Math.max(0.0, percent) / 100.0;
		}
	}

	// ------------------------------------------------------------------ ranges

	/** Limits the time axis of every panel to [min, max] when enabled. */
	public void setWindow(boolean enabled, double min, double max)
	{
		setRangeLimits(enabled, min, max);
	}

	/**
	 * These aliases all limit the time axis, as setWindow does.
	 */
	public void setTimeRange(boolean enabled, double min, double max) { setWindow(enabled, min, max); }
	public void setUpperRange(boolean enabled, double min, double max) { setWindow(enabled, min, max); }
	public void applyScaleRange(boolean enabled, double min, double max) { setWindow(enabled, min, max); }

	/** Limits the trace axis of every panel to [min, max] when enabled. */
	public void setLowerRange(boolean enabled, double min, double max)
	{
		for (EnsembleRow row : rows) row.valueScale.setXRange(enabled, min, max);
		// Refits at once, so the limit shows without waiting for a redraw.
		updateRanges();
	}

	/** Limits the trace (x) and time (y) axes of one panel, each when enabled. */
	public void setAxisLimits(int panel, boolean xEnabled, double xMin, double xMax, boolean yEnabled, double yMin, double yMax)
	{
		// Unlike the other range setters, this does not refit; the limits show at the next
		// updateRanges.
		rows.get(panel).valueScale.setXRange(xEnabled, xMin, xMax);
		rows.get(panel).valueScale.setYRange(yEnabled, yMin, yMax);
	}

	public void setOptions(int panel, boolean xEnabled, double xMin, double xMax, boolean yEnabled, double yMin, double yMax)
	{
		setAxisLimits(panel, xEnabled, xMin, xMax, yEnabled, yMin, yMax);
	}

	public void setScaling(int panel, boolean xEnabled, double xMin, double xMax, boolean yEnabled, double yMin, double yMax)
	{
		setAxisLimits(panel, xEnabled, xMin, xMax, yEnabled, yMin, yMax);
	}

	/** Shows time minus offset / velocity plus t0 in every panel, when enabled. */
	public void setReduction(boolean enabled, double t0, double velocity)
	{
		for (EnsembleRow row : rows) row.primaryPaintable.setReduction(enabled, t0, velocity);
	}

	/** The header with the source-receiver offset, for the reduction. */
	public void setOffsetHeader(String table, String column)
	{
		for (EnsembleRow row : rows) row.primaryPaintable.setOffsetHeader(table, column);
	}

	// ------------------------------------------------------------------ drawing

	@Override
	protected int getRowSpacing()
	{
		// A negative spacing counts as no gap, so layoutRows never widens the rows by subtracting
		// a negative.
		return Math.max(panelSpacing, 0);
	}

	@Override
	protected void updateData()
	{
		super.updateData();
		// Runs after the base class copied the widget settings into the rows, so displayMode 1 can
		// override the widget's firstOption. It runs even when no widget is set.
		applyOptions();
	}

	// applies the public switches to the panels
	protected void applyOptions()
	{
		// 24 pixels per header row. With 0 rows the header is hidden and the last height kept.
		headerVisible = headerRows > 0;
		if (headerRows > 0) headerHeight = 24 * headerRows;
		showAxis = drawAxes;
		for (EnsembleRow row : rows)
		{
			// Mode 0 leaves firstOption as the settings widget set it; only mode 1 forces colour
			// density.
			if (displayMode == 1) row.primaryPaintable.firstOption = false;
			row.tertiaryPaintable.showHorizontal = drawGrid;
			row.plot.setZoomable(interactive, interactive);
			row.plot.setPannable(interactive, interactive);
		}
	}

	/** Puts the ensembles into the panels and fits the axes to them. */
	public void redraw()
	{
		try
		{
			// While beginUpdate is in effect the redraw is dropped, not queued; endUpdate redraws
			// once.
			if (updating) return;
			// Options come before the layout, which reads headerVisible, headerHeight and
			// showAxis. updateAll rebuilds the layers before updateRanges fits the axes from the
			// plots.
			applyOptions();
			layoutRows();
			updateAll();
			updateRanges();
			refreshAll();
			// Iterates over a copy, so a listener may add listeners during its callback.
			for (java.lang.ref.WeakReference<ProcessorListener> ref : new java.util.ArrayList<>(processorListeners))
			{
				ProcessorListener l = ref.get();
				if (l != null) l.onProcessorEvent(this, REDRAWN, true);
			}
		}
		catch (Exception ex)
		{
			// A failure is recorded and swallowed, and listeners are then not told.
			ExceptionMonitor.add(ex);
		}
	}

	public void refreshDisplay() { redraw(); }
	public void refreshGraph() { redraw(); }
	public void refreshEnsemble() { redraw(); }
	public void updatePlot() { redraw(); }
	public void update() { redraw(); }
	public void rebuild() { redraw(); }

	public void repaintGraph() { repaintAll(); }

	/** Fits the axes to the ensembles again. */
	public void rescale() { updateRanges(); }
	public void zoomToFit() { updateRanges(); }
	public void updateScaling() { updateRanges(); }
	public void updateLimits() { updateRanges(); }

	/** Lays the panels out for the current switches. */
	public void initialize()
	{
		applyOptions();
		layoutRows();
	}

	public void initializeView() { initialize(); }
	public void build() { initialize(); }
	public void updateLayout() { initialize(); }

	/** Shows everything again, on the shared time axis. */
	public void reset()
	{
		resetRows();
		updateRanges();
	}

	/** Holds the redraws until endUpdate. */
	public void beginUpdate()
	{
		// A flag, not a count: nested begin/end pairs end at the first endUpdate.
		updating = true;
	}

	public void endUpdate()
	{
		updating = false;
		redraw();
	}
}
