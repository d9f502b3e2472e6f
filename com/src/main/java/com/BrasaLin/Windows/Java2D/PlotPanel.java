package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A plot with its decorations: a PlotCanvas in the middle, a title above it, the x axis below, the
 * y axis on the left and the colour legend of the canvas on the right. The axes follow the
 * canvas's visible window after each render.
 */
public class PlotPanel extends JPanel implements PlotCanvas.PlotListener
{
	protected PlotCanvas canvas = new PlotCanvas(new Canvas(64));
	protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	protected PlotLabel xAxis = new PlotLabel();
	protected OverviewPanel yAxis = new OverviewPanel();
	protected Legend legend = new Legend();
	protected String keyColumn = "", labelColumn = "", valueColumn = "";

	/** A plot panel, with its colour legend shown or not. */
	public PlotPanel(boolean legendVisible)
	{
		super(null);
		add(titleLabel);
		add(canvas);
		add(xAxis);
		add(yAxis);
		add(legend);
		titleLabel.setVisible(false);
		legend.setVisible(legendVisible);
		canvas.addPlotListener(this);
	}

	/** The title on top, the y axis left, the legend right and the x axis under the canvas. */
	@Override
	public void doLayout()
	{
		// The strips have fixed sizes, each used only when it is visible: 64 px on the left, 70 px
		// on the right and 36 px at the bottom. The canvas keeps at least 1 x 1 even when the
		// panel is smaller, so the strips can then overrun it. Example: 400 x 300 with a 16 px
		// title and everything shown gives top 18 and a 266 x 246 canvas.
		int w = getWidth(), h = getHeight();
		int top = titleLabel.isVisible() ? titleLabel.getPreferredSize().height + 2 : 0;
		int left = yAxis.isVisible() ? 64 : 0;
		int right = legend.isVisible() ? 70 : 0;
		int bottom = xAxis.isVisible() ? 36 : 0;
		int cw = Math.max(w - left - right, 1), ch = Math.max(h - top - bottom, 1);
		titleLabel.setBounds(0, 0, w, top);
		yAxis.setBounds(0, top, left, ch);
		canvas.setBounds(left, top, cw, ch);
		legend.setBounds(left + cw, top, right, ch);
		xAxis.setBounds(left, top + ch, cw, bottom);
	}

	@Override
	public Dimension getPreferredSize()
	{
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(400, 300);
	}

	// ------------------------------------------------------------------ the canvas

	public PlotCanvas getCanvas() { return canvas; }
	/**
	 * These are aliases of getCanvas; every one returns the same canvas.
	 */
	public PlotCanvas canvas() { return canvas; }
	public PlotCanvas getPlot() { return canvas; }
	public PlotCanvas getPlotCanvas() { return canvas; }
	public PlotCanvas getPaintables() { return canvas; }
	public PlotCanvas getComponent() { return canvas; }

	public void clear()
	{
		canvas.clearLayers();
	}

	public void refresh()
	{
		canvas.refresh();
	}

	/** Shows everything again; with keepLayers false it also removes the layers. */
	public void reset(boolean keepLayers)
	{
		// Layers are removed first, so zoomToFit fits only what is left.
		if (!keepLayers) canvas.clearLayers();
		canvas.zoomToFit();
	}

	/** The pixel column of a world x in the canvas. */
	public int toIndexX(double worldX)
	{
		return canvas.getTransform().toScreenX(worldX);
	}

	public int toIndexY(double worldY)
	{
		return canvas.getTransform().toScreenY(worldY);
	}

	@Override
	public void onPlotChanged(PlotCanvas plot, boolean scaled)
	{
		ViewTransform t = canvas.getTransform();
		xAxis.setRange(t.getMinX(), t.getMaxX());
		// Inverted layers give the y axis the range from minimum to maximum; every other type
		// gives it from maximum to minimum.
		if (t.getLayerType() == ViewTransform.LayerType.Inverted)
			yAxis.setRange(t.getMinY(), t.getMaxY());
		else
			yAxis.setRange(t.getMaxY(), t.getMinY());
		// The legend reads the canvas colours at paint time, so a repaint is enough to show a new
		// value range.
		legend.repaint();
	}

	// ------------------------------------------------------------------ decorations

	public void setTitle(String title)
	{
		titleLabel.setText(title == null ? "" : title);
		// A null or empty title hides the title row, and revalidate lets doLayout give that row
		// back to the canvas.
		titleLabel.setVisible(title != null && title.length() > 0);
		revalidate();
	}

	public void setPlotTitle(String title) { setTitle(title); }

	public void setLegendVisible(boolean visible)
	{
		legend.setVisible(visible);
		revalidate();
	}

	public void setAxesVisible(boolean horizontal, boolean vertical)
	{
		xAxis.setVisible(horizontal);
		yAxis.setVisible(vertical);
		revalidate();
	}

	/** Shows or hides the axes and the legend. */
	public void configure(boolean axes, boolean legendVisible)
	{
		setAxesVisible(axes, axes);
		setLegendVisible(legendVisible);
	}

