package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.Export.ExportWorker;
import com.BrasaLin.Ensemble.Worker.Filter.GatedFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.MedianFilterWorker;
import com.BrasaLin.Ensemble.Worker.Import.ImportLog;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The picking and processing sequences as the program joins them: the registry's workers, the first-break picker */
class PickingJobsTest {

    @Test
    void registryOffersTheFilterShiftGatherAndExportWorkers() throws Exception {
        WorkerRegistry registry = WorkerRegistry.getInstance();
        // Each class listed is one a processing sequence may name. A missing registration fails
        // with that class name as the message.
        for (Class<?> c : new Class<?>[] { MedianFilterWorker.class, GatedFilterWorker.class, TimeShiftWorker.class, ImportLog.class, ExportWorker.class })
            assertTrue(registry.hasWorkerOfClass(c.getName()), c.getName());
        // sequence files find a worker by its unique id: these workers' ids are their class names
        assertTrue(registry.getWorkerClone(GatedFilterWorker.class.getName()) instanceof GatedFilterWorker);
    }

    @Test
    void firstBreakPickerPicksThroughItsSequenceWorker() throws Exception {
        Ensemble e = PickerWorkersTest.gather(new double[] { 50, 80 }, new float[0]);
        PickerWorker worker = new PickerWorker();
        worker.performWork(e);
        assertTrue(worker.workSucceeded(), worker.statusText);
        // The picks are read under the name the worker gives its output, so the test keeps working
        // if that name changes.
        String name = worker.outputPickName;
        // the Ricker wavelet's side lobes (-0.45 of the peak) reach the 20 % sensitivity first
        float first = PickerWorkersTest.pick(e, name, 0), second = PickerWorkersTest.pick(e, name, 1);
        assertTrue(first > 40f && first < 50f, "pick " + first);
        // Both traces carry the same wavelet, so their picks keep the 30 gap of the arrivals at 50
        // and 80.
        assertEquals(30f, second - first, 1e-4);
    }
}
