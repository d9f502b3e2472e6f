package com.BrasaLin.Action.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

/**
 * The import of a data set that a plug-in reads: like {@link ModelEntry}, but the listed files are checked and
 * read by the plug-in (ensemble after ensemble) instead of being read as SEG-Y files. The traces' headers come with
 * the plug-in's ensembles (no dictionary file is read); their positions are fitted and placed on the line as the
 * SEG-Y import places them.
 */
public class PluginImport extends ModelEntry
{
    protected final IPlugin plugin;

    public PluginImport(IPlugin plugin)
    {
        super();
        this.plugin = plugin;
    }

    @Override
    protected void prepare()
    {
        // The plug-in's ensembles carry their own headers and no dictionary file is read, so an
        // empty dictionary is made when none is set, before super.prepare() runs.
        if (dictionary == null) dictionary = new Segy_Dictionary();
        super.prepare();
    }

    /** The files the plug-in accepts, with their trace counts from the plug-in. */
    @Override
    protected boolean loadSegyFiles()
    {
        try
        {
            ArrayList<String> names = parameters.stringList_exists(fileListKey())
                ? parameters.stringList_get(fileListKey()) : new ArrayList<String>();
            segyFileNames = new ArrayList<String>();
            for (String name : names)
            {
                // Files the plug-in rejects are skipped without error; the import fails only when
                // it accepts none of them.
                if (!plugin.checkFile(name)) continue;
                segyFileNames.add(name);
                Segy file = new Segy();
                file.setFileName(name);
                segyFiles.add(file);
                totalTraceCount += plugin.getFileTraceCount(name);
            }
            if (segyFiles.isEmpty())
            {
                errorMessage = "the plug-in " + plugin.pluginName() + " accepts none of the files";
                hasError = true;
                return false;
            }
            // Called once, after all trace counts are summed, with only the accepted names.
            plugin.prepareForImport(segyFileNames);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }

    /** Reads the file's ensembles through the plug-in and adds the positions of their traces to the line fit. */
    @Override
    protected void collectGeometry(Segy segy, IProgressMonitor progressMonitor)
    {
        readFile(segy.fileName(), progressMonitor, true);
    }

    /** Reads the file's ensembles through the plug-in, places their traces on the line and appends them. */
    @Override
    protected void processSegyFile(Segy segy, IProgressMonitor progressMonitor)
    {
        fileSequence++;
        progressMonitor.setMessage_Level1(segy.fileName());
        readFile(segy.fileName(), progressMonitor, false);
    }

    /**
     * With geometry true, only adds trace positions to the line fit. Otherwise it places and
     * appends the traces. Errors set hasError but do not stop the caller's loop.
     */
    protected void readFile(String name, IProgressMonitor progressMonitor, boolean geometry)
    {
        try
        {
            plugin.openDataset(name);
            long position = 0;
            while (!cancelled)
            {
                Ensemble ensemble = new Ensemble();
                long count = plugin.readEnsemble(ensemble);
                // A non-positive count or an empty ensemble ends the file, so an empty ensemble is
                // never fitted or appended.
                if (count <= 0 || ensemble.traceCount() < 1) break;
                if (geometry) addToFit(ensemble);
                else
                {
                    placeOnLine(ensemble);
                    appendEnsemble(position, ensemble);
                    tracesProcessed += count;
                    // Guards against division by zero when the plug-in reported no trace counts.
                    if (totalTraceCount > 0) progressMonitor.setPercentDone(100.0 * tracesProcessed / totalTraceCount);
                }
                // Start of the next ensemble in the file, counted in traces: ensembles of 120 and
                // 80 traces get positions 0 and 120.
                position += count;
                if (plugin.allTracesRead()) break;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
        }
        finally
        {
            // Runs even after a cancel or error. A failing close is only logged, so it does not
            // replace errorMessage.
            try { plugin.closeDataset(name); } catch (Exception e) { ExceptionMonitor.add(e); }
        }
    }
}
