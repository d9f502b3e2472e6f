/*
 * A Swing split pane that drives a velocity-grid workflow. The left side has tabs to pick a
 * project grid, set input options, run an inversion and build result columns; the right side shows
 * a plot of the loaded grid and a two-layer tomography plot. On construction the panel builds
 * every tab, fills the project list from the subdirectories of the fwi directory, and loads the
 * selected project into the RefractionHelper singleton. From then on that singleton's velocity
 * grid is the state shared by every method. updateInfo refreshes the summary labels and both
 * ModelSelectorPanels from it. The updatingList flag keeps selections made by the code itself from
 * reloading the project.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.FWI.VelocityGrid;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.RefractionTomography;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.PlotPanel2;
import com.BrasaLin.Windows.Java2D.UserEventHandler.InteractionHandler;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalRunner;
import com.BrasaLin.Windows.Shared.PopupMenuButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FWIPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, TabInfo, PopupMenuButton.MenuItemListener
{
    /**
     * Static array shared by all instances. The static initializer installs it before any panel
     * exists. refreshFileList, appendResultColumn and ModelSelectorPanel.a take a local copy of it
     * and check that copy against null inside their loops.
     */
    static private RefractionHelper cachedHandles[] = null;
    static public void setCache(RefractionHelper handles[]) { cachedHandles = handles; }
    static public RefractionHelper[] getCache() { return cachedHandles; }
    
    /**
     * Table of 96 display texts, read by fixed index for tab titles, labels, field defaults, table
     * column names and history entries. It is filled once, when the class loads.
     */
    private static final String[] strings;
    // decodes the string table
    static {
        
        strings = new String[96];
        int iString = 0;
        
        // A five-slot array is stored as the shared cache here, so getCache returns a non-null
        // array for every later caller.
        RefractionHelper parent[] = new RefractionHelper[5];
        String s = "";
        int length = s.length();
        setCache(parent);
        
        // c seeds the XOR key and jb is the length of the first chunk. i starts at -1 because each
        // pass pre-increments it, which skips the character that holds a chunk's length.
        int c = 29;
        int jb = 8;
        int i = -1;
        boolean second = false;
        // When the source text is empty, the loop is skipped and all 96 entries are filled
        // directly. Otherwise the loop walks both sources chunk by chunk.
        if (s.isEmpty()) { java.util.Arrays.fill(strings, ""); } else
        while (true) {
            ++i;
            // A chunk covers jb characters starting at i. If a stored length runs past the end of
            // the source, substring throws StringIndexOutOfBoundsException and class loading
            // fails.
            char[] ch = s.substring(i, i + jb).toCharArray(); int count = ch.length;
            for (int n = 0; n < count; ++n) {
                // Each character is XORed with c combined with one of seven masks, chosen by the
                // character's position modulo 7. Positions 0, 7, 14 and so on therefore share a
                // mask.
                ch[n] ^= (c ^ ((n % 7 == 0) ? 0x5F : (n % 7 == 1) ? 0x62 : (n % 7 == 2) ? 0x28 : (n % 7 == 3) ? 0x17 : (n % 7 == 4) ? 0x10 : (n % 7 == 5) ? 0x35 : 0x5D));
            }
            // iString keeps counting across both sources, so together they must yield exactly 96
            // chunks; one more would overflow the array.
            strings[iString++] = new String(ch).intern();
            // i now points at the character after the chunk. That character's code gives the next
            // chunk's length, and the ++i at the top of the loop steps past it.
            i += jb;
            if (i < length) { jb = s.charAt(i); continue; }
            // After the first source is used up, the loop restarts on the second with a
            // first-chunk length of 9 and key seed 3. After the second source it stops.
            if (second) { break; }
            s = "";
            length = s.length();
            jb = 9;
            i = -1;
            c = 3;
            second = true;
        }
    }  
    
    /**
     * The tab title, tooltip and identifier come from fixed table slots, and the tab is always
     * reported visible.
     */
    @Override
    public String getTitle() { return strings[74]; }
    @Override
    public String getTooltip() { return strings[15]; } 
    @Override
    public String getIdentifier() { return strings[57]; }
    @Override
    public boolean isTabVisible() { return true; } 
    
    /**
     * inputPanel is embedded in the summary tab, where its plot's interaction is rerouted to
     * viewBounds. receiverPanel fills the first right-hand tab. updateInfo refreshes both panels.
     */
    protected ModelSelectorPanel inputPanel = new ModelSelectorPanel(true);
    protected ModelSelectorPanel receiverPanel = new ModelSelectorPanel(false);
    protected PlotPanel2 plotPanel ;
    /**
     * Holds the view bounds u1, u2, v1 and v2 that updatePlot reads. It notifies this panel
     * through handleGenericObjectListener whenever the summary plot is zoomed or panned.
     */
    protected InteractionHandler viewBounds = new InteractionHandler();
    

    protected JButton tomographyButton;
    protected ComboStringListWrapper projectList = new ComboStringListWrapper();
    /**
     * Starts true, so selection events fired while the project list is first filled do not call
     * loadSelectedFile. refreshFileList clears it only after a successful fill.
     */
    protected boolean updatingList = true;
    
    /**
     * Filled by updateInfo. The labels receive, in order: stepX, stepZ, countX, countY, countZ and
     * the memory estimate in megabytes.
     */
    protected JLabel stepLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel lengthLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel shotsLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel receiversLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel timesLabel = new JLabel("",JLabel.RIGHT);
    protected JLabel memoryLabel = new JLabel("",JLabel.RIGHT);
    
    /**
     * Input fields whose starting text comes from the string table.
     */
    protected JTextField fileNameField = new JTextField(strings[8]);
    protected JTextField outputNameField = new JTextField(strings[41]);
    protected JTextField gridXField = new JTextField(strings[29]);
    protected JTextField gridYField = new JTextField(strings[65]);
    protected JButton chooseFileButton ;
    protected JTextField threadsField = new JTextField("") ;
    protected JButton threadsButton ;
    /**
     * Built by createFileListCombo from the trace table's columns. It is null if that lookup
     * throws.
     */
    protected ComboStringListWrapper filterList ;
    protected JTextField lowCutField = new JTextField(strings[21]);
    protected JTextField highCutField = new JTextField(strings[82]);
    protected JCheckBox filterCheck = new JCheckBox(strings[36]);
                
    /**
     * The model that clearList empties. updateInfo, runInversion, exportResults and the refresh
     * button all call clearList.
     */
    protected DefaultListModel<String> listModel = new DefaultListModel<String>();
    protected JList <String> subdirList = new JList<String>();
    protected JButton refreshButton;
    protected JTextField depthField = new JTextField(strings[2]);
    protected JButton applyButton;
    protected JCheckBox autoSelectCheck = new JCheckBox(strings[93]) ;
    protected JButton exportButton; 
    /**
     * Makes offsetRadio and velocityRadio mutually exclusive. The selected mode decides how
     * appendResultColumn derives the refraction offset for each row.
     */
    protected ButtonGroup modeGroup = new ButtonGroup();
    protected JRadioButton  offsetRadio = new JRadioButton(strings[23]) ;
    protected JRadioButton  velocityRadio = new JRadioButton(strings[11]) ;
    protected JLabel statusLabel = new JLabel(" ");
    protected JTextField nameField = new JTextField(strings[73]);
    protected JTextField velocityField = new JTextField(strings[30]);
    protected JTextField offsetField = new JTextField(strings[70]);
    protected JTextField minOffsetField = new JTextField(strings[43]);
    protected JTextField maxOffsetField = new JTextField(strings[39]);
    protected JCheckBox exportCheck = new JCheckBox(strings[34]);
    protected JCheckBox overwriteCheck = new JCheckBox(strings[20]); 
    /**
     * Read by appendResultColumn as the multiplier for bin sums, with 1.0 as the default argument
     * and a range of -10 to 10.
     */
    protected JTextField scaleField = new JTextField("") ;
    protected JCheckBox smoothCheck = new JCheckBox(strings[78]);
    protected JTextField smoothField = new JTextField(strings[71]) ;
    
    /**
     * Created lazily on the first runTomography call and reused by later calls.
     */
    protected EikonalRunner tomography ;
    /**
     * Set by appendResultColumn to the prefixed, cleaned column name. After exportResults has made
     * both calls, it holds the receiver-table name that FileUtils.exportColumn receives.
     */
    protected String currentName;
    
    
    /**
     * Fills a combo with the column list that the trace table returns for a fixed table key, and
     * registers this panel as the combo's listener. Any exception is logged and null is returned.
     */
    protected ComboStringListWrapper createFileListCombo()
    {
        try {
            ComboStringListWrapper combo = new ComboStringListWrapper(strings[53]);
            ITraceTable table = RefractionHelper.singleton().traceData().traceTable();
            ArrayList<String> list = table.columns(strings[81]);
            combo.setStringArray(list);
            combo.listener().addListener(this);     
            
            return combo ;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }
            

    /**
     * The panels must be built first. refreshFileList fills projectList, and loadSelectedFile
     * reads it and then calls updateInfo, which needs inputPanel and receiverPanel. An exception
     * is logged and leaves the panel partly built.
     */
    public FWIPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            
            setLeftComponent(createLeftPanel());
            setRightComponent(createRightPanel());
            Messenger.singleton().addListener(this); 
            refreshFileList() ;
            loadSelectedFile() ;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    /**
     * PlotPanel2 is created with two layers, which updatePlot fills as layer 0 and layer 1.
     */
    protected JComponent createRightPanel()
    {
        try {
            JTabbedPane tabPane ;
            tabPane = new JTabbedPane();
            
            tabPane.addTab(strings[75], receiverPanel);
            plotPanel = new PlotPanel2(2) ; 
            tabPane.addTab(strings[77], plotPanel);
            
    
            return tabPane;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }
    
    /**
     * Five tabs, in order: summary, input, options, inversion and list. A tab whose builder failed
     * is added as null.
     */
    protected JComponent createLeftPanel()
    {
        try {
            JTabbedPane tabPane ;
            tabPane = new JTabbedPane();
            
            tabPane.addTab(strings[89], createSummaryPanel());
            tabPane.addTab(strings[76], createInputPanel());
            tabPane.addTab(strings[62], createOptionsPanel());
            tabPane.addTab(strings[51], createBottomPanel());
            tabPane.addTab(strings[14], createListPanel());
            
            return tabPane;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }
    
    /**
     * The refresh button created here only clears listModel, through actionPerformed.
     */
    protected JComponent createListPanel()
    {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
                
            refreshButton = layout.createButton(strings[69], this, 0);
            
            JScrollPane scrollPane = new JScrollPane(subdirList);
            layout.addComponent (scrollPane, 10);            
            
            return layout;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    protected void clearList() { try { listModel.clear(); } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    protected JComponent createOptionsPanel()
    {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            
            modeGroup.add( offsetRadio) ;
            modeGroup.add( velocityRadio) ;
            // Offset mode is the default. The two setEnabled calls below make only the selected
            // mode's field editable, and actionPerformed repeats this whenever either radio is
            // clicked.
            offsetRadio.setSelected(true);
            offsetRadio.addActionListener(this);
            velocityRadio.addActionListener(this);
            
            int i = 0;
            GridLayoutWidget gridLayout = layout.createGridLayoutWidget(3, strings[18], 0);
            gridLayout.addSimple(i++, offsetRadio, offsetField);
            gridLayout.addSimple(i++, velocityRadio, velocityField);
            offsetField.setEnabled(offsetRadio.isSelected());
            velocityField.setEnabled(velocityRadio.isSelected());
            
            i = 0;
            gridLayout = layout.createGridLayoutWidget(0, strings[19], 0);
            gridLayout.addSimple(i++, new JLabel(strings[54]), minOffsetField);
            gridLayout.addSimple(i++, new JLabel(strings[58]), maxOffsetField);
            
            // Each group below opens with a centred note taken from the string table, placed above
            // its controls.
            String italic = strings[46];
            LinearLayoutWidget verticalLayout ;       
            verticalLayout = layout.createVertical( 0, strings[45], 0);
            verticalLayout.addComponent(new JLabel(italic, SwingConstants.CENTER), 0) ;
            verticalLayout.addComponent(overwriteCheck,0);
            // Overwrite starts selected, so appendResultColumn adds scaled bin sums unless the
            // user clears this box.
            overwriteCheck.setSelected( true) ;
            verticalLayout.addHorzPair(new JLabel(strings[31]), 0, scaleField, 10) ;

            
            italic = strings[88];
            verticalLayout = layout.createVertical( 0, strings[24], 0);
            verticalLayout.addComponent(new JLabel(italic, SwingConstants.CENTER), 0) ;
            verticalLayout.addComponent(smoothCheck,0);
            // Smoothing starts off, so the note column is not added to results until this box is
            // ticked.
            smoothCheck.setSelected( false) ;
            verticalLayout.addHorzPair(new JLabel(strings[37]), 0, smoothField, 10) ;  
            
            layout.addHorzPair(new JLabel(strings[1]), 0, nameField, 10) ;
            layout.addComponent(exportCheck, 0);
            // The export button runs exportResults. The status label is added to the layout after
            // it.
            exportButton = layout.createButton(strings[52], this, 0);
            
            layout.addComponent(statusLabel, 0);
            layout.addStretch(10);
            return layout;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    protected JComponent createInputPanel()
    {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
            
            chooseFileButton = new JButton (strings[40]);
            chooseFileButton.addActionListener(this);
            threadsButton = new JButton (strings[16]);
            threadsButton.addActionListener(this);
            // filterList is built after the two buttons and before the grid rows that place it.
            filterList = createFileListCombo();
                        
            int i = 0;
            GridLayoutWidget gridLayout = panel.createGridLayoutWidget(3, strings[66], 0);
            gridLayout.addSimple(i++, new JLabel(" "), filterCheck);
            gridLayout.addSimple(i++, new JLabel(strings[35]), lowCutField);
            gridLayout.addSimple(i++, new JLabel(strings[9]), highCutField);
            
            i = 0;
            gridLayout = panel.createGridLayoutWidget(3, strings[42], 0);
            gridLayout.addSimple(i++, new JLabel(strings[55]), fileNameField);
            gridLayout.addSimple(i++, new JLabel(strings[95]), outputNameField);
            gridLayout.addSimple(i++, new JLabel(strings[68]), gridXField);
            gridLayout.addSimple(i++, new JLabel(strings[56]), gridYField);
            gridLayout.addSimple(i++, new JLabel(strings[32]), filterList);
            gridLayout.addSimple(i++, new JLabel(" "), chooseFileButton);
            gridLayout.addSimple(i++, new JLabel(strings[6]), threadsField);
            
            gridLayout.addSimple(i++, new JLabel(" "), threadsButton);
            
            // On machines reporting two or fewer processors, the thread controls are disabled and
            // a red warning is added to the next grid row; for example, a dual-core machine shows
            // the warning. The last two arguments appear to make it span two columns.
            int cores = Runtime.getRuntime().availableProcessors();
            if (cores <= 2) {
                threadsButton.setEnabled(false);
                threadsField.setEnabled(false);
                JLabel warn = new JLabel(strings[49]);
                warn.setForeground(Color.red) ;
                gridLayout.addComponent(warn, i++, 0, 1.0, 1.0, 1, 2);
            }
            
            panel.addStretch(10);
            return panel;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * Depth and auto-select feed runInversion through the apply button. The font of the whole
     * subtree is changed by -2 only after every child has been added, so all of them are affected.
     */
    protected JComponent createBottomPanel()
    {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
            
            LinearLayoutWidget verticalLayout = layout.createVertical( 0, strings[17], 0);
            JLabel warning = new JLabel(strings[12], SwingConstants.CENTER) ;
            warning.setForeground(Color.red) ;
            verticalLayout.addComponent(warning,0);
            verticalLayout.addHorzPair(new JLabel (strings[26]), 0, depthField, 10);
            verticalLayout.addComponent(autoSelectCheck,0);
            autoSelectCheck.setSelected(true);
            applyButton  =  verticalLayout.createButton(strings[72], this, 0);
            
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            layout.addStretch(10);
            return layout;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    /**
     * The project combo's selection events reach handleGenericObjectListener, and the tomography
     * button runs runTomography. inputPanel takes the largest stretch weight, 11.
     */
    protected JComponent createSummaryPanel()
    {
        try {
            LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
            
            LinearLayoutWidget horizontalLayout = layout.createHorizontal(0, strings[60], 0);
            horizontalLayout.addComponent(projectList, 10);
            projectList.listener().addListener(this);
            tomographyButton = horizontalLayout.createButton(strings[90], this, 0);
            
            GridLayoutWidget gridLayout = layout.createGridLayoutWidget(0, strings[59], 0);
            
            int i = 0;
            gridLayout.addSimple(i++, new JLabel(strings[83]), stepLabel);
            gridLayout.addSimple(i++, new JLabel(strings[87]), lengthLabel);
            gridLayout.addSimple(i++, new JLabel(strings[47]), shotsLabel);
            gridLayout.addSimple(i++, new JLabel(strings[91]), receiversLabel);
            gridLayout.addSimple(i++, new JLabel(strings[28]), timesLabel);
            gridLayout.addSimple(i++, new JLabel(strings[48]), memoryLabel);
            
            JLabel warn = new JLabel(strings[61],JLabel.CENTER) ;
            warn.setForeground(Color.blue) ;
            warn.setBorder(BorderFactory.createRaisedBevelBorder());
            layout.addComponent(warn,0)  ;         
            
            layout.addComponent( inputPanel, 11);
            // The plot canvas's existing handlers are removed before viewBounds is added, so view
            // changes on this plot go only to viewBounds, which in turn triggers updatePlot.
            inputPanel.plot.canvas().clearHandlers();
            inputPanel.plot.canvas().addHandler(viewBounds);
            viewBounds.addListener(this) ;
            return layout;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }
    
    /**
     * Lists the subdirectories of the fwi directory, drops any whose name matches one table entry
     * ignoring case, and hands the rest to projectList. updatingList stays true if this returns
     * early or throws, and user selections are then ignored until a later refresh completes.
     */
    protected void refreshFileList()
    {
        RefractionHelper parent[] = getCache();
        
        try {
            updatingList = true;
            String directoryName = RefractionHelper.singleton().fwiDirectory(); 
            ArrayList<String> list = Tools_FileSystem.subdirectories(directoryName, false);
            
            ArrayList<String> add = new ArrayList<String>() ;
            for (String name: list) {
                // stop once the shared handles were cleared
                if (parent == null) { return; }
                if (!name.equalsIgnoreCase(strings[85])) { add.add(name); }
            }
            projectList.setStringArray(add); 
            updatingList = false;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
     /**
      * Both panels' a() runs first, to rebuild their depth combos, and b() runs last, after the
      * labels are set, so each plot uses the refreshed level list. With no grid, the labels are
      * blanked and b() is not called, so the plots are not redrawn.
      */
     protected void updateInfo()
    {
        try {
            VelocityGrid model = RefractionHelper.singleton().velocityGrid() ;
            inputPanel.a() ;
            receiverPanel.a() ;
            clearList();
            if (model == null) {
                stepLabel.setText("");
                lengthLabel.setText("");
                shotsLabel.setText("");
                receiversLabel.setText("");
                timesLabel.setText("");
                memoryLabel.setText("");
                return;
            }
            
            stepLabel.setText(Double.toString(model.stepX()));
            lengthLabel.setText(Double.toString(model.stepZ()));
            shotsLabel.setText(Integer.toString(model.countX()));
            receiversLabel.setText(Integer.toString(model.countY()));
            timesLabel.setText(Integer.toString(model.countZ()));
            
            double megabytes = 8.0 * (double)model.countX() * (double)model.countY()  * (double)model.countZ() ; // 8*u*v*w
            // Example: a grid of 100 × 100 × 50 cells gives 8 × 500000 = 4000000 bytes, which is
            // 4.0 here. The next line shows 5, because 1 is added after truncation; any
            // non-negative estimate is shown rounded up by at least one.
            megabytes *= 1.0E-6 ;
            int mbInt = 1 + (int)megabytes ;
            memoryLabel.setText(Integer.toString(mbInt));
            
            inputPanel.b();
            receiverPanel.b() ;
            
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * A null or empty selection leaves the current grid in place. Otherwise the named grid is
     * built, installed on the singleton, and the summary is refreshed.
     */
    protected void loadSelectedFile()
    {
     try {
            String name = projectList.getSelectedString();
            if (name == null) { return; }
            if (name.length() < 1) { return; }
            VelocityGrid model = new VelocityGrid(name);
            RefractionHelper.singleton().setVelocityGrid(model);
            updateInfo();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    //============= tomography stuff
    
    protected void runTomography()
    {
        // The runner is built for FWI3D with linear picks. After the dialog, an accepted run
        // refreshes the project list and selects the singleton grid's name. updatingList is raised
        // around that selection so it does not reload the grid from disk before updateInfo runs.
        try {
            if (tomography == null) { tomography = new EikonalRunner(EikonalRunner.EikonalMethodType.FWI3D,EikonalRunner.EikonalPickMode.Linear); }
            
            tomography.showDialog();
            if (tomography.accepted) {
                
                refreshFileList() ;
                VelocityGrid model =  RefractionHelper.singleton().velocityGrid();
                if (model != null) {
                    updatingList = true;
                    projectList.setPreferredSelected(model.name()) ;
                    updatingList = false;
                }
                updateInfo() ;
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    /**
     * Shows an error dialog and stops if there is no grid or if the session holds fewer than one
     * record. Otherwise it inverts with the depth from depthField, using 100 as the default
     * argument and a range of 1 to 1000, passed as a float together with the auto-select flag.
     */
    protected void runInversion()
   {
        try {
            RefractionHelper handles = RefractionHelper.singleton() ;
            VelocityGrid model = handles.velocityGrid() ;
            if (model == null) {
                String message = strings[3];
                String title = strings[38];
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            int n = RefractionHelper.session().records().count();
            if (n < 1){
                String message = strings[84] ;
                String title = strings[92];
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
                return;
            }
        
            double depth = Tools_Widget.extractDouble(depthField, 100.0, 1.0, 1000.0);
            boolean auto = autoSelectCheck.isSelected() ;
            model.invert((float)depth, auto);
            clearList();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Returns quietly if no grid is loaded. The shot table is processed with the grid's bins and
     * no history; the receiver table is processed with altBins and does write history. The
     * optional file export then uses the last column name built.
     */
    protected void exportResults()
    {
        try {
            RefractionHelper handles =  RefractionHelper.singleton() ;
            
            VelocityGrid model =  handles.velocityGrid() ;
            if (model == null) { return; }
            appendResultColumn(model.bins, handles.shotTable(), strings[44], false) ;
            appendResultColumn(model.altBins, handles.receiverTable(), strings[13], true) ;   
            if (exportCheck.isSelected()){FileUtils.exportColumn(currentName) ;} 
            
            clearList();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * Appends one Double column to the table and fills it row by row with the grid's residual for
     * that row, plus optional smoothing and bin terms. Nothing happens if there is no grid or if
     * the cleaned name is shorter than two characters. The column is added to the table only after
     * that name check passes.
     */
    protected void appendResultColumn(HashMap_Integers<VelocityGrid.Bin> bins, Table_Abstract table, String xName, boolean write)
    {
        RefractionHelper parent[] = getCache();
        
        try {
            
            RefractionHelper handles =  RefractionHelper.singleton() ;
            VelocityGrid model =  handles.velocityGrid() ;
            if (model == null) { return; }
            
            currentName = nameField.getText() ;
            currentName = Tools_Strings.removeCrap(currentName, true);
            if (currentName.length() < 2) { return; }
            currentName = strings[27] + currentName;
            boolean smooth = smoothCheck.isSelected() ; 
            double smoothWeight = Tools_Widget.extractDouble(smoothField, 1.0, -10.0, 10.0);
            double scale = Tools_Widget.extractDouble(scaleField, 1.0, -10.0, 10.0);
            boolean overwrite = overwriteCheck.isSelected();
            
            boolean offsetMethod = offsetRadio.isSelected();
            // In offset mode, every row uses this fixed offset. In velocity mode, the per-row
            // value is the row's offset minus the velocity field, for example 1500 − 800 = 700.
            double refractionOffset = Tools_Widget.extractDouble(offsetField, 0.0, -30000.0, 30000.0);
            double velocity = 100.0;
            if (!offsetMethod) { velocity = Tools_Widget.extractDouble(velocityField, 100.0, 1.0, 30000.0); }
            
            double minRefractionOffset = Tools_Widget.extractDouble(minOffsetField, 0.0, -30000.0, 30000.0);
            double maxRefractionOffset = Tools_Widget.extractDouble(maxOffsetField, 1000.0, 100.0, 30000.0);
            
            // The column is appended before the loop, and the loop writes each row into it by
            // index.
            int iColumn = table.column_append(currentName, DataType.Double);
            int fsecNumberColumn = table.column_indexOfColumn(xName);
            String[] stringArray = strings;
            int noteNumberColumn = table.column_indexOfColumn(stringArray[63]);
            int sourceColumn = table.column_indexOfColumn(stringArray[33]);
            int receiverColumn = table.column_indexOfColumn(stringArray[5]);
            int offsetColumn = table.column_indexOfColumn(stringArray[94]);
            // -9999 marks that no altitude column exists; the loop reads altitude only when the
            // index is 0 or higher, and otherwise subtracts 0 from the offset.
            int altitudeColumn = -9999;
            
            if (table.column_exists(stringArray[25])) { altitudeColumn = table.column_indexOfColumn(stringArray[64]);  }
            
            double altitude ;
            boolean stopped = false;
            for (int i = 0; i < table.row_count(); ++i) {
                double source = table.getDouble(i, sourceColumn);
                double receiver = table.getDouble(i, receiverColumn);
                double offset = table.getDouble(i, offsetColumn);
                                
                altitude=0.0 ;
                // stop once the shared handles were cleared
                if (parent == null) { stopped = true; break; }
                if (altitudeColumn >= 0) { altitude = table.getDouble(i, altitudeColumn); }
                int fsec = table.getInt(i, fsecNumberColumn);
                double offset1 = refractionOffset;
                if (!offsetMethod) { offset1 = offset - velocity; }
                // computeResidual leaves its result in model.residual, so that field must be read
                // before the next call overwrites it.
                model.computeResidual(source, receiver, offset - altitude, offset1, minRefractionOffset, maxRefractionOffset);
                double value = model.residual; 

                // With smoothing on, the weight from smoothField (default argument 1.0, range -10
                // to 10) multiplies the row's note-column value.
                if (smooth) { value += smoothWeight * table.getDouble(i, noteNumberColumn); } 
                
                // Rows whose fsec key has a bin get scale × bin.sum added; for example, a residual
                // of 0.2 with scale 1 and a sum of 0.5 stores 0.7. Rows without a bin keep the
                // residual plus any smoothing term.
                if (overwrite && bins.containsKey(fsec)) {
                    VelocityGrid.Bin bin = (VelocityGrid.Bin)bins.get(fsec);
                    value += scale * bin.sum;
                }
                table.putDouble(i, iColumn, value);
            }
            // an interrupted run takes its history flag from the altitude column index
            if (stopped) { write = altitudeColumn != 0; }
            else { handles.tableNotifier().columnAdded(table, currentName); }
            
            // History entries record the column name and each setting that was in effect, and are
            // then saved. An exception here is printed and does not reach the outer handler.
            if (write) { 
                try { 
                    model.history().addWithTime(strings[67]);
                    model.history().add(strings[50] + currentName);
                    if (overwrite) { model.history().add(strings[80] + Double.toString(scale)); }
                    if (exportCheck.isSelected()) { model.history().add(strings[86]); }
                    if (offsetMethod) { model.history().add(strings[4] + Double.toString( refractionOffset)); }
                    if (!offsetMethod || parent == null) { model.history().add(strings[7] + Double.toString(velocity)); }
                    model.history().add(strings[10] + Double.toString(minRefractionOffset));
                    model.history().add(strings[22] + Double.toString(maxRefractionOffset));
                    model.history().save();
                }
                catch (Exception ex) { ex.printStackTrace(); }
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    
    /**
     * Dispatches on the event source. Both radios re-sync which of the offset and velocity fields
     * is editable. The refresh button only clears listModel.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            RefractionHelper.singleton() ;
            if (event.getSource() == refreshButton) { clearList(); return; }
            if (event.getSource() == applyButton) { runInversion(); return; }
            if (event.getSource() == exportButton) { exportResults(); return; }
            if (event.getSource() == velocityRadio) {
                offsetField.setEnabled(offsetRadio.isSelected());
                velocityField.setEnabled(velocityRadio.isSelected());
                return;
            }
            if (event.getSource() == offsetRadio) {
                offsetField.setEnabled(offsetRadio.isSelected());
                velocityField.setEnabled(velocityRadio.isSelected());
                return;
            }
            if (event.getSource() == tomographyButton) {runTomography(); } 
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); } 
  }

    /**
     * Menu selections, item changes and messenger messages are received but ignored.
     */
    @Override
    public void onItemSelected(PopupMenuButton button, String item) {}
    @Override
    public void itemStateChanged(ItemEvent e) {}
    public void handleMessenger(Messenger.Message message, Object source, Object argument) {}
    /**
     * Clears the plot first, so it stays empty when no tomography exists. computeCell stores its
     * result in cellValue, so it is called once for the u bounds and once for the v bounds, and
     * each value is read right after its call. The two values become the grid's lower and upper
     * limits. Both layers show the same grid, and the summary plot is repainted at the end.
     */
    protected void updatePlot()
    {
        try {
            plotPanel.clear() ;
            RefractionHelper handles = RefractionHelper.singleton();
            RefractionTomography tomography = handles.tomography(); 
            if (tomography == null) { return; }
            

            double u1 = viewBounds.u1;
            double u2 = viewBounds.u2;
            double v1 = viewBounds.v1;
            double v2 = viewBounds.v2;
            
            tomography.computeCell(u1, u2, true, true);
            double cell = tomography.cellValue;
            tomography.computeCell(v1, v2, true, true);
            double cell1 = tomography.cellValue;
            
            TomographyGrid grid = tomography.createGrid();
            tomography.fillGrid(grid, u1, u2, v1, v2);
            grid.setLowerValue((float)cell);
            grid.setUpperValue((float)cell1, 1000.0F);
            
            plotPanel.layer(0).setData(grid, 1000);
            plotPanel.layer(1).setData(grid, 1002);
            
            plotPanel.setLayerTitle(0, strings[0]);
            plotPanel.setLayerTitle(1, strings[79]);
            plotPanel.setLayerType(ViewTransform.LayerType.Normal);
            plotPanel.refresh();
            
            this.inputPanel.plot.canvas().repaint() ;
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    
    /**
     * A viewBounds change redraws the tomography plot. A project-list change reloads the grid,
     * unless the list is being set by the code itself.
     */
    public void handleGenericObjectListener(Object source, Object argument)
    {
        try {
           
            if (source == viewBounds) { updatePlot(); }
            if (source == projectList) {
                if (updatingList) { return; }
                loadSelectedFile() ;
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    

    /**
     * A plot with a mode combo whose index selects what is drawn: 0 surface, 1 slice at a level, 2
     * slice gradient, 3 grid at a typed value. It also has a level combo for modes 1 and 2, a
     * value field for mode 3, two overlay boxes and a refresh button; any of these controls
     * triggers a redraw through b().
     */
    protected class ModelSelectorPanel extends LinearLayoutWidget implements ActionListener, ItemListener
    {
        public PlotPanel plot;
        public JComboBox<String> typeCombo = new JComboBox<String>();
        public JComboBox<String> valueCombo = new JComboBox<String>();
        public JTextField valueField = new JTextField(""); 
        public JCheckBox showSourcesCheck ;
        public JCheckBox showReceiversCheck ;
        public JButton refreshButton;
        /**
         * When true, itemStateChanged ignores events.
         */
        public boolean updating = false;
        
        /**
         * Table of 11 display texts, filled with the same chunk-and-XOR scheme as the outer table.
         * Here the key seed is 119 and the first chunk has length 10 for the first source; the
         * second source starts with length 6 and seed 30.
         */
        private static final String[] labels;
        // decodes the string table
        static {
            labels = new String[11];
            int iString = 0;

            String s = "";
            int length = s.length();
            
            int c = 119;
            int jb = 10;
            int i = -1;
            boolean second = false;
            if (s.isEmpty()) { java.util.Arrays.fill(labels, ""); } else
            while (true) {
                ++i;
                char[] ch = s.substring(i, i + jb).toCharArray(); int count = ch.length;
                for (int n = 0; n < count; ++n) {
                    ch[n] ^= (c ^ ((n % 7 == 0) ? 0x74 : (n % 7 == 1) ? 0x5D : (n % 7 == 2) ? 0x1F : (n % 7 == 3) ? 0x78 : (n % 7 == 4) ? 0x4A : (n % 7 == 5) ? 0xB : 0x34));
                }
                labels[iString++] = new String(ch).intern();
                i += jb;
                if (i < length) { jb = s.charAt(i); continue; }
                if (second) { break; }
                s = "";
                length = s.length();
                jb = 6;
                i = -1;
                c = 30;
                second = true;
            }
        }
        
        /**
         * The item listeners are attached only after index 0 is selected, so filling the combo
         * does not trigger a redraw during construction. The enable rules match itemStateChanged:
         * the value field is editable in mode 3, and the level combo in modes 1 and 2.
         */
        public ModelSelectorPanel(boolean source)
        {
            super(Direction.Vertical, 0, null);
            showSourcesCheck = new JCheckBox(labels[3]); 
            showReceiversCheck = new JCheckBox(labels[7]); 
            updating = false;
            
            try {
                LinearLayoutWidget horizontal = createHorizontal(0, null, 0);
                horizontal.addComponent(typeCombo, 0);
                horizontal.addComponent(new JLabel(labels[0]), 0) ;
                horizontal.addComponent(valueCombo,2);
                horizontal.addComponent(new JLabel(labels[9]), 0) ;
                horizontal.addComponent(valueField,2);
                
                typeCombo.addItem(labels[8]);
                typeCombo.addItem(labels[10]);
                typeCombo.addItem(labels[2]);
                typeCombo.addItem(labels[6]);
                typeCombo.setSelectedIndex(0);
                typeCombo.addItemListener(this);
                valueCombo.addItemListener(this);
                valueField.addActionListener(this) ;
                valueField.setEnabled(typeCombo.getSelectedIndex() == 3);
                valueCombo.setEnabled((typeCombo.getSelectedIndex() == 1) || (typeCombo.getSelectedIndex() == 2));
                      
                LinearLayoutWidget options = createHorizontal(0, null, 0);
                options.addComponent(showReceiversCheck,0);
                showReceiversCheck.addActionListener(this);
                options.addComponent(showSourcesCheck,0);
                showSourcesCheck.addActionListener(this);
                refreshButton = options.createButton(labels[4], this, 0);
                options.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(horizontal,-2,null, true);
                Tools_FontChanger.changeSizeOfFont(options,-2,null, true);
  
                // The plot can be zoomed and panned on both axes and takes the layout's stretch
                // weight of 10.
                plot = new PlotPanel(true);
                plot.setZoomable(true, true);
                plot.setPannable(true, true);
                addComponent(plot, 10);
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
        
        /**
         * Refills the level combo with one entry per z level, computed as originZ + i × stepZ; for
         * example, origin 0, step 5 and three levels give 0.0, 5.0 and 10.0. With no grid the
         * combo is left empty. With zero levels, setSelectedIndex(0) throws, and the exception is
         * logged.
         */
        public void a()
        {
            RefractionHelper parent[] = getCache();
            
            try {
                VelocityGrid model =  RefractionHelper.singleton().velocityGrid();
                valueCombo.removeAllItems();
                if (model == null) { return; }
                
                for (int i = 0; i < model.countZ(); ++i) {
                    double u = model.originZ() + i * model.stepZ();
                    valueCombo.addItem(Double.toString(u));
                    // stop once the shared handles were cleared
                    if (parent == null) { return; }
                }
                valueCombo.setSelectedIndex(0);
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
        
        /**
         * Draws between beginUpdate and endUpdate. The grid drawn comes from the mode index. In
         * mode 3 the velocity is read from valueField with 0 as the default argument and a range
         * of 0 to 100000. Modes 1 and 2 use the level combo's selected index. Overlays are loaded
         * on every draw, and a failed load is printed and skipped.
         */
        public void b()
        {
            try {
                VelocityGrid model =  RefractionHelper.singleton().velocityGrid();
                
                PlotCanvas canvas = plot.canvas();
                canvas.beginUpdate();
                
                // endUpdate is called before returning so that every beginUpdate stays paired,
                // even when there is no grid.
                if (model == null) { canvas.endUpdate(); return; }
                
                GridInterpolator grid = null;
                
                if (typeCombo.getSelectedIndex() == 0) { grid = model.surfaceGrid(); }
                if (typeCombo.getSelectedIndex() == 1) {
                    int index = valueCombo.getSelectedIndex();
                    grid = model.sliceGrid(index);
                }
                if (typeCombo.getSelectedIndex() == 2) {
                    int index = valueCombo.getSelectedIndex();
                    grid = model.sliceGradient(index);
                }
                if (typeCombo.getSelectedIndex() == 3) {
                    float velocity = (float)Tools_Widget.extractDouble(valueField, 0.0, 0.0, 100000.0);
                    grid = model.gridAtValue(velocity);
                }
  
                // autoRange is set on the chosen grid before it is added to the canvas. If no mode
                // matched, no grid layer is added.
                if (grid != null) { grid.autoRange = true; canvas.addLayer(grid, 0); }
                
                
                if (showSourcesCheck.isSelected()) { 
                    try { canvas.addLayer(FileUtils.loadOverlay(labels[5]), 0); } 
                    catch (Exception ex) { ex.printStackTrace(); }
                }
                if (showReceiversCheck.isSelected()) { 
                    try { canvas.addLayer(FileUtils.loadOverlay(labels[1]), 0); }
                    catch (Exception ex) { ex.printStackTrace(); }
                }
                canvas.viewTransform().setLayerType(ViewTransform.LayerType.Basemap);
                canvas.endUpdate();
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
        
        /**
         * Re-syncs which controls are editable, then redraws for events from either combo. A
         * single selection change sends both a deselect and a select event, so b() can run twice.
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            try {
                if (updating) { return; }
                valueField.setEnabled(typeCombo.getSelectedIndex() == 3);
                valueCombo.setEnabled((typeCombo.getSelectedIndex() == 1) || (typeCombo.getSelectedIndex() == 2));
                if (e.getSource() == typeCombo) { b(); }
                if (e.getSource() == valueCombo) { b(); }
            }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
        
        /**
         * Enter in the value field, either overlay box and the refresh button all simply redraw.
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            try { b(); }
            catch (Exception ex) { ExceptionMonitor.add(ex); }
        }
    }
}
