package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Holds the traces of one or more ensembles (samples, offset, first sample time and sample interval)
 * and stacks them along linear moveouts: a refraction arrival at offset x comes at t0 + |x| / v.
 * {@link SemblanceStack} measures the coherence of these stacks.
 */
public class StackAccumulator
{
    /**
     * The three lists run in parallel: entry i of traces, offsets and starts belongs to one trace.
     * clear and add always change them together.
     */
    protected ArrayList<float[]> traces = new ArrayList<float[]>();
    protected ArrayList<Double> offsets = new ArrayList<Double>();
    protected ArrayList<Float> starts = new ArrayList<Float>();
    /**
     * One interval serves all traces. add overwrites it with each positive trace interval, so the
     * last trace read sets it.
     */
    protected float sampleInterval = 4.0f;

    public int traceCount() { return traces.size(); }
    public float getSampleInterval() { return sampleInterval; }

    /** Replaces the traces with those of an ensemble */
    public void setEnsemble(Ensemble ensemble, boolean normalize) {
        clear();
        // The full range keeps every trace that has data, since offsets are compared as absolute
        // values.
        add(ensemble, normalize, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /** Adds the traces of an ensemble; with replace the traces held so far are dropped first */
    public void accumulate(Ensemble ensemble, boolean replace) {
        if (replace) clear();
        add(ensemble, false, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public void clear() {
        traces.clear();
        offsets.clear();
        starts.clear();
    }

    /** Adds the traces whose offset is in a range; normalized traces have a largest amplitude of 1 */
    protected void add(Ensemble ensemble, boolean normalize, double minOffset, double maxOffset) {
        try {
            // Without an offset entry nothing is added, so after clear the accumulator stays
            // empty.
            if (!ensemble.dictionary().containsEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET)) return;
            int offsetIndex = ensemble.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET);
            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace trace = ensemble.trace(t);
                if (!trace.hasData()) continue;
                double offset = trace.header().getDouble(offsetIndex);
                // The range is compared on absolute offsets, so traces on both sides of the source
                // count alike.
                if (Math.abs(offset) < minOffset || Math.abs(offset) > maxOffset) continue;
                float[] samples = trace.data().cloneData();
                if (normalize) {
                    float max = trace.data().absoluteMax();
                    // A flat trace (largest amplitude 0) is left unscaled, which avoids a division
                    // by zero.
                    if (max > 0.0f) for (int s = 0; s < samples.length; s++) samples[s] /= max;
                }
                if (trace.data().getSampleInterval() > 0.0f) sampleInterval = trace.data().getSampleInterval();
                traces.add(samples);
                offsets.add(offset);
                starts.add(trace.data().getFirstSampleCoord_WithShifts());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Amplitude of a trace at a time (ms), linear between samples, 0 outside the trace */
    public float sampleAt(int trace, double time) {
        float[] samples = traces.get(trace);
        // Fractional sample index. With start 100 ms, interval 4 ms and time 110 ms, p = 2.5,
        // halfway between samples 2 and 3.
        double p = (time - starts.get(trace)) / sampleInterval;
        if (p < 0.0 || p > samples.length - 1) return 0.0f;
        int s = (int) p;
        // p is exactly the last index, so there is no next sample to interpolate with.
        if (s >= samples.length - 1) return samples[samples.length - 1];
        return (float) (samples[s] + (p - s) * (samples[s + 1] - samples[s]));
    }

    /** Moveout time (ms) of a trace for a velocity */
    public double moveout(int trace, double velocity) {
        // Offset 1500 at velocity 3000 gives 500 ms. A velocity of 0 gives an infinite shift,
        // which sampleAt turns into 0.
        return 1000.0 * Math.abs(offsets.get(trace)) / velocity;
    }

    /** The stack along t0 + |x| / v at some intercept times (ms): the sum and the sum of squares */
    public void stackAt(double velocity, double[] intercepts, double[] sum, double[] energy) {
        // The outputs are reset here. They must be at least as long as intercepts.
        java.util.Arrays.fill(sum, 0.0);
        java.util.Arrays.fill(energy, 0.0);
        for (int t = 0; t < traces.size(); t++) {
            double shift = moveout(t, velocity);
            for (int k = 0; k < intercepts.length; k++) {
                double a = sampleAt(t, intercepts[k] + shift);
                sum[k] += a;
                energy[k] += a * a;
            }
        }
    }

    /** Stacks the traces of an ensemble with offsets in a range at the velocity of greatest semblance of a
     *  range of velocities; the stack is given at count intercept times from 0 on */
    public float[] accumulate(Ensemble ensemble, float[] location, float minOffset, float maxOffset,
                              double minVelocity, double maxVelocity, double velocityIncrement) {
        clear();
        add(ensemble, true, minOffset, maxOffset);
        int count = 0;
        // The stack is as long as the longest trace. Shorter traces read as 0 past their end.
        for (float[] t : traces) count = Math.max(count, t.length);
        float[] out = new float[count];
        // With no traces or no velocity step the result is all zeros, and empty when there are no
        // traces.
        if (traces.isEmpty() || velocityIncrement <= 0.0) return out;
        SemblanceStack semblance = new SemblanceStack(this);
        semblance.setVelocityRange(minVelocity, maxVelocity);
        // The steps include both ends: 1500 to 3000 by 100 gives 16 velocities.
        semblance.setStepCount((int) Math.round((maxVelocity - minVelocity) / velocityIncrement) + 1);
        semblance.setTimeRange(0.0, sampleInterval * (count - 1));
        semblance.compute(count, 4);
        double velocity = semblance.peakVelocity();
        double[] intercepts = new double[count];
        for (int k = 0; k < count; k++) intercepts[k] = k * sampleInterval;
        double[] sum = new double[count], energy = new double[count];
        stackAt(velocity, intercepts, sum, energy);
        // This is the mean over all traces, including those too short to reach sample k.
        for (int k = 0; k < count; k++) out[k] = (float) (sum[k] / traces.size());
        return out;
    }

    /** Stacks an ensemble along t0 + |x| / v from an intercept time and puts the stack into a flag at the
     *  mean of the trace midpoints (the stack starts at the intercept) */
    public void accumulate(Ensemble ensemble, Flags flags, float intercept, double velocity) {
        try {
            setEnsemble(ensemble, false);
            if (traces.isEmpty() || velocity <= 0.0) return;
            // Only the first trace sets the stack length.
            int count = traces.get(0).length;
            double[] intercepts = new double[count];
            for (int k = 0; k < count; k++) intercepts[k] = intercept + k * sampleInterval;
            double[] sum = new double[count], energy = new double[count];
            stackAt(velocity, intercepts, sum, energy);
            float[] stack = new float[count];
            for (int k = 0; k < count; k++) stack[k] = (float) (sum[k] / traces.size());
            double[] at = midpoint(ensemble);
            // The flag's time axis starts at the intercept, because stack sample k lies at
            // intercept + k * interval.
            flags.setSampling(intercept, sampleInterval, count);
            flags.add(at[0], at[1], velocity, stack);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Mean of the midpoints between the source and group positions of the traces (0, 0 without them) */
    protected static double[] midpoint(Ensemble ensemble) throws Exception {
        String table = Segy_Dictionary.TABLE_NAME;
        int sx = ensemble.dictionary().getEntryIndex(table, Segy_Dictionary.SOURCE_X);
        int sy = ensemble.dictionary().getEntryIndex(table, Segy_Dictionary.SOURCE_Y);
        int gx = ensemble.dictionary().getEntryIndex(table, Segy_Dictionary.GROUP_X);
        int gy = ensemble.dictionary().getEntryIndex(table, Segy_Dictionary.GROUP_Y);
        double x = 0.0, y = 0.0;
        int n = ensemble.traceCount();
        // A negative index is taken to mean the entry is missing. The mean covers every trace,
        // including those without data.
        if (sx < 0 || sy < 0 || gx < 0 || gy < 0 || n < 1) return new double[] { x, y };
        for (int t = 0; t < n; t++) {
            EnsembleTrace trace = ensemble.trace(t);
            x += 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(gx));
            y += 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(gy));
        }
        return new double[] { x / n, y / n };
    }
}
