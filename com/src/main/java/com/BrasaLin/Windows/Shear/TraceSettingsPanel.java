package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TraceSettingsPanel
	extends JSplitPane
	implements
		ActionListener,
		GenericObjectListener.Listener,
		ApplicationFrame,
		ItemListener,
		ChangeListener {
	protected FileChooserWidget firstFileChooser;
	protected FileChooserWidget secondFileChooser;
	protected FileChooserWidget thirdFileChooser;
	protected FileChooserWidget fourthFileChooser;
	protected JTextField thetaField;
	protected JTextField phiField;
	protected JLabel firstCountLabel;
	protected JLabel secondCountLabel;
	protected JLabel thirdCountLabel;
	protected JLabel fourthCountLabel;
	protected JLabel statusLabel;
	protected ShearProcessor processor;
	protected String settingsFilePath;
	protected ParameterTree settings;
	protected SequenceWidget sequencePanel;
	protected JComboBox<String> channelCombo;
	protected JComboBox<String> segmentCombo;
	protected EnsembleSettingsWidget dataPlot;
	protected EnsembleGraphView ensemblePlot;
	protected int ensembleRows;
	protected int ensembleColumns;
	protected JTextField sliceField;
	protected JTextField binWidthField;
	protected JSlider sliceSlider;
	protected boolean sliderUpdating;
	protected RangeInputWidget angleWidget;
	protected WiggleTracePanel firstPairPlot;
	protected WiggleTracePanel secondPairPlot;
	protected WiggleTracePanel thirdPairPlot;
	protected JTextField outputPathField;
	protected JButton browseButton;
	protected JButton runButton;
	protected JProgressBar progressBar;
	protected int displayIndex;

	public TraceSettingsPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		thetaField = new JTextField(lookupStrings[32]);
		phiField = new JTextField("");
		firstCountLabel = new JLabel("", SwingConstants.CENTER);
		secondCountLabel = new JLabel("", SwingConstants.CENTER);
		thirdCountLabel = new JLabel("", SwingConstants.CENTER);
		fourthCountLabel = new JLabel("", SwingConstants.CENTER);
		statusLabel = new JLabel("", SwingConstants.CENTER);
		processor = new ShearProcessor();
		settingsFilePath = "";
		settings = new ParameterTree();
		ensembleRows = 6;
		ensembleColumns = 4;
		sliceField = new JTextField("");
		binWidthField = new JTextField(lookupStrings[6]);
		sliceSlider = new JSlider();
		sliderUpdating = false;
		outputPathField = new JTextField("");
		browseButton = new JButton(lookupStrings[53]);
		runButton = new JButton(lookupStrings[47]);
		progressBar = new JProgressBar();
		displayIndex = 1;

		try {
			settingsFilePath = RefractionHelper.instance().projectPath() +
				"" +
				lookupStrings[43];

			settings.read(settingsFilePath);

			setLeftComponent(createLeftTabs());
			setRightComponent(createRightPanel());

			firstFileChooser.setPath(settings.string_get(lookupStrings[26], ""));
			secondFileChooser.setPath(settings.string_get(lookupStrings[3], ""));
			thirdFileChooser.setPath(settings.string_get(lookupStrings[25], ""));
			fourthFileChooser.setPath(settings.string_get(lookupStrings[38], ""));

			thetaField.setText(settings.string_get(lookupStrings[50], lookupStrings[52]));
			phiField.setText(settings.string_get(lookupStrings[35], ""));

			updateFileStatus();

			processor.sequenceWorker.addListener(this);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	protected JComponent createRightPanel() {
		try {
			JTabbedPane result = new JTabbedPane();

			result.addTab(lookupStrings[23], createEnsembleTab());

			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected JComponent createEnsembleTab() {
		try {
			LinearLayoutWidget v1 = LinearLayoutWidget.vert(
				0,
				null);
			LinearLayoutWidget h = v1.createHorizontal(0, null, 0);

			h.addComponent(new JLabel(lookupStrings[22]), 0);
			h.addComponent(binWidthField, 2);
			h.addComponent(new JLabel(lookupStrings[44]), 0);
			h.addComponent(sliceField, 2);
			h.addComponent(sliceSlider, 7);
			sliceField.addActionListener(this);
			binWidthField.addActionListener(this);
			sliceSlider.addChangeListener(this);
			ensemblePlot = new EnsembleGraphView(ensembleRows);
			ensemblePlot.setColumnCount(ensembleColumns);
			ensemblePlot.setSegment(0, 1);
			ensemblePlot.setSettings(dataPlot);
			v1.addComponent(ensemblePlot, 10);

			return v1;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	protected JComponent createLeftTabs() {
		try {
			JTabbedPane result = new JTabbedPane();

			result.addTab(lookupStrings[18], createFileTab());

			sequencePanel = new SequenceWidget(
				lookupStrings[45],
				EnsembleWorker_Sequence.SequenceType.Interactive);
			processor.sequenceWorker = sequencePanel.getSequenceWorker();
			result.addTab(lookupStrings[39], sequencePanel);
			result.addTab(lookupStrings[56], createAngleTab());
			result.addTab(lookupStrings[30], createPairPlotTab());

			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected JComponent createPairPlotTab() {
		try {
			LinearLayoutWidget v1 = LinearLayoutWidget.vert(
				0,
				null);

			firstPairPlot = new WiggleTracePanel();
			secondPairPlot = new WiggleTracePanel();
			thirdPairPlot = new WiggleTracePanel();

			v1.addComponent(firstPairPlot, 5);
			v1.addComponent(secondPairPlot, 5);
			v1.addComponent(thirdPairPlot, 5);

			return v1;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected JComponent createAngleTab() {
		try {
			LinearLayoutWidget p = LinearLayoutWidget.vert(0, null);
			
			dataPlot = new EnsembleSettingsWidget(lookupStrings[15]);
			dataPlot.getChangeListener().addListener(this);
			p.addComponent(dataPlot, 0);
			channelCombo = new JComboBox<String>();
			channelCombo.addItem(lookupStrings[29]);

			for (int ii = 1; ii < 5; ii++) {
				channelCombo.addItem(Integer.toString(ii));
			}

			channelCombo.setSelectedIndex(1);
			channelCombo.addItemListener(this);
			segmentCombo = new JComboBox<String>();
			segmentCombo.addItem(lookupStrings[7]);

			for (int ii = 1; ii <= 4; ii++) {
				segmentCombo.addItem(String.format(lookupStrings[49], ii));
			}

			segmentCombo.setSelectedIndex(1);
			segmentCombo.addItemListener(this);

			GridLayoutWidget g = new GridLayoutWidget(
				0,
				lookupStrings[33]);
			g.addSimple(1, new JLabel(lookupStrings[54]), channelCombo);
			g.addSimple(2, new JLabel(lookupStrings[57]), segmentCombo);
			p.addComponent(g, 0);
			angleWidget = new RangeInputWidget(lookupStrings[46], lookupStrings[51]);
			angleWidget.getChangeListener().addListener(this);
			angleWidget.setRangeDisplay(-70.0, 100.0);
			p.addComponent(angleWidget, 0);
			p.addStretch(9);
			Tools_FontChanger.changeSizeOfFont(p, -2, null, true, true);

			return p;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			int channel = channelCombo.getSelectedIndex();
			int segment = segmentCombo.getSelectedIndex();

			for (int ii = 0; ii < ensembleColumns; ii++) {
				ensemblePlot.setSegment(ii, segment);
				ensemblePlot.selectedChannel = channel;
			}

			ensemblePlot.refreshDisplay();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createFileTab() {
		try {
			LinearLayoutWidget p = LinearLayoutWidget.vert(0, null);
			int ii = 0;
			LinearLayoutWidget section;
			LinearLayoutWidget h;

			firstFileChooser = new FileChooserWidget(
				false,
				true,
				0,
				lookupStrings[10],
				this);
			secondFileChooser = new FileChooserWidget(
				false,
				true,
				0,
				lookupStrings[0],
				this);
			thirdFileChooser = new FileChooserWidget(
				false,
				true,
				0,
				lookupStrings[42],
				this);
			fourthFileChooser = new FileChooserWidget(
				false,
				false,
				0,
				lookupStrings[14],
				this);
			p.addComponent(firstFileChooser, 0);
			p.addComponent(secondFileChooser, 0);
			p.addComponent(thirdFileChooser, 0);
			p.addComponent(fourthFileChooser, 0);
			
			GridLayoutWidget g = p.createGridLayoutWidget(0, lookupStrings[2], 0);
			g.addSimple(ii++, new JLabel(lookupStrings[4]), firstCountLabel);
			g.addSimple(ii++, new JLabel(lookupStrings[58]), secondCountLabel);
			g.addSimple(ii++, new JLabel(lookupStrings[1]), thirdCountLabel);
			g.addSimple(ii++, new JLabel(lookupStrings[21]), fourthCountLabel);
			p.addComponent(statusLabel, 0);
			statusLabel.setBorder(
				BorderFactory.createRaisedBevelBorder());
			g = p.createGridLayoutWidget(0, lookupStrings[11], 0);
			ii = 0;
			g.addSimple(ii++, new JLabel(lookupStrings[13]), thetaField);
			g.addSimple(ii++, new JLabel(lookupStrings[27]), phiField);
			thetaField.addActionListener(this);
			phiField.addActionListener(this);
			section = p.createVertical(0, lookupStrings[24], 0);
			h = section.createHorizontal(0, null, 0);
			h.addComponent(new JLabel(lookupStrings[55]), 0);
			h.addComponent(outputPathField, 10);
			browseButton = h.createButton(lookupStrings[36], this, 0);
			outputPathField.setText(lookupStrings[31]);
			h = section.createHorizontal(0, null, 0);
			h.addComponent(progressBar, 10);
			runButton = h.createButton(lookupStrings[5], this, 0);
			p.addStretch(9);
			Tools_FontChanger.changeSizeOfFont(p, -2, null, true, true);

			return p;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public int getDisplayIndex() {
		return displayIndex;
	}

	@Override
	public void setDisplayIndex(int index) {
		displayIndex = index;
	}

	protected void updateFileStatus() {
		try {
			statusLabel.setText("");
			processor.firstGroup.outputEnsemble.clearTraces(false);
			processor.secondGroup.outputEnsemble.clearTraces(false);
			processor.thirdGroup.outputEnsemble.clearTraces(false);
			ensemblePlot.setEnsemble(0, processor.firstGroup.outputEnsemble);
			ensemblePlot.setEnsemble(1, processor.secondGroup.outputEnsemble);
			ensemblePlot.setEnsemble(2, processor.thirdGroup.outputEnsemble);
			processor.finished = false;
			processor.firstSegy.setFileName(
				firstFileChooser.getPath(),
				false);
			processor.secondSegy.setFileName(
				secondFileChooser.getPath(),
				false);
			processor.thirdSegy.setFileName(
				thirdFileChooser.getPath(),
				false);
			processor.segyDictionary.setOpenFileName(
				fourthFileChooser.getPath());
			settings.string_put(
				lookupStrings[37],
				firstFileChooser.getPath());
			settings.string_put(
				lookupStrings[34],
				secondFileChooser.getPath());
			settings.string_put(
				lookupStrings[12],
				thirdFileChooser.getPath());
			settings.string_put(
				lookupStrings[28],
				fourthFileChooser.getPath());
			settings.save(settingsFilePath);

			if (processor.secondSegy.isFileOK()) {
				secondCountLabel.setText(
					Integer.toString(
						(int)processor.secondSegy.traceCount()) +
						lookupStrings[9]);
				secondCountLabel.setForeground(Color.blue);
			}
			else {
				secondCountLabel.setText(lookupStrings[16]);
				secondCountLabel.setForeground(Color.red);
			}

			if (processor.thirdSegy.isFileOK()) {
				thirdCountLabel.setText(
					Integer.toString(
						(int)processor.thirdSegy.traceCount()) +
						lookupStrings[20]);
				thirdCountLabel.setForeground(Color.blue);
			}
			else {
				thirdCountLabel.setText(lookupStrings[8]);
				thirdCountLabel.setForeground(Color.red);
			}

			if (processor.firstSegy.isFileOK()) {
				firstCountLabel.setText(
					Integer.toString(
						(int)processor.firstSegy.traceCount()) +
						lookupStrings[20]);
				firstCountLabel.setForeground(Color.blue);
			}
			else {
				firstCountLabel.setText(lookupStrings[8]);
				firstCountLabel.setForeground(Color.red);
			}

			processor.finished =
				processor.firstSegy.isFileOK() &&
					processor.secondSegy.isFileOK() &&
					processor.thirdSegy.isFileOK();

			if (!processor.finished) {
				statusLabel.setText(lookupStrings[41]);
				statusLabel.setForeground(Color.red);
				updateControlsEnabled();
				ensemblePlot.updateLimits();
				ensemblePlot.redraw();

				return;
			}

			processor.finished =
				(processor.firstSegy.traceCount() ==
					processor.secondSegy.traceCount()) &&
					(processor.firstSegy.traceCount() ==
						processor.thirdSegy.traceCount());

			if (!processor.finished) {
				statusLabel.setText(lookupStrings[19]);
				statusLabel.setForeground(Color.red);
				updateControlsEnabled();
				ensemblePlot.updateLimits();
				ensemblePlot.redraw();

				return;
			}

			statusLabel.setText(lookupStrings[48]);
			statusLabel.setForeground(Color.blue);
			updateControlsEnabled();
			sliceSlider.setValue(1);
			sliceSlider.setMinimum(1);
			sliceSlider.setMaximum(
				(int)processor.thirdSegy.traceCount());
			sliceField.setText("");
			runAnalysis();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void runAnalysis() {
		try {
			ensemblePlot.beginUpdate();
			
			int binWidth = Tools_Widget.extractInteger(
				binWidthField,
				100,
				10,
				1000);
			int sliceTraceNumber = Tools_Widget.extractInteger(
				sliceField,
				1,
				1,
				100000000);
			double theta = Tools_Widget.extractDouble(
				thetaField,
				90,
				-360,
				360);
			double phi = Tools_Widget.extractDouble(
				phiField,
				90,
				-360,
				360);

			settings.double_put(lookupStrings[17], theta);
			settings.double_put(lookupStrings[40], phi);
			settings.save(settingsFilePath);

			processor.rotationAngle = Math.PI * theta / 180.0;
			processor.tiltAngle = Math.PI * phi / 180.0;
			processor.processTraceRange(
				ensemblePlot,
				sliceTraceNumber,
				binWidth);

			try {
				firstPairPlot.setTraces(
					processor.firstGroup.outputEnsemble.trace(0),
					processor.secondGroup.outputEnsemble.trace(0));
				secondPairPlot.setTraces(
					processor.firstGroup.outputEnsemble.trace(0),
					processor.thirdGroup.outputEnsemble.trace(0));
				thirdPairPlot.setTraces(
					processor.secondGroup.outputEnsemble.trace(0),
					processor.thirdGroup.outputEnsemble.trace(0));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			ensemblePlot.updateLimits();
			ensemblePlot.redraw();
			ensemblePlot.endUpdate();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateControlsEnabled() {
		try {
			sliceSlider.setEnabled(processor.finished);
			sliceField.setEnabled(processor.finished);
			binWidthField.setEnabled(processor.finished);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		try {
			if (event.getSource() != sliceSlider) {
				return;
			}

			if (sliderUpdating) {
				return;
			}

			int sliceTraceNumber = sliceSlider.getValue();

			sliceField.setText(Integer.toString(sliceTraceNumber));
			runAnalysis();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void exportResults() {
		try {
			processor.outputPath = outputPathField.getText();
			processor.writeOutput(progressBar);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		int sliceTraceNumber;

		try {
			if (event.getSource() == runButton) {
				exportResults();

				return;
			}

			if (event.getSource() == browseButton) {
				String filename = Tools_Chooser.getFileName();

				try {
					if (filename != null) {
						outputPathField.setText(filename);
					}
				}
				catch (Exception ee) {
					throw ee;
				}
			}

			if (event.getSource() == sliceField) {
				sliceTraceNumber =
					Tools_Widget.extractInteger(
						sliceField,
						1,
						1,
						(int)processor.thirdSegy.traceCount() - 2);
				sliceSlider.setValue(sliceTraceNumber);
				runAnalysis();

				return;
			}

			if (event.getSource() == sliceField) {
				runAnalysis();

				return;
			}

			if (event.getSource() == binWidthField) {
				runAnalysis();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleGenericObjectListener(Object sender,
		Object argument) {
		try {
			boolean refresh = false;

			if ((sender == secondFileChooser) ||
				(sender == thirdFileChooser) ||
				(sender == firstFileChooser) ||
				(sender == fourthFileChooser)) {
				refresh = true;
			}

			if (refresh) {
				updateFileStatus();

				return;
			}

			if (sender == processor.sequenceWorker) {
				if (processor.sequenceWorker.settings.enabled) {
					runAnalysis();
				}

				return;
			}

			if (sender == dataPlot) {
				runAnalysis();
				return;
			}

			if (sender == angleWidget) {
				ensemblePlot.setWindow(
					angleWidget.isChecked(),
					angleWidget.getMin(),
					angleWidget.getMax());

				try {
					firstPairPlot.setWindow(
						angleWidget.getMin(),
						angleWidget.getMax());
					secondPairPlot.setWindow(
						angleWidget.getMin(),
						angleWidget.getMax());
					thirdPairPlot.setWindow(
						angleWidget.getMin(),
						angleWidget.getMax());
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String[] lookupStrings;
	
	static {
		String[] strings = new String[59];
		int index = 0;
		String string = "";
		int length = "".length();
		int chunkLength = '\u0013';
		int offset = -1;
		int base = 27;
		boolean lastPart = false;

		// Each chunk is XOR-decoded; the length of the next chunk follows it in the data.
		if (string.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
		while (true) {
			offset++;

			char[] array = string.substring(offset, offset + chunkLength).toCharArray();

			for (int position = 0; position < array.length; position++) {
				int mask;

				switch (position % 7) {
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 8;
					break;
				case 3:
					mask = 46;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 89;
					break;
				default:
					mask = 10;
					break;
				}

				array[position] = (char)(array[position] ^ (base ^ mask));
			}

			strings[index++] = new String(array).intern();
			offset += chunkLength;

			if (offset < length) {
				chunkLength = string.charAt(offset);

				continue;
			}

			if (lastPart) {
				break;
			}

			string = "";
			length = "".length();
			chunkLength = '\u000e';
			offset = -1;
			base = 26;
			lastPart = true;
		}

		lookupStrings = strings;
	}
}
