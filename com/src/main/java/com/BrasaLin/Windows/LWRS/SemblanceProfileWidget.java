package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.SemblanceGrid;
import com.BrasaLin.Stack.SemblanceProfile;
import com.BrasaLin.Stack.StackAccumulator;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ColorWidgets.ColorBar;
import com.BrasaLin.Windows.Java2D.OverviewPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotLabel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PickOverlay;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CursorState;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SemblanceProfileWidget extends LinearLayoutWidget implements
		ComponentListener, ActionListener, ItemListener, ChangeListener, com.BrasaLin.Windows.Java2D.PlotCanvas.PlotListener, ColorBar.ColorBarListener, GenericObjectListener.Listener, Messenger.Listener
{
	protected OverviewPanel velocityAxis;

	protected PlotCanvas semblancePlot;

	protected PlotLabel semblanceTitle;

	protected PlotCanvas gatherPlot;

	protected PlotLabel gatherTitle;

	protected ColorBar colorBar = null;

	protected JPanel plotPanel = new JPanel();

//////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////
//
//  horizontal window elements
//
///////////////////////////////////

	protected JCheckBox gatherToggle = new JCheckBox(labels[10]);

	protected JComboBox<String> profileCombo = new JComboBox<String>();

	protected JButton previousButton;

	protected JComboBox<String> stepCombo = new JComboBox<String>();

	protected JButton nextButton;

	protected JLabel countLabel = new JLabel("");

	protected JSlider profileSlider = new JSlider();

	protected boolean updating = true;

	protected JLabel statusLabel = new JLabel("", SwingConstants.RIGHT);

	protected JButton pickAllButton;

	protected JButton pickButton;

	protected JButton clearButton;

	protected JButton actionButton;

	protected JButton helpButton;

//////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////
//
//  data
//
///////////////////////////////////

	protected SeismicLine data;

////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////
//
//   messaging
//
////////////////////////////////////

	public GenericObjectListener getListener()
	{
		return listenerHub;
	}

	protected GenericObjectListener listenerHub = new GenericObjectListener();

////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////
//
//   paintables, ranges and cursor state
//
////////////////////////////////////

	protected Ensemble ensemble;

	protected EnsemblePaintable gatherData = new EnsemblePaintable();

	protected PickOverlay gatherOverlay = new PickOverlay();

	protected Range_Double velocityRange = new Range_Double();

	protected Range_Double timeRange = new Range_Double();

	protected Range_Double offsetRange = new Range_Double();

	protected CursorState plotEvents = new CursorState();

	protected ClickCaptureListener pickEvents = new ClickCaptureListener(1);

////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////
//
//   semblance computation
//
////////////////////////////////////

	protected StackAccumulator semblanceStack = new StackAccumulator();

	public StackAccumulator getSemblanceStack()
	{
		return semblanceStack;
	}

	protected int currentIndex = 0;

	//////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	//
	//  life cycle
	//
	//////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	public SemblanceProfileWidget(com.SoldeBex.Shared.GenericObjectListener.Listener parent)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		try
		{
			//
			//  listen to me
			//

			listenerHub.addListener(parent);

			Messenger.singleton().addListener(this);

			//
			//  utility labels
			//

			countLabel.setPreferredSize(new Dimension(120, 18));
			countLabel.setMinimumSize(new Dimension(80, 18));

			LinearLayoutWidget level11 = createHorizontal(3, labels[4], 0);

			//
			//  step combo
			//

			for (int i = 1; i <= 10; i++)
			{
				stepCombo.addItem(String.format(labels[5], i));
			}

			stepCombo.setSelectedIndex(0);

			level11.addComponent(new JLabel(labels[2]), 0);

			level11.addComponent(profileCombo, 2);

			previousButton = level11.createButton(labels[14], this, 0);

			nextButton = level11.createButton(labels[3], this, 0);

			level11.addComponent(new JLabel(labels[8]), 0);

			level11.addComponent(stepCombo, 0);

			level11.addComponent(profileSlider, 10);

			level11.addComponent(countLabel, 2);

			gatherToggle.addActionListener(this);
			profileCombo.addItemListener(this);
			profileSlider.addChangeListener(this);

			//
			//  check boxes and actions
			//

			level11 = createHorizontal(3, labels[12], 0);

			clearButton = level11.createButton(labels[9], this, 0);

			pickButton = level11.createButton(labels[7], this, 0);

			pickAllButton = level11.createButton(labels[1], this, 0);

			level11.addComponent(statusLabel, 20);

			//
			//  canvas, overview and colorbar
			//

			addComponent(plotPanel, 10);

			// I am not using layout manager here !!!!!!!!!!!!!!!!!!

			plotPanel.setLayout(null);

			//
			//  color bar
			//

			colorBar = new ColorBar(this);

			Canvas c = colorBar.getCanvas();

			int size = c.getColorCount();

			int grid = size / 3;

			c.setColor(0, Color.black);

			c.setColor(grid, Color.blue);

			c.setColor(2 * grid, Color.red);

			c.setColor(size - 1, Color.yellow);

			c.interpolate(0, grid);

			c.interpolate(grid, 2 * grid);

			c.interpolate(2 * grid, size - 1);

			//
			//  panels
			//

			velocityAxis = new OverviewPanel();

			semblanceTitle = new PlotLabel();

			semblanceTitle.setTitle(labels[15]);

			gatherTitle = new PlotLabel();

			gatherTitle.setTitle(labels[0]);

			semblancePlot = new PlotCanvas(c);

			gatherPlot = new PlotCanvas(c);

			semblancePlot.addPlotListener(this);

			gatherPlot.addPlotListener(this);

			plotPanel.addComponentListener(this);

			plotPanel.add(colorBar);

			plotPanel.add(velocityAxis);

			plotPanel.add(semblanceTitle);

			plotPanel.add(gatherTitle);

			plotPanel.add(semblancePlot);

			plotPanel.add(gatherPlot);

			//
			//  user event handlers
			//

			plotEvents.addListener(this);

			pickEvents.addListener(this);

			registerHandlers();

			layoutComponents();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void reloadData()
	{
		try
		{
			updating = true;

			if (data == null)
			{
				return;
			}

			if (!data.getAxis().isValid())
			{
				return;
			}

			currentIndex = 0;

			profileSlider.setMaximum(data.getPointCount());

			profileSlider.setMinimum(1);

			profileSlider.setValue(1);

			refreshProfileCombo();

			updating = false;

			refreshPlots();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


//////////////////////////////////////////////////////////////////////////////////
//////////////////////////////////
//
//  data
//
//////////////////////////////////

	public void setData(SeismicLine data)
	{
		try
		{
			this.data = data;

			reloadData();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////
//
//   messaging
//
////////////////////////////////////


	@Override
	public void handleMessenger(Messenger.Message key, Object data1, Object data2)
	{
		try
		{
			if (key == Messenger.Message.ProfileSemblanceRecomputed)
			{
				reloadData();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////
//
//   plotting
//
////////////////////////////////////

	protected SemblanceProfile getCurrentProfile()
	{
		try
		{
			return getProfile(currentIndex);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected SemblanceProfile getProfile(int index)
	{
		try
		{
			return data.getInterpolator().getProfile(index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}


	protected boolean pickSemblance()
	{
		try
		{
			statusLabel.setText("");

			if (currentIndex >= data.getPointCount() - 1)
			{
				return false;
			}

			SemblanceGrid axis = data.getAxis();

			SemblanceProfile profile = getProfile(currentIndex);

			SemblanceProfile nextProfile = getProfile(currentIndex + 1);

			if (profile.getPickCount() < 1)
			{
				statusLabel.setText(labels[11]);
				statusLabel.setForeground(Color.red);
				return false;
			}
			else if (nextProfile.getPickCount() >= 1)
			{
				statusLabel.setText(labels[16]);
				statusLabel.setForeground(Color.red);
				return true;
			}
			else
			{
				int count = 0;

				for (int i = 0; i < profile.getPickCount(); i++)
				{
					SemblanceProfile.ProfileSample ps = profile.getPick(i);

					boolean cont = axis.findMatch(ps.x, ps.y, currentIndex + 1);

					if (cont)
					{
						count= count + 1;

						nextProfile.addPick(axis.matchX, axis.matchY);
					}
				}

				if (count < 1)
				{
					statusLabel.setText(labels[13]);

					return true;
				}

				data.getInterpolator().update();

				return true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}


	protected void refreshPlots()
	{
		try
		{
			countLabel.setText("");

			semblancePlot.removeAllPaintables();

			gatherPlot.removeAllPaintables();

			if (data == null)
			{
				gatherPlot.repaint();

				semblancePlot.repaint();

				return;
			}

			currentIndex = profileCombo.getSelectedIndex();

			SemblanceGrid axis = data.getAxis();

			SemblanceProfile profile = getCurrentProfile();

			semblancePlot.addPaintable(axis, axis.indexBase + currentIndex);

			if (profile != null)
			{
				semblancePlot.addPaintable(profile,
						SemblanceProfile.ProfileAttribute.Semblance.ordinal());
			}

			semblancePlot.getTransform().setLayerType(ViewTransform.LayerType.Inverted);

			semblancePlot.getTransform().setXRange(axis.getMinX(), axis.getMaxX());

			semblancePlot.getTransform().setYRange(axis.getMinY(), axis.getMaxY());

			semblancePlot.getTransform().fitView();

			semblancePlot.repaint();

			try
			{
				int index = data.getPoint(currentIndex).number;

				countLabel.setText("" + index + labels[6]);
			}
			catch (Exception e)
			{
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void refreshProfileCombo()
	{
		try
		{
			updating = true;

			profileCombo.removeAllItems();

			if (data == null)
			{
				return;
			}

			for (int i = 0; i < data.getPointCount(); i++)
			{
				profileCombo.addItem(Integer.toString(i + 1));
			}

			profileCombo.setSelectedIndex(currentIndex);

			updating = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if (updating)
			{
				return;
			}

			if (event.getSource() == profileCombo)
			{
				updating = true;

				currentIndex = profileCombo.getSelectedIndex();

				profileSlider.setValue(currentIndex + 1);

				updating = false;

				refreshPlots();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setProfileIndex(int index)
	{
		try
		{
			index = Math.max(0, index);

			index = Math.min(index, data.getPointCount() - 1);

			updating = true;

			currentIndex = index;

			profileSlider.setValue(currentIndex + 1);

			profileCombo.setSelectedIndex(currentIndex);

			updating = false;

			refreshPlots();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		try
		{
			if (updating)
			{
				return;
			}

			if (event.getSource() == profileSlider)
			{
				updating = true;

				currentIndex = profileSlider.getValue() - 1;

				profileCombo.setSelectedIndex(currentIndex);

				updating = false;

				refreshPlots();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void stepForward()
	{
		try
		{
			int count = 1 + stepCombo.getSelectedIndex();

			currentIndex = currentIndex + count;

			currentIndex = Math.min(currentIndex, data.getPointCount() - 1);

			updating = true;

			profileCombo.setSelectedIndex(currentIndex);

			profileSlider.setValue(currentIndex + 1);

			updating = false;

			refreshPlots();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void stepBackward()
	{
		try
		{
			int count = 1 + stepCombo.getSelectedIndex();

			currentIndex = currentIndex - count;

			currentIndex = Math.max(currentIndex, 0);

			updating = true;

			profileCombo.setSelectedIndex(currentIndex);

			profileSlider.setValue(currentIndex + 1);

			updating = false;

			refreshPlots();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	//
	//	action listener
	//
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (pickAllButton == event.getSource())
			{
				for (int i = 0; i < data.getPointCount(); i++)
				{
					SemblanceProfile profile = getProfile(i);

					profile.autoPick();

					data.getInterpolator().update();
				}

				refreshPlots();
			}

			if (data.getPointCount() >= 1)
			{
				if (event.getSource() == pickButton)
				{
					if (pickSemblance())
					{
						stepForward();
					}

					return;
				}
			}

			if (data.getPointCount() >= 1)
			{
				if (event.getSource() == previousButton)
				{
					stepBackward();
				}
			}

			if (data.getPointCount() >= 1)
			{
				if (event.getSource() == nextButton)
				{
					stepForward();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	//
	//  events
	//
	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	protected void registerHandlers()
	{
		try
		{
			semblancePlot.clearEventHandlers();

			semblancePlot.addEventHandler(plotEvents);

			semblancePlot.addEventHandler(pickEvents);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//  interface ensemble and velocity spectrum

	/**
	 * refresh the panel
	 */
	public void refreshGathers()
	{
		try
		{
			semblancePlot.removeAllPaintables();

			gatherPlot.removeAllPaintables();

			if (gatherData.getEnsemble() != null)
			{
				gatherPlot.addPaintable(gatherData, -9999);

				gatherPlot.addPaintable(gatherOverlay, -9999);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reset()
	{
		
	}

	/**
	 * set the ensemble
	 * 
	 * @param newData ensemble
	 */
	public void setEnsemble(Ensemble newData)
	{
		try
		{
			ensemble = newData;

			if (ensemble == null)
			{
				semblancePlot.removeAllPaintables();

				gatherPlot.removeAllPaintables();

				semblancePlot.refreshImage();

				gatherPlot.refreshImage();

				semblancePlot.repaint();

				gatherPlot.repaint();

				return;
			}

			if (ensemble != null)
			{
				semblanceStack.setEnsemble(ensemble, false);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	//
	//  edit aid interface
	//
	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public void handleGenericObjectListener(Object source, Object object)
	{
		try
		{
			if (source == pickEvents)
			{
				SemblanceProfile profile = getCurrentProfile();

				if (profile != null)
				{
					if (pickEvents.ctrlDown)
					{
						profile.removePick(pickEvents.pressY);
					}
					else
					{
						profile.editPick(pickEvents.pressX, pickEvents.pressY);
					}

					semblancePlot.repaint();

					data.getInterpolator().update();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onChanged(Object axis_not_needed)
	{
		try
		{
			semblancePlot.refreshImage();

			semblancePlot.repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//	PlotListener

	@Override
	public void onPlotChanged(PlotCanvas plot, boolean data)
	{
		try
		{
			if (plot == semblancePlot)
			{
				semblanceTitle.setRange(semblancePlot.getTransform().getVisibleMinX(), semblancePlot.getTransform().getVisibleMaxX());

				velocityAxis.setRange(semblancePlot.getTransform().getVisibleMinY(), semblancePlot.getTransform().getVisibleMaxY());

				colorBar.repaint();
			}
			else if (plot == gatherPlot)
			{
				gatherTitle.setRange(gatherPlot.getTransform().getVisibleMinX(), gatherPlot.getTransform().getVisibleMaxX());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void layoutComponents()
	{
		try
		{
			int width = plotPanel.getSize().width;

			int height = plotPanel.getSize().height;

			int titleHeight = 34;

			int overWidth = 54;

			int topHeight = 18;

			int botHeight = 18;

			int colorHeight = 80;

			int semblanceWeight = 2;

			int gatherWeight = 0;

			if (gatherToggle.isSelected())
			{
				gatherWeight = 3;
			}

			int weight = gatherWeight + semblanceWeight;

			int cw = 8;

			width = width - overWidth - 2 * cw;

			if (width < 100)
			{
				return;
			}

			height = height - titleHeight - colorHeight;

			if (height < 10)
			{
				return;
			}

			int xcur = 0;

			velocityAxis.setBounds(xcur, titleHeight, overWidth, height);

			xcur = xcur + overWidth;

			int ww = (int) ((double) width * (double) semblanceWeight / (double) weight);

			semblanceTitle.setBounds(xcur, 0, ww, titleHeight);

			semblancePlot.setBounds(xcur, titleHeight, ww, height);

			// the color bar sits below the semblance plot
			colorBar.setBounds(xcur, titleHeight + height, ww, colorHeight);

			xcur = xcur + ww + cw;

			ww = (int) ((double) width * (double) gatherWeight / (double) weight);

			gatherTitle.setVisible(gatherToggle.isSelected());

			gatherPlot.setVisible(gatherToggle.isSelected());

			if (gatherToggle.isSelected())
			{
				gatherTitle.setBounds(xcur, 0, ww, titleHeight);

				gatherPlot.setBounds(xcur, titleHeight, ww, height);

				xcur = xcur + ww + cw;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void componentHidden(ComponentEvent arg0)
	{
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0)
	{
		
	}

	//////////////////////////////////////////////
	//////////////////////////////////////////////
	//
	//  component listener
	//
	//////////////////////////////////////////////
	//////////////////////////////////////////////

	@Override
	public void componentResized(ComponentEvent arg0)
	{
		try
		{
			layoutComponents();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void componentShown(ComponentEvent arg0)
	{

	}


	private static final String[] labels;

	// decodes the label table when the class is loaded
	static
	{
		String[] decoded = new String[17];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0006';
		int position = -1;
		if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		chunks: while (true)
		{
			int key = 36;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 35;
							break;
						case 1:
							mask = 19;
							break;
						case 2:
							mask = 109;
							break;
						case 3:
							mask = 27;
							break;
						case 4:
							mask = 55;
							break;
						case 5:
							mask = 9;
							break;
						default:
							mask = 73;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage)
				{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < sourceLength)
						{
							chunkLength = source.charAt(position);
							break;
						}
						labels = decoded;
						break chunks;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < sourceLength)
						{
							chunkLength = source.charAt(position);
							continue chunks;
						}
						source = "";
						sourceLength = ""
								.length();
						chunkLength = '\b';
						position = -1;
						break;
				}
				key = 29;
				position++;
				chunk = source.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
