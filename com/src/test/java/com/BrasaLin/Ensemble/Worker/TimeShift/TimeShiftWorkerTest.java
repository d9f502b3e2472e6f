package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TimeShiftWorkerTest {

    /** A trace shifted later by 1.5 samples gets its samples moved 1.5 samples later and its first time back */
    @Test
    void shiftsMoveIntoTheSamples() {
        Ensemble e = new Ensemble();
        FloatArrayWrapper data = e.addTrace().data();
        data.insertArray(new float[] { 0, 2, 4, 6, 8, 10 }, 6);
        data.setSampleInterval(4f);
        data.setFirstSampleCoord(100f);
        // A shift of 6 at an interval of 4 is 1.5 samples.
        data.addShiftToFirstSampleCoord(6f);
        e.addTrace();   // a trace without samples is left alone

        TimeShiftWorker worker = new TimeShiftWorker();
        worker.performWork(e);
        assertTrue(worker.workSucceeded(), worker.statusText);
        // The samples take up the whole shift, so the first time is back at 100 with no shift
        // left.
        assertEquals(100f, data.getFirstSampleCoord_WithShifts(), 0f);
        // Sample k takes the input at k - 1.5 by linear interpolation: k = 3 gives (2 + 4) / 2 =
        // 3. Samples 0 and 1 fall before the trace and become 0.
        assertArrayEquals(new float[] { 0, 0, 1, 3, 5, 7 }, data.cloneData(), 1e-5f);
    }
}
