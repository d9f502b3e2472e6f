/*
 * Previews a set of data files before import. Pressing the run button scans every file in the
 * settings' list that the current plugin accepts and reads ensembles from them through two
 * TableParser instances into an in-memory trace table and a receiver table. The results appear as
 * tables, parser summaries, a point map and an editable header table. Both tables are rebuilt on
 * each run and are shared with the line-number trimming and plotting steps, so those steps have
 * nothing to work on before a run. The radio buttons choose a line-number length of 3 or 4 in the
 * shared application data, applied when the selection changes and again on commit. Commit also
 * pushes user-entered header rows to the plugin, which needs the header model that a run installs.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Plugins.SequenceBrowserPane;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Shared.TableScrollPane;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The page is its own listener: for the run button, for item changes on both radios, and for focus
 * events.
 */
public class SegyImportPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener,ItemListener,FocusListener {


/**
 * Selecting this radio stores a line-number length of 3; selecting the receiver radio stores 4.
 */
protected JRadioButton traceRadio            = new JRadioButton("");
protected JRadioButton receiverRadio            = new JRadioButton("");
/**
 * Grouping makes the two choices exclusive, so each switch produces a deselect event on one button
 * and a select event on the other.
 */
protected ButtonGroup  radioGroup             = new ButtonGroup();

/**
 * Supplies the candidate file list and the dictionary settings passed to the plugin for each
 * opened file.
 */
protected   SegyImportSettings settings;

protected   LinearLayoutWidget layoutPanel;
protected   SequenceBrowserPane pluginHolder;
protected   JButton runButton;
protected   JProgressBar progressBar           = new JProgressBar();
protected   JLabel statusLabel                 = new JLabel("", JLabel.CENTER);
protected   JTextField pathField               = new JTextField(strings[11]);
protected   JTable traceTableView              = new JTable();
protected   JTable receiverTableView           = new JTable();
protected   JTable sourceSummaryTable          = new JTable();
protected   JTable receiverSummaryTable        = new JTable();
/**
 * Shows the plugin's header table; after a run its model is an EditableTableModel, which
 * applyHeaderOverrides casts back to read the edits.
 */
protected   TableScrollPane headerView         = new TableScrollPane();
protected   PlotPanel mapPanel;

/**
 * Created anew by each loadFiles run and filled by traceParser, then read by trimLineNumbers and
 * updatePlot; null until the first run.
 */
protected Table_Abstract     traceData;
protected TableParser        traceParser;
/**
 * Built alongside traceData in every run, so the two are null or non-null together.
 */
protected Table_Abstract     receiverData;
protected TableParser        receiverParser;

/**
 * Accumulates over every file of one run and is reset only in loadFiles, so the byte limit in
 * readDataset caps the whole run rather than each file.
 */
protected   long            bytesRead                 = 0;
protected   long            totalBytes                = 0;

/**
 * Holds the page's label texts, column names, header names and format strings, filled once by the
 * static initializer and looked up by index throughout.
 */
private static final String[] strings;

// string table, decoded at class load from two encoded sections
static {
    // Room for 31 entries; count is the next slot to fill, and entries are written in order from
    // index 0.
    String[] decoded = new String[31];
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    // The first chunk's length comes from this initial value; each later chunk's length is read
    // from the character just before it.
    int chunkLength = '\u001e';
    int offset = -1;
    int key = 97;
    boolean secondSection = false;

    // An empty source skips decoding and leaves every slot as an empty string rather than null.
    if (source.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
    while (true) {
        // Starting offset at -1 makes the first increment land on index 0; for later chunks the
        // increment steps past the length character just read.
        offset++;
        decoded[count++] = decodeChunk(source.substring(offset, offset + chunkLength), key);

        offset += chunkLength;
        // Characters remain, so the current position holds the next chunk's length prefix.
        if (offset < sourceLength) {
            // each following chunk is prefixed by its length
            chunkLength = source.charAt(offset);
            continue;
        }

        // Once both sections are consumed decoding stops; otherwise the loop restarts on the
        // second source with its own first-chunk length and key.
        if (secondSection)
            break;

        source = "";
        sourceLength = source.length();
        chunkLength = 'S';
        offset = -1;
        key = 106;
        secondSection = true;
    }

    strings = decoded;
}

/**
 * Combines each character by XOR with the section key and a mask chosen by its position modulo 7,
 * so the mask pattern repeats every seven characters. Because XOR is its own inverse, applying the
 * same key and masks again restores the input. The result is interned, so equal decoded entries
 * share one String instance.
 */
private static String decodeChunk(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
            case 0:
                mask = 79;
                break;
            case 1:
                mask = 67;
                break;
            case 2:
                mask = 124;
                break;
            case 3:
                mask = 65;
                break;
            case 4:
                mask = 58;
                break;
            case 5:
                mask = 26;
                break;
            default:
                mask = 73;
                break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
    }
    return new String(chars).intern();
}

/**
 * constructor
 */
public SegyImportPage(SegyImportSettings settings) {
    // Any exception while building the page goes to ExceptionMonitor instead of propagating, which
    // can leave a partly built page.
    super(LinearLayoutWidget.Direction.Vertical, 3, null);

    try {

        //-----------------------------
        this.settings                   = settings;

        // instructions
        JLabel instruction1 = new JLabel(strings[23]);
        JLabel instruction2 = new JLabel(strings[7]);
        JLabel instruction3 = new JLabel(strings[29]);
        instruction1.setForeground(Color.BLUE);
        instruction2.setForeground(Color.BLUE);
        instruction3.setForeground(Color.BLUE);

        addComponent(instruction1, 0);
        addComponent(instruction2, 0);
        addComponent(instruction3, 0);

        addComponent(traceRadio,0);
        addComponent(receiverRadio,0);

        radioGroup.add(traceRadio);
        radioGroup.add(receiverRadio);

        // This selection is made before the item listeners are attached, so it fires no
        // itemStateChanged and stores no line-number length until the user switches or
        // commitSettings runs.
        traceRadio.setSelected(true);

        traceRadio.addItemListener(this);
        receiverRadio.addItemListener(this);



        // main panel
        addComponent(this.buildPanel(), 0);



    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
    }
}




/**
 * The run button triggers a full preview load; any other action source falls through to the
 * generic handler with null arguments.
 */
@Override
public void actionPerformed(ActionEvent e) {

    try {
        if (e.getSource() == this.runButton)  {
            loadFiles();
            return;
        }



        // Generic object support
        handleGenericObjectListener(null, null);

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 

}

public void handleGenericObjectListener(Object target, Object param)  {

   
};





/**
 * Stores the chosen line-number length, then ends any header-cell edit still open, so a value
 * typed but not confirmed reaches the model before applyHeaderOverrides reads it. The inner catch
 * blocks only rethrow, so any failure lands in the outer handler and skips the remaining steps.
 */
@Override
public  void commitSettings() {

    try {

        if(traceRadio.isSelected())
        {
            try {

                SharedApplicationData.singleton().setLineNumberLength(3);

            } catch (Exception ex) {
                throw ex;
            }


        }
        else     {
            try {

                SharedApplicationData.singleton().setLineNumberLength(4);

            } catch (Exception ex) {
                throw ex;
            }

        }

        try {
            if (headerView.getTable().isEditing())
            {
                headerView.getTable().getCellEditor().stopCellEditing();

            }

        } catch (Exception ex) {
            throw ex;
        }

        applyHeaderOverrides();

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
}

@Override
public void  updateState () {

    try {

        // don't need to do anything here, since the user can't change the state
        isComplete();

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
}


@Override
public boolean isComplete() {

    // this wizard page is always good to go
    return true;

}


@Override
public void  onHidden() {

}


@Override
public GenericObjectListener  getListener() {
    return null;
}

/**
 * Both radios report here, and the handler reads the current selection rather than the event, so
 * each call stores the length of whichever radio is selected at that moment.
 */
@Override
public void itemStateChanged(ItemEvent e) {

    try {

        if(traceRadio.isSelected())
        {
            try {

                SharedApplicationData.singleton().setLineNumberLength(3);

            } catch (Exception ex) {
                throw ex;
            }


        }
        else     {
            try {

                SharedApplicationData.singleton().setLineNumberLength(4);

            } catch (Exception ex) {
                throw ex;
            }

        }

        // if we dont have a dataset yet, we cant trim the line numbers!
        if (traceData == null)
            return;

            // if there arent any receivers loaded yet, we never need to do this
        if (receiverData != null)
            trimLineNumbers();

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
}




/**
 * Lays out the run button, progress bar and status label on one row, above tabs for the trace and
 * receiver tables, the two parser summaries, the map and the header table. The tab views start
 * empty and receive models in loadFiles. Returns null if construction throws.
 */
protected JComponent  buildPanel () {

    try {

        //-----------------------------
        LinearLayoutWidget mainPanel            = LinearLayoutWidget.vert(0,null);

        LinearLayoutWidget topLine              = mainPanel.createHorizontal(3,null,0);
        runButton                               = topLine.createButton(strings[0],this,0);

        topLine.addComponent(progressBar,4);
        topLine.addComponent(statusLabel,12);

        // A 0 to 1000 range matches the per-mille value computed in readDataset.
        progressBar.setMaximum(1000);
        progressBar.setMinimum(0);

        //-----------------------------
        JTabbedPane tabs = new JTabbedPane();

        tabs.addTab (strings[21],new JScrollPane(traceTableView));
        traceTableView.setGridColor(Color.black);
        traceTableView.setShowGrid(true);

        tabs.addTab (strings[4],new JScrollPane(receiverTableView));
        receiverTableView.setGridColor(Color.black);
        receiverTableView.setShowGrid(true);

        tabs.addTab (strings[5],new JScrollPane(sourceSummaryTable));
        sourceSummaryTable.setGridColor(Color.black);
        sourceSummaryTable.setShowGrid(true);

        tabs.addTab (strings[12],new JScrollPane(receiverSummaryTable));
        receiverSummaryTable.setGridColor(Color.black);
        receiverSummaryTable.setShowGrid(true);

        //----------------------------
        // map
        mapPanel = new PlotPanel(false);
        mapPanel.configure(true,true);

        tabs.addTab(strings[18],mapPanel);

        // header
        tabs.addTab(strings[16],new JScrollPane(headerView));
        headerView.getTable().setGridColor(Color.black);
        headerView.getTable().setShowGrid(true);

        //----------------------------------------------------------------
        mainPanel.addComponent(tabs,10);

        return mainPanel;

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
		return null;

}

/**
 * Runs a complete preview. It clears every view, builds new tables and parsers, and reads the
 * accepted files until the conflict limit. It reports success only if the parsers recorded no
 * conflicts, then installs the new models, sets up the header editors and redraws the map.
 */
protected void  loadFiles () {

    try {

        //-------------
        traceTableView.setModel(new DefaultTableModel())  ;
        receiverTableView.setModel(new DefaultTableModel())  ;
        sourceSummaryTable.setModel(new DefaultTableModel())  ;
        receiverSummaryTable.setModel(new DefaultTableModel())  ;
        headerView.getTable().setModel(new DefaultTableModel());

        progressBar.setValue(0);

        //=================================================
        // create empty trace table
        traceData           = new Table_Memory();
        traceData.setName (strings[22]);
        traceParser         = new TableParser(traceData);

        // create empty receiver table
        receiverData        = new Table_Memory();
        receiverData.setName (strings[20]);
        receiverParser      = new TableParser(receiverData);

        //-----------------------------
        ArrayList<String> selectedItems = new ArrayList<String>();

        // Both counters restart so the byte limit in readDataset applies to this run only.
        totalBytes = 0;
        bytesRead = 0;

        // find all the files which the current plugin accepts
        statusLabel.setForeground(Color.red);

        for (String item : settings.fileList)
        {
            try {

                // Files rejected by quickCheckFile are never opened; an exception here aborts the
                // whole run through the outer catch.
                if (PluginManager.singleton().currentPlugin().quickCheckFile(item))
                    selectedItems.add(item);

            } catch (Exception ex) {
                throw ex;
            }

        }

        long conflicts = 0;
        boolean conflictsExceeded = false;

        // The combined count is checked before each file; from 100000 conflicts on, the loop still
        // visits the remaining files but reads none of them.
        for (String file : selectedItems) {

            try {
                // once the conflict limit has been reached, skip the rest of the files
                conflicts = receiverParser.totalConflicts() + traceParser.totalConflicts();

                conflictsExceeded = (conflicts >= 100000);


                if (!conflictsExceeded) {
                    readDataset(file);
                }
            } catch (Exception ex) {
                throw ex;
            }
        }

        progressBar.setValue(0);

        //=================================================
        // check for success...
        boolean success;

        conflicts = traceParser.totalConflicts() + receiverParser.totalConflicts();
        // Success needs zero conflicts; a single conflict shows the failure message instead of the
        // row and byte counts.
        success = (conflicts < 1);

        // if all went well...
        if (success) {

            try {

                statusLabel.setForeground(Color.blue);
                // Fills the format with the trace row count, the receiver row count and the bytes
                // read, the last narrowed to int.
                statusLabel.setText(String.format (strings[2],traceData.row_count(), receiverData.row_count(), (int)bytesRead));

            } catch (Exception ex) {
                throw ex;
            }

        } else {

            try {

                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[17]);

            } catch (Exception ex) {
                throw ex;
            }

        }

        // The plugin's header table backs the editable header tab configured below.
        Table_Memory headers = PluginManager.singleton().currentPlugin().getHeaderTable();

        traceTableView.setModel(new TableModelAdapter(traceData));
        receiverTableView.setModel(new TableModelAdapter(receiverData));

        sourceSummaryTable.setModel(new TableModelAdapter(traceParser.createSimpleTable()));
        receiverSummaryTable.setModel(new TableModelAdapter(receiverParser.createSimpleTable()));


        JComboBox typeCombo = new JComboBox();
        typeCombo.addItem(strings[9]);
        typeCombo.addItem(strings[3]);
        typeCombo.addItem(strings[27]);

        // note that the table model, unlike the table, remains the original editable version
        EditableTableModel headerModel = new EditableTableModel(headers);
        headerView.getTable().setModel(headerModel);

        // create a combo box editor for column 1
        List<String> typeList = new ArrayList<String>();
        // These three types are also the only row types applyHeaderOverrides accepts.
        typeList.add(strings[9]);
        typeList.add(strings[3]);
        typeList.add(strings[24]);

        EditableTableModel.ComboBoxCellEditor typeEditor = headerModel.createComboEditor(typeList);
        EditableTableModel.StringCellRenderer typeRenderer = headerModel.createStringRenderer();

        // set the editor and renderer on column 1
        headerView.getTable().getColumnModel().getColumn(1).setCellEditor(typeEditor);
        headerView.getTable().getColumnModel().getColumn(1).setCellRenderer(typeRenderer);

        // Opens the type and name columns for editing; the row locks below and the read-only
        // column 0 narrow this.
        headerModel.setColumnEditable(1, true);
        headerModel.setColumnEditable(2, true);

        // prohibit editing on any rows whose column 2 value is longer than one character
        for (int ix = 0; ix < headerModel.getRowCount(); ix++) {

            try {

                // A row whose name already has more than one character is locked, leaving only
                // rows with an empty or one-character name editable. A non-string value fails the
                // cast and a null fails length(); either aborts the rest of loadFiles, including
                // resetTrackers and updatePlot.
                String typeValue = (String)headerModel.getValueAt(ix, 2);
                if (typeValue.length() > 1)
                    headerModel.setRowEditable(ix, false);
            } catch (Exception ex) {
                throw ex;
            }

        }

        // the description column is also read only!
        headerModel.setColumnEditable(0, false);

        headerView.setColumnWidth(0, 300);//only affects the header table!
        headerView.setColumnWidth(1, 300);//only affects the header table!
        headerView.setColumnWidth(2, 300);//only affects the header table!


        PluginManager.singleton().currentPlugin().resetTrackers();

        // Draws the newly filled tables on the map.
        updatePlot();

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
}

 /**
  * Opens one file through the current plugin. If its dictionary can be populated from the
  * settings, it reads ensembles into both parsers until the run's byte total reaches 10000 or the
  * combined conflicts reach 100000, then closes the file. A file whose dictionary cannot be
  * populated is closed at once and adds nothing.
  */
 protected void    readDataset (String item)  {

     //-------------
     try {

         // try to open it...
         try {

             PluginManager.singleton().currentPlugin().openDataset(item);

         } catch (Exception ex) {
             throw ex;
         }

         if (!PluginManager.singleton().currentPlugin().populateDictionary(settings.dictionarySettings))
         {
             PluginManager.singleton().currentPlugin().closeDataset(item);
             return;
         }

         // One ensemble, built on a copy of the plugin dictionary, is reused for every read from
         // this file.
         Ensemble testEnsemble     = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());

         // Counts from earlier files carry over, so a file opened after a limit has been reached
         // reads no ensembles.
         long conflicts = receiverParser.totalConflicts() + traceParser.totalConflicts();

         // read ensembles until the byte or conflict limit is reached
         while ((bytesRead < 10000) && (conflicts < 100000)) {

             try {

                 // read an ensemble
                 long bytesJustRead = PluginManager.singleton().currentPlugin().readEnsemble(testEnsemble);

                 // Each ensemble gets two header values under the same header type before either
                 // parser sees it, so both parsers read the set values.
                 Tools_Ensemble.setHeaderValue(testEnsemble, strings[24], strings[28], 0, 1, 0);

                 Tools_Ensemble.setHeaderLong(testEnsemble,  strings[24], strings[10],  0, 1L, 1L);

                 // trace
                 traceParser.handleEnsemble(testEnsemble);

                 // receiver
                 receiverParser.handleEnsemble(testEnsemble);

                 conflicts = receiverParser.totalConflicts() + traceParser.totalConflicts();

                 // bytesRead advances only after both parsers have handled the ensemble, so the
                 // loop test sees the total including this read.
                 bytesRead += bytesJustRead;

                 // Scaled to the bar's 0 to 1000 range.
                 double proportionRead = 1000.0 * bytesRead / totalBytes;
                 progressBar.setValue((int)proportionRead);
                 // This loop runs on the event thread that delivered the button click, so an
                 // ordinary repaint would wait until loadFiles returns; painting immediately keeps
                 // the bar moving during the reads.
                 progressBar.paintImmediately(0,0, 1000,40);

             } catch (Exception ex) {
                 throw ex;
             }

          }

     //----------------------------
         try {

             PluginManager.singleton().currentPlugin().closeDataset(item);

         }     catch (Exception ex)     {
             throw ex;
         }

     } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
}

/**
 * Replaces all map layers with two point layers in one group: receivers drawn as plus signs and
 * traces as crosses, each with its own X and Y column names. The fit and refresh sit in a separate
 * try, so the view is still fitted and redrawn when building a layer fails.
 */
protected void updatePlot () {

     try {

    //
    mapPanel.getPlot().clearLayers();

    mapPanel.setTitle(strings[8]);

        //--------------------------------
        PointSymbolLayer newLayer = new PointSymbolLayer();
        newLayer.setTable(receiverData);

        newLayer.setGroup(strings[13]);
        newLayer.visible         = true;
        newLayer.symbolSize    = 3;
        newLayer.symbol = Java2D_PointSymbol.Plus;
        newLayer.setXColumn(strings[15]);
        newLayer.setYColumn( strings[1]);

    mapPanel.getPlot().addLayer(newLayer, -9999);

        //--------------------------------
        newLayer = new PointSymbolLayer();
        newLayer.setTable(traceData);

        newLayer.setGroup(strings[13]);
        newLayer.visible         = true;
        newLayer.symbolSize    = 3;
        newLayer.symbol = Java2D_PointSymbol.X;
        newLayer.setXColumn(strings[6]);
        newLayer.setYColumn( strings[14]);

    mapPanel.getPlot().addLayer(newLayer, -9999);

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
		

    try {

    //
    mapPanel.getPlot().getTransform().fitTo(ViewTransform.LayerType.Basemap);

    mapPanel.getPlot().refresh();

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
}

/**
 * Keeps the leading characters of each line number, up to the current length, and stores the
 * result in another column. For a length of 3, 12345 becomes 123 and 42 stays 42, while -1234
 * becomes -12 because the minus sign takes one of the positions. Each side runs only when the
 * plugin reports a non-negative index for that kind of line.
 */
public void  trimLineNumbers () {

    try {

        // Read from the shared data, so it reflects the latest radio selection or commit.
        int lineNumLength = SharedApplicationData.singleton().lineNumberLength();

        // handle source line numbers
        if (PluginManager.singleton().currentPlugin().getIndexShotLine() >= 0)
        {
            // Values are read from one named column and written to another, so when the names
            // differ the full numbers stay available for a later trim with a different length.
            int column = traceData.column_indexOfColumn(strings[25]);
            int newColumn = traceData.column_indexOfColumn(strings[19]);

            for (int row = 0; row < traceData.row_count(); row++) {

                try {

                    int value = traceData.getInt(row, column);
                    String valueStr =  Integer.toString(value);
                    valueStr = valueStr.substring( 0,Math.min(lineNumLength, valueStr.length())); // truncate to required number of digits
                    int newValue = Integer.parseInt(valueStr);

                    traceData.putInt(row, newColumn, newValue);

                } catch (Exception ex) {
                    throw ex;
                }

            }

        }

        // handle receiver line numbers
        if (PluginManager.singleton().currentPlugin().getIndexReceiverLine() >= 0)
        {
            // Receiver line numbers go through the same steps with their own column pair.
            int column = receiverData.column_indexOfColumn(strings[30]);
            int newColumn = receiverData.column_indexOfColumn(strings[26]);

            for (int row = 0; row < receiverData.row_count(); row++) {

                try {

                    int value = receiverData.getInt(row, column);
                    String valueStr =  Integer.toString(value);
                    valueStr = valueStr.substring( 0,Math.min(lineNumLength, valueStr.length())); // truncate to required number of digits
                    int newValue = Integer.parseInt(valueStr);

                    receiverData.putInt(row, newColumn, newValue);

                } catch (Exception ex) {
                    throw ex;
                }

            }

        }


        // New adapters make the table views redisplay the rewritten columns.
        traceTableView.setModel(new TableModelAdapter(traceData));
        receiverTableView.setModel(new TableModelAdapter(receiverData));


    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 

}

/**
 * Walks the header table behind the editable model. Each row whose type is one of the three
 * selectable types and whose name is longer than one character becomes an additional plugin
 * header, unless the dictionary already holds that type and name. The cast needs the
 * EditableTableModel installed by loadFiles; with any other model it throws, and the exception
 * goes to ExceptionMonitor.
 */
public void  applyHeaderOverrides () {

    try {

        EditableTableModel headerModel = (EditableTableModel) headerView.getTable().getModel();

        // get the table
        Table_Abstract headerTable = headerModel.getTable();

        for (int rowIx = 0; rowIx < headerTable.row_count(); rowIx++) {

            // Column 1 holds the type, column 2 the name and column 0 the description, matching
            // the editors set up in loadFiles.
            String rowType = headerTable.getString(rowIx, 1);

            // only rows of the three selectable types are considered
            if ( rowType.equalsIgnoreCase(strings[9]) ||
                 rowType.equalsIgnoreCase(strings[3]) ||
                 rowType.equalsIgnoreCase(strings[24]))
            {
                String rowName = headerTable.getString(rowIx, 2);
                String rowDescription = headerTable.getString(rowIx, 0);

                // Rows locked in loadFiles already had longer names, so they qualify here as well
                // as rows the user filled in, unless the dictionary already contains them.
                if (rowName.length() > 1)
                {
                    // an entry already in the dictionary is not added again as a new header
                    if (!PluginManager.singleton().currentPlugin().getDictionary().containsEntry(rowType, rowName))
                        PluginManager.singleton().currentPlugin().addAdditionalHeader(rowType,rowDescription,rowName);
                }
            }
        }

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 
}

@Override
public void focusLost(FocusEvent e) {
    try {

        if (e.getSource() == headerView) {

        }

    } catch (Exception ex) {
			ExceptionMonitor.add(ex);
		 } 

}

@Override
public void focusGained(FocusEvent e) {

}

}
