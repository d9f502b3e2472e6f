/*
 * Wizard page that checks the echo settings held by the shared ImportSettings and can read SEG-Y
 * trace headers into two parsed tables. A run (reloadData) first checks every listed file, then
 * readTraces streams each file in batches of 2000 trace records, fills one reused Ensemble per
 * batch and hands it to a header parser and a trace parser. The parsers' combined conflict count
 * stops reading once it reaches 100000. Afterward the tables, their summaries and a point plot of
 * both tables are shown. Page validity depends only on the echo settings and is rechecked whenever
 * the echo list, the header reader or a refresh reports a change.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Echos.EchoListPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointSymbolLayer;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Segy.SegyEnsemblePanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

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
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class RefractionImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, PropertyChangeListener
{
    
    /**
     * Shared wizard state: this page reads segyFiles, headerReader and the echo fields from it,
     * and writes only headerReader.active.
     */
    protected ImportSettings wizard;
    protected GenericObjectListener listener = new GenericObjectListener();
    protected EchoListPanel echoList;
    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    /**
     * Set by validatePage: red text when there are no echoes, otherwise a single space so the
     * label keeps its height.
     */
    protected JLabel warningLabel = new JLabel(" ");
    protected JButton runButton;
    
    protected JProgressBar progressBar = new JProgressBar();
    protected JLabel messageLabel = new JLabel("", SwingConstants.CENTER);

    protected JRadioButton allRadio = new JRadioButton(strings[0]);
    /**
     * Selected by default in createPlotPanel; reloadData reads limitField only while this radio is
     * selected.
     */
    protected JRadioButton limitRadio = new JRadioButton(strings[13]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField limitField = new JTextField(strings[8]);
    protected JTable headerTable = new JTable();
    protected JTable traceTable = new JTable();
    /**
     * Rebuilt on every run; headerParser writes rows into this table and counts its own conflicts.
     */
    protected Table_Abstract headerData;
    protected TableParser headerParser;
    protected Table_Abstract traceData;
    protected TableParser traceParser;
    /**
     * tracesRead accumulates across all files of one run and totalTraces is their summed trace
     * count; together they scale the progress bar.
     */
    protected long tracesRead = 0L;
    protected long totalTraces = 0L;
    protected JTable headerSummaryTable = new JTable();
    protected JTable traceSummaryTable = new JTable();

    protected PlotPanel plot;

    
    protected SegyEnsemblePanel viewer;
    protected JButton refreshButton;
    protected JComboBox<String> fileCombo = new JComboBox<>();

    
    /**
     * Per-file cap on traces read, reset to this value at the start of each run.
     */
    protected int maxTraces = 1000000000;
    
    public RefractionImportPanel(ImportSettings pWizard)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try
        {
            wizard = pWizard;
            // Deactivated before this page registers as a listener; any later notification from
            // the reader reaches handleGenericObjectListener and reruns validatePage.
            wizard.headerReader.active = false;
            wizard.headerReader.getListenerController().addListener(this);
            
            echoList = new EchoListPanel(wizard.echoSettings, true, strings[19]);
            // Changes in the echo list arrive in propertyChange, which revalidates the page.
            echoList.addPropertyChangeListener(this);

            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(strings[28], echoList);

            addComponent(tabs, 10);

            LinearLayoutWidget panel = createHorizontal(0, null, 0);
            panel.addComponent(statusLabel, 10);

            Tools_FontChanger.changeSizeOfFont(statusLabel, 3);
            statusLabel.setForeground(Color.red);
            // Initial status text, replaced once validatePage runs.
            statusLabel.setText(strings[18]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    // run controls above tabs with the parsed tables and a position plot
    protected JComponent createPlotPanel()
    {
        try
        {
            LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget horiz = vert.createHorizontal(3, null, 0);
            
            radioGroup.add(allRadio);
            radioGroup.add(limitRadio);
            horiz.addComponent(allRadio, 0);
            horiz.addComponent(limitRadio, 0);
            horiz.addComponent(limitField, 2);
            // Limiting is the default, so a run caps each file at the limit field's value unless
            // the all-traces radio is chosen.
            limitRadio.setSelected(true);

            runButton = horiz.createButton(strings[23], this, 0);

            horiz.addComponent(progressBar, 4);
            horiz.addComponent(messageLabel, 12);
            // The range 0 to 1000 matches the per-mille value computed in readTraces.
            progressBar.setMaximum(1000);
            progressBar.setMinimum(0);

            
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(strings[20], new JScrollPane(headerTable));
            headerTable.setGridColor(Color.black);
            headerTable.setShowGrid(true);

            tabs.addTab(strings[3], new JScrollPane(traceTable));
            traceTable.setGridColor(Color.black);
            traceTable.setShowGrid(true);

            tabs.addTab(strings[24], new JScrollPane(headerSummaryTable));
            headerSummaryTable.setGridColor(Color.black);
            headerSummaryTable.setShowGrid(true);

            tabs.addTab(strings[21], new JScrollPane(traceSummaryTable));
            traceSummaryTable.setGridColor(Color.black);
            traceSummaryTable.setShowGrid(true);

            plot = new PlotPanel(false);
            plot.setControlsVisible(true, true);
            tabs.addTab(strings[10], plot);

            vert.addComponent(tabs, 10);
            
            return vert;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }    
    
    protected void fillFileList()
    {
        try
        {
            fileCombo.removeAllItems();
            
            // With no files the viewer gets an empty Segy so it does not keep showing a file from
            // an earlier list.
            if (wizard.segyFiles.size() < 1)
            {
                viewer.setSegy(new Segy());
                return;
            }
                    
            for (String segyFile : wizard.segyFiles)
            {
                fileCombo.addItem(segyFile);
            }
            
            fileCombo.setSelectedIndex(0);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    // parses the headers of all files into tables and plots the positions
    protected void reloadData() 
    {
        try
        {
            // Empty models are set first so the tables show nothing stale while the run is in
            // progress or if it stops early.
            headerTable.setModel(new DefaultTableModel());
            traceTable.setModel(new DefaultTableModel());
            headerSummaryTable.setModel(new DefaultTableModel());
            traceSummaryTable.setModel(new DefaultTableModel());

            progressBar.setValue(0);

            headerData = new Table_Memory();
            headerData.setName(strings[6]);
            headerParser = new TableParser(headerData);
            
            traceData = new Table_Memory();
            traceData.setName(strings[5]);
            traceParser = new TableParser(traceData);
            
            ArrayList<Segy> segyList = new ArrayList<>();
            totalTraces = 0L;
            tracesRead = 0L;

            messageLabel.setForeground(Color.red);

            for (String segyFile : wizard.segyFiles)
            {
                Segy segy = new Segy();
                segy.setFileName(segyFile);
                
                // Every file is checked before any reading; one bad file ends the whole run with a
                // red message and leaves all four tables empty.
                if (!segy.isFileOK())
                {
                    messageLabel.setText(segyFile + strings[4]);
                    return;
                }

                segyList.add(segy);

                // The sum over all files is the denominator for progress, so the bar covers the
                // whole run rather than one file.
                totalTraces += segy.traceCount();
            }

            maxTraces = 1000000000;
            if (limitRadio.isSelected())
            {
                // The limit text is parsed through Tools_Widget with a default of 100000 and
                // bounds 1000 to 1000000000 passed in.
                maxTraces = Tools_Widget.extractInteger(limitField, 100000, 1000, 1000000000);
            }
            
            long conflicts = 0L;
            for (Segy segy : segyList)
            {
                // Checked before each file, so once 100000 conflicts have accumulated the
                // remaining files are skipped entirely.
                conflicts = traceParser.totalConflicts() + headerParser.totalConflicts();
                if (conflicts < 100000L)
                {
                    readTraces(segy);
                }
            }

            progressBar.setValue(0);
            conflicts = traceParser.totalConflicts() + headerParser.totalConflicts();
            // Blue success text only when neither parser recorded a single conflict; any conflict
            // at all gives the red message.
            if (conflicts < 1L)
            {
                messageLabel.setForeground(Color.blue);
                // The format gets the header row count, the trace row count and the total trace
                // count of all files, cast to int.
                messageLabel.setText(String.format(strings[11], headerData.row_count(), traceData.row_count(), (int)totalTraces));
            }
            else 
            {
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[9]);
            }

            headerTable.setModel(new TableModelAdapter(headerData));
            traceTable.setModel(new TableModelAdapter(traceData));
            // Summary tables are produced by the parsers themselves, not derived from the row
            // tables.
            headerSummaryTable.setModel(new TableModelAdapter(headerParser.createSimpleTable()));
            traceSummaryTable.setModel(new TableModelAdapter(traceParser.createSimpleTable()));

            refreshPlot();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void refreshPlot()
    {
        try
        {
            // Layers are cleared first so repeated runs do not stack old symbols under new ones.
            plot.canvas().clearLayers();

            plot.setTitle(strings[16]);

            PointSymbolLayer layer = new PointSymbolLayer();
            layer.setTable(traceData);
            layer.setGroup(strings[26]);
            layer.displayOutline = true;
            layer.symbolSize = 3;
            layer.symbol = Java2D_PointSymbol.Plus;

            // Trace rows are drawn as plus signs and header rows below as X signs, both in the
            // same group and at level -9999, so the two tables can be compared on one basemap.
            layer.setXColumn(strings[2]);
            layer.setYColumn(strings[1]);
            plot.canvas().addLayer(layer, -9999);

            layer = new PointSymbolLayer();
            layer.setTable(headerData);
            layer.setGroup(strings[26]);
            layer.displayOutline = true;
            layer.symbolSize = 3;
            layer.symbol = Java2D_PointSymbol.X;

            layer.setXColumn(strings[7]);
            layer.setYColumn(strings[12]);
            plot.canvas().addLayer(layer, -9999);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        // Zoom and redraw sit in their own try so they are still attempted when building the
        // layers failed.
        try
        {
            plot.canvas().transform().zoomTo(ViewTransform.LayerType.Basemap);
            plot.canvas().redraw();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void readTraces(Segy segy) 
    {
        try
        {
            // One ensemble is reused for every batch of this file; its dictionary is prepared once
            // by the header reader before any trace is added.
            Ensemble ensemble = new Ensemble();
            wizard.headerReader.prepareSeismicHeaderDictionary(ensemble.dictionary());
            
            // 2000 trace records per read; the buffer below holds exactly one full batch.
            int batchSize = 2000;
            
            int traceNum = 0;
            int bufferSize = segy.bytesPerTrace()*batchSize;
            
            ByteBuffer b = ByteBuffer_Shared.buffer(0, bufferSize);
            // Byte order comes from the file's binary header so fillTraceHeader decodes header
            // fields with the right endianness.
            b.order(segy.binaryHeader().byteOrder);
            
            RandomAccessFile sin = new RandomAccessFile(segy.fileName(), "");
            
            long conflicts = traceParser.totalConflicts() + headerParser.totalConflicts();
            // The cap is compared only against the batch start, so the last batch can still read
            // up to 2000 records past it, bounded by the file's trace count: a cap of 1000 on a
            // 5000-trace file reads one batch of 2000.
            int maxTrace = Math.min((int)segy.traceCount(), maxTraces);
            while (traceNum < maxTrace && conflicts < 100000L)
            {
                int batchEnd = traceNum + batchSize - 1;
                // Example: 4500 traces, traceNum 4000 gives batchEnd min(5999, 4499) = 4499 and nt
                // = 500.
                batchEnd = Math.min(batchEnd, (int)segy.traceCount()-1);
                
                int nt = batchEnd - traceNum + 1;
                
                // Traces of the previous batch are dropped so each parser call sees only this
                // batch.
                ensemble.clearTraces(false);
                
                if (nt < 1)
                {                    
                    // finished!
                }
                else
                {
                    /*
                        * HEADER    3600 bytes
                    */
                    long headersBytes = 3600;

                    // TRACE n
                    long traceBytes = headersBytes + (long) traceNum*(long) segy.bytesPerTrace();

                    // read the traces
                    sin.seek(traceBytes);
                    // Records start after the 3600-byte file header; with 1240 bytes per trace,
                    // batch start 2000 seeks to 3600 + 2000*1240 = 2483600, and a full batch reads
                    // 2480000 bytes, exactly the buffer size.
                    int bytesToRead = nt * segy.bytesPerTrace();
                    //read the trace from the file
                    sin.read(b.array(), 0, bytesToRead);
                    
                    //fill the ensemble
                    for (int i=0; i<nt; ++i)
                    {
                        EnsembleTrace trace = ensemble.addTrace();
                        // Offset of record i within the buffer; fillTraceHeader reads that
                        // record's header starting there.
                        int pos = i*segy.bytesPerTrace();

                        wizard.headerReader.fillTraceHeader(b, pos, trace.header());
                    }
                    
                    // These header values are stamped onto every trace before parsing so both
                    // parsers receive them.
                    Tools_Ensemble.setHeaderValue(ensemble, strings[22], strings[27], 0, 1, 0);
                    Tools_Ensemble.setHeaderLong(ensemble, strings[30], strings[29], 0, 1L, 1L);

                    headerParser.handleEnsemble(ensemble);
                    traceParser.handleEnsemble(ensemble);
                    
                    // Recomputed after each batch so the loop stops mid-file once the combined
                    // count reaches 100000.
                    conflicts = traceParser.totalConflicts() + headerParser.totalConflicts();
                }
                
                // Counts traces actually added, so a short final batch advances progress only by
                // its real size.
                tracesRead += ensemble.traceCount();
                
                // Example: 3000 of 12000 traces read gives 250 on the 0 to 1000 bar; totalTraces
                // is positive here because the loop only runs for a file with traces.
                double arcOutOf1000 = 1000.0*(double)tracesRead/(double)totalTraces;
                progressBar.setValue((int)arcOutOf1000);
                // The run happens inside actionPerformed on the Swing event thread, so a normal
                // repaint would wait until it returns; painting immediately keeps the bar moving.
                progressBar.paintImmediately(0, 0, 1000, 40);
                
                // Advances by a full batch even when the last batch was shorter, which ends the
                // loop.
                traceNum += batchSize;
            }
            
            sin.close();                
            System.gc();

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // The page may receive item events from other components; only the file combo loads a
            // file into the viewer.
            if (e.getSource() != fileCombo)
            {
                return;
            }

            // Guards against events arriving while the combo is empty, as during removeAllItems in
            // fillFileList.
            if (fileCombo.getItemCount() < 1)
            {
                return;
            }

            String fileName = (String) fileCombo.getSelectedItem();

            Segy segy = new Segy();
            segy.setFileName(fileName);
            viewer.setSegy(segy);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object newValue)
    {
        try
        {
            // Any notification from the header reader, whatever its value, only revalidates the
            // page.
            validatePage();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void onClose()
    {
    }

    @Override
    public GenericObjectListener getListener()
    {
        return listener;
    }

    @Override
    public boolean validatePage() 
    {
        try
        {
            // Cleared first so a message from an earlier check never survives into the new result.
            statusLabel.setText("");
            
            if (!wizard.echoSettings.hasEchos())
            {
                warningLabel.setForeground(Color.red);
                warningLabel.setText(strings[15]);

                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[17]);
                return false;
            }

            warningLabel.setText(" ");

            if (wizard.echoSettings.isComplete())
            {
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(strings[14]);
            }
            else
            {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[25]);
                
                return false;
            }
            
            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
    
    @Override
    public void saveSettings() 
    {
    }

    @Override
    public void onRefresh() 
    {
        try
        {
            // Reloads echoes from the wizard's source and options, then revalidates so the status
            // matches the new list.
            echoList.load(wizard.echoSource, wizard.echoOptions);
        
            validatePage();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Refresh rebuilds the file list only; only the run button starts reloadData, and any
            // other source is ignored.
            if (e.getSource() == refreshButton)
            {
                fillFileList();
                return;
            }
            else if (e.getSource() != runButton)
            {
                return;
            }

            reloadData();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }    

    @Override
    public void propertyChange(PropertyChangeEvent evt) 
    {
        try
        {
            Object source = evt.getSource();
            // Other property changes are ignored; only those from the echo list affect validity.
            if (source == echoList)
            {
                validatePage();
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /*
     * String constants past this point
     */
    private static final String[] strings;
    /**
     * Builds the 31-entry string table indexed throughout this class; an empty data block fills
     * every entry uniformly and skips decoding.
     */
    static
    {
        String[] decoded = new String[31];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 15;
        int pos = -1;
        // First block's key; it is XORed with a mask chosen by the character's index modulo 7, and
        // that combined value is XORed into each character.
        int key = 8;
        boolean lastBlock = false;
        if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        for (;;)
        {
            // Steps past the length character; on the first chunk pos starts at -1 so this lands
            // on index 0.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }

            // Entries are stored in order of decoding, so the index of each string is its chunk
            // position across both blocks.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // After a chunk pos points at the next chunk's length character, which is read as the
            // next chunk length.
            if (pos < dataLength)
            {
                // each following chunk is prefixed by its length
                chunkLength = data.charAt(pos);
                continue;
            }
            // Set only after switching once, so the loop ends when the second block is exhausted.
            if (lastBlock)
            {
                break;
            }
            // the second block is decoded with another key
            data = "";
            // The second block restarts with its own first chunk length and key, and later chunk
            // lengths are read inline as before.
            dataLength = data.length();
            chunkLength = 11;
            pos = -1;
            key = 47;
            lastBlock = true;
        }

        strings = decoded;
    }
}
