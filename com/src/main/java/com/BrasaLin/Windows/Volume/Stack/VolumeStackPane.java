package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CursorState;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Shared.TabStripWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VolumeStackPane extends JSplitPane
                             implements ActionListener, GenericObjectListener.Listener, ItemListener,
                                        EnsembleGraphView.ProcessorListener
{
    protected int rowCount = 2;
    protected VolumeData volumeModel;
    protected TabStripWidget viewPanel = new TabStripWidget();
    protected SequenceWidget sequenceWidget;
    protected EnsembleSettingsWidget wiggleWidget;
    protected FirstBreakPickWidget diagramWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected PlotPanel canvas = new PlotPanel(false);
    protected JLabel statusLabel = new JLabel(" ");
    protected ClickCaptureListener mouseHandler = new ClickCaptureListener(1);
    protected CursorState pointHandler = new CursorState();
    protected RangeInputWidget rangeWidget;
    protected ArrayList<EnsembleRow> rows = new ArrayList<>();
    protected ArrayList<LevelSelector> levelSelectors = new ArrayList<>();
    private static int[] keyBuffer;
    private static final String[] labels;

    // decodes the packed string table
    static {
        String[] decoded = new String[15];
        int count = 0;
        setKeyBuffer(null);
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        int seed = 51;
        boolean lastTable = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastTable) {
                break;
            }
            lastTable = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\n';
            position = -1;
            seed = 86;
        }
        labels = decoded;
    }

    public VolumeStackPane(VolumeData volumeModel)
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        int[] key = VolumeStackPane.getKeyBuffer();

        try {
            this.volumeModel = volumeModel;
            if (this.volumeModel.isSegyFile()) {
                this.rowCount = 2;
                if (key != null) this.rowCount = 1;
            } else {
                this.rowCount = 1;
            }
            this.setLeftComponent(this.createSequencePanel());
            this.setRightComponent(this.createRowsPanel());
            this.repaintCanvas();
            this.pointHandler.addListener(this);
            this.mouseHandler.addListener(this);
            this.attachHandlers();
            if (!this.volumeModel.isSegyFile()) {
                Ensemble e = this.rows.get(0).sourceEnsemble;
                this.volumeModel.fillEnsembleDefault(e, true);
                this.recomputeRow(0, true);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent createWiggleView()
    {
        try {
            LinearLayoutWidget wrapper = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.wiggleWidget = new EnsembleSettingsWidget(labels[3]);
            wrapper.addComponent(this.wiggleWidget, 0);
            wrapper.addStretch(10);

            return wrapper;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected JComponent createControlPanel()
    {
        int[] key = VolumeStackPane.getKeyBuffer();

        try {
            LevelSelector levelSelector;
            LinearLayoutWidget controlWrapper = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            for (int i = 0; i < this.rowCount; ++i) {
                String displayText = String.format(labels[10], (i + 1));
                levelSelector = new LevelSelector(displayText);
                levelSelector.getBroadcaster().addListener(this);
                this.levelSelectors.add(levelSelector);
                controlWrapper.addComponent(levelSelector, 0);
                if (key != null) return controlWrapper;
            }

            this.rangeWidget = new RangeInputWidget(labels[12], labels[13]);
            this.rangeWidget.getChangeListener().addListener(this);
            this.rangeWidget.setRangeDisplay(250.0, 600.0);
            controlWrapper.addComponent(this.rangeWidget, 0);

            Tools_FontChanger.changeSizeOfFont(controlWrapper, -2, null, true);
            controlWrapper.addComponent(this.statusLabel, 0);
            this.statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
            this.statusLabel.setForeground(Color.blue);

            controlWrapper.addComponent(this.canvas, 10);
            this.canvas.reset(false);

            controlWrapper.setPreferredSize(new Dimension(300, 1200));
            controlWrapper.setMaximumSize(new Dimension(300, 1200));
            return controlWrapper;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected JComponent createSequencePanel()
    {
        try {
            this.sequenceWidget = new SequenceWidget(labels[9], EnsembleWorker_Sequence.SequenceType.Interactive);
            this.sequenceWorker = this.sequenceWidget.getSequenceWorker();
            this.sequenceWorker.addListener(this);

            this.diagramWidget = new FirstBreakPickWidget();
            this.diagramWidget.getBroadcaster().addListener(this);

            if (this.volumeModel.isSegyFile()) {
                this.viewPanel.addTab(PanelKind.Basemap, this.createControlPanel(), labels[4]);
            }
            this.viewPanel.addTab(PanelKind.Sequence, this.sequenceWidget, labels[14]);
            this.viewPanel.addTab(PanelKind.Wiggle, this.createWiggleView(), labels[0]);
            this.viewPanel.addTab(PanelKind.Diagram, this.diagramWidget, labels[1]);

            this.viewPanel.setPreferredSize(new Dimension(300, 500));

            return this.viewPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected JComponent createRowsPanel()
    {
        int[] key = VolumeStackPane.getKeyBuffer();

        try {
            LinearLayoutWidget rowsWrapper = LinearLayoutWidget.vert(5, null);
            for (int i = 0; i < this.rowCount; ++i) {
                EnsembleRow newRow = new EnsembleRow();
                newRow.addProcessorListener(this);
                if (key != null) return rowsWrapper;
                rowsWrapper.addComponent(newRow, 10);
                this.rows.add(newRow);
            }

            return rowsWrapper;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    @Override
    public void onProcessorEvent(EnsembleGraphView sendingWidget, int eventType, boolean finished)
    {
        try {
            this.repaintCanvas();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void attachHandlers()
    {
        try {
            if (!this.volumeModel.isSegyFile()) return;

            PlotCanvas thisCanvas = this.canvas.getCanvas();
            thisCanvas.clearUserEventHandlers();
            thisCanvas.addUserEventHandler(this.pointHandler);
            thisCanvas.addUserEventHandler(this.mouseHandler);
            thisCanvas.activateUserEventHandlers();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void repaintCanvas()
    {
        int[] key = VolumeStackPane.getKeyBuffer();

        try {
            if (!this.volumeModel.isSegyFile()) return;

            PlotCanvas thisCanvas = this.canvas.getCanvas();
            thisCanvas.clearPaintables();
            thisCanvas.clearUserEventHandlers();
            thisCanvas.addPaintable(this.volumeModel.getGeometry(), -9999);
            for (EnsembleRow row : this.rows) {
                row.diagramPaintable.ensemble = row.resultEnsemble;
                thisCanvas.addPaintable(row.diagramPaintable, -9999);
                if (key != null) return;
            }
            thisCanvas.getTransform().setLayerType(ViewTransform.LayerType.Basemap);
            thisCanvas.fitToContents();
            thisCanvas.repaint();
            this.attachHandlers();

            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadRow(int which)
    {
        int[] key = VolumeStackPane.getKeyBuffer();

        try {
            if (!this.volumeModel.isSegyFile()) return;

            this.rows.get(which).modeName = this.levelSelectors.get(which).getSelectedMode();
            this.rows.get(which).modeValue = this.levelSelectors.get(which).getValue();
            Ensemble ensembleForFilling = this.rows.get(which).sourceEnsemble;
            if (this.rows.get(which).modeName.equals(labels[2])) {
                this.volumeModel.fillEnsembleByNumber(ensembleForFilling, this.rows.get(which).modeValue, true);
                if (key != null) {
                    this.volumeModel.fillEnsembleByRecord(ensembleForFilling, this.rows.get(which).modeValue, true);
                }
            } else {
                this.volumeModel.fillEnsembleByRecord(ensembleForFilling, this.rows.get(which).modeValue, true);
            }
            this.recomputeRow(which, true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshDiagrams()
    {
        int[] key = VolumeStackPane.getKeyBuffer();

        try {
            for (EnsembleRow row : this.rows) {
                this.diagramWidget.updatePicks(row.resultEnsemble, labels[7]);
                row.redraw();
                if (key != null) return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void recomputeRow(int which, boolean force)
    {
        int[] key = VolumeStackPane.getKeyBuffer();

        try {
            EnsembleRow row = this.rows.get(which);
            row.sourceEnsemble.copyToOtherEnsemble(row.workingEnsemble);
            if (!this.volumeModel.isSegyFile()) {
                row.resultEnsemble = this.sequenceWorker.work(row.workingEnsemble);
            } else {
                boolean apply = this.levelSelectors.get(which).isChecked();
                if (apply) {
                    row.resultEnsemble = this.sequenceWorker.work(row.workingEnsemble);
                }
                if (!apply || key != null) {
                    row.resultEnsemble = row.workingEnsemble;
                    if (key != null) {
                        row.resultEnsemble = this.sequenceWorker.work(row.workingEnsemble);
                    }
                }
            }
            this.diagramWidget.updatePicks(row.resultEnsemble, labels[8]);
            row.setEnsemble(0, row.resultEnsemble);
            if (force) {
                row.reset();
                row.rescale();
                if (key == null) return;
            }
            row.redraw();
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ae) { }

    public void handleGenericObjectListener(Object whichObject, Object broadcast)
    {
        int[] key = VolumeStackPane.getKeyBuffer();

        try {
            Object target = whichObject;
            for (int i = 0; i < this.levelSelectors.size(); ++i) {
                if (key != null) {
                    target = this.levelSelectors.get(i);
                    break;
                }
                if (this.levelSelectors.get(i) == whichObject) {
                    String statement = (String) broadcast;
                    if (statement.equalsIgnoreCase(labels[5])) {
                        this.loadRow(i);
                        return;
                    }
                    if (statement.equalsIgnoreCase(labels[6])) {
                        this.recomputeRow(i, false);
                        return;
                    }
                }
            }

            if (target == this.diagramWidget) {
                this.refreshDiagrams();
                return;
            }

            if (whichObject == this.mouseHandler) {
                int inlineNo = this.volumeModel.getGeometry().getInlineAt(this.mouseHandler.clickX, this.mouseHandler.clickY);
                int crosslineNo = this.volumeModel.getGeometry().getCrosslineAt(this.mouseHandler.clickX, this.mouseHandler.clickY);
                for (LevelSelector sel : this.levelSelectors) {
                    sel.setValues(inlineNo, crosslineNo);
                    if (key != null) break;
                }
                if (key == null) {
                    for (int i = 0; i < this.levelSelectors.size(); ++i) {
                        this.loadRow(i);
                    }
                }
            }

            if (whichObject == this.pointHandler) {
                int tx = this.volumeModel.getGeometry().getInlineAt(this.pointHandler.pointerX, this.pointHandler.pointerY);
                int ty = this.volumeModel.getGeometry().getCrosslineAt(this.pointHandler.pointerX, this.pointHandler.pointerY);
                String status = String.format(labels[11], tx, ty);
                this.statusLabel.setText(status);
            }

            if (whichObject == this.rangeWidget) {
                for (EnsembleGraphView wiggleView : this.rows) {
                    wiggleView.applyScaleRange(this.rangeWidget.isChecked(), this.rangeWidget.getMin(), this.rangeWidget.getMax());
                    if (key != null) return;
                }
            }

            if (whichObject != this.sequenceWorker || !this.sequenceWorker.status.complete) {
                return;
            }
            for (int i = 0; i < this.rows.size(); ++i) {
                this.recomputeRow(i, false);
                if (key != null) return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) { }

    public static void setKeyBuffer(int[] in) {
        keyBuffer = in;
    }

    public static int[] getKeyBuffer() {
        return keyBuffer;
    }

    protected class EnsembleRow extends EnsembleGraphView
    {
        public Ensemble sourceEnsemble = new Ensemble();
        public Ensemble workingEnsemble = new Ensemble();
        public Ensemble resultEnsemble = new Ensemble();
        public com.BrasaLin.Windows.Java2D.Paintables.LayerGroup diagramPaintable = new com.BrasaLin.Windows.Java2D.Paintables.LayerGroup();
        public String modeName;
        public int modeValue;
        private static final String[] labels;

        // decodes the packed string table
        static {
            String[] decoded = new String[4];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0006';
            int position = -1;
            int seed = 90;
            boolean lastTable = false;
            if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true) {
                position++;
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 12;
                            break;
                        case 1:
                            mask = 93;
                            break;
                        case 2:
                            mask = 76;
                            break;
                        case 3:
                            mask = 20;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 58;
                            break;
                        default:
                            mask = 47;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position < packedLength) {
                    chunkLength = packed.charAt(position);
                    continue;
                }
                if (lastTable) {
                    break;
                }
                lastTable = true;
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0005';
                position = -1;
                seed = 37;
            }
            labels = decoded;
        }

        public EnsembleRow()
        {
            super(1);
            int[] key = VolumeStackPane.getKeyBuffer();
            this.modeName = labels[0];
            this.modeValue = 1;
            try {
                boolean refraction = RefractionHelper.getInstance().isEnabled();
                if (refraction) {
                    this.displayMode = 0;
                    this.setAxisModes(0, 1);
                    this.setAxisTitles(0, 0, labels[3], labels[1]);
                }
                if (!refraction || key != null) {
                    this.displayMode = 1;
                    this.setAxisModes(0, 0);
                    this.setAxisTitles(0, 0, labels[2], labels[1]);
                }
                this.interactive = true;
                this.showTitle = false;
                this.setSettingsWidget(VolumeStackPane.this.wiggleWidget);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }

    protected class LevelSelector extends LinearLayoutWidget
                                  implements ItemListener, ChangeListener, ActionListener
    {
        public static final String ITEM_EVENT;
        public static final String CAPTION;
        protected GenericObjectListener broadcaster = new GenericObjectListener();
        protected JComboBox<String> modeCombo = new JComboBox<>();
        protected JSpinner valueSpinner = new JSpinner();
        protected JCheckBox enableBox;
        protected boolean updating = true;
        protected int presetValue = -99999;
        protected int customValue = -99999;
        protected SpinnerNumberModel spinnerModel = null;
        private static final String[] texts;

        // decodes the packed string table
        static {
            String[] decoded = new String[7];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\t';
            int position = -1;
            int seed = 116;
            boolean lastTable = false;
            if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true) {
                position++;
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 25;
                            break;
                        case 1:
                            mask = 99;
                            break;
                        case 2:
                            mask = 36;
                            break;
                        case 3:
                            mask = 34;
                            break;
                        case 4:
                            mask = 51;
                            break;
                        case 5:
                            mask = 28;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position < packedLength) {
                    chunkLength = packed.charAt(position);
                    continue;
                }
                if (lastTable) {
                    break;
                }
                lastTable = true;
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0006';
                position = -1;
                seed = 63;
            }
            texts = decoded;
            CAPTION = texts[4];
            ITEM_EVENT = texts[5];
        }

        public GenericObjectListener getBroadcaster()
        {
            return this.broadcaster;
        }

        public LevelSelector(String labelText)
        {
            super(LinearLayoutWidget.Direction.Vertical, 0, labelText);

            try {
                LinearLayoutWidget selectorsWrapper = this.createHorizontal(0, null, 0);

                this.modeCombo.addItem(texts[6]);
                this.modeCombo.addItem(texts[0]);
                this.modeCombo.setSelectedIndex(0);
                this.modeCombo.addItemListener(this);
                this.valueSpinner.addChangeListener(this);

                selectorsWrapper.addComponent(this.modeCombo, 10);
                selectorsWrapper.addComponent(this.valueSpinner, 10);

                this.enableBox = new JCheckBox(texts[3]);
                this.enableBox.setSelected(true);
                this.enableBox.addActionListener(this);
                this.addComponent(this.enableBox, 0);

                this.rebuildSpinnerModel();
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        public void setValues(int presetValue, int customValue)
        {
            int[] key = VolumeStackPane.getKeyBuffer();

            try {
                this.updating = true;
                if (this.modeCombo.getSelectedIndex() == 0) {
                    this.spinnerModel.setValue(new Integer(presetValue));
                    if (key != null) {
                        this.spinnerModel.setValue(new Integer(customValue));
                    }
                } else {
                    this.spinnerModel.setValue(new Integer(customValue));
                }
                this.updating = false;
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        public boolean isChecked()
        {
            return this.enableBox.isSelected();
        }

        public int getValue()
        {
            try {
                if (this.spinnerModel == null) return -9999;
                int value = this.spinnerModel.getNumber().intValue();
                return value;
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
            return -9999;
        }

        public String getSelectedMode()
        {
            return (String) this.modeCombo.getSelectedItem();
        }

        public void rebuildSpinnerModel()
        {
            int[] key = VolumeStackPane.getKeyBuffer();

            try {
                int rmin = 0;
                int rmax = 10;
                int startPoint = 2;
                this.updating = true;
                if (this.modeCombo.getSelectedIndex() == 0) {
                    rmin = VolumeStackPane.this.volumeModel.getGeometry().getFirstInline();
                    rmax = VolumeStackPane.this.volumeModel.getGeometry().getLastInline();
                    startPoint = this.presetValue;
                    if (key != null) {
                        rmin = VolumeStackPane.this.volumeModel.getGeometry().getFirstCrossline();
                        rmax = VolumeStackPane.this.volumeModel.getGeometry().getLastCrossline();
                        startPoint = this.customValue;
                    }
                } else {
                    rmin = VolumeStackPane.this.volumeModel.getGeometry().getFirstCrossline();
                    rmax = VolumeStackPane.this.volumeModel.getGeometry().getLastCrossline();
                    startPoint = this.customValue;
                }
                startPoint = Math.max(rmin, startPoint);
                startPoint = Math.min(rmax, startPoint);
                this.spinnerModel = new SpinnerNumberModel(startPoint, rmin, rmax, 1);
                this.valueSpinner.setModel(this.spinnerModel);
                this.updating = false;
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            try {
                this.broadcaster.broadcast(this, texts[1]);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        @Override
        public void stateChanged(ChangeEvent ce)
        {
            int[] key = VolumeStackPane.getKeyBuffer();

            try {
                if (this.updating) return;
                if (this.spinnerModel == null) return;
                if (this.modeCombo.getSelectedIndex() == 0) {
                    this.presetValue = this.spinnerModel.getNumber().intValue();
                    if (key != null) {
                        this.customValue = this.spinnerModel.getNumber().intValue();
                    }
                } else {
                    this.customValue = this.spinnerModel.getNumber().intValue();
                }
                this.broadcaster.broadcast((Object) this, texts[2]);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        @Override
        public void itemStateChanged(ItemEvent ie)
        {
            try {
                this.rebuildSpinnerModel();
                this.broadcaster.broadcast (this, texts[5]);
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }
    }
}
