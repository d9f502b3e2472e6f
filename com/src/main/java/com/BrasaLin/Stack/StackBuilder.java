package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Replaces the traces of an ensemble by offset stacks: windows of a width, a spacing apart from the
 * least offset on, each the mean of the traces whose absolute offset falls in it (when there are
 * enough of them). The stack carries the headers of the trace nearest the centre of its window, with
 * the offset of the centre.
 */
public class StackBuilder
{
    /** Number of stacks built since the last start */
    protected static int stacksBuilt = 0;

    /**
     * Low edge of the first window. Windows then step by the spacing up to the largest offset.
     */
    protected double minimum = 0.0;

    /** Starts a new stacking run: the count of built stacks goes back to 0 */
    public static void start() { stacksBuilt = 0; }
    public static int getStacksBuilt() { return stacksBuilt; }

    /** Least absolute offset of the first window (of the next build) */
    public void setMinimum(double minimum) { this.minimum = minimum; }

    public void build(Ensemble ensemble, int stackCount, float size, float spacing) {
        try {
            if (ensemble.traceCount() < 1 || size <= 0.0f || spacing <= 0.0f) return;
            if (!ensemble.dictionary().containsEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET)) return;
            int offsetIndex = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
            // The stacks are read from this copy while the original ensemble is cleared and
            // refilled.
            Ensemble input = ensemble.clone();
            double maxOffset = 0.0;
            for (int t = 0; t < input.traceCount(); t++) maxOffset = Math.max(maxOffset, Math.abs(input.trace(t).header().getDouble(offsetIndex)));
            ensemble.clearTraces(false);
            // A window whose low edge equals the largest offset is still tried.
            for (double low = minimum; low <= maxOffset; low += spacing) {
                double centre = low + 0.5 * size;
                float[] sum = null;
                int count = 0;
                EnsembleTrace nearest = null;
                for (int t = 0; t < input.traceCount(); t++) {
                    EnsembleTrace trace = input.trace(t);
                    double offset = Math.abs(trace.header().getDouble(offsetIndex));
                    // Windows are half-open, [low, low + size). When the spacing is less than the
                    // size they overlap, and one trace can join several stacks.
                    if (offset < low || offset >= low + size || !trace.hasData()) continue;
                    float[] samples = trace.data().cloneData();
                    if (sum == null) sum = new float[samples.length];
                    // The sum takes the length of the first trace in the window. Longer traces are
                    // cut to it, and every sample is still divided by the full count.
                    for (int s = 0; s < Math.min(sum.length, samples.length); s++) sum[s] += samples[s];
                    count++;
                    if (nearest == null || Math.abs(offset - centre) < Math.abs(Math.abs(nearest.header().getDouble(offsetIndex)) - centre)) nearest = trace;
                }
                // A stackCount below 1 still needs one trace, so sum and nearest are never null
                // below.
                if (count < Math.max(1, stackCount)) continue;
                for (int s = 0; s < sum.length; s++) sum[s] /= count;
                EnsembleTrace stack = ensemble.addTrace();
                stack.copyFrom(nearest);
                stack.data().insertArray(sum, sum.length);
                // For example, low 100 and size 50 give the stack an offset of 125.
                stack.header().putDouble(offsetIndex, centre);
                // The count is static, so it is shared by all builders until start is called.
                stacksBuilt++;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
