package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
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
                if (count <= 0 || ensemble.traceCount() < 1) break;
                String[] fit = fitHeaders();
                int x = ensemble.dictionary().getEntryIndex(fit[0], fit[1]);
                int y = ensemble.dictionary().getEntryIndex(fit[0], fit[2]);
                if (geometry)
                {
                    for (int t = 0; x >= 0 && y >= 0 && t < ensemble.traceCount(); t++)
                        geometryTransform.addPoint(ensemble.trace(t).header().getDouble(x), ensemble.trace(t).header().getDouble(y));
                }
                else
                {
                    placeOnLine(ensemble, x, y);
                    appendEnsemble(position, ensemble);
                    tracesProcessed += count;
                    if (totalTraceCount > 0) progressMonitor.setPercentDone(100.0 * tracesProcessed / totalTraceCount);
                }
                position += count;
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

    /**
     * As the SEG-Y import: the binned positions go to the centre of their bin along the fitted line (the bin number in
     * their bin entry), the fitted positions (entries x, y) to their foot on the line.
     */
    protected void placeOnLine(Ensemble ensemble, int x, int y) throws Exception
    {
        String[] bins = binHeaders();
        int binX = ensemble.dictionary().getEntryIndex(bins[0], bins[1]);
        int binY = ensemble.dictionary().getEntryIndex(bins[0], bins[2]);
        int bin = ensemble.dictionary().addEntry(bins[0], bins[3], DataType.Int);
        double norm = Math.sqrt(1.0 + geometryTransform.slope * geometryTransform.slope);
        for (int t = 0; t < ensemble.traceCount(); t++)
        {
            Column_Abstract header = ensemble.trace(t).header();
            if (binX >= 0 && binY >= 0)
            {
                geometryTransform.project(header.getDouble(binX), header.getDouble(binY));
                int n = (int) (0.5 + geometryTransform.lineDistance / binSize);
                header.putInt(bin, n);
                header.putDouble(binX, n * binSize / norm);
                header.putDouble(binY, n * binSize / norm * geometryTransform.slope + geometryTransform.intercept);
            }
            if (x >= 0 && y >= 0)
            {
                geometryTransform.project(header.getDouble(x), header.getDouble(y));
                header.putDouble(x, geometryTransform.transformedX);
                header.putDouble(y, geometryTransform.transformedY);
            }
        }
    }
}
