/*
 * Lays out and drives a horizontal strip of one to twenty side-by-side plot columns, each an
 * EnsembleRow bundle of a PlotCanvas, its transform, header widgets and painters, between an
 * overview strip on the left and a scroll bar on the right. Settings from an
 * EnsembleSettingsWidget flow through updateData into each row's primary painter. updateAll picks
 * which painters become plot layers, and updateRanges fits each visible row's X range to its own
 * data and its Y range to the union across rows. Range events from each row's RangeChangeEvent and
 * plot changes from each PlotCanvas come back through the listener methods, which rescale, repaint
 * and notify weakly held EnsembleListeners. layoutRows places every child by absolute bounds and
 * reruns after each visibility or size change; only the first visibleCount rows are shown and used
 * by the range logic.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.OverviewPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotLabel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RangeChangeEvent;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SecondaryPaintable;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EnsemblePanel extends JPanel implements ComponentListener, RangeScrollBar.Listener, PlotCanvas.PlotListener, GenericObjectListener.Listener, Messenger.Listener
{

	// ============================================
	// nested classes
	// ============================================

	public static interface EnsembleListener
	{
		void onRowUpdated(EnsemblePanel caller, int rowNo, boolean scaleUpdate);
	}

	/**
	 * Groups the components and painters for one column; plot, cursor and valueScale stay null
	 * until the panel constructor assigns them, so hideAll and setVisibility only work after that.
	 */
	public static class EnsembleRow
	{
		// child components
		public PlotCanvas plot;
		public PlotLabel rangeTracker;
		public RangeScrollBar cursor;
		public ViewTransform valueScale;
		public MarkerLayer markers;
		public GridLines gridLines;
		public JLabel titleLabel;
		public JComponent headerComponent;
		public RangeChangeEvent rangeModel;

		// info properties
		public EnsembleSortMode ensembleType;
		public String name;
		public String title;
		/**
		 * left, right and width are rewritten by layoutRows on each pass and hold the column's
		 * pixel span, with right equal to left plus width.
		 */
		public int left;
		public int right;
		public int width;

		// painter helper objects
		public EnsemblePaintable primaryPaintable;
		public SecondaryPaintable secondaryPaintable;
		public GridPaintable tertiaryPaintable;
		protected Ensemble ensemble;

		/**
		 * X extent of this row's data, cleared and rebuilt by updateRanges and padded before it
		 * becomes the row's X range.
		 */
		public Range_Double trackRange;

		/**
		 * Three entries filled once when the class loads; the constructor reads index 1 for the
		 * label text, 2 for name and 0 for title.
		 */
		private static final String[] DEFAULT_TEXTS;

		// decodes the stored default texts; each segment is preceded by its length
		static {
			String[] decoded = new String[3];
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			int segmentLength = 6;
			int pos = -1;
			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while (true) {
				pos++;
				char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int key;
					switch (index % 7) {
						case 0:
							key = 95;
							break;
						case 1:
							key = 106;
							break;
						case 2:
							key = 39;
							break;
						case 3:
							key = 12;
							break;
						case 4:
							key = 12;
							break;
						case 5:
							key = 51;
							break;
						default:
							key = 52;
							break;
					}
					chars[index] = (char) (chars[index] ^ (114 ^ key));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += segmentLength) < packedLength) {
					segmentLength = packed.charAt(pos);
				} else {
					break;
				}
			}
			DEFAULT_TEXTS = decoded;
		}

		public EnsembleRow()
		{
			rangeTracker = new PlotLabel();
			markers = new MarkerLayer();
			gridLines = new GridLines();
			titleLabel = new JLabel(DEFAULT_TEXTS[1], SwingConstants.CENTER);
			headerComponent = null;
			rangeModel = new RangeChangeEvent();
			ensembleType = EnsembleSortMode.TraceHeader;
			name = DEFAULT_TEXTS[2];
			title = DEFAULT_TEXTS[0];
			left = 0;
			right = 0;
			width = 0;
			primaryPaintable = new EnsemblePaintable();
			secondaryPaintable = new SecondaryPaintable();
			tertiaryPaintable = new GridPaintable();
			trackRange = new Range_Double();
			// Links the secondary painter to the primary one as soon as both exist, before any
			// ensemble is set.
			secondaryPaintable.follow(primaryPaintable);
		}

		/**
		 * Hands the same ensemble to the grid lines, markers and both painters in that order; if
		 * one throws, the error goes to ExceptionMonitor and the later ones keep their previous
		 * ensemble.
		 */
		public void setEnsemble(Ensemble e)
		{
			try {
			ensemble = e;
			gridLines.setEnsemble(e);
			markers.setEnsemble(e);
			primaryPaintable.setEnsemble(e);
			secondaryPaintable.setEnsemble(e);
			} catch (Exception err) { ExceptionMonitor.add(err); }
		}
		
		public Ensemble getEnsemble()
		{ return ensemble; }
		
		public void hideAll()
		{
			plot.setVisible(false);
			titleLabel.setVisible(false);
			gridLines.setVisible(false);
			markers.setVisible(false);
			cursor.setVisible(false);
			rangeTracker.setVisible(false);
		}

		/**
		 * enable shows or hides the whole row; each extra part also needs its own flag, and
		 * markers additionally need a scale of at least 1.
		 */
		public void setVisibility(boolean enable, int scale, boolean markersEnabled, boolean gridEnabled, boolean ruleEnabled, boolean titleEnabled)
		{
			plot.setVisible(enable);
			titleLabel.setVisible(enable && titleEnabled);
			gridLines.setVisible(enable && gridEnabled);
			markers.setVisible(enable && markersEnabled && scale>=1);
			cursor.setVisible(enable);
			rangeTracker.setVisible(enable && ruleEnabled);
		}
	}

	// ============================================
	// fields
	// ============================================

	protected ArrayList<WeakReference<EnsembleListener>> listeners = new ArrayList<>();

	/**
	 * These flags choose which bands layoutRows stacks above the plot area; each enabled band
	 * pushes the plot top down by its height.
	 */
	protected boolean headerVisible = false;
	protected int headerHeight = 24;
	protected boolean showAxis = true;
	protected boolean showPlot = true;
	protected boolean showScale = true;

	/**
	 * Multiplies the marker row height in layoutRows and is forwarded to every row's markers.
	 */
	protected int scale = 2;
	protected boolean showTitle = true;
	protected ArrayList<EnsembleRow> rows = new ArrayList<>();

	protected EnsembleSettingsWidget dataSource = null;

	/**
	 * In this class it only affects updateAll, where it decides whether the grid layer is added
	 * before or after the data layers.
	 */
	public boolean sharedRange = false;
	/**
	 * Number of leading rows shown; layoutRows clamps it to 1..rows.size(), and the layer, range
	 * and plot-change loops stop at it.
	 */
	protected int visibleCount = 1;

	/**
	 * Read by updateAll to decide whether the primary and secondary painters are added as layers.
	 */
	public boolean showPaintables = true;
	public boolean showOverlays = false;

	/**
	 * Left strip that mirrors row 0's Y range, updated in onPlotChanged.
	 */
	protected OverviewPanel overview = new OverviewPanel();

	protected boolean sliderVisible = true;
	/**
	 * Right-hand scroll bar created with series 1 and placed just after the last visible row.
	 */
	protected RangeScrollBar footer;
	/**
	 * Union of the visible rows' Y ranges, applied to every visible row so they share one vertical
	 * scale.
	 */
	protected Range_Double sharedRangeValues = new Range_Double();
	/**
	 * A single Canvas handed to every row's PlotCanvas constructor.
	 */
	protected Canvas rangeCache = new Canvas(10);

	/**
	 * Placed between title and description in setRowLabels.
	 */
	private final static String separator;

	// decodes the stored separator text
	static {
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 123;
					break;
				case 4:
					key = 119;
					break;
				case 5:
					key = 8;
					break;
				default:
					key = 60;
					break;
			}
			chars[index] = (char) (chars[index] ^ (57 ^ key));
		}
		separator = new String(chars).intern();
	}

	/**
	 * Holds the listener through a WeakReference, so the panel does not keep it alive; null is
	 * ignored, and a listener added twice is notified twice.
	 */
	public void addListener2(EnsembleListener l)
	{
		try {
		if(l!=null)
			listeners.add(new WeakReference<>(l));
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ============================================
	// properties
	// ============================================

	public void setScale(int scale)
	{
		try {
			this.scale = Math.max(scale, 1);
			this.scale = Math.min(scale, 10);
			
			// Marker height in layoutRows depends on scale, so the markers get the new value
			// before the relayout.
			for(EnsembleRow row : rows) {
				row.markers.setScale(this.scale);
			}
			layoutRows();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setHeaderHeight(int h)
	{
		try {
		// Floor of 20 pixels: a request of 12 gives 20, while 30 stays 30.
		headerHeight = Math.max(20, h);
		layoutRows();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setHeaderVisible(boolean b)
	{
		try {
		headerVisible = b;
		layoutRows();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setShowPlot(boolean b)
	{
		try {
		showPlot = b;
		layoutRows();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setShowTitle(boolean b)
	{
		try {
		showTitle = b;
		layoutRows();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setShowScale(boolean b)
	{
		try {
		showScale = b;
		layoutRows();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setShowAxis(boolean b)
	{
		try {
		showAxis = b;
		layoutRows();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ============================================
	// c'tors
	// ============================================

	public EnsemblePanel(int rowCount)
	{
		try {
		// Null layout: every child position comes from setBounds in layoutRows.
		setLayout(null);

		// Clamped to 1..20, so 0 gives one row and 25 gives twenty; at least one row must exist
		// because layoutRows reads rows.get(0).
		rowCount = Math.max(rowCount, 1);
		rowCount = Math.min(rowCount, 20);
		visibleCount = rowCount;

		for(int loop=0; loop<rowCount; loop++) {
			EnsembleRow row = new EnsembleRow();
			// Every plot shares rangeCache and reports to onPlotChanged; valueScale keeps the
			// transform the plot returns, which updateRanges and onRangeChanged then adjust.
			row.plot = new PlotCanvas(rangeCache);
			row.plot.addPlotListener(this);
			row.valueScale = row.plot.getTransform();
			// Row cursors use series 0 and the footer series 1; this class's scroll bar callback
			// ignores both.
			row.cursor = new RangeScrollBar(0, this);
			// Each row's range model sends its events to handleGenericObjectListener.
			row.rangeModel.addListener(this);
			// The grid painter draws horizontal lines only.
			row.tertiaryPaintable.showHorizontal = true;
			row.tertiaryPaintable.showVertical = false;

			add(row.plot);
			add(row.rangeTracker);
			add(row.titleLabel);
			add(row.cursor);
			add(row.markers);
			add(row.gridLines);

			rows.add(row);
		}

		footer = new RangeScrollBar(1, this);
		add(overview);
		add(footer);

		addComponentListener(this);
		// Registers with the shared Messenger, whose messages handleMessenger ignores.
		Messenger.singleton().addListener(this);
		
		// Runs before the panel has a size, so width and height hit their clamps until
		// componentResized lays out again.
		layoutRows();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ============================================
	// element interaction
	// ============================================

	public void setLabelText(int rowNo, String text)
	{
		// An out-of-range rowNo throws inside the try and is only reported to ExceptionMonitor, as
		// in every row-indexed method here.
		try {
			rows.get(rowNo).titleLabel.setText(text);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setHeaderComponent(int rowNo, JComponent component)
	{
		try {
			// Only stored; layoutRows positions it when headerVisible is on, but the panel does
			// not add it as a child itself.
			rows.get(rowNo).headerComponent = component;
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setRowStyle(boolean ghost, Color lineColor, int lineWidth)
	{
		try {
			for(EnsembleRow row : rows) {
				// Applies to every row, hidden ones included, and triggers no repaint.
				row.plot.ghost = ghost;
				row.plot.lineColor = lineColor;
				row.plot.lineWidth = lineWidth;
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setColorRange(Color pixelColor, double minSpacing)
	{
		try {
			for(EnsembleRow row : rows) {
				row.tertiaryPaintable.minSpacing = minSpacing;
				row.tertiaryPaintable.gridColor = pixelColor;
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void updateData()
	{
		try {
		// Without a settings widget nothing happens; otherwise its settings reach every row's
		// primary painter, hidden rows too, and refreshAll redraws.
		if(dataSource==null)
			return;

		for(EnsembleRow row : rows)
			dataSource.applySettings(row.primaryPaintable);
		refreshAll();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setDataSource(EnsembleSettingsWidget widget)
	{
		try {
		dataSource = widget;
		// Passing null stores null and then throws on this call, which ExceptionMonitor records.
		dataSource.getChangeListener().addListener(this);
		updateData();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void resetRows()
	{
		try {
			for(EnsembleRow row : rows) {
				row.plot.reset();
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void resetRow(int rowNo)
	{
		try {
			rows.get(rowNo).plot.reset();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void updateRowRanges()
	{
		try {
			for(EnsembleRow row : rows) {
				// Reattaches each row's own range model to its plot.
				row.plot.setRangeModel(row.rangeModel);
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setRowHandler(int rowNo, BaseEventHandler handler)
	{
		try {
			rows.get(rowNo).plot.setHandler(handler);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setVisibleCount(int n)
	{
		try {
			visibleCount = Math.max(n, 1);
			visibleCount = Math.min(n, rows.size());
			// Relayout first so the now-hidden rows are hidden, then rescale only the remaining
			// visible ones.
			layoutRows();
			updateRanges();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void updateAll()
	{
		try {
		for(int loop=0; loop<visibleCount; loop++)
		{
			// Rebuilds each visible row's layers: the grid at z -1 goes first unless sharedRange,
			// then each painter that has an ensemble at z -9999, and with sharedRange the grid
			// goes last; hidden rows keep their old layers.
			rows.get(loop).plot.clearLayers();

			if(!sharedRange)
				rows.get(loop).plot.addLayer(rows.get(loop).tertiaryPaintable, -1);

			if(showPaintables && rows.get(loop).primaryPaintable.getEnsemble()!=null)
				rows.get(loop).plot.addLayer(rows.get(loop).primaryPaintable, -9999);
			
			if(showOverlays && rows.get(loop).secondaryPaintable.getEnsemble()!=null)
				rows.get(loop).plot.addLayer(rows.get(loop).secondaryPaintable, -9999);
			
			if(sharedRange)
				rows.get(loop).plot.addLayer(rows.get(loop).tertiaryPaintable, -1);
		}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void updateRanges()
	{
		try {
		// Both accumulators start empty each pass, so earlier data cannot widen them.
		sharedRangeValues.clearRange();
		for(int loop=0; loop<visibleCount; loop++)
		{
			rows.get(loop).trackRange.clearRange();

			// computeRanges must run before the plot's X and Y ranges are read below.
			rows.get(loop).plot.computeRanges();
			rows.get(loop).trackRange.expandRange(rows.get(loop).plot.getXRange());
			sharedRangeValues.expandRange(rows.get(loop).plot.getYRange());
		}

		// When no visible row added a valid Y range, the plots repaint with their old transforms
		// and onUpdated still runs.
		if(!sharedRangeValues.rangeValid())
		{
			for(int loop=0; loop<visibleCount; loop++)
			{
				rows.get(loop).plot.repaint();
			}

			onUpdated(true);
			return;
		}

		// The shared Y range gets a buffer of 1 and each row's X range a buffer of 2 before they
		// are applied.
		sharedRangeValues.addPercentBuffer(1);

		for(int loop=0; loop<visibleCount; loop++)
		{
			rows.get(loop).trackRange.addPercentBuffer(2);

			// Each row gets its own X span but the same Y span, so values line up across rows; the
			// projection is rebuilt after both ranges change and before the repaint.
			rows.get(loop).valueScale.setLayerType(ViewTransform.LayerType.Inverted);
			rows.get(loop).valueScale.setXRange(rows.get(loop).trackRange.rangeMin(), rows.get(loop).trackRange.rangeMax());
			rows.get(loop).valueScale.setYRange(sharedRangeValues.rangeMin(), sharedRangeValues.rangeMax());

			rows.get(loop).valueScale.rebuildProjection();
			rows.get(loop).plot.repaint();
		}

		onUpdated(true);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ============================================
	// config
	// ============================================

	public void setRowLabels(int rowNo, String titleText, String description)
	{
		try {
			rows.get(rowNo).primaryPaintable.setTitle(titleText, description);
			// The tracker text is the title, the separator and the description joined.
			rows.get(rowNo).rangeTracker.setTitle(titleText+separator+description);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void setRowType(int rowNo, EnsembleSortMode type)
	{
		try {
			rows.get(rowNo).ensembleType = type;
			// The type stays on the row and goes to the primary painter as its sort mode.
			rows.get(rowNo).primaryPaintable.setSortMode(type);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setRangeLimits(boolean enable, double minimum, double maximum)
	{
		try {
			for(EnsembleRow row : rows) {
				// Limits go to every row's transform, hidden ones too, then updateRanges refits
				// the visible rows.
				row.valueScale.setYRange(enable, minimum, maximum);
			}
			updateRanges();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void setRowEnsemble(int rowNo, Ensemble ensemble)
	{
		try {
			rows.get(rowNo).setEnsemble(ensemble);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public Ensemble getEnsemble(int n)
	{
		try {
			// Returns null when n is out of range, after reporting the error.
			return rows.get(n).getEnsemble();
		} catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
	
	public void setRowPaintable(int rowNo, Drawable paintable, int z)
	{
		try {
			// Null painters are skipped; the layer is added directly, and a later updateAll starts
			// that row again from clearLayers.
			if(paintable == null)
				return;
			rows.get(rowNo).plot.addLayer(paintable, z);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ============================================
	// events
	// ============================================

	protected void onRangeChanged(RangeChangeEvent e)
	{
		try {
		// autoScale hands the work to updateRanges, which fits the ranges from the data.
		if(e.autoScale)
		{
			// auto scale
			updateRanges();
			return;
		}

		// non-auto scale
		double topMin = Math.min(e.yStart, e.yEnd);
		double topMax = Math.max(e.yStart, e.yEnd);
		double bottomMin = Math.min(e.xStart, e.xEnd);
		double bottomMax = Math.max(e.xStart, e.xEnd);

		// Only Y changes here, the same for every visible row; each row keeps its own X range.
		for(int loop=0; loop<visibleCount; loop++)
		{
			rows.get(loop).valueScale.setYRange(topMin, topMax);
			rows.get(loop).valueScale.rebuildProjection();
			rows.get(loop).plot.repaint();
		}
		} catch (Exception e1) { ExceptionMonitor.add(e1); }
	}

	/**
	 * Empty hook called at the end of updateRanges with true; a subclass can override it to react
	 * to each rescale.
	 */
	protected void onUpdated(boolean scaleUpdate)
	{}

	// ============================================
	// implementations
	// ============================================

	@Override
	public void handleMessenger(Messenger.Message m, Object sender, Object e)
	{}

	/**
	 * Events whose sender is the settings widget reload the data; events from a RangeChangeEvent
	 * rescale unless suppressed. Anything else is ignored.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object e)
	{
		try {
		// settings changes reload the data, range change events rescale the rows
		if(sender == dataSource)
			updateData();
		else if(sender instanceof RangeChangeEvent)
		{
			RangeChangeEvent rc = (RangeChangeEvent)sender;
			// Events flagged suppressed are dropped so they cause no rescale.
			if(rc.suppressed) return;

			onRangeChanged((RangeChangeEvent)sender);
		}
		} catch (Exception e1) { ExceptionMonitor.add(e1); }
	}

	/**
	 * Scroll bar changes from the row cursors and the footer arrive here and change nothing.
	 */
	@Override
	public void onRangeChanged(RangeScrollBar caller, int series, double a, double b)
	{}

	@Override
	public void onPlotChanged(PlotCanvas caller, boolean didScale)
	{
		// plot instances want to redraw, notify the listeners
		try {
		// Only row 0 drives the overview strip, which copies its Y range.
		if(rows.get(0).plot == caller)
		{
			double ymin= rows.get(0).valueScale.getMinY();
			double ymax= rows.get(0).valueScale.getMaxY();
			overview.setRange(ymin, ymax);
			overview.repaint();
			overview.invalidate();
		}

		// Only a visible row's plot can match; a change from a hidden row's plot notifies nobody.
		for(int loop=0; loop<visibleCount; loop++)
		{
			if(rows.get(loop).plot == caller)
			{
				rows.get(loop).markers.repaint();
				rows.get(loop).markers.invalidate();
				rows.get(loop).gridLines.repaint();
				rows.get(loop).gridLines.invalidate();

				// update range tracker text
				double valueTop = rows.get(loop).valueScale.getMinX();
				double valueBottom = rows.get(loop).valueScale.getMaxX();
				rows.get(loop).rangeTracker.setRange(valueTop, valueBottom);

				// Cleared weak references are skipped but stay in the list; each live listener
				// gets the row index and whether the plot rescaled.
				for(WeakReference<EnsembleListener> rl : listeners)
					if(rl.get() != null) rl.get().onRowUpdated(this, loop, didScale);
			}
		}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void refreshAll()
	{
		try {
			for(EnsembleRow row : rows) {
				// repaintLayers runs before repaint, unlike repaintAll, which only repaints the
				// plots as they are.
				row.plot.repaintLayers();
				row.plot.repaint();
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void repaintAll()
	{
		try {
		for(EnsembleRow row : rows) {
			row.plot.repaint();
		}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void layoutRows()
	{
		try {
		final int width = getSize().width;
		final int height = getSize().height;

		int axisHeight = 30;
		int plotHeight = 80;
		int labelHeight = 20;
		int scrollbarSize = 15;
		int sliderWidth = 54;
		// One gap sits after the overview, one between each pair of rows and one before the
		// footer.
		final int borderWidth = getRowSpacing();
		// The marker band height is row 0's rowHeight times scale and is used for every row.
		int markerHeight = rows.get(0).markers.rowHeight;
		markerHeight *= scale;

		// find the top tracker location
		int top = 0;
		if(headerVisible) top += headerHeight;
		if(showTitle) top += labelHeight;
		if(showAxis) top += axisHeight;
		if(showPlot) top += plotHeight;
		if(showScale) top += markerHeight;

		// bottom is where the cursor row sits; trackerHeight fills the space between top and
		// bottom, never below 10 pixels.
		int bottom = height-scrollbarSize;
		int trackerHeight = height - top - scrollbarSize;
		trackerHeight = Math.max(trackerHeight, 10);

		visibleCount = Math.max(visibleCount, 1);
		visibleCount = Math.min(visibleCount, rows.size());
		// Rows past visibleCount are hidden entirely; the visible ones get the band flags.
		for(int loop=visibleCount; loop<rows.size(); loop++)
			rows.get(loop).hideAll();
		for(int loop=0; loop<visibleCount; loop++)
			rows.get(loop).setVisibility(true, scale, showScale, showPlot, showAxis, showTitle);

		// Width 800 with 3 visible rows: 800-54-15-5*4 = 711, so 237 per row; the overview takes
		// 0..54, rows start at 59, 301 and 543, and the footer sits at 785..800.
		int rowWidth = (width-sliderWidth-scrollbarSize-borderWidth*(2+(visibleCount-1))) / visibleCount;
		// A floor of 10 keeps rows drawable when the panel is narrower than the fixed parts or not
		// yet sized.
		rowWidth = Math.max(rowWidth, 10);

		int left = 0;
		overview.setBounds(left, top, sliderWidth, trackerHeight);
		left += sliderWidth+borderWidth;

		for(int loop=0; loop<visibleCount; loop++)
		{
			rows.get(loop).left = left;
			rows.get(loop).width = rowWidth;
			rows.get(loop).right = left+rowWidth;

			// Bands stack from y 0 in the same order used to compute top, so the last one ends
			// exactly at top.
			int y = 0;
			if(headerVisible)
			{
				if(rows.get(loop).headerComponent != null)
					rows.get(loop).headerComponent.setBounds(left, y, rowWidth, headerHeight);
				y += headerHeight;
			}
			if(showTitle)
			{
				rows.get(loop).titleLabel.setBounds(left, y, rowWidth, labelHeight);
				y += labelHeight;
			}
			if(showAxis)
			{
				rows.get(loop).rangeTracker.setBounds(left, y, rowWidth, axisHeight);
				y += axisHeight;
			}
			if(showPlot)
			{
				rows.get(loop).gridLines.setBounds(left, y, rowWidth, plotHeight);
				y += plotHeight;
			}
			if(showScale)
			{
				rows.get(loop).markers.setBounds(left, y, rowWidth, markerHeight);
				y += markerHeight;
			}

			// The plot fills from top down to the cursor row; the bands above are separate
			// components.
			rows.get(loop).plot.setBounds(left, top, rowWidth, trackerHeight);
			rows.get(loop).cursor.setBounds(left, bottom, rowWidth, scrollbarSize);
			rows.get(loop).cursor.setVisible(true);

			// The next row starts one gap after this row's right edge.
			left = rows.get(loop).right+borderWidth;
		}

		// The footer takes the slot after the last visible row, spanning the same height as the
		// plots.
		footer.setBounds(left, top, scrollbarSize, trackerHeight);
		footer.setVisible(true);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/** The gap between the rows in pixels. */
	protected int getRowSpacing()
	{
		return 5;
	}

	/**
	 * Only resizing affects layout; moving, hiding and showing do nothing.
	 */
	@Override public void componentMoved(ComponentEvent e) {}
	@Override public void componentHidden(ComponentEvent e) {}
	@Override
	public void componentResized(ComponentEvent e)
	{
		try {
		// re-layout all rows for the new size
		layoutRows();
		} catch (Exception e1) { ExceptionMonitor.add(e1); }
	}
	@Override public void componentShown(ComponentEvent e) {}
}