	public void configure(boolean axes) { setAxesVisible(axes, axes); }
	public void setOptions(boolean axes, boolean legendVisible) { configure(axes, legendVisible); }
	public void setDecorations(boolean axes, boolean legendVisible) { configure(axes, legendVisible); }
	public void setControlsVisible(boolean axes, boolean legendVisible) { configure(axes, legendVisible); }
	public void setDisplayOptions(boolean axes, boolean legendVisible) { configure(axes, legendVisible); }
	public void setControls(boolean axes, boolean legendVisible) { configure(axes, legendVisible); }

	public void setHorizontalLabel(String label) { xAxis.setTitle(label); }
	public void setXLabel(String label) { xAxis.setTitle(label); }
	public void setXAxisLabel(String label) { xAxis.setTitle(label); }
	public void setVerticalLabel(String label) { yAxis.setTitle(label); }
	public void setYLabel(String label) { yAxis.setTitle(label); }
	public void setYAxisLabel(String label) { yAxis.setTitle(label); }

	/** The names of the key, label and value columns, shown as the legend's caption. */
	public void setKeyColumn(String name) { keyColumn = name == null ? "" : name; legend.repaint(); }
	public void setLabelColumn(String name) { labelColumn = name == null ? "" : name; legend.repaint(); }
	public void setValueColumn(String name) { valueColumn = name == null ? "" : name; legend.repaint(); }
	public void setLabelKey(String name) { setLabelColumn(name); }

	/** The background of the plot area. */
	public void setColor(Color color)
	{
		// A null colour keeps the current background but still redraws.
		if (color != null) canvas.setBackground(color);
		canvas.redraw();
	}

	public void setPlotColor(Color color) { setColor(color); }

	public void setOrientationVisible(boolean visible)
	{
		canvas.orientationVisible = visible;
		canvas.repaint();
	}

	public void setGridVisible(boolean horizontal, boolean vertical)
	{
		canvas.gridHorizontal = horizontal;
		canvas.gridVertical = vertical;
		canvas.repaint();
	}

	// ------------------------------------------------------------------ interaction

	public void setZoomable(boolean x, boolean y) { canvas.setZoomable(x, y); }
	public void setPannable(boolean x, boolean y) { canvas.setPannable(x, y); }
	/**
	 * This is the same as setPannable; there is no separate scroll setting.
	 */
	public void setScrollable(boolean x, boolean y) { canvas.setPannable(x, y); }

	/** Zoom and pan on both axes, on or off. */
	public void setControlsEnabled(boolean enabled)
	{
		canvas.setZoomable(enabled, enabled);
		canvas.setPannable(enabled, enabled);
	}

	public void setEditable(boolean editable) { canvas.setEditable(editable); }

	/** Keeps one scale on both axes. */
	public void setAspectLocked(boolean x, boolean y)
	{
		// The lock is set only when both flags are true; either flag false unlocks it.
		canvas.getTransform().setAspectLocked(x && y);
		canvas.redraw();
	}

	/** Whether refresh shows everything again or keeps the zoom. */
	public void setAutoScale(boolean autoScale) { canvas.autoScale = autoScale; }

	/** The colour ramp of the canvas with its value range and the column names. */
	protected class Legend extends JComponent
	{
		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g;
			Canvas colors = canvas.getColors();
			int w = getWidth(), h = getHeight();
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, w, h);
			FontMetrics fm = g2.getFontMetrics();
			// A text line plus 4 px is reserved at top and bottom for the maximum and minimum
			// labels. The ramp is skipped when the legend is too short to leave room between them.
			int top = fm.getHeight() + 4, bottom = h - fm.getHeight() - 4;
			int n = colors.getColorCount();
			// Colour 0 lies at the bottom. Example: 64 colours over 200 px give bands of about 3
			// px, and each band is drawn at least 1 px tall.
			for (int i = 0; i < n && bottom > top; i++)
			{
				// maximum at the top
				int y0 = bottom - (int) ((double) (i + 1) / n * (bottom - top));
				int y1 = bottom - (int) ((double) i / n * (bottom - top));
				g2.setColor(colors.getColor(i));
				g2.fillRect(6, y0, 16, Math.max(1, y1 - y0));
			}
			g2.setColor(Color.BLACK);
			// The labels use a tenth of the step for four divisions of the value range as their
			// precision.
			double step = HorizontalAxisRenderer.step(colors.getMinimum(), colors.getMaximum(), 4);
			g2.drawString(HorizontalAxisRenderer.format(colors.getMaximum(), step / 10.0), 2, fm.getAscent() + 1);
			g2.drawString(HorizontalAxisRenderer.format(colors.getMinimum(), step / 10.0), 2, h - fm.getDescent() - 1);
			// The value column wins over the label column, which wins over the key column.
			String caption = valueColumn.length() > 0 ? valueColumn : labelColumn.length() > 0 ? labelColumn : keyColumn;
			if (caption.length() > 0)
			{
				// Rotating a copy keeps the rotation out of g2. The caption runs downward just
				// right of the ramp, which covers x 6 to 22.
				Graphics2D gr = (Graphics2D) g2.create();
				gr.translate(28 + fm.getAscent(), top);
				gr.rotate(Math.PI / 2);
				gr.setColor(Color.BLUE);
				gr.drawString(caption, 0, 0);
				gr.dispose();
			}
		}
	}
}
