package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.BinLocator;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionProfile;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Tools.PanelKind;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraphView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSettingsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickCaptureListener;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolylineListener;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.RangeInputWidget;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsRunner;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Shared.TabStripWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class InteractiveTomographyPanel extends JSplitPane
    implements 
         ActionListener,
         GenericObjectListener.Listener,
         IParameterWidgetListener,
         TabInfo
{
    //
    // Attributes 
    //
    protected Ensemble sourceEnsemble = new Ensemble();
    protected Ensemble workingEnsemble = new Ensemble();
    protected Ensemble resultEnsemble = new Ensemble();
    protected JComboBox <String>windowSizeCombo = new JComboBox<String>();
    
    protected EnsembleGraphView ensembleView;
    protected EnsembleSettingsWidget traceDisplay;
    protected SequenceWidget sequencePanel;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected RangeInputWidget traceFilterWidget;
    protected RangeInputWidget lowerLimitWidget;
    protected RangeInputWidget upperLimitWidget;
    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    protected PolylineListener pickHandler = new PolylineListener();
    protected double pickX;
    protected double pickY;
    protected double pickValue;
    
    protected JCheckBox sparseGatherCheck;
    protected PlotPanel mapCanvas = new PlotPanel(false);
    protected JButton applyButton;
    protected PointSymbolLayer primaryOverlay = null;
    protected PointSymbolLayer secondaryOverlay = null;
    protected ClickCaptureListener clickHandler;
    protected KeyHandler keyHandler;
    protected JTextField velocityField = new JTextField(STRINGS[3]);
    protected JButton eikonalButton;
    protected JButton vnsButton;
    protected LinearLayoutWidget controlLayout; 
    protected TableScrollPane sidebarSlot;
    protected TableScrollPane footerSlot; 
    
    protected PlotPanel offsetCanvas = new PlotPanel(false);
    protected SliderWidget velocitySlider;
    
    protected RefractionProfile highlightPick = new RefractionProfile();

    //Model runners
    protected EikonalRunner eikonalRunner;
    protected VnsRunner vnsRunner;
    
    protected RefractionProfile selectedPick = null;
    protected float[] bufferX = new float[100];
    protected float[] bufferY = new float[100];
    
    private static final String[] STRINGS;
    
    //Decodes the string table
    static
    {
        String[] table = new String[53];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int salt = 125;
        boolean lastPart = false;
        if (data.isEmpty()) { java.util.Arrays.fill(table, ""); } else
        while(true)
        {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for(int index = 0; index < chars.length; ++index)
            {
                int mask;
                switch(index % 7)
                {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (salt ^ mask));
            }
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if(position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if(lastPart)
            {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\b';
            position = -1;
            salt = 101;
            lastPart = true;
        }
        STRINGS = table;
    }
    
    //
    // Implementation of TabInfo
    //
    @Override
    public String getTitle()
    {
        return STRINGS[42];
    }
    
    
    @Override
    public String getTooltip()
    {
        return STRINGS[46];
    }
    
    
    @Override
    public String getIdentifier()
    {
        return STRINGS[51];
    }
    
    
    @Override
    public boolean isTabVisible()
    {
        return true;
    }

    
    public InteractiveTomographyPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        
        try{
            //
            // Initialize
            //
            highlightPick.verbose = false;
             
            RefractionHelper.instance();
            
            //
            // Lay out components and wire-up events
            //
            setLeftComponent(createLeftPanel());
           
            this.setRightComponent(createSplitPanel());
            
            //
            // Load / Refresh data
            //
            
            //Read overlays
            loadOverlays();
               
            //Plot the canvases for the first time
            refreshCanvas();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        } 
    }
    

    public void refreshModel()
    {
        try{
            RefractionHelper rh = RefractionHelper.instance();
            
            rh.modelStore().apply(rh.modelSettings());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }     
    }

    protected JComponent createControlPanel()
    {
        JComponent workingObject = null;
        
        String returnString = MenuHelp.getFlag();
        try{
            LinearLayoutWidget controlLayout =  new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            //Sparse Gather options
            sparseGatherCheck = new JCheckBox(STRINGS[33]);
            if(RefractionHelper.instance().is3D() == true)
            {
                LinearLayoutWidget sparseGatherBox = controlLayout.createVertical(3, STRINGS[24], 0);
                sparseGatherBox.addComponent(sparseGatherCheck, 0);
                sparseGatherBox.createLabel(STRINGS[39], 0, 0);
                
                SparseCmpGatherManager sparseGatherManager =  RefractionHelper.instance().sparseGatherManager();                
                sparseGatherCheck.setSelected(sparseGatherManager.valid());
                sparseGatherCheck.setEnabled(sparseGatherManager.valid());
                sparseGatherCheck.addActionListener(this);
                
                if(returnString != null)
                {
                    sparseGatherCheck.setSelected(false);
                    sparseGatherCheck.setEnabled(false);
                }
            }
            else
            {
                sparseGatherCheck.setSelected(false);
                sparseGatherCheck.setEnabled(false);
            }
            
            eikonalButton = new JButton(STRINGS[1]);
            eikonalButton.addActionListener(this);
            
            vnsButton = new JButton(STRINGS[6]);
            vnsButton.addActionListener(this);
            
            
            velocityField.addActionListener(this);
            
            GridLayoutWidget gridLayout = controlLayout.createGridLayoutWidget(0, STRINGS[15], 0);
            gridLayout.addSimple(0, new JLabel(STRINGS[37]), velocityField);
            gridLayout.addSimple(1, new JLabel(" "), eikonalButton);
            gridLayout.addSimple(2, new JLabel(" "), vnsButton);
            
            
            LinearLayoutWidget windowLayout = controlLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[2], 0);
            
            windowSizeCombo.addItem(STRINGS[32]);
            if(RefractionHelper.instance().is3D() == true)
            {
                for(int i=1; i<11; ++i){
                    int windowCells = 2 * i + 1;

                    String currentItem = String.format(STRINGS[34], 
                                                 windowCells,
                                                 windowCells);

                    windowSizeCombo.addItem(currentItem);
                    
                    if(returnString != null)
                    {
                        break;
                    }
                }
            }
            else
            {
                for(int i=1; i<11; ++i){
                    int windowCells = 2 * i + 1;

                    String currentItem = String.format(STRINGS[13], 
                                                 windowCells);

                    windowSizeCombo.addItem(currentItem);
                    if(returnString != null)
                    {
                        break;
                    }
                }
            }
            if(returnString == null)
            {
                windowSizeCombo.setSelectedIndex(1);

                windowLayout.addComponent(windowSizeCombo, 10);
                
                controlLayout.createLabel(STRINGS[16], 2, 0);
                controlLayout.createLabel(STRINGS[49], 2, 0);
                mapCanvas.setControls(false, false);
                mapCanvas.setEditable(true);
                controlLayout.addComponent(mapCanvas, 10); 
            }
                
            LinearLayoutWidget tom2 = controlLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            applyButton = tom2.createButton(STRINGS[21], this, 0);
            tom2.addStretch(10);

            
            clickHandler = new ClickCaptureListener(1);
            clickHandler.addListener(this);
            keyHandler = new KeyHandler();
            keyHandler.addListener(this);
            
            workingObject = controlLayout;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return workingObject;
    }

    protected JComponent createLeftPanel()
    {
        JComponent workingObject = null;
        
        try{
            //add properties panel
            sequencePanel = new SequenceWidget(
                                STRINGS[38], 
                                EnsembleWorker_Sequence.SequenceType.Interactive);
            
            sequenceWorker = sequencePanel.getSequenceWorker();
            sequenceWorker.addListener(this);
            
            //add wiggle panel
            LinearLayoutWidget wiggleLayout =  new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            traceDisplay = new EnsembleSettingsWidget(null);
            traceDisplay.setOptions(false, true);
            traceDisplay.setCompact(true);
            traceDisplay.build();

            wiggleLayout.addComponent(traceDisplay, 0);
            wiggleLayout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(wiggleLayout, -2, null, true);

            
            //
            //Load tabs into tab widget on left side of screen
            //
            TabStripWidget tabbedPanel = new TabStripWidget();
            tabbedPanel.addTab(PanelKind.Basemap, createControlPanel(), STRINGS[30]);
            tabbedPanel.addTab(PanelKind.Sequence, sequencePanel, STRINGS[35]);
            tabbedPanel.addTab(PanelKind.Wiggle, wiggleLayout, STRINGS[11]);
            
            workingObject = tabbedPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return workingObject;
    }
    
    protected JComponent createTracePanel()
    {
        JComponent workingObject = null;
        
        try{
            //
            //Trace panel
            //
            LinearLayoutWidget traceLayout = LinearLayoutWidget.vert(0, null);
  
            LinearLayoutWidget traceLimitsLayout = traceLayout.createHorizontal(0, null,  0);
            
            //Create limits widget
            traceFilterWidget = new RangeInputWidget(STRINGS[41], STRINGS[44]);
            traceFilterWidget.getChangeListener().addListener(this);
            traceLimitsLayout.addComponent(traceFilterWidget, 2);
            
            // Create velocity slider
            velocitySlider = new SliderWidget(
                                this,
                                STRINGS[47], 
                                STRINGS[50], 
                                0, 
                                3000.0, 1000.0, 22000.0 );
            
            traceLimitsLayout.addComponent(velocitySlider, 3);
            
            //Trace display, includes status bar
            ensembleView = new EnsembleGraphView(1); 
            ensembleView.setPadding(0, 0);
            ensembleView.displayMode = 0;
            ensembleView.setSortMode(EnsembleSortMode.TraceHeader);
            ensembleView.setOffsetHeader(STRINGS[19], STRINGS[36]);
            ensembleView.setSettingsWidget(traceDisplay);
            traceLayout.addComponent(statusLabel, 0);
            traceLayout.addComponent(ensembleView, 10);
            ensembleView.initialize();
            ensembleView.addEventHandler(0, pickHandler);
            pickHandler.addListener(this);
            
            
            workingObject = traceLayout;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        } 
        return workingObject;
    }

    
    protected JComponent createOffsetPanel()
    {
        JComponent workingObject = null;
        
        try{
            //
            //Offset panel
            //            
            LinearLayoutWidget offsetLayout = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget offsetLimitsLayout = offsetLayout.createHorizontal(0, null, 0);

            //Create limits widgets
            upperLimitWidget = new RangeInputWidget(STRINGS[23], STRINGS[40]);
            upperLimitWidget.getChangeListener().addListener(this);
            offsetLimitsLayout.addComponent(upperLimitWidget, 2); 
            
            lowerLimitWidget = new RangeInputWidget(STRINGS[31], STRINGS[44]);
            lowerLimitWidget.getChangeListener().addListener(this);
            offsetLimitsLayout.addComponent(lowerLimitWidget, 2);
            
            offsetCanvas.setEditable(false);
            offsetLayout.addComponent(offsetCanvas, 10);

            workingObject = offsetLayout;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return workingObject;
    }
  
    
    protected JComponent createSplitPanel()
    {
        JComponent workingObject = null;
        
        try{
            //
            //split panel
            //
            JSplitPane splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPanel.setLeftComponent(createTracePanel());
            splitPanel.setRightComponent(createOffsetPanel());

            workingObject = splitPanel;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return workingObject;
    }
    
    
    //
    // Implementation of IParameterWidgetListener
    //
    public void handleParameterWidgetChanged(Object source)
    {
        try{
            if(source == velocitySlider)
            {
                pickHandler.applyCorrection = velocitySlider.isCheckSelected();
                pickHandler.referenceVelocity = velocitySlider.getDoubleValue();
                
                //Save the velocity to be used as a reference
                RefractionHelper rh = RefractionHelper.instance();
                TomographyModel eikonalModel = rh.tomographyModel();

                if(eikonalModel.selectedProfile() != null)
                {
                    eikonalModel.selectedProfile().applyCorrection =
                            velocitySlider.isCheckSelected();
                    
                    eikonalModel.selectedProfile().referenceVelocity =
                           velocitySlider.getDoubleValue(); 
                }

                reloadEnsemble(false);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    //
    // Methods
    //
    protected void loadOverlays()
    {
        try {
            primaryOverlay = FileUtils.loadOverlay(
                    STRINGS[14],
                    STRINGS[12]);

            secondaryOverlay = FileUtils.loadOverlay(
                    STRINGS[29],
                    STRINGS[28]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    protected void refreshCanvas()
    {
        try{
            PlotCanvas canvas = mapCanvas.canvas();
            
            canvas.clearPaintables();

            canvas.resetZoom();
            if(primaryOverlay != null)
            {
                canvas.addPaintable(primaryOverlay, -9999);
            }
            if(secondaryOverlay != null)
            {
                canvas.addPaintable(secondaryOverlay, -9999);
            }
            
            //Sparse Gather Display
            if(sparseGatherCheck != null)
            {
                if(sparseGatherCheck.isSelected() == true)
                {
                    SparseCmpGatherManager sparseGatherManager =  RefractionHelper.instance().sparseGatherManager();
                    if(sparseGatherManager.size() > 0)
                    {
                        GatherPaintable gatherPaintable = new GatherPaintable(sparseGatherManager);
                        canvas.addPaintable(gatherPaintable, -9999);
                    }
                }
            }
            
            RefractionHelper rh =  RefractionHelper.instance();
            TomographyModel eikonalModel = rh.tomographyModel();
            canvas.addPaintable(eikonalModel, -9999);

            canvas.transform().setLayerType(ViewTransform.LayerType.Basemap);
            
            canvas.redraw();
            canvas.resetZoom();
            canvas.fitToContent();
            canvas.addEventHandler(clickHandler);
            canvas.addEventHandler(keyHandler);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        } 
    }
    
    
    public void runEikonal()
    {
        try{
            RefractionHelper rh = RefractionHelper.instance();
            TomographyModel model = rh.tomographyModel();
            
            int movedCount = model.pickCount();
            if(movedCount < 1)
            {
                //No picks to work with!
                JOptionPane.showMessageDialog(null, STRINGS[5], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            //Initialize the eikonal runner
            model.preparePicks();
            if(eikonalRunner == null)
            {
                eikonalRunner = new EikonalRunner( EikonalRunner.SolverType.Eikonal3D,
                                                   EikonalRunner.PickMode.InteractivePicks);
            }
            
            eikonalRunner.configure(); 
            if(eikonalRunner.accepted == false)
            {
                return;
            }
            
            SharedApplicationData.singleton().getComponentManager().showComponent(
                                    MenuHelp.class.getName(),
                                    STRINGS[4],
                                    STRINGS[48],
                                    true);
            
            // Send this model over to the eikonal model component
            Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, eikonalRunner.getModel());   
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        } 
    }
    
    
    public void runVns()
    {
        try {
            RefractionHelper rh = RefractionHelper.instance();
            TomographyModel model = rh.tomographyModel();
            
            int movedCount = model.pickCount();
            if(movedCount < 1)
            {
                //No picks to work with!
                JOptionPane.showMessageDialog(null, STRINGS[26], "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            //Initialize the VNS runner
            model.preparePicks();
            if(vnsRunner == null)
            {
                vnsRunner = new VnsRunner(VnsRunner.VnsPickMode.InteractivePicks);
            }
            
            vnsRunner.configure(); 
            if(vnsRunner.accepted == false)
            {
                return;
            }
                      
            SharedApplicationData.singleton().getComponentManager().showComponent(
                    TomographyPanel.class.getName(),
                     STRINGS[22],
                     STRINGS[45],
                    true);
                    
            // Send this model over to the VNS model component
            Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, vnsRunner.getModel());
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        } 
    }
    
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try{
            //Velocity field changed
            if(e.getSource() == velocityField){
                reloadEnsemble(true);
                return;
            }
            
            //Run VNS button
            if(e.getSource() == vnsButton)
            {
                runVns();
            }
            
            //Run EIKONAL button
            if(e.getSource() == eikonalButton)
            {   
                runEikonal();
            }

            //Apply button
            if(e.getSource() == applyButton){
                
                RefractionHelper rh = RefractionHelper.instance();
                TomographyModel model = rh.tomographyModel();
                model.applyPicks();
                                
                sourceEnsemble.clearTraces(true);
                
                reloadEnsemble(true);
                refreshCanvas();             
            }

            
            //Sparse gather checked
            if(e.getSource() == sparseGatherCheck)
            {
                refreshCanvas(); 
                return;
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } 
    }
    
    
    public void updateVelocityDisplay()
    {  
        try{
            //Find the user input velocity
            double velocityValue = Tools_Widget.extractDouble(
                                        velocityField,
                                        2000.0,
                                        100.0,
                                        22000.0);
            
            ensembleView.setReduction(true, 0.0, velocityValue);
            ensembleView.setEnsemble(0, resultEnsemble);
            ensembleView.setAxisLimits(0, true, 0.0, 0.0, true, 0.0, 0.0);
            ensembleView.update();
            
            RefractionHelper rh = RefractionHelper.instance();
            TomographyModel eikonalModel = rh.tomographyModel();
            if(eikonalModel.selectedProfile() != null)
            {                
                eikonalModel.selectedProfile().computeBounds();
                eikonalModel.selectedProfile().update();
                ensembleView.setRowPaintable(0, eikonalModel.selectedProfile(), 1000);
            }

            ensembleView.rescale();
                      
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void reloadEnsemble(boolean isVelocityUpdate)
    {
        String returnString = MenuHelp.getFlag();
        try{
            if(sourceEnsemble == null)
            {
                resultEnsemble = null;
            }
            
            if(sourceEnsemble != null || returnString != null)
            {
                // Run sequence
                sourceEnsemble.copyToOtherEnsemble(workingEnsemble);
                resultEnsemble = sequenceWorker.work(workingEnsemble);
            }
          
            // Apply Shifting if Necessary
            applyOffsetShifts();
            
            if(isVelocityUpdate == true)
            {
                updateVelocityDisplay();
                
                if(returnString == null)
                {
                    return;
                }
            }
            //
            // Plot the result
            //
            ensembleView.redraw();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    protected void applyOffsetShifts()
    {        
        String returnString = MenuHelp.getFlag();
        try{
            if(resultEnsemble == null)
            {
                return;
            }
            
            int baseHeaderIndex;
            EnsembleHeaderDictionary hd = resultEnsemble.dictionary();
            
            if(hd.containsEntry(STRINGS[7], STRINGS[8]) == false)
            {
                return;
            }
            
            baseHeaderIndex = resultEnsemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[36]);
            resultEnsemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[0]);
            resultEnsemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[27]);
            resultEnsemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[28]);
            resultEnsemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[0]);
            resultEnsemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[27]);
            resultEnsemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[28]);
            
            
            if(velocitySlider.isCheckSelected() == true)
            {
                double refVelocity = velocitySlider.getDoubleValue();
                
                //Shift each trace by its header value over the reference velocity
                for(int i=0; i<resultEnsemble.traceCount(); ++i)
                {
                    FloatArrayWrapper data = resultEnsemble.trace(i).data();
                    double offValue = resultEnsemble.trace(i).header().getDouble(
                            baseHeaderIndex);
                    
                    float correction = (float)(1000.0 * offValue/refVelocity);
                    
                    data.addShiftToFirstSampleCoord(0.0f - correction);
                    
                    if(returnString != null)
                    {
                        break;
                    }
                }      
            }
            
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    public void refreshOffsetCanvas(boolean addPlotlays, boolean traceChange)
    {
        try{
            RefractionHelper rh =  RefractionHelper.instance();
            TomographyModel eikonalModel = rh.tomographyModel();
            
            PlotCanvas durationCanvas = offsetCanvas.canvas();
            offsetCanvas.setXAxisLabel(STRINGS[17]);
            offsetCanvas.setYAxisLabel(STRINGS[9]);
            
            GridPaintable tomoGrid = new GridPaintable();
            
            tomoGrid.horizontalLines = true;
            tomoGrid.verticalLines = true;
            //Add a grid
            durationCanvas.clearPaintables();
            durationCanvas.addPaintable(tomoGrid, 2000);
            
            if(traceChange == true || selectedPick != eikonalModel.selectedProfile())
            {
                //Get the pick
                selectedPick = eikonalModel.selectedProfile();
                if(selectedPick != null)
                {            
                    selectedPick.computeBounds();

                    if(selectedPick.hasPoints() == true)
                    {
                        //Set pick color to red
                        selectedPick.color = Color.RED;
                        selectedPick.update();     
                    }  
                }                       
            }

            if(selectedPick != null)
            {
                durationCanvas.addPaintable(selectedPick, 2001);
            }


            // HOVERING PICK
            if(addPlotlays == true)
            {
                pickHandler.copyTo(highlightPick, true);

                highlightPick.computeBounds();

                if(highlightPick.hasPoints() == true)
                {
                    durationCanvas.addPaintable(highlightPick, 2000);
                }
            }              
            durationCanvas.transform().setLayerType(ViewTransform.LayerType.Inverted);
            durationCanvas.redraw();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void handleGenericObjectListener(Object source, Object userdata)
    {
        String returnString = MenuHelp.getFlag();
        try{ 
            RefractionHelper refRh = RefractionHelper.instance();                             
            TomographyModel eikonalModel = refRh.tomographyModel();
            
            if(source == pickHandler)
            {
                // Update the status bar
                statusLabel.setText(" ");
                if(pickHandler.hovering == true)
                {
                    boolean showValue = pickHandler.hasValue();
                    if(showValue == false)
                    {
                        statusLabel.setForeground(Color.red); 
                        statusLabel.setText(pickHandler.getMessage());
                        showValue = returnString != null;
                    }
                    if(showValue == true)
                    {                      
                        statusLabel.setForeground(Color.blue); 
                        String statusText =
                                String.format(
                                    STRINGS[52], 
                                    (int)pickHandler.getValue());     
                        statusLabel.setText(statusText);
                    }
                    
                    refreshOffsetCanvas(true, false);
                }
                
                if(pickHandler.doubleClicked == true)
                {   
                    if(eikonalModel.selectedProfile() != null)
                    {
                        pickHandler.copyTo(eikonalModel.selectedProfile(), false);
                        pickHandler.reset();
                        eikonalModel.refresh();
                    }
                    refreshOffsetCanvas(false, true);
                    updateVelocityDisplay();
                }
            }
            
            //Axis changed in the offset panel
            if(source == upperLimitWidget)
            {
                offsetCanvas.canvas().transform().setYRange(
                                    upperLimitWidget.isChecked(),
                                    upperLimitWidget.getMin(),
                                    upperLimitWidget.getMax());
                
                //Repaint canvas
                offsetCanvas.canvas().redraw();
                return;
            }
            
            //Axis changed in the offset panel
            if(source == lowerLimitWidget)
            {
                offsetCanvas.canvas().transform().setXRange(
                                    lowerLimitWidget.isChecked(),
                                    lowerLimitWidget.getMin(),
                                    lowerLimitWidget.getMax());
                
                //Repaint canvas
                offsetCanvas.canvas().redraw();
                return;
            }
            
            //Trace range changed
            if(source == traceFilterWidget)
            {
                ensembleView.setLowerRange(traceFilterWidget.isChecked(),
                                traceFilterWidget.getMin(),
                                traceFilterWidget.getMax());
                return;
            }

            //Sequence changed
            if(source == sequenceWorker)
            {
                if(sequenceWorker.options.autoRefresh == true)
                {
                    reloadEnsemble(false);
                }
                return;
            }
            
            //Keyboard entry
            if(source == keyHandler)
            {
                if(keyHandler.keyCode == (int)KeyEvent.VK_R)
                {
                    eikonalModel.removePick(keyHandler.worldX, keyHandler.worldY);

                    //Clear ensemble
                    sourceEnsemble.clearTraces(true);

                    reloadEnsemble(true);
                    refreshCanvas();
                    
                    mapCanvas.canvas().repaint();
                }
                return;
            }
            
            //Map view clicked
            if(source == clickHandler)
            {
                handlePick();
                return;
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void handlePick()
    {
        String returnString = MenuHelp.getFlag();
        try{
            // Get pick coordinates
            pickX = clickHandler.worldX;
            pickY = clickHandler.worldY;
            
            //Select the target traces based on what type of dataset is loaded
            boolean useSparseGather = sparseGatherCheck.isSelected();
            if(useSparseGather == false)
            {
                boolean use2D = RefractionHelper.instance().is3D() == false;
                if(use2D == false)
                {
                    //Find the grid cell at the picked location
                    Grid3D_Conversion conversion = RefractionHelper.instance().gridConversion();
                    conversion.setWorldLocation(clickHandler.worldX, clickHandler.worldY);
                    
                    int windowCells = windowSizeCombo.getSelectedIndex();   
                    sourceEnsemble.clearTraces(false);
                    RefractionHelper.instance().ensemble_Bin3D(
                                sourceEnsemble,
                                conversion.inlineIndex,
                                conversion.crosslineIndex,
                                windowCells,
                                true);    
                    
                    use2D = returnString != null;
                }
                if(use2D == true)
                {
                    //find bin
                    BinLocator bl = RefractionHelper.instance().binLocator();
                    int pickBin = bl.findBin(
                                    clickHandler.worldX, 
                                    clickHandler.worldY);       
                    int windowCells = windowSizeCombo.getSelectedIndex();
                    pickX = bl.binX(pickBin);
                    pickY = bl.binY(pickBin);

                    sourceEnsemble.clearTraces(false);
                    RefractionHelper.instance().ensemble_Bin2D(
                                            sourceEnsemble,
                                            pickBin, 
                                            windowCells, 
                                            true);
                    
                    useSparseGather = returnString != null;
                }
            }
            if(useSparseGather == true)
            {
                SparseCmpGatherManager sparseGatherManager =  RefractionHelper.instance().sparseGatherManager();
                sparseGatherManager.selectNearestCMP(
                               clickHandler.worldX,
                               clickHandler.worldY,
                               sourceEnsemble);          
                
                pickX = sparseGatherManager.currentX;
                pickY = sparseGatherManager.currentY;
                
                RefractionHelper.instance().prepareEnsemble(sourceEnsemble, true, true);
                
                RefractionHelper.instance().finishEnsemble(sourceEnsemble);
            }
            
            //
            //Interpolate value and add pick to model table
            //
            double thicknessValue; 
            TomographyModel eikonalModel = RefractionHelper.instance().tomographyModel();
            
            thicknessValue = 50;
            if(RefractionHelper.instance().units_feet())
            {
                thicknessValue = 50;
            }   
            
            pickValue = interpolateVelocity(pickX, pickY);
            
            eikonalModel.addPick(
                    pickX, 
                    pickY, 
                    pickValue, thicknessValue);
            
            if(eikonalModel.selectedProfile() != null)
            {
                eikonalModel.selectedProfile().applyCorrection =
                        velocitySlider.isCheckSelected();

                eikonalModel.selectedProfile().referenceVelocity =
                        velocitySlider.getDoubleValue();
                
            }
            
            //Update the display
            reloadEnsemble(true);
            
            PlotCanvas mapPlotCanvas = mapCanvas.canvas();
            mapPlotCanvas.updateBounds();
            mapPlotCanvas.repaint();
        } 
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    protected double interpolateVelocity(double x, double y)
    {
        String returnString = MenuHelp.getFlag();
        
        double workingValue = 0.0;
        double workingDistance = 1e-50;
        double finalVelocityValue;
        try{
            //Read both receiver and shot table
            for(int k=1; k<=2; ++k)
            {
                Table_Abstract reflectorTable = RefractionHelper.instance().receiverTable(); 
            
                if(k == 2)
                {
                   reflectorTable = RefractionHelper.instance().shotTable();
                }
                
                // Grab table handles
                int headerX = reflectorTable.column_indexOfColumn(STRINGS[20]);
                int headerY = reflectorTable.column_indexOfColumn(STRINGS[18]);
                int headerV = reflectorTable.column_indexOfColumn(STRINGS[28]);
                int headerU = reflectorTable.column_indexOfColumn(STRINGS[43]);
                
                for(int i=0; i < reflectorTable.row_count(); ++i)
                {
                    boolean skipRow = reflectorTable.getBool(i, headerU);
                    if(returnString != null)
                    {
                        break;
                    }
                    if(skipRow == true)
                    {
                        continue;
                    }
                    
                    //Grab coordinates
                    double tableX = reflectorTable.getDouble(i, headerX);
                    double tableY = reflectorTable.getDouble(i, headerY);
                    double deltaX = (x-tableX);
                    double deltaY = (y-tableY);
                   
                    double tableV = reflectorTable.getDouble(i, headerV);
                    
                    //Calculate squared distance
                    double R2 = deltaX*deltaX + deltaY*deltaY;
                    
                    //Inverse distance weight
                    double W = 1.0/(1.0+R2*R2);

                    //Accumulate
                    workingValue = workingValue + W*tableV;
                    workingDistance = workingDistance + W;                  

                }
                if(returnString != null)
                {
                    break;
                }
            }
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0.0;
        }

        finalVelocityValue = workingValue/workingDistance;
        return finalVelocityValue;
    }
    
}
