/*
 * Tests that ModelTimeShiftWorker moves each trace's first sample earlier by a model time. That
 * time is built from the shot and receiver delay times, the offset and the two refractor
 * velocities of the chosen refractor, here 2. Traces with a zero velocity at either end are left
 * unshifted. A trace without those headers makes the worker report failure.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.Pecos;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ModelTimeShiftWorkerTest {

    @Test
    void tracesMoveBackByTheirDelayTimeModelTime() throws Exception {
        Ensemble e = new Ensemble();
        int offset = e.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET, DataType.Double);
        int sd = e.dictionary().addEntry(Ensemble.SHOT_TABLE, Pecos.getColNameDT(2), DataType.Double);
        int rd = e.dictionary().addEntry(Ensemble.RECEIVER_TABLE, Pecos.getColNameDT(2), DataType.Double);
        int sv = e.dictionary().addEntry(Ensemble.SHOT_TABLE, Ensemble.REFRACTOR_VELOCITY + 2, DataType.Double);
        int rv = e.dictionary().addEntry(Ensemble.RECEIVER_TABLE, Ensemble.REFRACTOR_VELOCITY + 2, DataType.Double);
        // Each row holds offset, shot delay time, receiver delay time, shot velocity and receiver
        // velocity, in the order of the column array below.
        double[][] rows = { { -1000, 10, 15, 1800, 2200 }, { 500, 10, 20, 0, 0 }, { 500, 10, 20, 1800, 0 } };
        for (double[] row : rows) {
            EnsembleTrace trace = e.addTrace();
            trace.data().insertArray(new float[10], 10);
            trace.data().setSampleInterval(2f);
            for (int k = 0; k < 5; k++) trace.header().putDouble(new int[] { offset, sd, rd, sv, rv }[k], row[k]);
        }
        ModelTimeShiftWorker worker = new ModelTimeShiftWorker();
        worker.parameterTree().int_put(ModelTimeShiftWorker.REFRACTOR, 2);
        worker.performWork(e);
        assertTrue(worker.workSucceeded(), worker.statusText);
        // Trace 0: 1000 m (the offset's magnitude) at 2000 m/s, the mean of 1800 and 2200, is 500
        // ms. Adding the 10 + 15 ms of delay times gives a shift of -525 ms.
        assertEquals(-525f, e.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3f);  // 10 + 15 + 1000 m at 2000 m/s
        assertEquals(0f, e.trace(1).data().getFirstSampleCoord_WithShifts(), 0f);       // no velocity: left alone
        assertEquals(0f, e.trace(2).data().getFirstSampleCoord_WithShifts(), 0f);       // none at the receiver: left alone

        Ensemble bare = new Ensemble();
        bare.addTrace();
        // A bare trace has no header columns or samples. The worker reports failure and does not
        // throw.
        worker.performWork(bare);
        assertFalse(worker.workSucceeded());
    }
}
