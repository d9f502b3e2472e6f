/*
 * Checks four ensemble filters on small hand-built traces: a median filter, a time gate with a
 * taper, peak detection and an FFT noise filter. Each test builds an ensemble with ensemble(),
 * sets the worker's parameters in its parameter tree (the FFT filter's fields are set directly),
 * and lets the worker change the samples in place. Each test then compares the samples with
 * hand-computed arrays.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Ensemble.EnsembleOps;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FilterWorkersTest {

    /**
     * Adds one trace per array, in the given order, with the array as its samples and the same
     * sample interval on every trace.
     */
    static Ensemble ensemble(float interval, float[]... traces) {
        Ensemble e = new Ensemble();
        for (float[] s : traces) {
            EnsembleTrace trace = e.addTrace();
            trace.data().insertArray(s, s.length);
            trace.data().setSampleInterval(interval);
        }
        return e;
    }

    @Test
    void medianFilterRemovesSpikesAndKeepsSteps() {
        // With a window of 3, the spike 9 at index 2 sits between 0 and 0, so its median is 0. At
        // the step, index 4 sees (0, 0, 1) and keeps 0, and index 5 sees (0, 1, 1) and keeps 1.
        Ensemble e = ensemble(4f, new float[] { 0, 0, 9, 0, 0, 1, 1, 1, 1 });
        MedianFilterWorker worker = new MedianFilterWorker();
        worker.parameterTree().int_put(MedianFilterWorker.WINDOW, 3);
        worker.performWork(e);
        assertTrue(worker.workSucceeded(), worker.statusText);
        assertArrayEquals(new float[] { 0, 0, 0, 0, 0, 1, 1, 1, 1 }, e.trace(0).data().cloneData());
    }

    @Test
    void gateKeepsItsWindowAndTapersOutside() throws Exception {
        float[] ones = new float[11];
        java.util.Arrays.fill(ones, 1f);
        Ensemble e = ensemble(10f, ones.clone());
        GatedFilterWorker worker = new GatedFilterWorker();
        // Samples are 10 ms apart, at 0 to 100 ms. The 30–50 ms gate keeps indices 3–5 at 1. The
        // 20 ms taper gives 0.5 at 20 and 60 ms and 0 at 10 and 70 ms.
        worker.parameterTree().double_put(GatedFilterWorker.START, 30.0);
        worker.parameterTree().double_put(GatedFilterWorker.END, 50.0);
        worker.parameterTree().double_put(GatedFilterWorker.TAPER, 20.0);
        worker.performWork(e);
        assertArrayEquals(new float[] { 0, 0, 0.5f, 1, 1, 1, 0.5f, 0, 0, 0, 0 }, e.trace(0).data().cloneData(), 1e-6f);

        // relative to a pick: the gate follows each trace's pick; a trace without it stays whole
        Ensemble picked = ensemble(10f, ones.clone(), ones.clone());
        // Only trace 0 gets a pick, 50 ms. The gate of −10 to 10 ms around it covers 40–60 ms
        // (indices 4–6), and with no taper everything else becomes 0. Trace 1 has no pick written
        // and must come back all ones.
        int column = EnsembleOps.pickColumn(picked, "fb");
        picked.trace(0).header().putFloat(column, 50f);
        worker.parameterTree().double_put(GatedFilterWorker.START, -10.0);
        worker.parameterTree().double_put(GatedFilterWorker.END, 10.0);
        worker.parameterTree().double_put(GatedFilterWorker.TAPER, 0.0);
        worker.parameterTree().string_put(GatedFilterWorker.PICK, "fb");
        worker.performWork(picked);
        assertArrayEquals(new float[] { 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0 }, picked.trace(0).data().cloneData(), 1e-6f);
        assertArrayEquals(ones, picked.trace(1).data().cloneData(), 0f);
    }

    @Test
    void peakDetectUsesAbsoluteValuesOfNeighboursAndEnds() {
        // The expected output keeps the end samples at their absolute values, 2 and 0. Sample 1
        // becomes 3.5, the mean of |−2| and |−5|. Sample 3 becomes 2.5, the mean of 5 and 0.
        // Sample 2 stays 5.
        Ensemble e = ensemble(4f, new float[] { -2, 1, -5, 1, 0 });
        new PeakDetectWorker().performWork(e);
        assertArrayEquals(new float[] { 2, 3.5f, 5, 2.5f, 0 }, e.trace(0).data().cloneData(), 1e-6f);
    }

    @Test
    void fftNoiseFilterKeepsSamplesOutsideItsWindow() {
        float[] ramp = new float[40];
        for (int i = 0; i < ramp.length; i++) ramp[i] = i;
        Ensemble e = ensemble(4f, ramp.clone());
        FftNoiseFilter filter = new FftNoiseFilter();
        // computeNoiseLevels runs before resampleTraces, the order this test uses. The assertion
        // covers all 40 samples, so both the 5-sample window from 0 ms and the 35 samples after it
        // must come back as the ramp within 1e-4.
        filter.startTime = 0.0;
        filter.windowSamples = 5;
        filter.noiseThreshold = 2.0;
        filter.computeNoiseLevels(e);
        filter.resampleTraces(e);
        assertArrayEquals(ramp, e.trace(0).data().cloneData(), 1e-4f);
    }
}
