/*
 * Builds a vertical stack of plot panels, one per channel, and sizes them to fill this panel's
 * width. The constructor creates each channel's entry, grid marker and panel together, so the
 * lists entries, panels and markers share one index per channel. It then gives the first five
 * channels fixed colours and later ones black. relayout lays the panels out by hand, shows only
 * the first `columns` of them and runs again on every resize. setColumns and setHighlighted change
 * that shared state and then redraw or lay out again.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimes;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class ChannelPanelGrid extends JPanel implements ComponentListener {
	// region Properties
	public int columns = 1;
	public ArrayList<ChannelEntry> entries = new ArrayList<ChannelEntry>();
	public ArrayList<PlotPanel> panels = new ArrayList<PlotPanel>();

	/**
	 * One grid overlay per panel, at the same index as its panel in panels.
	 */
	public ArrayList<GridPaintable> markers;

	// endregion
	// region Initialization
	public ChannelPanelGrid(int cellCount) {
		this.markers = new ArrayList<GridPaintable>();
		try {
			// A null layout means nothing positions the panels except relayout.
			setLayout(null);

			for (int i = 0; i < cellCount; i++) {
				ChannelEntry it = new ChannelEntry(null);
				it.channel = i;
				PlotPanel panel = new PlotPanel(false);

				GridPaintable paintable = new GridPaintable();
				this.markers.add(paintable);
				
				panel.getPaintables().add(it, DelayTimes.Layers.curves);
				panel.getPaintables().add(paintable, -9999);

				Color color = Color.BLACK;
				if (i == 0) {
					color = Color.RED;
				}
				if (i == 1) {
					color = Color.BLUE;
				}
				if (i == 2) {
					color = Color.MAGENTA;
				}
				if (i == 3) {
					color = Color.YELLOW;
				}
				if (i == 4) {
					color = Color.CYAN;
				}
				
				// The entry keeps the base colour while the panel gets the colour derived from it.
				it.color = color;
				Color derived = Strokes.deriveColor(color);
				panel.setColor(derived);

				this.panels.add(panel);
				this.entries.add(it);

				add(panel);
			}

			addComponentListener(this);

			relayout();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setHighlighted(boolean needDraw) {
		try {	
			// Works only because markers and panels were filled in step, one of each per channel.
			for (int i = 0; i < markers.size(); i++) {
				markers.get(i).showHorizontal = needDraw;
				panels.get(i).getPaintables().refresh();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// endregion
	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		try {
			relayout();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	public void relayout() {
		try {
			int width = getSize().width;
			int height = getSize().height;

			// Clamps columns into 1..panels.size(), so a value from setColumns of 0 or 9 with 4
			// panels becomes 1 or 4.
			this.columns = Math.max(1, this.columns);
			this.columns = Math.min(this.columns, this.panels.size());

			// Integer division: 601 px over 3 panels gives 200 px each at y 0, 200 and 400,
			// leaving 1 px unused.
			int panelHeight = height / this.columns;

			for (int i = 0; i < this.panels.size(); i++) {
				this.panels.get(i).setVisible(i < this.columns);
			}

			int dy = 0;
			for (int i = 0; i < columns; i++) {
				this.panels.get(i).setBounds(0, dy, width, panelHeight);

				dy += panelHeight;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setColumns(int value) {
		try {
			this.columns = value;

			relayout();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

}
