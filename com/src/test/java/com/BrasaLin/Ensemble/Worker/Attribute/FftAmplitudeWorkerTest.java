package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FftAmplitudeWorkerTest
{
    /** After its editor has been shown the worker still computes the spectra of its traces (its flag stays clear) */
    @Test
    void spectraComputedAfterTheEditorWasShown() throws Exception
    {
        FftAmplitudeWorker worker = new FftAmplitudeWorker();
        // Showing the editor before any work is the case under test.
        worker.editorWidget();
        Ensemble ensemble = new Ensemble();
        EnsembleTrace trace = ensemble.addTrace();
        float[] samples = new float[500];
        // This is 40 Hz at 2 ms samples: 500 samples make 1 s and 40 full cycles, well below the
        // 250 Hz Nyquist.
        for (int i = 0; i < samples.length; i++) samples[i] = (float) Math.sin(2 * Math.PI * 40.0 * i * 0.002);
        trace.data().insertArray(samples, samples.length);
        trace.data().setSampleInterval(2.0f);
        worker.performWork(ensemble);
        assertTrue(worker.plotBuffer.majorValue > 0);
    }
}
