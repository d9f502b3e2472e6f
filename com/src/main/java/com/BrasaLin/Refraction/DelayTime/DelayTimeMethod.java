package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper;

/**
 * How the delay-time analysis accounts for the time from the source down to the shallowest
 * refractor: the project's method (RefractionHelper.getDelayTimeMethod) chosen in the delay mode
 * dialogs. {@link #prepare(Ensemble)} writes the resulting uphole correction (ms) of each trace
 * into the header entry (Shot, {@link #UPHOLE_CORRECTION}).
 */
public class DelayTimeMethod
{
    public static final String UPHOLE_CORRECTION = "UpholeCorrection";

    /** A way of choosing the delay-time method */
    public interface Type { }

    /**
     * The order of the constants is the radio-group index used by fromIndex and toIndex, so
     * reordering changes what the dialogs select.
     */
    public enum Method implements Type
    {
        SoftwareDeterminesBest("Software determines the best"),
        JustUseUpholeTime("Just use the uphole time"),
        None("None");
        public final String Description;
        Method(String description) { Description = description; }
    }

    protected static DelayTimeMethod instance;

    public static synchronized DelayTimeMethod getInstance()
    {
        if (instance == null) instance = new DelayTimeMethod();
        return instance;
    }

    /** The method at a position of the dialogs' radio groups; out of range gives the first */
    public static Method fromIndex(int index)
    {
        Method[] methods = Method.values();
        return index >= 0 && index < methods.length ? methods[index] : methods[0];
    }

    /**
     * Null maps to 0, the index of SoftwareDeterminesBest.
     */
    public static int toIndex(Method method)
    {
        return method == null ? 0 : method.ordinal();
    }

    public static int indexOf(Method method)
    {
        return toIndex(method);
    }

    /**
     * Puts the uphole correction of each trace into its header: the source uphole time with
     * JustUseUpholeTime; with SoftwareDeterminesBest the uphole time where the trace has one, else the
     * source depth over the weathering velocity (Shot, RefractorVelocity0); nothing with None.
     */
    public void prepare(Ensemble ensemble)
    {
        try
        {
            Method method = RefractionHelper.getInstance().getDelayTimeMethod();
            // An unset project method counts as SoftwareDeterminesBest, as index 0 does.
            if (method == null) method = Method.SoftwareDeterminesBest;
            int target = ensemble.dictionary().addEntry(Ensemble.SHOT_TABLE, UPHOLE_CORRECTION, DataType.Float);
            // A missing header entry gives an index below 0 and is treated as absent: no uphole
            // time, or no depth fallback.
            int uphole = ensemble.dictionary().getEntryIndex(RefractionHelper.getInstance().traceTableName(), Segy_Dictionary.SOURCE_UPHOLE_TIME);
            int depth = ensemble.dictionary().getEntryIndex(RefractionHelper.getInstance().traceTableName(), Segy_Dictionary.SOURCE_DEPTH);
            int velocity = ensemble.dictionary().getEntryIndex(Ensemble.SHOT_TABLE, Ensemble.REFRACTOR_VELOCITY + 0);
            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                Column_Abstract header = ensemble.trace(t).header();
                double correction = 0.0;
                double upholeTime = uphole >= 0 ? header.getDouble(uphole) : 0.0;
                if (method == Method.JustUseUpholeTime) correction = upholeTime;
                else if (method == Method.SoftwareDeterminesBest)
                {
                    // An uphole time of 0 or less counts as missing. The fallback is depth over
                    // velocity in ms: depth 10 at velocity 2000 gives 5.
                    if (upholeTime > 0.0) correction = upholeTime;
                    else if (depth >= 0 && velocity >= 0 && header.getDouble(velocity) > 0.0)
                        correction = 1000.0 * header.getDouble(depth) / header.getDouble(velocity);
                }
                // Every trace gets a value; None, or no usable input, writes 0.
                header.putFloat(target, (float) correction);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
