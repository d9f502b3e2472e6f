package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinLocator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.FreehandPathHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;
import com.BrasaLin.Windows.Shared.TabStripWidget;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPanel2 extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener {

    /// Gather selected on the map
    protected Ensemble inputEnsemble = new Ensemble();

    /// Copy of the input handed to the processing sequence
    protected Ensemble workEnsemble = new Ensemble();

    /// Processed gather shown in the trace display
    protected Ensemble outputEnsemble = new Ensemble();

    /// Main tabs
    protected JTabbedPane tabbedPane = new JTabbedPane();

    /// Bins to include when peaking data
    protected JComboBox<String> binCountCombo = new JComboBox<String>();

    /// Seismic trace gather display
    protected EnsembleGraphView ensembleView;

    /// Wiggle display settings
    protected EnsembleSettingsWidget wiggleView;

    /// Processing sequence editor
    protected SequenceWidget sequenceView;
    
    /// Hook to apply sequence
    protected EnsembleWorker_Sequence sequenceWorker;

    /// Axis limits for seismic trace gather display
    protected RangeInputWidget lowerControl;

    /// Axis limits for seismic trace gather display
    protected RangeInputWidget upperControl;

    /// Mouse handler on the trace display
    protected FreehandPathHandler mouseHandler = new FreehandPathHandler();

    /// Refraction model, used by the map, the trace display and the residual plots
    protected RefractionModel refractionModel = new RefractionModel();

    /// World position of the last pick
    protected double pickX, pickY;

    protected PlotPanel plotContainer = new PlotPanel(false);

    /// Re-load model from project
    protected JButton ReloadButton;

    protected PointSymbolLayer overlayA = null;

    protected PointSymbolLayer overlayB = null;

    protected ClickCaptureListener pointPicker;

    protected KeyHandler keyHandler;

    protected boolean embedded;

    protected LinearLayoutWidget layout;

    protected TableScrollPane headerPanel;

    protected TableScrollPane gatherPanel;

    protected PlotPanel auxPlot = new PlotPanel(false);

    protected JRadioButton cmpRadio = new JRadioButton(TEXT[39]);

    protected JRadioButton binRadio = new JRadioButton(TEXT[1]);

    protected JRadioButton shotRadio = new JRadioButton(TEXT[17]);

    protected ButtonGroup modeGroup = new ButtonGroup();

    protected JTextField spacingField = new JTextField(TEXT[12]);

    protected JTextField rangeField = new JTextField(TEXT[4]);

    protected JTextField originField = new JTextField(TEXT[41]);

    protected JButton applyButton;

    protected SliderWidget velocitySlider;

    protected RadioGroupWidget correctionSelector;

    private static final String[] TEXT;

    // Decodes the packed UI texts
    static {
        String[] decoded = new String[49];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 79;
        boolean secondBlob = false;
        if (blob.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0014';
            position = -1;
            key = 121;
            secondBlob = true;
        }
        TEXT = decoded;
    }

    public RefractionPanel2(boolean standAlone) {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {

            this.embedded = standAlone;

            RefractionHelper accessor = RefractionHelper.getInstance();

            refractionModel.setProject(accessor.getProject());

            this.mouseHandler.timing = refractionModel;

            this.setLeftComponent(createLeftPanel());
            this.setRightComponent(createTabbedPanel());

            loadOverlays();

            redrawPlot();

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    public void reloadModel() {

        try {
            RefractionHelper accessor = RefractionHelper.getInstance();

            refractionModel.loadProject(accessor.getProject());

            accessor.getWorkspace().refreshWorkspace(accessor.getProject());

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    /// Options panel
    protected JComponent createOptionsPanel() {

        try {

            RefractionHelper accessor = RefractionHelper.getInstance();

            SparseCmpGatherManager spatialGathers = accessor.getSparseGathers();

            LinearLayoutWidget inner = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            LinearLayoutWidget outer = inner.createVertical(3, TEXT[26], 0);

            // gather selection mode
            outer.addComponent(cmpRadio, 0);
            outer.addComponent(binRadio, 0);
            outer.addComponent(shotRadio, 0);

            // disable CMP radio button if 2D file
            boolean threeDee = spatialGathers.valid() && accessor.is3D();
            cmpRadio.setEnabled(threeDee);
            if (threeDee) {
                cmpRadio.setSelected(true);
            } else {
                shotRadio.setSelected(true);
            }

            cmpRadio.addActionListener(this);
            binRadio.addActionListener(this);
            shotRadio.addActionListener(this);
            modeGroup.add(cmpRadio);
            modeGroup.add(binRadio);
            modeGroup.add(shotRadio);

            LinearLayoutWidget binSelectionLayout = inner.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, TEXT[25], 0);

            this.binCountCombo.addItem(TEXT[0]);

            if (accessor.is3D()) {

                for (int i = 1; i < 11; i++) {

                    int fullsize = 2 * i + 1;

                    this.binCountCombo.addItem(String.format(TEXT[18], fullsize, fullsize));

                }

            } else {

                for (int i = 1; i < 11; i++) {

                    int size = i * 2 + 1;

                    this.binCountCombo.addItem(String.format(TEXT[3], size));

                }

            }

            this.binCountCombo.setSelectedIndex(1);

            binSelectionLayout.addComponent(this.binCountCombo, 10);

            inner.createLabel(TEXT[33], 2, 0);

            inner.createLabel(TEXT[40], 2, 0);

            this.plotContainer.configure(false, false);

            this.plotContainer.configure(false);

            inner.addComponent(this.plotContainer, 10);

            LinearLayoutWidget buttons = inner.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            this.ReloadButton = buttons.createButton(TEXT[9], this, 0);

            buttons.addStretch(10);

            this.pointPicker = new ClickCaptureListener(1);
            this.pointPicker.addListener(this);

            this.keyHandler = new KeyHandler();
            this.keyHandler.addListener(this);

            return inner;
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

        return null;

    }

    protected JComponent createLeftPanel() {

        try {

            sequenceView = new SequenceWidget(TEXT[24],
                    EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker = sequenceView.getSequenceWorker();
            sequenceWorker.addListener(this);

            wiggleView = new EnsembleSettingsWidget(null);
            wiggleView.setCheckStates(false, true);
            wiggleView.setAutoScale(true);
            wiggleView.selectRadioOption();

            TabStripWidget tabbedPane = new TabStripWidget();
            tabbedPane.addTab(PanelKind.Basemap, createOptionsPanel(),
                    TEXT[19]);
            tabbedPane.addTab(PanelKind.Sequence, sequenceView,
                    TEXT[35]);
            tabbedPane.addTab(PanelKind.Wiggle, wiggleView,
                    TEXT[34]);

            return tabbedPane;

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

        return null;

    }

    /// Seismic trace gather panel
    protected JComponent createTabbedPanel() {

        try {

            JSplitPane advancedPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            if (embedded) {
                advancedPanel.setLeftComponent(createSettingsPanel());
            } else {
                advancedPanel.setLeftComponent(createEnsemblePanel());
            }

            advancedPanel.setRightComponent(createAxisControls());
            advancedPanel.setOneTouchExpandable(true);
            advancedPanel.setResizeWeight(1.0);

            tabbedPane.addTab(TEXT[8], advancedPanel);

            tabbedPane.addTab(TEXT[30], new ResidualPlotPanel(this.refractionModel, ResidualPlotPanel.PlotMode.Velocity));
            tabbedPane.addTab(TEXT[20], new ResidualPlotPanel(this.refractionModel, ResidualPlotPanel.PlotMode.Time));

            return tabbedPane;

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

        return null;

    }

    protected JComponent createSettingsPanel() {

        try {

            JSplitPane mainPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            mainPanel.setLeftComponent(createEnsemblePanel());

            LinearLayoutWidget rightPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            LinearLayoutWidget innerLayout = rightPanel.createHorizontal(0, null, 0);

            GridLayoutWidget binningGrid = innerLayout.createGridLayoutWidget(0, 5);

            int row = 0;

            binningGrid.addSimple(row++, new JLabel(TEXT[48]), this.originField);

            binningGrid.addSimple(row++, new JLabel(TEXT[37]), this.spacingField);

            binningGrid.addSimple(row++, new JLabel(TEXT[27]), this.rangeField);

            LinearLayoutWidget controlPanel = innerLayout.createVertical(0, null, 5);

            this.applyButton = controlPanel.createButton(TEXT[5], this, 0);

            controlPanel.addStretch(10);

            JTabbedPane diagnosticsPanel = new JTabbedPane();

            headerPanel = new TableScrollPane();

            gatherPanel = new TableScrollPane();

            diagnosticsPanel.addTab(TEXT[14], auxPlot);

            diagnosticsPanel.addTab(TEXT[46], headerPanel);

            diagnosticsPanel.addTab(TEXT[32], gatherPanel);

            rightPanel.addComponent(diagnosticsPanel, 10);

            mainPanel.setRightComponent(rightPanel);

            return mainPanel;

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

        return null;

    }

    /// Build ensemble plot and plot settings widgets
    protected JComponent createEnsemblePanel() {

        try {

            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            JComponent correctionPanel = createCorrectionPanel();
            panel.addComponent(correctionPanel, 0);

            ensembleView = new EnsembleGraphView(1);
            ensembleView.setSortMode(EnsembleSortMode.TraceHeader);
            ensembleView.setLabels(TEXT[21], TEXT[6]);

            ensembleView.setSettings(this.wiggleView);

            panel.addComponent(ensembleView, 10);

            ensembleView.reset();

            ensembleView.addHandler(0, this.mouseHandler);

            this.mouseHandler.dirty = true;

            this.mouseHandler.addListener(this);

            return panel;

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

        return null;

    }

    protected JComponent createCorrectionPanel() {

        try {

            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

            this.correctionSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical,
                    TEXT[15],
                    TEXT[38],
                    TEXT[47],
                    TEXT[31]);
            this.correctionSelector.getListeners().addListener(this);

            panel.addComponent(this.correctionSelector, 2);

            this.velocitySlider = new SliderWidget(this, null, TEXT[29], 0, 3000.0, 1000.0, 22000.0);

            panel.addComponent(this.velocitySlider, 3);

            if (!embedded) {
                panel.addStretch(4);
            }

            readCorrectionSettings();

            return panel;

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

        return null;

    }

    protected JComponent createAxisControls() {

        try {

            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            this.lowerControl = new RangeInputWidget(TEXT[13], TEXT[42]);
            this.lowerControl.getChangeListener().addListener(this);

            this.upperControl = new RangeInputWidget(TEXT[23], TEXT[45]);
            this.upperControl.getChangeListener().addListener(this);

            panel.addComponent(this.lowerControl, 0);

            panel.addComponent(this.upperControl, 0);

            panel.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(panel, -1, null, true);

            return panel;

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

        return null;

    }

    protected void readCorrectionSettings() {

        try {

            this.refractionModel.velocityMode = this.correctionSelector.getSelectedIndex() == 1;

            this.refractionModel.timeMode = this.correctionSelector.getSelectedIndex() == 2;

            this.refractionModel.referenceVelocity = this.velocitySlider.getDoubleValue();

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    @Override
    public void handleParameterWidgetChanged(Object source) {

        try {

            if (source == this.velocitySlider) {

                readCorrectionSettings();

                reloadEnsemble(false);

            }

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    protected void loadOverlays() {

        try {

            overlayA = FileUtils.loadSymbolLayer(TEXT[11]);

            overlayB = FileUtils.loadSymbolLayer(TEXT[10]);

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    protected void redrawPlot() {

        try {

            PlotCanvas plotCanvas = this.plotContainer.getCanvas();

            plotCanvas.clearLayers();

            plotCanvas.resetView();

            if (this.overlayA != null) {
                plotCanvas.addLayer(this.overlayA, -9999);
            }

            if (this.overlayB != null) {
                plotCanvas.addLayer(this.overlayB, -9999);
            }

            plotCanvas.addRefractionLayer(this.refractionModel, RefractionModel.RefractionMode.Map.ordinal());

            // show sparse CMP locations
            if (this.cmpRadio != null && this.cmpRadio.isSelected()) {

                SparseCmpGatherManager data = RefractionHelper.getInstance().getSparseGathers();

                if (data.size() > 0) {

                    GatherPaintable gatherPaintable = new GatherPaintable(data);

                    plotCanvas.addLayer(gatherPaintable, -9999);

                }
            }

            plotCanvas.getTransform().setLayer(ViewTransform.LayerType.Basemap);

            plotCanvas.finish();

            plotCanvas.resetView();

            plotCanvas.rebuild();

            plotCanvas.addInputHandler(this.pointPicker);

            plotCanvas.addInputHandler(this.keyHandler);

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    public void actionPerformed(ActionEvent e) {

        try {

            if (e.getSource() == this.applyButton) {

                onApply();

                return;

            }

            if (e.getSource() == this.ReloadButton) {

                this.refractionModel.reset();
                this.inputEnsemble.clearTraces(true);

                reloadEnsemble(true);

                redrawPlot();

            }

            // mode radio button change
            if (e.getSource() == this.cmpRadio || e.getSource() == this.shotRadio || e.getSource() == this.binRadio) {

                redrawPlot();

            }

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    public void redrawTraceView() {

        try {

            this.ensembleView.setEnsemble(0, this.outputEnsemble);

            this.ensembleView.setOptions(0, true,
                    0.0,
                    0.0,
                    true,
                    0.0,
                    0.0);

            this.ensembleView.refreshGraph();

            this.ensembleView.setModel(0, this.refractionModel, RefractionModel.RefractionMode.Branch.ordinal());

            this.ensembleView.repaintGraph();

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    /// Runs the processing sequence on the selected gather and refreshes the trace display
    protected void reloadEnsemble(boolean resetCenter) {

        try {

            if (this.inputEnsemble == null) {
                this.outputEnsemble = null;
            } else {

                this.inputEnsemble.copyToOtherEnsemble(this.workEnsemble);

                this.outputEnsemble = this.sequenceWorker.work(this.workEnsemble);

            }

            applyCorrection();

            if (resetCenter) {
                redrawTraceView();
            } else {
                this.ensembleView.update();
            }

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    /// Shift the processed traces by the selected correction
    protected void applyCorrection() {

        try {

            if (this.correctionSelector.getSelectedIndex() == 0) {
                return;
            }

            if (this.outputEnsemble == null) {
                return;
            }

            int offsetIndex = this.outputEnsemble.dictionary().getEntryIndex(TEXT[36], TEXT[2]);
            int sxIndex = this.outputEnsemble.dictionary().getEntryIndex(TEXT[22], TEXT[16]);
            int syIndex = this.outputEnsemble.dictionary().getEntryIndex(TEXT[22], TEXT[43]);
            int gxIndex = this.outputEnsemble.dictionary().getEntryIndex(TEXT[44], TEXT[28]);
            int gyIndex = this.outputEnsemble.dictionary().getEntryIndex(TEXT[44], TEXT[7]);

            // apply correction
            if (this.correctionSelector.getSelectedIndex() == 1) {

                // linear moveout from the offset header and the slider velocity
                double velocity = this.velocitySlider.getDoubleValue();

                for (int i = 0; i < this.outputEnsemble.traceCount(); i++) {

                    FloatArrayWrapper dataArray = this.outputEnsemble.trace(i).data();

                    double offset = this.outputEnsemble.trace(i).header().getDouble(offsetIndex);

                    float delta = (float) (1000.0 * offset / velocity);

                    dataArray.addShiftToFirstSampleCoord(0.0f - delta);

                }

            } // shift by the modelled refraction time at the midpoint
            else if (this.correctionSelector.getSelectedIndex() == 2) {

                for (int i = 0; i < this.outputEnsemble.traceCount(); i++) {

                    EnsembleTrace outputTrace = this.outputEnsemble.trace(i);

                    FloatArrayWrapper dataArray = outputTrace.data();

                    double offset = outputTrace.header().getDouble(offsetIndex);

                    double sx = outputTrace.header().getDouble(sxIndex);

                    double sy = outputTrace.header().getDouble(syIndex);

                    double gx = outputTrace.header().getDouble(gxIndex);

                    double gy = outputTrace.header().getDouble(gyIndex);

                    double mx = 0.5 * (sx + gx);

                    double my = 0.5 * (sy + gy);

                    float t = this.refractionModel.getTime(mx, my, (float) offset, true);

                    dataArray.addShiftToFirstSampleCoord(0.0f - t);

                }

            } else {
                return;
            }

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    public void onApply() {

    }

    public void handleGenericObjectListener(Object source, Object object) {

        try {

            if (source == this.correctionSelector) {

                readCorrectionSettings();

                reloadEnsemble(true);

            } else if (source == this.mouseHandler) {

                this.refractionModel.setSources(this.mouseHandler.drawCount, this.mouseHandler.drawX, this.mouseHandler.drawY);

                this.refractionModel.recompute();

                reloadEnsemble(false);

                onApply();

            } else if (source == this.upperControl) {

                this.ensembleView.setUpperRange(this.upperControl.isChecked(),
                        this.upperControl.getMin(),
                        this.upperControl.getMax());

            } else if (source == this.lowerControl) {

                this.ensembleView.setLowerRange(this.lowerControl.isChecked(),
                        this.lowerControl.getMin(),
                        this.lowerControl.getMax());

                // reapply filter sequence
            } else if (source == this.sequenceWorker) {

                if (this.sequenceWorker.settings.applyOnChange) {

                    reloadEnsemble(false);

                }

                // key stroke on the map
            } else if (source == this.keyHandler) {

                if (this.keyHandler.keyCode == KeyEvent.VK_R) {
                    this.refractionModel.setPosition(this.keyHandler.x, this.keyHandler.y);
                    redrawPlot();
                    this.plotContainer.getCanvas().repaint();

                    if (this.refractionModel.lastPoint == null) {

                        this.inputEnsemble.clearTraces(false);

                        reloadEnsemble(true);

                    }
                }

            } else if (source == this.pointPicker) {

                handlePick();

            }

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    public void handlePick() {

        try {

            this.pickX = this.pointPicker.pressWorldX;

            this.pickY = this.pointPicker.pressWorldY;

            if (this.binRadio.isSelected()) {

                this.refractionModel.pickAt(this.pointPicker.pressX, this.pointPicker.pressY, this.pickX, this.pickY);

                this.refractionModel.recompute();

                this.pickX = this.refractionModel.lastPoint.x;

                this.pickY = this.refractionModel.lastPoint.y;

                // select 3D bin center
                if (RefractionHelper.getInstance().is3D()) {

                    Grid3D_Conversion binGeometry = RefractionHelper.getInstance().getGrid3D();

                    binGeometry.setWorldLocation(this.pickX, this.pickY);

                    int binsToPeak = this.binCountCombo.getSelectedIndex();

                    // clear existing ensemble data
                    this.inputEnsemble.clearTraces(false);

                    RefractionHelper.getInstance().ensemble_Bin3D(this.inputEnsemble, binGeometry.inlineIndex, binGeometry.crosslineIndex, binsToPeak, true);

                } else {

                    BinLocator binLookup = RefractionHelper.getInstance().getBinLocator();

                    int bin = binLookup.binIndex(this.pickX, this.pickY);

                    int binsToPeak = this.binCountCombo.getSelectedIndex();

                    // clear existing ensemble data
                    this.inputEnsemble.clearTraces(false);

                    RefractionHelper.getInstance().ensemble_Bin2D(this.inputEnsemble, bin, binsToPeak, true);

                }

            }

            // select "nearest" midpoint for trace display
            if (this.cmpRadio.isSelected()) {

                SparseCmpGatherManager data = RefractionHelper.getInstance().getSparseGathers();

                // select nearest sparse midpoint based on world coords
                data.selectNearestCMP(this.pointPicker.pressWorldX, this.pointPicker.pressWorldY, this.inputEnsemble);

                RefractionHelper.getInstance().fillEnsemble(this.inputEnsemble, true, true);

                RefractionHelper.getInstance().sortEnsemble(this.inputEnsemble);

                this.refractionModel.setCenter(data.currentX, data.currentY, 100.0);

            }

            // select "nearest" shot for trace display
            if (this.shotRadio.isSelected()) {

                this.refractionModel.pickAt(this.pointPicker.pressX, this.pointPicker.pressY, this.pickX, this.pickY);

                this.refractionModel.recompute();

                this.pickX = this.refractionModel.lastPoint.x;

                this.pickY = this.refractionModel.lastPoint.y;

                this.inputEnsemble.clearTraces(true);

                RefractionHelper.getInstance().shotTable().selectNearestSpatialPoint(this.pickX, this.pickY);

                int shotLocation = RefractionHelper.getInstance().shotTable().nearestRowValue;

                // read the ensemble traces
                RefractionHelper.getInstance().ensemble_Shot(this.inputEnsemble, shotLocation, true);

                RefractionHelper.getInstance().sortEnsemble(this.inputEnsemble);

            }

            reloadEnsemble(true);

            PlotCanvas canvas = this.plotContainer.getCanvas();
            canvas.redraw();
            canvas.repaint();

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }

    protected void refreshModelIfNeeded() {

        try {

            if (!this.refractionModel.needsUpdate) {
                return;
            }

            if (this.refractionModel.lastPoint.grid == null) {

                this.refractionModel.setSources(this.refractionModel.sourceXs.length, this.refractionModel.sourceXs, this.refractionModel.sourceYs);

                this.refractionModel.recompute();

            }

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }

    }


}
