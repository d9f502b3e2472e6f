package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Windows.Java2D.UserEventHandler.SectionHandler;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A column of plot panels that show sections of one line, one above the other.
 */
public class PlotPanel2 extends JPanel
{
	protected ArrayList<PlotPanel> panels = new ArrayList<PlotPanel>();
	protected boolean interactive = true;
	protected SectionHandler sectionHandler;

	public PlotPanel2(int count)
	{
		setPlotCount(count);
	}

	/** Shows count plots, keeping the first ones. */
	public void setPlotCount(int count)
	{
		// At least one plot is always shown. Surplus panels are dropped from the end, so the first
		// ones keep their state.
		count = Math.max(count, 1);
		while (panels.size() > count) panels.remove(panels.size() - 1);
		while (panels.size() < count)
		{
			PlotPanel panel = new PlotPanel(false);
			// New panels take the current interactive setting.
			panel.setControlsEnabled(interactive);
			panels.add(panel);
		}
		// Every panel is re-added in list order, because GridLayout places children in the order
		// they are added.
		removeAll();
		setLayout(new GridLayout(count, 1));
		for (PlotPanel panel : panels) add(panel);
		revalidate();
		repaint();
	}

	public PlotCanvas getPlot(int index)
	{
		return panels.get(index).getCanvas();
	}

	public PlotCanvas layer(int index)
	{
		return getPlot(index);
	}

	/** Zoom and pan in every plot, on or off. */
	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
		for (PlotPanel panel : panels) panel.setControlsEnabled(interactive);
	}

	public void setAxisLabel(int index, String label)
	{
		panels.get(index).setVerticalLabel(label);
	}

	public void setLayerTitle(int index, String title)
	{
		panels.get(index).setTitle(title);
	}

	public void setLayerType(ViewTransform.LayerType type)
	{
		for (PlotPanel panel : panels) panel.getCanvas().getTransform().setLayerType(type);
	}

	/** Removes the layers of every plot. */
	public void clear()
	{
		for (PlotPanel panel : panels) panel.clear();
	}

	public void refresh()
	{
		for (PlotPanel panel : panels) panel.getCanvas().refresh();
	}

	/** Shows the whole content of every plot. */
	public void rescale()
	{
		for (PlotPanel panel : panels) panel.getCanvas().zoomToFit();
	}

	public void repaintPlots()
	{
		for (PlotPanel panel : panels) panel.getCanvas().repaint();
	}

	/** Follows the pointer in every plot with a cursor line at its distance along the section. */
	public void setSectionHandler(Drawable section, SectionHandler.Source source)
	{
		for (PlotPanel panel : panels)
		{
			// The previous handler is taken out of every panel before it is replaced, so no panel
			// follows the pointer twice.
			if (sectionHandler != null) panel.getCanvas().getHandlers().remove(sectionHandler);
		}
		sectionHandler = new SectionHandler(section, source);
		// Only the panels present now get the handler; panels added later by setPlotCount have
		// none.
		for (PlotPanel panel : panels)
		{
			sectionHandler.addCanvas(panel.getCanvas());
			panel.getCanvas().addHandler(sectionHandler);
		}
	}
}
