package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Math.SpectrumPlotBuffer;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

/**
 * The SEG-Y refraction import that the start-up wizards run: the {@link SegyImport} of the listed files into a
 * new statics project, keeping only the traces within the chosen limits. When a header dictionary is given
 * ({@link #dictionary}) it is used instead of the dictionary file named in the parameters.
 * <ul>
 * <li>useFlagB: offset (source to receiver distance) within [minOffset, maxOffset];</li>
 * <li>useFlagD: source depth within [minDepth, maxDepth];</li>
 * <li>the trace range: the traces firstTrace to lastTrace of each file, numbered from 1 (lastTrace 0: to the end).</li>
 * </ul>
 * The other options (header count, time window, steps, sample rate) and the header fields of {@link #addImportLimit}
 * are kept with the action; the import does not apply them. Once imported, the project gets the 2-D line that the
 * import fitted, with the bins its traces lie in, and the list of the files read.
 */
public class ModelEntry extends SegyImport
{
    public Segy_Dictionary dictionary = null;

    public boolean useFlagA = false;
    public int headerCount = 2;
    public boolean useFlagB = false;
    public float maxOffset = 2000;
    public float minOffset = 0;
    public boolean useFlagF = false;
    public float startTime = 0;
    public float endTime = 50000;
    public boolean useFlagD = false;
    public float maxDepth = 5000;
    public float minDepth = 0;
    public boolean useFlagE = false;
    public float velocityStep = 100;
    public float depthStep = 10;
    public boolean useFlagG = false;
    public float sampleRate = 25;
    public int firstTrace = 0;
    public int lastTrace = 0;

    /** The header fields to import besides the dictionary's. */
    public final ArrayList<ImportLimit> importLimits = new ArrayList<ImportLimit>();

    /** Traces that the limits left out. */
    public long rejectedTraceCount = 0;

    public ModelEntry()
    {
        super();
        // handOver casts geometryTransform to LineFit, so it must stay a LineFit or handOver
        // throws ClassCastException.
        geometryTransform = new LineFit();
    }

    /** The line fitted to the positions of the traces; it keeps the range of the bins of the positions it places */
    protected class LineFit extends SpectrumPlotBuffer
    {
        /**
         * Start past each other so the first position sets both. If no position is placed,
         * firstBin stays above lastBin and handOver sets no line.
         */
        protected int firstBin = Integer.MAX_VALUE;
        protected int lastBin = Integer.MIN_VALUE;

        @Override
        public void project(double x, double y)
        {
            super.project(x, y);
            // Rounds to the nearest bin: distance 130 with bin size 25 gives 5.2 + 0.5, so bin 5.
            // The cast truncates toward zero, so -130 gives -4.7, so bin -4.
            int bin = (int) (0.5 + lineDistance / binSize);
            firstBin = Math.min(firstBin, bin);
            lastBin = Math.max(lastBin, bin);
        }
    }

    /** Adds a header field given by its first byte, format, last byte and width (bytes). */
    public void addImportLimit(int firstByte, int format, int lastByte, int width)
    {
        ImportLimit limit = new ImportLimit();
        // firstByte and format only go into the description; no field of the limit keeps them.
        limit.lastByte = lastByte;
        limit.fieldWidth = width;
        limit.description = "bytes " + firstByte + "-" + lastByte + ", format " + format;
        importLimits.add(limit);
    }

    public void addImportLimit(ImportLimit limit)
    {
        if (limit != null) importLimits.add(limit);
    }

    @Override
    protected void prepare()
    {
        super.prepare();
        // Applied after super.prepare, so a given dictionary replaces the preset one.
        if (dictionary != null) presetSegyDictionary = dictionary;
        rejectedTraceCount = 0;
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
        // handOver runs only after a successful import.
        if (!super.execute(progressMonitor)) return false;
        handOver();
        return true;
    }

