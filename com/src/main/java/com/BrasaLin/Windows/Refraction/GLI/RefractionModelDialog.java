package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinLocator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.GLI.GLIRefractionModel;
import com.BrasaLin.Refraction.GLI.GliProject;
import com.BrasaLin.Refraction.GLI.GliWorkspace;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.InteractionHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelLoader;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;
import com.BrasaLin.Windows.Shared.TabStripWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class RefractionModelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
{
    public boolean cancelled;

    protected PlotPanel plotPanel;
    protected RadioGroupWidget parameterPanel;
    protected ComboStringListWrapper stringListWrapper = new ComboStringListWrapper();
    protected JLabel titleLabel;
    protected JLabel messageLabel;
    protected JLabel valueLabel;
    protected JLabel rightLabel;
    protected JLabel xLabel;
    protected JLabel yLabel;
    protected JLabel zLabel;

    protected JTextField angleField;
    protected JTextField filterField;
    protected JTextField receiverField;
    protected JTextField outputNameField;
    protected JTextField frequencyField;
    protected JButton saveButton;
    protected JButton cancelButton;
    protected JButton recalcButton;
    protected JCheckBox gatherCheckBox;

    protected JComboBox<String> windowComboBox = new JComboBox<>();

    protected InteractionHandler rotationWidget = new InteractionHandler();
    protected ModelLoader inputWidget = new ModelLoader();
    protected ClickCaptureListener clickHandler;
    protected KeyHandler keyHandler;

    protected RangeInputWidget sourceWidget;
    protected RangeInputWidget leftLimitWidget;
    protected RangeInputWidget rightLimitWidget;
    protected SliderWidget velocitySlider;

    protected EnsembleGraphView gatherView;
    protected EnsembleSettingsWidget ensembleView;
    protected SequenceWidget sequenceWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected PlotPanel mainPanel = new PlotPanel(false);
    protected PlotPanel offsetPanel = new PlotPanel(false);

    protected PointSymbolLayer shotLayer = null;
    protected PointSymbolLayer receiverLayer = null;

    protected double selectedX;
    protected double selectedY;
    protected double interpolatedValue;

    protected Ensemble displayEnsemble = new Ensemble();
    protected Ensemble workingEnsemble = new Ensemble();
    protected Ensemble resultEnsemble = new Ensemble();

    protected GLIRefractionModel currentModel = new GLIRefractionModel();
    protected GLIRefractionModel previousModel = null;
    protected boolean useCorrection;
    protected boolean loaded = false;

    private static final String[] TEXTS;

    // Dekoder tekstene ved oppstart
    static
    {
        String[] decoded = new String[59];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); TEXTS = decoded; } else
        decode:
        while(true)
        {
            int key = 26;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while(true)
            {
                int currentMode = mode;
                char[] buffer = chunk.toCharArray();
                int charCount = buffer.length;
                int currentKey = key;
                int index = 0;
                while(true)
                {
                    if(charCount <= index)
                    {
                        String text = new String(buffer).intern();
                        switch(currentMode)
                        {
                            case 0:
                                decoded[count++] = text;
                                if((position += chunkLength) < length)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                TEXTS = decoded;
                                break decode;
                            default:
                                decoded[count++] = text;
                                if((position += chunkLength) < length)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue decode;
                                }
                                encoded = "";
                                length = "".length();
                                chunkLength = '\u0016';
                                position = -1;
                                break;
                        }
                        key = 9;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    char original = buffer[index];
                    int mask;
                    switch(index % 7)
                    {
                        case 0:
                            mask = 77;
                            break;
                        case 1:
                            mask = 93;
                            break;
                        case 2:
                            mask = 85;
                            break;
                        case 3:
                            mask = 39;
                            break;
                        case 4:
                            mask = 10;
                            break;
                        case 5:
                            mask = 81;
                            break;
                        default:
                            mask = 104;
                            break;
                    }
                    buffer[index] = (char) (original ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }

    public RefractionModelDialog()
    {
        titleLabel = new JLabel(TEXTS[42]);
        messageLabel = new JLabel("");
        valueLabel = new JLabel("", 4);
        rightLabel = new JLabel("", 4);
        xLabel = new JLabel("", 4);
        yLabel = new JLabel("", 4);
        zLabel = new JLabel("", 4);
        angleField = new JTextField("");
        filterField = new JTextField(TEXTS[22]);
        receiverField = new JTextField(TEXTS[29]);
        outputNameField = new JTextField("");
        frequencyField = new JTextField(TEXTS[31]);
        try
        {
            cancelled = false;

            // Setter inn alle widgets
            getContentPane().setLayout(new BorderLayout());
            currentModel.debug = false;

            // Gjør sånn at hele er et splitpanel
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setLeftComponent(createLeftPanel());
            splitPane.setRightComponent(createMainPanel());
            loadLayers();
            redrawMap();

            getContentPane().add(splitPane, TEXTS[0]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            setSize(950, 750);
            setTitle(TEXTS[1]);
            setLocationRelativeTo(null); // Enter centered
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    protected void refreshStringList()
    {
        try
        {
            ArrayList<String> names = RefractionHelper.getInstance().getNameList();
            stringListWrapper.setStringArray(names);
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void open()
    {
        try
        {
            cancelled = false;
            refreshAll();
            setVisible(true);
            requestFocus();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    protected JComponent createLeftPanel()
    {
        try
        {
            sequenceWidget = new SequenceWidget(TEXTS[53], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker = sequenceWidget.getSequenceWorker();
            sequenceWorker.addListener(this);

            LinearLayoutWidget wigglePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            ensembleView = new EnsembleSettingsWidget(null);
            ensembleView.setToolsVisible(false, true);
            ensembleView.setCompact(true);
            ensembleView.refreshHeaderList();
            wigglePanel.addComponent(ensembleView, 0); // No stretch
            wigglePanel.addStretch(10);

            // Gjør skriften mindre
            int changeSize = -2;
            Tools_FontChanger.changeSizeOfFont(wigglePanel, changeSize, null, true);

            // Nå lage det nye tab panelet
            TabStripWidget tabs = new TabStripWidget();
            tabs.addTab(PanelKind.Basemap, createControlPanel(), TEXTS[35]);
            tabs.addTab(PanelKind.Sequence, sequenceWidget, TEXTS[32]);
            tabs.addTab(PanelKind.Wiggle, wigglePanel, TEXTS[57]);

            return tabs;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }

    protected JComponent createMainPanel()
    {
        try
        {
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setLeftComponent(createGatherPanel());
            splitPane.setRightComponent(createOffsetPanel());

            return splitPane;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }

    protected JComponent createGatherPanel()
    {
        try
        {
            LinearLayoutWidget lln = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget lln0 = lln.createHorizontal(0, null, 0);

            sourceWidget = new RangeInputWidget(TEXTS[4], TEXTS[5]);
            sourceWidget.getChangeListener().addListener(this);
            lln0.addComponent(sourceWidget, 2);
            velocitySlider = new SliderWidget(this, TEXTS[20], TEXTS[16], 0, 3000.0, 1000.0, 22000.0);
            lln0.addComponent(velocitySlider, 3);
            gatherView = new EnsembleGraphView(1);
            gatherView.setMarkers(0, 0);
            gatherView.headerRows = 0;
            gatherView.setSortMode(EnsembleSortMode.TraceHeader);
            gatherView.setAxisLabels(TEXTS[34], TEXTS[49]);

            // Legg til dataene til visualiseringene
            gatherView.setSettingsWidget(ensembleView);

            // Sette i det sentrale layoutet
            lln.addComponent(messageLabel, 0);
            lln.addComponent(gatherView, 10);
            gatherView.build();

            // Legge til aktiv lytter
            gatherView.addHandler(0, inputWidget);
            inputWidget.addListener(this);

            return lln;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }

    protected JComponent createOffsetPanel()
    {
        try
        {
            LinearLayoutWidget lln = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget lln0 = lln.createHorizontal(0, null, 0);

            leftLimitWidget = new RangeInputWidget(TEXTS[52], TEXTS[41]);
            leftLimitWidget.getChangeListener().addListener(this);
            lln0.addComponent(leftLimitWidget, 2);
            rightLimitWidget = new RangeInputWidget(TEXTS[46], TEXTS[41]);
            rightLimitWidget.getChangeListener().addListener(this);
            lln0.addComponent(rightLimitWidget, 2);

            // Sette i det sentrale layoutet
            offsetPanel.setOrientationVisible(false);
            lln.addComponent(offsetPanel, 10);

            // Returnere
            return lln;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }

    protected JComponent createControlPanel()
    {
        boolean verbose = GliSplitPanel.isVerbose();

        try
        {
            LinearLayoutWidget controlPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            gatherCheckBox = new JCheckBox(TEXTS[28]);
            for(;;)
            {
                if(RefractionHelper.getInstance().is3D())
                {
                    LinearLayoutWidget controlPanel0 = controlPanel.createVertical(3, TEXTS[6], 0);
                    controlPanel0.addComponent(gatherCheckBox, 0);
                    String label = TEXTS[10];
                    int display = 0;
                    controlPanel0.createLabel(label, display, 0);

                    // Oppdatere denne
                    SparseCmpGatherManager manager = RefractionHelper.getInstance().getCmpGatherManager();
                    gatherCheckBox.setSelected(manager.valid());
                    gatherCheckBox.setEnabled(manager.valid());
                    gatherCheckBox.addActionListener(this);
                    if(verbose) break;
                }
                gatherCheckBox.setSelected(false);
                gatherCheckBox.setEnabled(false);
                break;
            }
            saveButton = new JButton(TEXTS[44]);
            saveButton.addActionListener(this);
            frequencyField.addActionListener(this);
            outputNameField.addActionListener(this);

            GridLayoutWidget parmPanel = controlPanel.createGridLayoutWidget(0, TEXTS[11], 0);
            parmPanel.addSimple(0, new JLabel(TEXTS[33]), outputNameField);
            parmPanel.addSimple(1, new JLabel(TEXTS[38]), frequencyField);
            parmPanel.addSimple(2, new JLabel(" "), saveButton);

            LinearLayoutWidget windowLayout = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, TEXTS[18], 0);
            windowComboBox.addItem(TEXTS[17]);
            addWindowSizes:
            {
                addStringsToCombo:
                {
                    if(RefractionHelper.getInstance().is3D())
                    {
                        for(int index = 1; index < 11; index++)
                        {
                            int window = 2 * index + 1;
                            String square = String.format(TEXTS[21], window, window);
                            windowComboBox.addItem(square);
                            if(!verbose)
                            {
                                break addWindowSizes;
                            }
                        }
                        if(verbose)
                        {
                            break addStringsToCombo;
                        }
                    }
                    for(int index = 1; index < 11; index++)
                    {
                        int window = 2 * index + 1;
                        String square = String.format(TEXTS[8], window);
                        windowComboBox.addItem(square);
                        if(!verbose)
                        {
                            break addWindowSizes;
                        }
                    }
                }
                windowComboBox.setSelectedIndex(1);
                windowLayout.addComponent(windowComboBox, 10);

                // Legge til et labelen
                controlPanel.createLabel(TEXTS[45], 2, 0);
                controlPanel.createLabel(TEXTS[51], 2, 0);

                // Nå lage selve display panelet
                mainPanel.setDecorations(false, false);
                mainPanel.setOrientationVisible(true);
                controlPanel.addComponent(mainPanel, 10);
            }

            // Nå knapper til slutt
            LinearLayoutWidget saveRow = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            recalcButton = saveRow.createButton(TEXTS[19], this, 0);
            saveRow.addStretch(10);

            clickHandler = new ClickCaptureListener(1);
            clickHandler.addListener(this);

            keyHandler = new KeyHandler();
            keyHandler.addListener(this);

            // Endelig returnere
            return controlPanel;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }

    protected PointSymbolLayer createPointLayer(String tableName, String xColumn, String yColumn)
    {
        try
        {
            PointSymbolLayer layer = new PointSymbolLayer();
            String skipName = tableName + TEXTS[2];
            String sql = String.format(TEXTS[43], xColumn, yColumn, skipName, tableName);
            Table_Abstract table = this.getDatabase().query(tableName, sql, Pecos.B);
            layer.setTable(table);
            layer.drawLines = false;
            layer.symbolColor = Color.BLACK;
            layer.symbol = Java2D_PointSymbol.Plus;
            layer.selectable = false;
            layer.visible = true;
            layer.symbolSize = 3;
            layer.setXColumn(xColumn);
            layer.setYColumn(yColumn);

            return layer;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }

    protected DatabaseConnection getDatabase()
    {
        try
        {
            return RefractionHelper.getInstance().getDatabase();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }

    protected boolean validateInput()
    {
        try
        {
            String msg;
            String outputName = outputNameField.getText();
            if(outputName == null)
            {
                msg = TEXTS[40];
                JOptionPane.showMessageDialog(null, msg, TEXTS[36], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            outputName = Tools_Strings.removeCrap(outputName, true);
            outputNameField.setText(outputName);

            if(outputName.length() < 2)
            {
                msg = TEXTS[30];
                JOptionPane.showMessageDialog(null, msg, TEXTS[47], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            String funcName = "";
            if(Tools_FileSystem.exists_path(funcName))
            {
                msg = TEXTS[25];
                JOptionPane.showMessageDialog(null, msg, TEXTS[47], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if(outputName.equalsIgnoreCase(TEXTS[9]))
            {
                msg = TEXTS[14];
                JOptionPane.showMessageDialog(null, msg, TEXTS[47], JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return false;
        }
    }

    protected void save()
    {
        try
        {
            // Vi må verifisere at alle dataene stemmer
            if(!validateInput()) return;
            String outputName = outputNameField.getText();
            GliProject project = new GliProject();
            project.setName(outputName);
            RefractionHelper.getInstance().addProject(project);

            dispose();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    protected boolean tableHasRequiredColumns(Table_Abstract table)
    {
        try
        {
            if(!table.column_exists(TEXTS[56])) return false;
            if(table.column_exists(TEXTS[12])) return true;
            return false;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return false;
        }
    }

    protected boolean hasValidTables()
    {
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            Table_Abstract shotTable = helper.shotTable();
            Table_Abstract receiverTable = helper.receiverTable();
            if(tableHasRequiredColumns(shotTable))
            {
                if(tableHasRequiredColumns(receiverTable))
                {
                    return true;
                }
            }
            return false;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
            return false;
        }
    }

    protected void refreshAll()
    {
        try
        {
            redrawMap();
            updateGatherDisplay();
            updateOffsetView(false, false);
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void redrawMap()
    {
        try
        {
            PlotCanvas canvas = mainPanel.getCanvas();
            canvas.clearLayers();
            canvas.clearHandlers();
            if(shotLayer != null)
            {
                canvas.addLayer(shotLayer, -9999);
            }
            if(receiverLayer != null)
            {
                canvas.addLayer(receiverLayer, -9999);
            }
            if(gatherCheckBox != null)
            {
                if(gatherCheckBox.isSelected())
                {
                    SparseCmpGatherManager manager = RefractionHelper.getInstance().getCmpGatherManager();
                    if(manager.size() > 0)
                    {
                        GatherPaintable paintable = new GatherPaintable(manager);
                        canvas.addLayer(paintable, -9999); // Legge til gather-dots på kartet
                    }
                }
            }
            GliWorkspace workspace = RefractionHelper.getInstance().getGliWorkspace();
            canvas.addLayer(workspace, -9999);

            canvas.getTransform().setLayerType(ViewTransform.LayerType.Basemap);
            canvas.updateView();
            canvas.clearHandlers();
            canvas.addDefaultHandlers();
            canvas.addHandler(clickHandler);
            canvas.addHandler(keyHandler);
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void updateOffsetView(boolean updateResults_, boolean triggerPaint)
    {
        try
        {
            GliWorkspace workspace = RefractionHelper.getInstance().getGliWorkspace();
            PlotCanvas canvas = offsetPanel.getCanvas();
            offsetPanel.setHorizontalLabel(TEXTS[50]);
            offsetPanel.setVerticalLabel(TEXTS[48]);
            GridPaintable grid = new GridPaintable();
            grid.autoScaleX = true;
            grid.autoScaleY = true;
            canvas.clearLayers();
            canvas.addLayer(grid, 2000);
            if(triggerPaint || previousModel != workspace.getModel())
            {
                previousModel = workspace.getModel();
                if(previousModel != null)
                {
                    previousModel.compute(useCorrection);
                    if(previousModel.isSolved())
                    {
                        previousModel.curveColor = Color.RED;
                    }
                }
            }
            if(previousModel != null)
            {
                canvas.addLayer(previousModel, 2001);
            }

            // Vi legger til de valgte verdiene
            if(updateResults_)
            {
                inputWidget.transferPicks(currentModel, true);
                currentModel.compute(useCorrection);
                if(currentModel.isSolved())
                {
                    canvas.addLayer(currentModel, 2000);
                }
            }
            canvas.getTransform().setLayerType(ViewTransform.LayerType.Inverted);
            canvas.updateView();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void updateSelection()
    {
        boolean verbose = GliSplitPanel.isVerbose();
        try
        {
            done:
            {
                skipToCmp:
                {
                    skipTo2D:
                    {
                        selectedX = clickHandler.clickX;
                        selectedY = clickHandler.clickY;
                        if(gatherCheckBox.isSelected()) break skipToCmp;
                        if(!RefractionHelper.getInstance().is3D()) break skipTo2D;

                        Grid3D_Conversion grid = RefractionHelper.getInstance().getGrid3D();
                        grid.setWorldLocation(clickHandler.clickX, clickHandler.clickY);
                        int windowIndex = windowComboBox.getSelectedIndex();

                        // Nå får vi tak i alle dataene
                        displayEnsemble.clearTraces(false);
                        RefractionHelper.getInstance().ensemble_Bin3D(displayEnsemble, grid.inlineIndex, grid.crosslineIndex, windowIndex, true);
                        if(verbose) break done;
                    }
                    BinLocator locator = RefractionHelper.getInstance().getBinLocator();
                    int bin = locator.findBin(clickHandler.clickX, clickHandler.clickY);
                    int windowIndex = windowComboBox.getSelectedIndex();
                    selectedX = locator.getBinX(bin);
                    selectedY = locator.getBinY(bin);

                    // Nå har vi bin-verdiene
                    displayEnsemble.clearTraces(false);
                    RefractionHelper.getInstance().ensemble_Bin2D(displayEnsemble, bin, windowIndex, true);
                    if(verbose) break done;
                }
                SparseCmpGatherManager manager = RefractionHelper.getInstance().getCmpGatherManager();
                manager.selectNearestCMP(clickHandler.clickX, clickHandler.clickY, displayEnsemble);
                selectedX = manager.currentX;
                selectedY = manager.currentY;

                RefractionHelper.getInstance().prepareEnsemble(displayEnsemble, true, true);
                RefractionHelper.getInstance().postProcessEnsemble(displayEnsemble);
            }

            GliWorkspace workspace = RefractionHelper.getInstance().getGliWorkspace();
            double depth;
            if(RefractionHelper.getInstance().units_feet())
            {
                depth = 1000.0;
            }
            else
            {
                depth = 300.0;
            }
            interpolatedValue = interpolateValue(selectedX, selectedY);
            workspace.setLocation(selectedX, selectedY, interpolatedValue, depth);
            if(workspace.getModel() != null)
            {
                workspace.getModel().applyCorrection = velocitySlider.isCheckSelected();
                workspace.getModel().referenceVelocity = velocitySlider.getDoubleValue();
            }
            updateEnsemble(true);

            PlotCanvas canvas = mainPanel.getCanvas();
            canvas.rescale();
            canvas.repaint();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    protected double interpolateValue(double selectedX, double selectedY)
    {
        boolean verbose = GliSplitPanel.isVerbose();
        try
        {
            double sum1 = 0.0;
            double divisorSum = 1e-50; // For å ta seg av divisjon med 0

            Table_Abstract shotTable = RefractionHelper.getInstance().shotTable();
            Table_Abstract receiverTable = RefractionHelper.getInstance().receiverTable();
            int shotX = shotTable.column_indexOfColumn(TEXTS[15]);
            int shotY = shotTable.column_indexOfColumn(TEXTS[37]);
            int shotT = shotTable.column_indexOfColumn(TEXTS[58]);
            int receiverX = receiverTable.column_indexOfColumn(TEXTS[3]);
            int receiverY = receiverTable.column_indexOfColumn(TEXTS[39]);
            int receiverT = receiverTable.column_indexOfColumn(TEXTS[24]);
            int shotInactive = shotTable.column_indexOfColumn(TEXTS[13]);
            int receiverInactive = receiverTable.column_indexOfColumn(TEXTS[27]);

            // Vektet middel der vekten er 1 / (1 + d^4)
            int row = 0;
            int receiverStart;
            for(;;)
            {
                if(row < shotTable.row_count())
                {
                    boolean inactive = shotTable.getBool(row, shotInactive);
                    receiverStart = inactive ? 1 : 0;
                    if(!verbose) break;
                    if(!inactive)
                    {
                        double foundX = shotTable.getDouble(row, shotX);
                        double foundY = shotTable.getDouble(row, shotY);
                        double foundT = shotTable.getDouble(row, shotT);
                        double deltaX = selectedX - foundX;
                        double deltaY = selectedY - foundY;

                        double rest = deltaX * deltaX + deltaY * deltaY;
                        rest = rest * rest;
                        rest += 1.0;
                        rest = 1.0 / rest;
                        sum1 += rest * foundT;
                        divisorSum += rest; // Summere sammen alle vektene
                    }
                    row++;
                    continue;
                }
                receiverStart = 0;
                break;
            }
            int receiverRow = receiverStart;
            do
            {
                if(receiverRow >= receiverTable.row_count()) break;
                boolean inactive = receiverTable.getBool(receiverRow, receiverInactive);
                if(!inactive)
                {
                    double foundX = receiverTable.getDouble(receiverRow, receiverX);
                    double foundY = receiverTable.getDouble(receiverRow, receiverY);
                    double foundT = receiverTable.getDouble(receiverRow, receiverT);

                    double deltaX = selectedX - foundX;
                    double deltaY = selectedY - foundY;

                    double rest = deltaX * deltaX + deltaY * deltaY;
                    rest = rest * rest;
                    rest += 1.0;
                    rest = 1.0 / rest;
                    sum1 += rest * foundT;
                    divisorSum += rest; // Summere sammen alle vektene
                }
                receiverRow++;
            }
            while(verbose);
            return sum1 / divisorSum;
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
        return 0.0;
    }

    protected void updateEnsemble(boolean updateView)
    {
        boolean verbose = GliSplitPanel.isVerbose();
        try
        {
            work:
            {
                if(displayEnsemble == null)
                {
                    resultEnsemble = null;
                    if(verbose) break work;
                }
                displayEnsemble.copyToOtherEnsemble(workingEnsemble);
                resultEnsemble = sequenceWorker.work(workingEnsemble);
            }
            applyShifts();
            if(updateView)
            {
                updateGatherDisplay();
                if(verbose) return;
            }
            gatherView.refreshDisplay();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    protected void applyShifts()
    {
        boolean verbose = GliSplitPanel.isVerbose();
        try
        {
            if(resultEnsemble == null) return;

            if(!resultEnsemble.dictionary().containsEntry(TEXTS[26], TEXTS[55])) return;
            int offsetIndex = resultEnsemble.dictionary().getEntryIndex(TEXTS[26], TEXTS[55]);

            if(velocitySlider.isCheckSelected())
            {
                double velocity = velocitySlider.getDoubleValue();
                for(int index = 0; index < resultEnsemble.traceCount(); index++)
                {
                    FloatArrayWrapper data = resultEnsemble.trace(index).data();
                    double offset = resultEnsemble.trace(index).header().getDouble(offsetIndex);
                    double timeShift = offset / velocity;
                    timeShift *= 1000; // Bytte fra sekund til millisekund
                    data.addShiftToFirstSampleCoord(0.0f - (float) timeShift);
                    if(!verbose) return;
                }
            }
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void updateGatherDisplay()
    {
        try
        {
            double f = Tools_Widget.extractDouble(frequencyField, 2000.0, 10.0, 22000.0);
            gatherView.setTimeRange(true, 0.0, f);
            gatherView.setEnsemble(0, resultEnsemble);
            gatherView.setScaling(0, true, 0.0, 0.0, true, 0.0, 0.0);
            gatherView.rebuild();
            GliWorkspace workspace = RefractionHelper.getInstance().getGliWorkspace();
            if(workspace.getModel() != null)
            {
                workspace.getModel().compute(useCorrection);
                gatherView.setRowPaintable(0, workspace.getModel(), 1000);
            }
            gatherView.redraw();
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void loadLayers()
    {
        try
        {
            shotLayer = FileUtils.loadPointLayer(TEXTS[23], TEXTS[24]);
            receiverLayer = FileUtils.loadPointLayer(TEXTS[7], TEXTS[24]);
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            GliWorkspace workspace = RefractionHelper.getInstance().getGliWorkspace();
            if(source == inputWidget)
            {
                messageLabel.setText(" ");
                useCorrection = false;
                if(inputWidget.pointsChanged)
                {
                    showResult:
                    {
                        if(!inputWidget.isValid())
                        {
                            messageLabel.setForeground(Color.RED);
                            messageLabel.setText(inputWidget.getErrorMessage());
                            break showResult;
                        }
                        messageLabel.setForeground(Color.BLUE);
                        int percent = (int) inputWidget.getPickCount();
                        String message = String.format(TEXTS[54], percent);
                        messageLabel.setText(message);
                    }
                    updateOffsetView(true, false);
                }
                if(inputWidget.modelAccepted)
                {
                    useCorrection = true;
                    if(workspace.getModel() != null)
                    {
                        inputWidget.transferPicks(workspace.getModel(), false);
                        inputWidget.clearPicks();
                        workspace.storeModel();
                    }
                    updateOffsetView(false, true);
                    updateGatherDisplay();
                }
            }
            else if(source == stringListWrapper)
            {
                return;
            }
            if(source == rotationWidget)
            {
                double p = 180.0 * rotationWidget.angle / Math.PI;
                angleField.setText(Double.toString(p));
                refreshAll();
            }
            if(source == leftLimitWidget)
            {
                offsetPanel.getCanvas().getTransform().setHorizontalRange(leftLimitWidget.getMin(), leftLimitWidget.getMax(), leftLimitWidget.isChecked());
                offsetPanel.getCanvas().updateView();
                return;
            }
            if(source == rightLimitWidget)
            {
                offsetPanel.getCanvas().getTransform().setVerticalRange(rightLimitWidget.getMin(), rightLimitWidget.getMax(), rightLimitWidget.isChecked());
                offsetPanel.getCanvas().updateView();
                return;
            }
            if(source == sourceWidget)
            {
                gatherView.setLowerRange(sourceWidget.isChecked(), sourceWidget.getMin(), sourceWidget.getMax());
                return;
            }
            if(source == sequenceWorker)
            {
                if(sequenceWorker.f.e)
                {
                    updateEnsemble(false);
                }
                return;
            }
            if(source == keyHandler)
            {
                if(keyHandler.pressedKey == KeyEvent.VK_R)
                {
                    redrawMap();
                    PlotCanvas canvas = mainPanel.getCanvas();
                    canvas.repaint();
                }
                return;
            }
            if(source == clickHandler)
            {
                updateSelection();
                return;
            }
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event)
    {
    }

    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            if(source == velocitySlider)
            {
                inputWidget.applyCorrection = velocitySlider.isCheckSelected();
                inputWidget.referenceVelocity = velocitySlider.getDoubleValue();
                GliWorkspace workspace = RefractionHelper.getInstance().getGliWorkspace();
                if(workspace.getModel() != null)
                {
                    workspace.getModel().applyCorrection = velocitySlider.isCheckSelected();
                    workspace.getModel().referenceVelocity = velocitySlider.getDoubleValue();
                }
                updateEnsemble(false);
            }
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if(event.getSource() == angleField)
            {
                refreshAll();
                return;
            }
            if(event.getSource() == filterField)
            {
                refreshAll();
                return;
            }
            if(event.getSource() == receiverField)
            {
                refreshAll();
                return;
            }
            if(event.getSource() == cancelButton)
            {
                dispose();
                return;
            }
            if(event.getSource() == saveButton)
            {
                save();
                return;
            }
            if(event.getSource() == recalcButton)
            {
                GliWorkspace workspace = RefractionHelper.getInstance().getGliWorkspace();
                workspace.reset();
                displayEnsemble.clearTraces(true);
                updateEnsemble(true);
                redrawMap();
                return;
            }
        }
        catch(Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
}
