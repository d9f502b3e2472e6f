package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * The time correction of each trace for the height of the source and receiver above the datum of
 * the delay-time analysis, chosen in DelayTimeDialog5: the panel type (RefractionHelper.getPanelType)
 * and the correction velocity (RefractionHelper.getDelayValue, m/s). {@link #prepare(Ensemble)}
 * writes it (ms) into the header entry (Receiver, {@link #OFFSET_CORRECTION}).
 */
public class TraceOffsetPrep
{
    public static final String OFFSET_CORRECTION = "OffsetCorrection";

    /**
     * fromIndex and toIndex use the declaration order, so reordering changes what a stored index
     * means.
     */
    public enum PanelType
    {
        None("No correction"),
        SourceDepth("Correct for the source depth"),
        Elevation("Correct for the source depth and the elevation difference");
        public final String Description;
        PanelType(String description) { Description = description; }
    }

    protected static TraceOffsetPrep instance;

    public static synchronized TraceOffsetPrep getInstance()
    {
        if (instance == null) instance = new TraceOffsetPrep();
        return instance;
    }

    public static PanelType fromIndex(int index)
    {
        PanelType[] types = PanelType.values();
        // An index out of range falls back to None.
        return index >= 0 && index < types.length ? types[index] : types[0];
    }

    public static int toIndex(PanelType type)
    {
        // Null maps to 0, which is None.
        return type == null ? 0 : type.ordinal();
    }

    /**
     * Puts the correction of each trace into its header: the source depth over the correction velocity
     * with SourceDepth; with Elevation also the receiver elevation less the source surface elevation
     * over that velocity; zero with None.
     */
    public void prepare(Ensemble ensemble)
    {
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            // A missing panel type counts as None.
            PanelType type = helper.getPanelType() == null ? PanelType.None : helper.getPanelType();
            // A velocity of zero or less falls back to 5000 m/s, so the division below never
            // divides by zero.
            double velocity = helper.getDelayValue() > 0.0 ? helper.getDelayValue() : 5000.0;
            int target = ensemble.dictionary().addEntry(Ensemble.RECEIVER_TABLE, OFFSET_CORRECTION, DataType.Float);
            // A negative index means the column is absent, and its term is then left out of the
            // distance.
            int depth = ensemble.dictionary().getEntryIndex(RefractionHelper.getInstance().traceTableName(), Segy_Dictionary.SOURCE_DEPTH);
            int sourceZ = ensemble.dictionary().getEntryIndex(RefractionHelper.getInstance().traceTableName(), Segy_Dictionary.SURFACE_ELEVATION_AT_SOURCE);
            int receiverZ = ensemble.dictionary().getEntryIndex(RefractionHelper.getInstance().traceTableName(), Segy_Dictionary.RECEIVER_GROUP_ELEVATION);
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                Column_Abstract header = ensemble.trace(t).header();
                double distance = 0.0;
                // With None the distance stays 0, so every trace still gets a value of zero and no
                // old correction is left behind.
                if (type != PanelType.None && depth >= 0) distance += header.getDouble(depth);
                if (type == PanelType.Elevation && sourceZ >= 0 && receiverZ >= 0)
                    distance += header.getDouble(receiverZ) - header.getDouble(sourceZ);
                // Depth 10 plus an elevation difference of 15 at 5000 m/s gives 1000 * 25 / 5000 =
                // 5 ms.
                header.putFloat(target, (float) (1000.0 * distance / velocity));
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
