package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.ImportLimit;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.util.ArrayList;

/**
 * The SEG-Y refraction import that the start-up wizards run: the {@link SegyImport} of the listed files into a
 * new statics project, keeping only the traces within the chosen limits. When a header dictionary is given
 * ({@link #dictionary}) it is used instead of the dictionary file named in the parameters.
 * <ul>
 * <li>useFlagB: offset (source to receiver distance) within [minOffset, maxOffset];</li>
 * <li>useFlagD: source depth within [minDepth, maxDepth].</li>
 * </ul>
 * The other options (header count, time window, steps, sample rate, trace range) and the header fields of
 * {@link #addImportLimit} are kept with the action; the import does not apply them.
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
    }

    /** Adds a header field given by its first byte, format, last byte and width (bytes). */
    public void addImportLimit(int firstByte, int format, int lastByte, int width)
    {
        ImportLimit limit = new ImportLimit();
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
        if (dictionary != null) presetSegyDictionary = dictionary;
        rejectedTraceCount = 0;
    }

    @Override
    protected void appendEnsemble(long positionInFile, Ensemble ensemble)
    {
        try
        {
            rejectedTraceCount += applyLimits(ensemble);
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
        if (ensemble.traceCount() > 0) super.appendEnsemble(positionInFile, ensemble);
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