    /** Gives the imported project its 2-D line (the bins of the line fit, bin 0 at its origin) and its files */
    protected void handOver()
    {
        RefractionHelper project = new RefractionHelper(outputPath, false);
        LineFit line = (LineFit) geometryTransform;
        if (line.firstBin <= line.lastBin)
            project.setLine(0.0, line.intercept, Math.atan(line.slope), binSize, line.firstBin, line.lastBin);
        for (Segy segy : segyFiles) project.addFileEntry(segy.fileName(), segy);
        project.saveProject();
        project.closeDatabase();
    }

    @Override
    protected void appendEnsemble(long positionInFile, Ensemble ensemble)
    {
        try
        {
            // Trace range runs first because it numbers traces by their place in the ensemble as
            // read, and removals would shift them. The limit runs last so only traces kept by the
            // other filters count toward it. If a filter throws, the removed counts are not added,
            // but the traces left are still appended.
            rejectedTraceCount += applyTraceRange(positionInFile, ensemble) + applyLimits(ensemble) + applyTraceLimit(ensemble);
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
        // Ensembles with every trace removed are not appended.
        if (ensemble.traceCount() > 0) super.appendEnsemble(positionInFile, ensemble);
    }

    /**
     * Removes the traces outside the trace range; the ensemble's first trace is trace positionInFile + 1 of its file.
     * @return how many traces were removed
     */
    public int applyTraceRange(long positionInFile, Ensemble ensemble) throws Exception
    {
        int removed = 0;
        // Goes backwards so a removal does not shift traces not yet checked. With positionInFile
        // 100 and lastTrace 102, t 0 is trace 101 and is kept, while t 2 is trace 103 and is
        // removed.
        for (int t = ensemble.traceCount() - 1; t >= 0; t--)
        {
            long number = positionInFile + t + 1;
            if (number < firstTrace || (lastTrace > 0 && number > lastTrace))
            {
                ensemble.removeTrace(t);
                removed++;
            }
        }
        return removed;
    }

    /** The most traces the import keeps, or -1 for all */
    protected long traceLimit()
    {
        // -1 turns the limit off; applyTraceLimit calls this for each check.
        return -1;
    }

    /**
     * Removes the traces past the trace limit.
     * @return how many traces were removed
     */
    public int applyTraceLimit(Ensemble ensemble) throws Exception
    {
        int removed = 0;
        // With limit 1000, 990 traces appended and 25 in the ensemble, the last 15 are removed. A
        // limit of 0 removes every trace.
        while (traceLimit() >= 0 && ensemble.traceCount() > 0 && appendedTraceCount + ensemble.traceCount() > traceLimit())
        {
            ensemble.removeTrace(ensemble.traceCount() - 1);
            removed++;
        }
        return removed;
    }

    /**
     * Removes the traces outside the enabled limits.
     * @return how many traces were removed
     */
    public int applyLimits(Ensemble ensemble) throws Exception
    {
        int removed = 0;
        if (!useFlagB && !useFlagD) return 0;
        int offset = -1, depth = -1;
        // When computeAzimuthAndOffset returns false, the offset filter is skipped and every trace
        // passes it.
        if (useFlagB && Tools_Ensemble.computeAzimuthAndOffset(ensemble))
            offset = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
        if (useFlagD)
            depth = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.SOURCE_DEPTH);
        for (int t = ensemble.traceCount() - 1; t >= 0; t--)
        {
            Column_Abstract header = ensemble.trace(t).header();
            boolean keep = true;
            if (offset >= 0)
            {
                // Compared as a distance, so offsets -150 and 150 both pass [0, 2000]. Both bounds
                // are inclusive.
                double value = Math.abs(header.getDouble(offset));
                keep = value >= minOffset && value <= maxOffset;
            }
            if (keep && depth >= 0)
            {
                double value = header.getDouble(depth);
                keep = value >= minDepth && value <= maxDepth;
            }
            if (!keep)
            {
                ensemble.removeTrace(t);
                removed++;
            }
        }
        return removed;
    }
}
