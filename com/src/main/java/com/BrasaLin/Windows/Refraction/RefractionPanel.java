package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Data.TraceTable.RayBinBuilder;
import com.BrasaLin.Data.TraceTable.RayHeaderWriter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinLocator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionProfile;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.Paintables.BinGridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.Paintables.ReferenceLinesPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.FreehandPathHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel extends JSplitPane implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor
{
	private static final String[] STRINGS;

	// Decodes the packed UI strings.
	static
	{
		String[] decoded = new String[53];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		outer:
		while(true)
		{
			int key = 22;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int index = 0; index < chars.length; index++)
				{
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 41;
							break;
						case 1:
							mask = 60;
							break;
						case 2:
							mask = 3;
							break;
						case 3:
							mask = 94;
							break;
						case 4:
							mask = 21;
							break;
						case 5:
							mask = 30;
							break;
						default:
							mask = 80;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch(stage)
				{
					case 0:
						decoded[count++] = value;
						if((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						STRINGS = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\u001c';
						position = -1;
						break;
				}
				key = 92;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}

	protected PlotPanel rayPlot = new PlotPanel(false);
	protected PlotPanel tracePlot = new PlotPanel(false);
	protected RangeInputWidget xLocationWidget, yLocationWidget;
	protected JButton resetButton;

	protected JTabbedPane tabbedPane = new JTabbedPane();

	protected RefractionProfile model = new RefractionProfile();

	protected LinearLayoutWidget advancedPanel;
	protected GridLayoutWidget gridPanel;
	protected JTextField frequencyField = new JTextField(STRINGS[12]);
	protected JTextField thresholdField = new JTextField(STRINGS[47]);
	protected JButton computeButton, refreshButton;


	protected JProgressBar computeProgressBar = new JProgressBar();
	protected JRadioButton modelRadio = new JRadioButton(STRINGS[51]);
	protected JRadioButton stackRadio = new JRadioButton(STRINGS[9]);
	protected JRadioButton rawRadio = new JRadioButton(STRINGS[1]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JCheckBox optionCheckBox = new JCheckBox(STRINGS[2]);
	protected JTextField maxDistanceField = new JTextField(STRINGS[0]);

	protected JButton exportButton;
	protected ComboStringListWrapper traceColumnCombo;
	protected JProgressBar progressBar = new JProgressBar();

	protected JProgressBar activeProgressBar;

	protected JComboBox<String> sizeComboBox = new JComboBox<String>();
	protected ComboStringListWrapper headerCombo;

	protected PointSymbolLayer baseLayer = null;
	protected PointSymbolLayer overlayLayer = null;

	protected ClickCaptureListener mouseHandler;
	protected KeyHandler keyboardHandler;

	protected String selectedColumn = "";
	protected Ensemble traceEnsemble = new Ensemble();
	protected EnsemblePaintable traceLayer = new EnsemblePaintable();

	protected ReferenceLinesPaintable referenceLineLayer = new ReferenceLinesPaintable();

	protected FreehandPathHandler pointListHandler = new FreehandPathHandler();

	protected RefractionModel refractionModel = new RefractionModel();

	protected double lastX, lastY;

	public RefractionPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			RefractionHelper refractionHelper = RefractionHelper.getInstance();

			refractionModel.open(refractionHelper.getModelSource());

			selectedColumn = STRINGS[46];

			setRightComponent(createMainPanel());
			setLeftComponent(createSidePanel());

			loadOverlays();
			redrawMap();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected JComponent createMainPanel()
	{
		try
		{
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			split.setLeftComponent(createControlTabs());
			split.setRightComponent(createLocationPanel());
			split.setOneTouchExpandable(true);

			return split;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createLocationPanel()
	{
		try
		{
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			LinearLayoutWidget row = panel.createHorizontal(0, null, 0);
			receiverWidget = new RangeInputWidget(STRINGS[44], STRINGS[29]);
			receiverWidget.getChangeListener().addListener(this);
			row.addComponent(receiverWidget, 2);

			shotWidget = new RangeInputWidget(STRINGS[50], STRINGS[16]);
			shotWidget.getChangeListener().addListener(this);
			row.addComponent(shotWidget, 2);

			mapPlot.setLegendVisible(false);
			panel.addComponent(mapPlot, 10);

			return panel;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createControlTabs()
	{
		try
		{
			LinearLayoutWidget main = new LinearLayoutWidget(Direction.Vertical, 0, null);

			LinearLayoutWidget topRow = main.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			xLocationWidget = new RangeInputWidget(STRINGS[38], STRINGS[43]);
			xLocationWidget.getChangeListener().addListener(this);
			yLocationWidget = new RangeInputWidget(STRINGS[10], STRINGS[8]);
			yLocationWidget.getChangeListener().addListener(this);

			topRow.addComponent(xLocationWidget, 0);
			topRow.addComponent(yLocationWidget, 0);

			LinearLayoutWidget right = topRow.createVertical(0, STRINGS[48], 0);

			right.addComponent(optionCheckBox, 0);
			JLabel end = new JLabel(STRINGS[27]);
			right.addHorzPair(end, 0, maxDistanceField, 10);
			right.addStretch(10);

			optionCheckBox.addActionListener(this);
			maxDistanceField.addActionListener(this);

			right = topRow.createVertical(0, STRINGS[41], 0);
			exportButton = right.createButton(STRINGS[30], this, 0);
			traceColumnCombo = createColumnCombo();
			right.addHorzPair(new JLabel(STRINGS[17]), 0, traceColumnCombo, 10);
			right.addComponent(progressBar, 0);
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);

			right.addStretch(10);
			topRow.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(topRow, -2, null, true);

			tracePlot.setAxesVisible(true, true);
			tracePlot.setLegendVisible(false);

			pointListHandler.addListener(this);
			pointListHandler.broadcastOnMove = true;

			main.addComponent(tracePlot, 10);
			tabbedPane.addTab(STRINGS[28], main);
			ModelViewPanel panel = new ModelViewPanel(refractionModel, ModelViewPanel.Mode.Velocity);
			tabbedPane.addTab(STRINGS[22], panel);
			panel = new ModelViewPanel(refractionModel, ModelViewPanel.Mode.Time);
			tabbedPane.addTab(STRINGS[7], panel);
			return tabbedPane;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createSidePanel()
	{
		try
		{
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			split.setMinimumSize(new Dimension(300, 300));
			split.setPreferredSize(new Dimension(300, 300));
			split.setTopComponent(createTopPanel());
			split.setBottomComponent(createBottomPanel());
			return split;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createBottomPanel()
	{
		try
		{
			LinearLayoutWidget p = new LinearLayoutWidget(Direction.Vertical, 0, null);

			p.createLabel(STRINGS[11], 2, 0);
			p.createLabel(STRINGS[26], 2, 0);

			rayPlot.setAxesVisible(false, false);
			rayPlot.setLegendVisible(false);
			p.addComponent(rayPlot, 10);

			LinearLayoutWidget row = p.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
			resetButton = row.createButton(STRINGS[21], this, 0);
			row.addStretch(10);

			mouseHandler = new ClickCaptureListener(1);
			mouseHandler.addListener(this);

			keyboardHandler = new KeyHandler();
			keyboardHandler.addListener(this);

			return p;
		}
		catch(Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createPlaceholderPanel()
	{
		try
		{
			LinearLayoutWidget p = new LinearLayoutWidget(Direction.Vertical, 0, null);
			return p;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected JComponent createTopPanel()
	{
		try
		{
			LinearLayoutWidget p = new LinearLayoutWidget(Direction.Vertical, 0, null);
			LinearLayoutWidget method = p.createVertical(3, STRINGS[45], 0);

			method.addComponent(modelRadio, 0);
			method.addComponent(stackRadio, 0);
			method.addComponent(rawRadio, 0);

			getModelLayer().load();

			boolean flag = false;
			if(RefractionHelper.getInstance().is3D())
				if(getModelLayer().hasBins())
					flag = true;
			modelRadio.setEnabled(flag);
			modelRadio.setSelected(flag);
			rawRadio.setSelected(!flag);

			if(RefractionHelper.getInstance().is3D())
			{
				advancedPanel = p.createVertical(0, STRINGS[25], 0);
				GridLayoutWidget grid = advancedPanel.createGridLayoutWidget(3, 0);
				grid.addSimple(0, new JLabel(STRINGS[24]), frequencyField);
				grid.addSimple(1, new JLabel(STRINGS[20]), thresholdField);
				computeButton = advancedPanel.createButton(STRINGS[36], this, 0);
				refreshButton = advancedPanel.createButton(STRINGS[13], this, 0);

				advancedPanel.addComponent(computeProgressBar, 0);
				computeProgressBar.setMaximum(1000);
				computeProgressBar.setMinimum(0);
			}

			modelRadio.addActionListener(this);
			stackRadio.addActionListener(this);
			rawRadio.addActionListener(this);

			radioGroup.add(modelRadio);
			radioGroup.add(stackRadio);
			radioGroup.add(rawRadio);

			if(RefractionHelper.getInstance().is3D())
				gridPanel = p.createGridLayoutWidget(0, STRINGS[40], 0);
			else
				gridPanel = p.createGridLayoutWidget(0, 0);

			sizeComboBox.addItem(STRINGS[37]);
			if(RefractionHelper.getInstance().is3D())
			{
				for(int font = 1; font < 11; font++)
				{
					int size = 2 * font + 1;
					String s = String.format(STRINGS[32], size, size);
					sizeComboBox.addItem(s);
				}
			}
			else
			{
				for(int font = 1; font < 11; font++)
				{
					int size = 2*font + 1;
					String xword = String.format(STRINGS[23], size);
					sizeComboBox.addItem(xword);
				}
			}
			sizeComboBox.setSelectedIndex(2);

			headerCombo = createColumnCombo();

			gridPanel.addSimple(0, new JLabel(STRINGS[14]), sizeComboBox);
			gridPanel.addSimple(1, new JLabel(STRINGS[19]), headerCombo);

			Tools_Widget.setEnabled(gridPanel, !modelRadio.isSelected(), true);

			p.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(p, -2, null, true);

			return p;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected ComboStringListWrapper createColumnCombo()
	{
		try
		{
			String returnString = STRINGS[34];
			ComboStringListWrapper comboWrapper = new ComboStringListWrapper(returnString);
			ITraceTable tt = RefractionHelper.getInstance().getSurvey().traceTable();
			ArrayList<String> headerID = tt.columns(STRINGS[31]);
			comboWrapper.setStringArray(headerID);
			comboWrapper.listener().addListener(this);
			return comboWrapper;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected BinGridPaintable getModelLayer()
	{
		try { return RefractionHelper.getInstance().getBinGrid(); }
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	public void reloadModel()
	{
		try
		{
			RefractionHelper refractionHelper = RefractionHelper.getInstance();

			refractionModel.reload(refractionHelper.getModelSource());
			refractionHelper.getRayModel().reload(refractionHelper.getModelSource());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected DatabaseConnection getDatabaseConnection()
	{
		try { return RefractionHelper.getInstance().getDatabaseConnection(); }
		catch (Exception e) { ExceptionMonitor.add(e); return null; }
	}

	protected void resetRun()
	{
		try
		{
			getModelLayer().clearAndSave();

			modelRadio.setEnabled(false);
			modelRadio.setSelected(false);

			Tools_Widget.setEnabled(gridPanel, !modelRadio.isSelected(), true);
			rawRadio.setSelected(true);
			redrawMap();

		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			if(activeProgressBar != null)
			{
				System.out.println(STRINGS[18]  + percent);
				activeProgressBar.setValue((int)(percent*10));
				activeProgressBar.paintImmediately(0, 0, 777, 33);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	@Override
	public void setMessage(String message)
	{
	}

	protected void runExport()
	{
		try
		{
			if(refractionModel.rayCount(true) < 1)
			{
				JOptionPane.showMessageDialog(null, STRINGS[4], "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			String traceHeader = traceColumnCombo.getSelectedString();

			String q1 = STRINGS[39];
			String q2 = STRINGS[52];
			int er = JOptionPane.YES_NO_OPTION;
			String message = q1 + traceHeader + q2;
			int yN = JOptionPane.showConfirmDialog(null, message, "", er);
			if(yN != 0) return;

			activeProgressBar = progressBar;
			float radius = (float) Tools_Widget.extractDouble(maxDistanceField, 40, 5, 2000);
			RayHeaderWriter task = new RayHeaderWriter(
					traceHeader,
					radius,
					refractionModel
			);

			RefractionHelper refractionHelper = RefractionHelper.getInstance();
			ITraceTable traceTable = refractionHelper.getSurvey().traceTable();
			task.scan(traceTable, this);

			activeProgressBar = null;
			progressBar.setValue(0);

			JOptionPane.showMessageDialog(null, STRINGS[35], "", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void computeTraces()
	{
		try
		{
			resetRun();
			getModelLayer().clearAndSave();

			modelRadio.setEnabled(false);
			modelRadio.setSelected(false);

			BinGridPaintable binGrid = getModelLayer();

			double minFreq = Tools_Widget.extractDouble(frequencyField, 5000, 1, 20000);
			double interval = Tools_Widget.extractDouble(thresholdField, 300, 1, 10000);

			binGrid.buildGrid(minFreq, interval);

			activeProgressBar = computeProgressBar;

			RayBinBuilder raybuilder = new RayBinBuilder(binGrid);

			RefractionHelper refractionHelper = RefractionHelper.getInstance();
			ITraceTable traceTable = refractionHelper.getSurvey().traceTable();
			raybuilder.scan(traceTable, this);
			binGrid.compactBins();

			binGrid.save();

			activeProgressBar = null;

			modelRadio.setEnabled(binGrid.hasBins());
			modelRadio.setSelected(binGrid.hasBins());
			Tools_Widget.setEnabled(gridPanel, !modelRadio.isSelected(), true);

			redrawMap();

			computeProgressBar.setValue(0);

			traceEnsemble.clearTraces(false);
			redrawTraces();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == optionCheckBox || e.getSource() == maxDistanceField)
			{
				refractionModel.maxDistance = Tools_Widget.extractDouble(maxDistanceField, 40, 5, 2000);
				refractionModel.optionEnabled = optionCheckBox.isSelected();
				tracePlot.getCanvas().refresh();
			}
			else if(e.getSource() == exportButton)
			{
				runExport();
			}
			else if(e.getSource() == computeButton)
			{
				computeTraces();
			}
			else if(e.getSource() == modelRadio)
			{
				Tools_Widget.setEnabled(gridPanel, !modelRadio.isSelected(), true);
				redrawMap();
				if(modelRadio.isSelected())
				{
					refractionModel.clear();
					traceEnsemble.clearTraces(false);
					redrawTraces();
				}
			}
			else if(e.getSource() == rawRadio || e.getSource() == stackRadio)
			{
				Tools_Widget.setEnabled(gridPanel, true, true);
				redrawMap();
			}
			else if(e.getSource() == resetButton)
			{
				refractionModel.clear();
				redrawTraces();
				redrawMap();
			}
		}
		catch (Exception e1) { ExceptionMonitor.add(e1); }
	}

	@Override
	public void handleParameterWidgetChanged(Object source)
	{
	}

	protected void updateModelPlot()
	{
		try
		{
			model.clearPoints();
			model.verbose = false;
			for(int i = 0; i < pointListHandler.pointCount; i++)
			{
				model.addPoint(pointListHandler.pointX[i], pointListHandler.pointY[i]);
			}
			model.addPoint(pointListHandler.cursorX, pointListHandler.cursorY);
			model.buildLayers();

			PlotCanvas plot = mapPlot.getCanvas();
			mapPlot.setVerticalLabel(STRINGS[33]);
			mapPlot.setHorizontalLabel(STRINGS[6]);

			GridPaintable grid = new GridPaintable();
			grid.showHorizontal = true;
			grid.showVertical = true;

			plot.clearLayers();
			plot.addLayer(model, 2000);
			plot.addLayer(grid, 2000);
			plot.getTransform().setLayerType(ViewTransform.LayerType.Inverted);
			plot.refresh();

		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected RangeInputWidget receiverWidget, shotWidget;
	protected PlotPanel mapPlot = new PlotPanel(false);


	@Override
	public void handleGenericObjectListener(Object source, Object arg)
	{
		try
		{
			if(source == pointListHandler && pointListHandler.hovering)
			{
				updateModelPlot();
			}
			else if(source == pointListHandler)
			{
				if(!pointListHandler.hovering)
				{
					refractionModel.setPath(pointListHandler.drawCount, pointListHandler.drawX, pointListHandler.drawY);
					refractionModel.computeRays();
					redrawTraces();
				}
			}
			else if(source == shotWidget)
			{
				mapPlot.getCanvas().getTransform().setHorizontalRange(shotWidget.isChecked(), shotWidget.getMin(), shotWidget.getMax());
				mapPlot.getCanvas().refresh();
			}
			else if(source == receiverWidget)
			{
				mapPlot.getCanvas().getTransform().setVerticalRange(receiverWidget.isChecked(), receiverWidget.getMin(), receiverWidget.getMax());
				mapPlot.getCanvas().refresh();
			}
			else if(source == headerCombo)
			{
				selectedColumn = headerCombo.getSelectedString();
				redrawTraces();
			}
			else if(source == keyboardHandler)
			{
				if(keyboardHandler.keyCode == KeyEvent.VK_R)
				{
					refractionModel.pickAt(keyboardHandler.cursorX, keyboardHandler.cursorY);
					redrawMap();
					rayPlot.getCanvas().repaint();
					if(refractionModel.selectedRay == null)
					{
						traceEnsemble.clearTraces(false);
						redrawTraces();
					}
				}
			}
			else if(source == mouseHandler)
			{
				handleMouseEvent();
			}
			else if(source == xLocationWidget || source == yLocationWidget)
			{
				redrawTraces();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void handleMouseEvent()
	{
		try
		{
			traceEnsemble.clearTraces(false);

			lastX = mouseHandler.pressWorldX;
			lastY = mouseHandler.pressWorldY;

			if(rawRadio.isSelected()) // raw shots
			{
				refractionModel.selectLocation(mouseHandler.pressX, mouseHandler.pressY, lastX, lastY);
				refractionModel.computeRays();
				lastX = refractionModel.selectedRay.x;
				lastY = refractionModel.selectedRay.y;
				traceEnsemble.clearTraces(true);
				RefractionHelper.getInstance().shotTable().selectNearestSpatialPoint(lastX, lastY);
				int traceIndex = RefractionHelper.getInstance().shotTable().nearestRowValue;
				RefractionHelper.getInstance().ensemble_Shot(traceEnsemble, traceIndex, false);
			}
			else if(RefractionHelper.getInstance().is3D())
			{
				if(modelRadio.isSelected())
				{
					getModelLayer().addNearestTraces(traceEnsemble, mouseHandler.pressX, mouseHandler.pressY);
					refractionModel.selectLocation(getModelLayer().selectedPixelX,
							getModelLayer().selectedPixelY,
							getModelLayer().selectedX,
							getModelLayer().selectedY);
					refractionModel.computeRays();
				}
				else
				{
					refractionModel.selectLocation(mouseHandler.pressX,
							mouseHandler.pressY,
							lastX,
							lastY);
					refractionModel.computeRays();
					Grid3D_Conversion convert = RefractionHelper.getInstance().getGrid3D();
					convert.setWorldLocation(mouseHandler.pressWorldX, mouseHandler.pressWorldY);
					int sizeIndex = sizeComboBox.getSelectedIndex();

					RefractionHelper.getInstance().ensemble_Bin3D(traceEnsemble,
							convert.inlineIndex,
							convert.crosslineIndex,
							sizeIndex,
							false);
				}
			}
			else
			{
				refractionModel.selectLocation(mouseHandler.pressX,
						mouseHandler.pressY,
						lastX,
						lastY);
				refractionModel.computeRays();
				BinLocator bins = RefractionHelper.getInstance().getBinLocator();
				int binNumber = bins.binAt(mouseHandler.pressWorldX, mouseHandler.pressWorldY);
				int sizeIndex = sizeComboBox.getSelectedIndex();

				RefractionHelper.getInstance().ensemble_Bin2D(traceEnsemble,
						binNumber,
						sizeIndex,
						false);
			}
			redrawTraces();
			PlotCanvas plot = rayPlot.getCanvas();
			plot.zoomToFit();
			plot.repaint();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void loadOverlays()
	{
		try
		{
			String filename = STRINGS[15];
			baseLayer = FileUtils.loadOverlay(filename);
			filename = STRINGS[49];
			overlayLayer = FileUtils.loadOverlay(filename);

		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void redrawTraces()
	{
		try
		{
			PlotCanvas plot = tracePlot.getCanvas();

			plot.clearLayers();
			plot.clearEventHandlers();

			if(traceEnsemble.traceCount() < 1)
			{
				plot.refresh();
				return;
			}

			traceLayer.setEnsemble(traceEnsemble);
			traceLayer.setHorizontalAxis(STRINGS[3], STRINGS[5]);
			traceLayer.setVerticalAxis(STRINGS[42], selectedColumn);
			traceLayer.symbolSize = 5;
			traceLayer.symbolColor = Color.BLACK;
			traceLayer.symbolType = Java2D_PointSymbol.Plus;
			traceLayer.connectPoints = false;
			traceLayer.baseline = 0;
			plot.addLayer(traceLayer, -9999);

			referenceLineLayer.showFirstLine = true;
			referenceLineLayer.firstLineStart = -200;
			referenceLineLayer.firstLineEnd = 0;
			referenceLineLayer.showSecondLine = true;
			referenceLineLayer.secondLineStart = -100;
			referenceLineLayer.secondLineEnd = 0;
			plot.addLayer(referenceLineLayer, -9999);

			refractionModel.maxDistance = Tools_Widget.extractDouble(maxDistanceField, 40, 5, 2000);
			refractionModel.optionEnabled = optionCheckBox.isSelected();
			RefractionModel.RefractionMode mode = RefractionModel.RefractionMode.Branch;
			plot.addLayer(refractionModel, mode.ordinal());

			plot.getTransform().setHorizontalRange(xLocationWidget.isChecked(), xLocationWidget.getMin(), xLocationWidget.getMax());
			plot.getTransform().setVerticalRange(yLocationWidget.isChecked(), yLocationWidget.getMin(), yLocationWidget.getMax());
			plot.getTransform().setLayerType(ViewTransform.LayerType.Inverted);
			plot.refresh();
			plot.clearEventHandlers();
			plot.addDefaultEventHandlers();
			plot.addEventHandler(pointListHandler);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected void redrawMap()
	{
		try
		{
			PlotCanvas plot = rayPlot.getCanvas();
			plot.clearLayers();
			plot.clearEventHandlers();

			if(baseLayer != null)
				plot.addLayer(baseLayer, -9999);
			if(overlayLayer != null)
				plot.addLayer(overlayLayer, -9999);

			if(modelRadio != null
					&& getModelLayer() != null
					&& modelRadio.isSelected()
					&& getModelLayer().hasBins())
			{
				plot.addLayer(getModelLayer(), -9999);
			}

			plot.addLayer(refractionModel, RefractionModel.RefractionMode.Map.ordinal());
			plot.getTransform().setLayerType(ViewTransform.LayerType.Basemap);
			plot.refresh();
			plot.clearEventHandlers();
			plot.addDefaultEventHandlers();
			plot.addEventHandler(mouseHandler);
			plot.addEventHandler(keyboardHandler);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}


	protected void rebuildModelIfNeeded()
	{
		//make sure model for paintable object is built
		//rebuild if not
		try
		{
			if(!refractionModel.hasPath) return;

			if(refractionModel.selectedRay.points == null)
			{
				refractionModel.setPath(refractionModel.pathX.length,
						refractionModel.pathX, refractionModel.pathY);
				refractionModel.computeRays();
			}

		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
