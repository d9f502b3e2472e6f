package com.BrasaLin.Action.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Plugins.IPlugin;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

/**
 * The import of a data set that a plug-in reads: like {@link ModelEntry}, but the listed files are checked and
 * read by the plug-in (ensemble after ensemble) instead of being read as SEG-Y files.
 */
public class PluginImport extends ModelEntry
{
    protected final IPlugin plugin;

    public PluginImport(IPlugin plugin)
    {
        super();
        this.plugin = plugin;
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

    /** The plug-in's headers carry the positions: no line fit is collected. */
    @Override
    protected void collectGeometry(Segy segy, IProgressMonitor progressMonitor)
    {
    }

    /** Reads the file's ensembles through the plug-in and appends them. */
    @Override
    protected void processSegyFile(Segy segy, IProgressMonitor progressMonitor)
    {
        String name = segy.fileName();
        try
        {
            fileSequence++;
            progressMonitor.setMessage_Level1(name);
            plugin.openDataset(name);
            long position = 0;
            while (!cancelled)
            {
                Ensemble ensemble = new Ensemble();
                long count = plugin.readEnsemble(ensemble);
                if (count <= 0 || ensemble.traceCount() < 1) break;
                appendEnsemble(position, ensemble);
                position += count;
                tracesProcessed += count;
                if (totalTraceCount > 0) progressMonitor.setPercentDone(100.0 * tracesProcessed / totalTraceCount);
                if (plugin.allTracesRead()) break;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        finally
        {
            try { plugin.closeDataset(name); } catch (Exception e) { ExceptionMonitor.add(e); }
        }
    }
}
