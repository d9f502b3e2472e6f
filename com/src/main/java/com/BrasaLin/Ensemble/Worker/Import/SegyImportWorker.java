/*
 * Reads traces from a list of Segy files and acts as a source worker, handing them on in blocks of
 * up to 1000 consecutive traces per ensemble. prepareSource must run first: it opens each listed
 * file, keeps only those that open and hold traces, and sums their trace counts. The caller then
 * alternates hasMoreEnsembles, which fills one reused buffer with the next block and moves from
 * file to file, and nextEnsemble, which hands that buffer out. A Swing editor edits the file list
 * and a path, and changes are written back into the parameters.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComponent;

public class SegyImportWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
    protected Ensemble currentEnsemble = null;
    protected float[] sampleBuffer = null;

    protected ArrayList<String> fileNames;
    protected ArrayList<Segy> segyFiles = new ArrayList<>();
    protected long totalTraceCount = 0;
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

    protected int traceIndex = 0, fileIndex = 0;
    protected long tracesDone = 0;
    /**
     * Its length sets the block size: each hasMoreEnsembles call requests this many consecutive
     * trace numbers from the current file.
     */
    protected long [] traceNumbers = new long[1000];
    /**
     * One ensemble reused for every block; it is cleared at the start of each hasMoreEnsembles
     * call, so whatever nextEnsemble returned earlier is emptied then.
     */
    protected Ensemble ensembleBuffer = new Ensemble();
    public boolean enabled = false;
    protected LinearLayoutWidget editorLayout;
    protected FileChooserWidget fileNameWidget;
    protected FileListWidget fileListWidget;

    /**
     * Marks the worker as a source that needs no input ensemble; failures are reported to
     * ExceptionMonitor instead of thrown.
     */
    public SegyImportWorker() {
        try {
            displayName = STRINGS[8];
            groupName = STRINGS[5];
            description = STRINGS[0];
            needsInput = false;
            isSink = false;
            isSource = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() { return STRINGS[10]; }

    public void addFileName(String n) {
        try {
            ArrayList<String> l = parameters.stringList_get(STRINGS[3]);
            l.add(n);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public void saveOpenFileName(String f) {
        try {
            parameters.string_put(STRINGS[1], f);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean prepareSource() {
        try
        {
            // read parameters
            if (parameters.string_exists(STRINGS[9] )) {
                String fn = parameters.string_get(STRINGS[1], "");
                if (Tools_FileSystem.exists_file(fn)) {
                    segyDictionary.setOpenFileName(fn);
                }
            }
            fileNames = parameters.stringList_get(STRINGS[6]);
            for (String fn : fileNames) {
                Segy s = new Segy();
                s.setFileName(fn);
                // Files that fail to open or have no traces are dropped, so they never count
                // toward totalTraceCount or the progress percentage.
                if (s.isFileOK() && s.traceCount() > 0) {
                    totalTraceCount += s.traceCount();
                    segyFiles.add(s);
                    s.setSegyDictionary(segyDictionary);
                }
            }
            fileIndex = traceIndex = 0;
            tracesDone = 0;
            // With no usable trace in any file the source reports failure.
            return totalTraceCount > 0;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public boolean hasMoreEnsembles() {
        try
        {
            // Emptied first, so a false return leaves an empty buffer rather than the previous
            // block.
            ensembleBuffer.clearTraces(false);

            if (totalTraceCount < 1) {
                return false;
            }
            if (fileIndex >= segyFiles.size()) {
                return false;
            }
            Segy s = segyFiles.get(fileIndex);
            // skip to the next file once all traces of the current one are read
            while (traceIndex >= s.traceCount()) {
                fileIndex++;
                if (fileIndex >= segyFiles.size()) {
                    return false;
                }
                s = segyFiles.get(fileIndex);
                traceIndex = 0;
            }
            // The attributes are replaced for each block, so they name the file the current block
            // came from.
            tell.attributes.clear();
            tell.attributes.put(STRINGS[4], s.fileName());

            // Requests traceIndex, traceIndex+1, and so on up to traceIndex+999, e.g. 1000 to 1999
            // for a file's second block.
            for (int i1 = 0; i1 < traceNumbers.length; i1++) {
                traceNumbers[i1] = i1 + traceIndex;
            }

            s.populateEnsemble(ensembleBuffer, traceNumbers, traceNumbers.length, true, true);
            // Adds the traces actually placed in the buffer rather than the requested count, so
            // progress follows what was really read.
            tracesDone += ensembleBuffer.traceCount();
            traceIndex += traceNumbers.length;
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public double percentDone() {
        if (totalTraceCount > 0) {
            // E.g. 2500 of 10000 traces read gives 25.0.
            return 100.0 * tracesDone / totalTraceCount;
        }
        return 0;
    }

    @Override
    public Ensemble nextEnsemble() {
        // Returns the shared buffer, not a copy; callers must finish with it before the next
        // hasMoreEnsembles call.
        return ensembleBuffer;
    }

    public void handleParameterWidgetChanged(Object parameterWidgetObject) {
        // nothing special is needed for this worker
    }

    public void handleGenericObjectListener(Object genericObjectListenerObj, Object object) {
    }

    @Override
    public void getParametersFromWidget() {
        try
        {
            // Before the editor has been built there are no widgets to read, so the parameters
            // stay as they are.
            if ( editorLayout == null ) return;
            parameters.stringList_put(STRINGS[6], fileListWidget.getFileNames());
            parameters.string_put(STRINGS[1], fileNameWidget.getPath());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
            // Widgets are created once and filled from the parameters; later calls return the same
            // layout without reloading it.
            if ( editorLayout == null )
            {
                editorLayout = LinearLayoutWidget.vert(3, null );
                fileNameWidget = new FileChooserWidget(false, 3, STRINGS[7], this);
                editorLayout.addComponent(fileNameWidget, 0 );

                fileListWidget = new FileListWidget( STRINGS[12] );
                editorLayout.addComponent( fileListWidget, 10 );

                ArrayList<String> s = parameters.stringList_get ( STRINGS[6] );
                fileListWidget.setFileNames( s, false );

                String path =  parameters.string_get ( STRINGS[1] , "" );
                fileNameWidget.setPath( path );

            }
            return editorLayout;
        }
        catch (Exception ee )
        {
            ExceptionMonitor.add(ee);
            throw ee;
        }
    }
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            // Any widget change writes the full widget state back into the parameters.
            getParametersFromWidget();
        } catch (Exception ee ) {
            ExceptionMonitor.add(ee);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            getParametersFromWidget();
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        try
        {
            // The ensemble is only kept as a reference, and it is what output(0) returns.
            currentEnsemble = ensemble;
        }
        catch ( Exception e )
        {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try
        {
            // Only output 0 exists, and it is valid once work has stored a non-null ensemble.
            return index == 0 ? currentEnsemble != null : false;
        }
        catch ( Exception e )
        {
            throw rethrow(e);
        }
    }

    public String outputName(int index) throws Exception {
        try
        {
            return index == 0 ? STRINGS[2] : STRINGS[11];
        }
        catch (Exception e )
        {
            throw rethrow(e);
        }
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try
        {
            return index == 0 ? currentEnsemble : null;
        }
        catch ( Exception e )
        {
            throw rethrow(e);
        }
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    private static Exception rethrow(Exception e) {
        // Returns the exception unchanged, so each caller's throw re-raises it as is.
        return e;
    }

    private static final String[] STRINGS;

    static {
        // String table built once at class load and indexed by position throughout the class.
        String[] decoded = new String[13];
        int count = 0;
        String[] encoded = { "", "" };
        int[] seeds = { 80, 72 };
        for (int pass = 0; pass < encoded.length; pass++) {
            String data = encoded[pass];
            int length = data.length();
            char chunk = 5;
            int pos = -1;
            // An empty entry fills every slot with an empty string; otherwise pieces are cut in
            // sequence, the first five characters long and each later length read from the
            // character just after the previous piece.
            if (data.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
            while (true) {
                pos++;
                decoded[count++] = decode(data.substring(pos, pos + chunk), seeds[pass]);
                if ((pos += chunk) >= length) {
                    break;
                }
                chunk = data.charAt(pos);
            }
        }
        STRINGS = decoded;
    }

    private static String decode(String part, int seed) {
        char[] chars = part.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 113;
                    break;
                case 4:
                    key = 68;
                    break;
                case 5:
                    key = 80;
                    break;
                default:
                    key = 47;
                    break;
            }
            // Each character is XORed with the pass seed combined with a key that repeats every
            // seven positions, so applying it twice returns the input; results are interned.
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
