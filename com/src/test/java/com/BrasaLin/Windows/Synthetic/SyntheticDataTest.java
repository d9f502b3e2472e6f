/*
 * Builds a synthetic velocity model, computes a shot's travel-time curve and checks it against
 * straight-ray times. It then adds a faster lower layer and expects the far arrival to come
 * earlier, and checks that the model survives a save and reload. A second test switches the
 * environment to the velocity application and reads a worker's column choice.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker3;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftWorkerTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static com.BrasaLin.Application.StartupTesting.field;
import static org.junit.jupiter.api.Assertions.*;

class SyntheticDataTest
{
    @TempDir
    File folder;

    /** A section of one velocity gives straight-ray times; a fast layer below gives earlier far arrivals */
    @Test
    void travelTimesOfTheModel()
    {
        SyntheticData data = new SyntheticData();
        data.generatePrimary(2000.0, 500.0, 2000.0, 2000.0);
        SyntheticData.Curve curve = data.generateCurve("shot", 1000.0, 0.8, 50.0, 100, 0);
        assertEquals(33, curve.xs.length);
        // The expected time is the offset from the shot at 1000 over the velocity 2000, scaled by
        // 1000, so x = 1400 gives 200. The tolerance is 0.03 * 400 + 1 = 13.
        for (int p = 0; p < curve.xs.length; p++)
            assertEquals(1000.0 * Math.abs(curve.xs[p] - 1000.0) / 2000.0, curve.times[p], 0.03 * 400.0 + 1.0);

        // The far time is kept before the layer is added, because regenerating a curve of the same
        // name replaces it.
        double far = curve.times[curve.times.length - 1];
        data.generateSecondary(0.0, 2000.0, 100.0, 500.0, 5000.0);
        // This reuses the first curve's length as the index, so both curves are expected to have
        // the same points.
        double layered = data.generateCurve("shot", 1000.0, 0.8, 50.0, 100, 0).times[curve.times.length - 1];
        assertTrue(layered < far, layered + " < " + far);
        assertEquals(1, data.getCurves().size(), "a curve of the same name is replaced");

        File file = new File(folder, "model.txt");
        data.save(file.getPath());
        SyntheticData loaded = new SyntheticData();
        loaded.load(file.getPath());
        assertEquals(5000.0, loaded.velocityAt(500.0, 300.0), 1e-3);
        assertEquals(layered, loaded.getCurves().get(0).times[curve.times.length - 1], 1e-6);
    }

    /** In the velocity application the synthetic trace worker's column choices list the trace table's columns */
    @Test
    void theVelocityApplicationListsTheColumns() throws Exception
    {
        TimeShiftWorkerTest.projectWithStatic(folder);
        // This sets a process-wide environment, which the finally block resets with empty
        // arguments so later tests do not run as the velocity application.
        Environment.init(new String[] { "app=velocity" });
        try
        {
            SyntheticTraceWorker3 worker = new SyntheticTraceWorker3();
            worker.editorWidget();
            // "Static" is expected because projectWithStatic gives the trace table that column.
            assertEquals("Static", ((ComboStringListWrapper) field(worker, "firstCombo")).getSelectedString());
        }
        finally
        {
            Environment.init(new String[0]);
        }
    }
}
