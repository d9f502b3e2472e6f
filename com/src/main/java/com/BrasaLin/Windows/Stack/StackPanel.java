package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinLocator;
import com.BrasaLin.Stack.Flags;
import com.BrasaLin.Stack.SemblanceStack;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Shared.ParameterBinder;
import com.BrasaLin.Windows.Shared.TabStripWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class StackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, StackParameters.Listener, TabInfo {

    //
    //--------------------------------- getSequenceWorker() ----------------------------------------
    //---------------------------------------------------------------------------------------------
    public EnsembleWorker_Sequence getSequenceWorker() {
        return sequenceWorker;
    }

    //
    //--------------------------------- getTabXXX() ------------------------------------------------
    //--------------------------------------( TabInfo )---------------------------------------------
    //
    @Override
    public String       getTitle()      { return STRINGS[47];                                       }
    @Override
    public String       getTooltip()    { return STRINGS[15];                                       }
    @Override
    public String       getIdentifier() { return STRINGS[25];                                       }
    @Override
    public boolean      isTabVisible()  { return true;                                              }

    //
    //------------------------------------- Protected Data --------------------------------------------------
    //-------------------------------------------------------------------------------------------------------
    //
    protected TabStripWidget tabPanel                          = new TabStripWidget();
    protected SequenceWidget sequenceWidget;
    protected JButton runButton;
    protected EnsembleSettingsWidget settingsWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected JCheckBox traceCheckBox;
    protected JCheckBox headerCheckBox;

    protected ParameterTree parameters = new ParameterTree();
    protected String parameterFilePath;
    protected ParameterBinder formBuilder = new ParameterBinder();

    protected GridLayoutWidget gridLayout;

    protected JTextField minVelocityField   = new JTextField(STRINGS[29]);
    protected JTextField maxVelocityField   = new JTextField(STRINGS[39]);
    protected JTextField traceLimitField = new JTextField(STRINGS[32]);

    protected JTextField minDistanceField   = new JTextField("");
    protected JTextField maxDistanceField   = new JTextField(STRINGS[52]);
    protected JTextField binSpacingField    = new JTextField("");
    protected JTextField startOffsetField   = new JTextField(STRINGS[44]);
    protected JTextField endOffsetField     = new JTextField(STRINGS[4]);
    protected JTextField spacingField       = new JTextField(STRINGS[45]);
    protected JCheckBox dynamicCheckBox = new JCheckBox(STRINGS[58]);

    protected ValueTypeDisplay displayPanel;
    protected PlotPanel canvasPanel = new PlotPanel(false);
    protected JButton resetButton;
    protected JButton refreshButton;

    protected JComboBox<String> binningCombo = new JComboBox<>();
    protected JCheckBox showCmpBox = new JCheckBox(STRINGS[19]);
    protected JButton chooseButton;

    protected ValueType sourceSelector;
    protected RangeInputWidget firstCanvas;
    protected RangeInputWidget secondCanvas;

    protected Ensemble displayEnsemble = new Ensemble();
    protected Ensemble workingEnsemble = new Ensemble();
    protected Ensemble resultEnsemble;

    protected String sourceKey;
    protected StackParameters stackManager;
    protected ClickCaptureListener selectionHandler = new ClickCaptureListener(1);
    protected KeyHandler keyHandler = new KeyHandler();

    protected boolean hasGathers = false;

    private static final String[] STRINGS;

    // Decodes the packed string table used throughout this panel.
    static {
        String[] decoded = new String[64];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001b';
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        outer:
        while (true) {
            int key = 64;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 98;
                            break;
                        case 2:
                            mask = 97;
                            break;
                        case 3:
                            mask = 119;
                            break;
                        case 4:
                            mask = 60;
                            break;
                        case 5:
                            mask = 92;
                            break;
                        default:
                            mask = 107;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                if (phase == 0) {
                    decoded[count++] = value;
                    if ((position += chunkLength) >= packedLength) {
                        STRINGS = decoded;
                        break outer;
                    }
                    chunkLength = packed.charAt(position);
                } else {
                    decoded[count++] = value;
                    if ((position += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0004';
                    position = -1;
                }
                key = 36;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }

    //
    //--------------------------- StackPanel( ) ----------------------------------------------
    //----------------------------------------------------------------------------------------
    //
    public StackPanel () {

        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            stackManager = RefractionHelper.getInstance().getStackParameters();
            stackManager.addListener( this);

            setLeftComponent(createTabs());
            setRightComponent(createRightPanel());

            parameterFilePath = helper.getBasePath() + "" + STRINGS[20];
            parameters.read(parameterFilePath);

            formBuilder.addTextField(STRINGS[2], minVelocityField, STRINGS[42]);
            formBuilder.addTextField(STRINGS[54], maxVelocityField, STRINGS[27]);
            formBuilder.addTextField(STRINGS[21], traceLimitField, STRINGS[56]);
            formBuilder.addTextField(STRINGS[49], minDistanceField, "");
            formBuilder.addTextField(STRINGS[22], maxDistanceField, STRINGS[18]);
            formBuilder.addTextField(STRINGS[48], binSpacingField, "");
            formBuilder.addTextField(STRINGS[53], startOffsetField, STRINGS[61]);
            formBuilder.addTextField(STRINGS[30], endOffsetField, STRINGS[46]);
            formBuilder.addTextField(STRINGS[57], spacingField, STRINGS[8]);
            formBuilder.setParameters(parameters.ParameterTree_get(STRINGS[41]));

            settingsWidget.loadSettings(parameters);
            Messenger.singleton().addListener( this);

            refreshDisplay();

        } catch (Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
    //
    //------------------------------------------ saveState() --------------------------------------------
    //----------------------------------------------------------------------------------------------------
    //
    public void saveState() {
        try {
            formBuilder.saveAll();
            settingsWidget.saveSettings();
            parameters.save(parameterFilePath);
        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }

    //
    //---------------------------------------- onParameterChanged() ---------------------------------------
    //--------------------------------------(StackParameters.Listener)---------------------------------------
    //
    @Override
    public void onParameterChanged( String _state, StackParameters.Value _value) {
    }
    //
    //---------------------------------------  createRightPanel() --------------------------------------------------
    //---------------------------------------------------------------------------------------------------------------
    //
    protected JComponent createRightPanel() {
        try {
            displayPanel = new ValueTypeDisplay( this);
            displayPanel.setSourceKey( sourceSelector.getSourceKey());
            System.out.println(STRINGS[24] + sourceSelector.getSourceKey());
            displayPanel.setSettingsWidget(settingsWidget);
            return displayPanel;
        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
            return null;
        }
    }
    //
    //---------------------------------------------- createFieldPanel() ----------------------------------------------
    //----------------------------------------------------------------------------------------------------------------
    //
    protected JComponent createFieldPanel() {
        try {
            GridLayoutWidget grid = new GridLayoutWidget(0, STRINGS[16]);

            int row = 0;
            grid.addSimple(row++, new JLabel( STRINGS[38]), minVelocityField);
            grid.addSimple(row++, new JLabel( STRINGS[7]), maxVelocityField);
            grid.addSimple(row++, new JLabel( STRINGS[14]), traceLimitField);
            grid.addSimple(row++, new JLabel( STRINGS[55]), minDistanceField);
            grid.addSimple(row++, new JLabel( STRINGS[1]), maxDistanceField);
            grid.addSimple(row++, new JLabel( STRINGS[50]), binSpacingField);

            grid.addSimple(row++, new JLabel( STRINGS[37]), spacingField);
            grid.addSimple(row++, new JLabel( STRINGS[40]), startOffsetField);
            grid.addSimple(row++, new JLabel( STRINGS[23]), endOffsetField);


            dynamicCheckBox.addActionListener(this);
            minVelocityField.addActionListener(this);
            maxVelocityField.addActionListener(this);
            traceLimitField.addActionListener( this);
            minDistanceField.addActionListener( this);
            maxDistanceField.addActionListener( this);
            binSpacingField.addActionListener( this);

            startOffsetField.addActionListener( this);
            endOffsetField.addActionListener(this);
            spacingField.addActionListener( this);
            return grid;

        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
            return null;
        }
    }
    //
    //----------------------------------------- createControlPanel() ------------------------------------------
    //---------------------------------------------------------------------------------------------------------
    //
    protected JComponent createControlPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            sourceSelector = new ValueType( this);
            layout.addComponent( sourceSelector, 0);
            sourceKey = sourceSelector.getSourceKey();

            layout.addComponent( createFieldPanel(), 0);

            String[] str = STRINGS;
            chooseButton = layout.createButton(str[17], this, 0);

            layout.addComponent(showCmpBox, 0);
            showCmpBox.addActionListener(this);

            LinearLayoutWidget sub = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, str[31], 0);
            binningCombo.addItem(str[11]);

            if (RefractionHelper.getInstance().is3D()) {
                for (int k = 1; k <= 3; k++) {
                    int n = 2 * k + 1;
                    String s = String.format(str[34], n, n);
                    binningCombo.addItem(s);
                }
            } else {
                for (int k = 1; k <= 3; k++) {
                    String s = String.format(str[9], 2 * k + 1);
                    binningCombo.addItem(s);
                }
            }
            binningCombo.setSelectedIndex(0);
            sub.addComponent(binningCombo, 10);

            layout.addComponent(new JLabel(str[10]), 0);
            canvasPanel.setGridVisible(false,false);
            canvasPanel.setLegendVisible(false);
            layout.addComponent(canvasPanel, 10);

            selectionHandler.addListener( this);
            keyHandler.addListener( this);

            LinearLayoutWidget hor = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            resetButton = hor.createButton(str[36], this, 0);
            refreshButton = hor.createButton(str[35], this, 0);

            hor.addStretch(10);
            Tools_FontChanger.changeSizeOfFont( layout, -2, null, true);
            return layout;

        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
            return null;
        }
    }
    //
    //---------------------------- createDisplayOptionsPanel() ----------------------------------------------
    //--------------------------------------------------------------------------------------------------------
    //
    protected JComponent createDisplayOptionsPanel() {
        try {
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            String[] str = STRINGS;
            traceCheckBox = new JCheckBox(str[33]);
            headerCheckBox = new JCheckBox(str[63]);

            traceCheckBox.setSelected(true);
            headerCheckBox.setSelected(false);
            traceCheckBox.addActionListener(this);
            headerCheckBox.addActionListener(this);

            layout.addComponent(traceCheckBox, 0);
            layout.addComponent(headerCheckBox, 0);

            layout.createGapLabel( 20);
            settingsWidget = new EnsembleSettingsWidget( str[60]);
            layout.addComponent( settingsWidget, 0);
            layout.addStretch( 10);
            return layout;

        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
            return null;
        }
    }
    //
    //------------------------------------------- createTabs() --------------------------------------------
    //-----------------------------------------------------------------------------------------------------
    //
    protected JComponent createTabs() {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            String path = helper.getBasePath()+ "" + STRINGS[13]  + STRINGS[28];

            LinearLayoutWidget layout = LinearLayoutWidget.vert( 3, null);
            runButton = layout.createButton( STRINGS[6], this, 0);

            sequenceWidget = new SequenceWidget( STRINGS[43], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWidget.loadFile(path);

            layout.addComponent( sequenceWidget, 10);
            sequenceWorker = sequenceWidget.getSequenceWorker();
            sequenceWorker.addListener( this);
            if ( sequenceWorker.size() < 1) {
                sequenceWorker.add(new AgcAmplitudeWorker());
                sequenceWorker.add(new RmsWorker());
            }
            tabPanel.addTab( PanelKind.Basemap, createControlPanel(), STRINGS[12]);
            tabPanel.addTab( PanelKind.Sequence, layout, STRINGS[59]);
            tabPanel.addTab(PanelKind.Wiggle, createDisplayOptionsPanel(), STRINGS[5]);

            tabPanel.setPreferredSize(new Dimension(300, 500));
            Tools_FontChanger.changeSizeOfFont( runButton, 2);
            return tabPanel;
        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
            return null;
        }
    }
    //
    //----------------------------- applyParameters() -------------------------------------------------
    //-------------------------------------------------------------------------------------------------
    //
    protected void applyParameters() {

        try {
            SemblanceStack stack = displayPanel.getSemblanceStack();
            stack.dynamicMode = dynamicCheckBox.isSelected();

            double offsetRange1 = Tools_Widget.extractDouble( startOffsetField, 0, 0, 25000);
            double offsetRange2 = Tools_Widget.extractDouble( endOffsetField, 0, offsetRange1 + 100, 30000);
            stack.setOffsetRange( offsetRange1, offsetRange2);
            displayPanel.setOffsetRange( offsetRange1, offsetRange2);

            double velocityRange1 = Tools_Widget.extractDouble( minVelocityField, 1000, 10, 25000);
            double velocityRange2 = Tools_Widget.extractDouble( maxVelocityField, 7000, velocityRange1 + 100, 30000);
            int traceLimit = Tools_Widget.extractInteger( traceLimitField, 50, 20, 200);
            stack.setVelocityRange( velocityRange1, velocityRange2);
            stack.setTraceLimit(traceLimit);

            double distanceRange1 = Tools_Widget.extractDouble( minDistanceField, 100, 0, 3000);
            double distanceRange2 = Tools_Widget.extractDouble( maxDistanceField, 2000, distanceRange1 + 100, 100000);
            double binSpacing = Tools_Widget.extractDouble( binSpacingField, 8, 1, 32);
            stack.setDistanceRange( distanceRange1, distanceRange2);
            stack.setBinSpacing(binSpacing);

            double vspacing = Tools_Widget.extractDouble( spacingField, 25, 5, 200);
            stack.setLineSpacing( vspacing);
            saveState();

        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
    //
    //------------------------------------------- refreshDisplay() ---------------------------------------
    //----------------------------------------------------------------------------------------------------
    //
    protected void refreshDisplay()  {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            PlotCanvas canvas = canvasPanel.getCanvas();
            canvas.clear();
            canvas.reset();

            canvas.addLayer(FileUtils.readLayer(STRINGS[62]), -9999);
            canvas.addLayer(FileUtils.readLayer(STRINGS[3]), -9999);

            Flags flags = stackManager.getFlags( sourceKey);
            hasGathers = false;

            if ( showCmpBox.isSelected()) {
                SparseCmpGatherManager manager = RefractionHelper.getInstance().getGatherManager();
                if ( manager.size() > 0) {
                    GatherPaintable paintable = new GatherPaintable( manager);
                    canvas.addLayer( paintable, -9999);
                    hasGathers = true;
                }
            }
            canvas.addLayer(flags, -9999);
            canvas.getViewTransform().setLayerType(ViewTransform.LayerType.Basemap);
            canvas.update();
            canvas.reset();
            canvas.draw();
            canvas.addHandler(selectionHandler);
            canvas.addHandler(keyHandler);

        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
    //
    //------------------------------ Listener.handleMessenger() -------------- ---------------------
    //----------------------------------------------------------------------------------------------
    //
    public void handleMessenger( Messenger.Message message, Object original, Object data) {
        try {
        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
    //
    //------------------------------------- getDatabase() ----------------------------------------
    //---------------------------------------------------------------------------------------------
    //
    protected DatabaseConnection getDatabase() {
        try {
            RefractionHelper helper = RefractionHelper.getInstance();
            return helper.getDatabase();
        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
            return null;
        }
    }

    //
    //----------------------------- itemStateChanged() -------------------------------------------
    //---------------------------------------(ItemListener)---------------------------------------
    //
    @Override
    public void itemStateChanged( ItemEvent evt) {

    }
    //
    //----------------------------------- loadFile() -----------------------------------------------
    //----------------------------------------------------------------------------------------------
    //
    protected void loadFile() {
        try {
            String s = Tools_Chooser.getFileName();
            if ( s.length() < 3) return;
            Flags flags = stackManager.getFlags( sourceKey);
            flags.load(s);
            stackManager.save( sourceKey);
            refreshDisplay();
        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
    //
    //------------------------------------ ActionListener.actionPerformed() --------------------------------
    //-------------------------------------------------------------------------------------------------------
    //
    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            if ( e.getSource() == chooseButton) {
                loadFile();
                return;
            }
            if ( e.getSource() == showCmpBox) {
                refreshDisplay();
                return;
            }
            if ( e.getSource() == runButton) {
                runButton.setForeground(Color.BLACK);
                runSequence(false);
            }
            if ( e.getSource() == traceCheckBox) {
                displayPanel.setTraceVisible(traceCheckBox.isSelected());
                return;
            }
            if ( e.getSource() == headerCheckBox) {
                displayPanel.setHeaderVisible(headerCheckBox.isSelected());
                return;
            }
            if ( e.getSource() == minVelocityField || e.getSource() == maxVelocityField ||
                 e.getSource() == traceLimitField) {
                 applyParameters();
            }  else if ( e.getSource() == minDistanceField || e.getSource() == maxDistanceField ||
                    e.getSource() == startOffsetField || e.getSource() == endOffsetField ||
                    e.getSource() == binSpacingField || e.getSource() == spacingField) {

                applyParameters();
            } else {
                if ( e.getSource() == refreshButton) refreshDisplay();
                return;
            }

            displayPanel.refreshLayout();
            displayPanel.updateAxes();
            displayPanel.repaintAll();

        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
    //
    //------------- updateSelectedGather --------------------
    //-------------------------------------------------------
    //
    public void updateSelectedGather() {
        try {
            Flags flags = stackManager.getFlags(sourceKey);
            if ( hasGathers) {
                RefractionHelper helper = RefractionHelper.getInstance();
                SparseCmpGatherManager manager = helper.getGatherManager();
                manager.selectNearestCMP( selectionHandler.worldX, selectionHandler.worldY, displayEnsemble);

                helper.getHeaderSource().traceTable().fillEnsembleHeaders(displayEnsemble);
                helper.processEnsemble(displayEnsemble, true, true);
                helper.applyStatics(displayEnsemble);


                int i = canvasPanel.toIndexX(manager.currentX);
                int j = canvasPanel.toIndexY(manager.currentY);
                flags.select(i, j);
                runSequence(true);
            }
            else {
                boolean selected = flags.select(selectionHandler.indexX, selectionHandler.indexY);
                if (selected) {
                    binEnsemble();
                }
            }

            PlotCanvas canvas = canvasPanel.getCanvas();
            canvas.redraw();
            canvas.repaint();
        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
    //
    //----------------------------- runSequence() ---------------------------------------------
    //-----------------------------------------------------------------------------------------
    //
    protected void runSequence( boolean refreshWindow ) {
        try {

            if (displayEnsemble == null) {
                resultEnsemble = null;
            } else {

                displayEnsemble.copyToOtherEnsemble(workingEnsemble);
                resultEnsemble = sequenceWorker.work(workingEnsemble);
            }

            applyParameters();
            displayPanel.setEnsemble( resultEnsemble);

            long time = System.currentTimeMillis();
            displayPanel.refreshLayout();
            time = System.currentTimeMillis() - time;

            System.out.println( STRINGS[26] + time + STRINGS[51] + resultEnsemble.traceCount());

            displayPanel.updateAxes();
            displayPanel.repaintAll();
            runButton.setForeground(Color.BLACK);
            runButton.repaint();

        }
        catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
    //
    //-------------------------------- binEnsemble() --------------------------------------------------
    //-------------------------------------------------------------------------------------------------
    //
    public void binEnsemble() {
        try {
            prepare();
            Flags flags = stackManager.getFlags(sourceKey);
            if (RefractionHelper.getInstance().is3D()) {
                Grid3D_Conversion grid = RefractionHelper.getInstance().getGrid3D();
                int m = binningCombo.getSelectedIndex();

                grid.setWorldLocation( flags.geometry.x, flags.geometry.y);
                displayEnsemble.clearTraces( false);
                RefractionHelper.getInstance().ensemble_Bin3D( displayEnsemble, grid.inlineIndex, grid.crosslineIndex, m, true);

            }
            else {
                BinLocator locator = RefractionHelper.getInstance().getBinLocator();
                int m = binningCombo.getSelectedIndex();
                int n = locator.findBin(flags.geometry.x, flags.geometry.y);

                displayEnsemble.clearTraces( false);
                RefractionHelper.getInstance().ensemble_Bin2D(displayEnsemble, n, m, true);
            }
            runSequence( true);
        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }

    public void prepare() {

    }

    //
    //--------------------------------- handleGenericObjectListener() --------------------------------------
    //----------------------------------------------------------------------------------------------------------
    //
    @Override
    public void handleGenericObjectListener(Object obj1, Object obj2) {
        try {
            if ( obj1 == displayPanel) {


            }
            else if ( obj1 == sourceSelector) {
                System.out.println(STRINGS[0]);
                sourceKey = sourceSelector.getSourceKey();
                displayPanel.setSourceKey( sourceKey);
                displayPanel.setEnsemble((Ensemble) null);
                refreshDisplay();
            }
            else if ( obj1 == keyHandler) {
                if ( keyHandler.keyCode == KeyEvent.VK_R) {
                    Flags flags = stackManager.getFlags( sourceKey);
                    flags.move( (int) keyHandler.deltaX, (int) keyHandler.deltaY);
                    if ( flags.geometry == null) prepare();

                    stackManager.save( sourceKey);
                    canvasPanel.getCanvas().repaint();
                }
            }
            else if ( obj1 == sequenceWorker) {
                runButton.setForeground(Color.red);
            }
            else if ( obj1 == selectionHandler) {
                updateSelectedGather();
            }

        } catch ( Exception ex) {
            ExceptionMonitor.add( ex);
        }
    }
} // end of StackPanel Class
