/*
 * Checks the picking workers against synthetic gathers built by gather(). Each gather has one
 * Ricker wavelet per trace at a chosen arrival time, offsets 100 m apart, and first-break picks
 * stored in a pick column named "fb". pick() reads any named pick back from the pick table. The
 * tests cover three things: aligning picks with a shared wavelet, classifying picks by apparent
 * velocity, and showing a stored parameter in a picker's editor once a project is loaded.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.RefractionHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class PickerWorkersTest {

    /** Traces of 1 ms samples with a Ricker wavelet at the arrival times; offsets 100 m apart; picks "fb" */
    static Ensemble gather(double[] arrivals, float[] picks) throws Exception {
        // The offset column is registered in the SEG-Y header table as a double. Trace k gets
        // offset 100·(k+1) m, so the first trace is at 100 m.
        Ensemble e = new Ensemble();
        int offset = e.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET, DataType.Double);
        for (int k = 0; k < arrivals.length; k++) {
            float[] s = new float[200];
            for (int i = 0; i < s.length; i++) {
                // u is the distance from the arrival in units of 4 samples. So (1 − 2u²)·e^(−u²)
                // peaks at 1 on the arrival sample and crosses zero about 2.8 samples either side.
                double u = (i - arrivals[k]) / 4.0;
                s[i] = (float) ((1.0 - 2.0 * u * u) * Math.exp(-u * u));
            }
            EnsembleTrace trace = e.addTrace();
            trace.data().insertArray(s, s.length);
            trace.data().setSampleInterval(1f);
            trace.header().putDouble(offset, 100.0 * (k + 1));
        }
        int column = EnsembleOps.pickColumn(e, "fb");
        // Picks are written only for the first picks.length traces. The other traces keep whatever
        // the new pick column starts with.
        for (int k = 0; k < picks.length; k++) e.trace(k).header().putFloat(column, picks[k]);
        return e;
    }

    static float pick(Ensemble e, String name, int trace) throws Exception {
        return e.trace(trace).header().getFloat(e.dictionary().getEntryIndex(EnsembleOps.PICK_TABLE, name));
    }

    @Test
    void sharedWaveletAlignsAMisplacedPick() throws Exception {
        // Three picks sit on their arrivals. The fourth is 116 against an arrival of 110, 6 ms
        // late and within the 10 ms MAX_SHIFT. The shared picks must land within 1 ms of 80, 90,
        // 100 and 110.
        Ensemble e = gather(new double[] { 80, 90, 100, 110 }, new float[] { 80, 90, 100, 116 });
        SharedPickerWorker worker = new SharedPickerWorker();
        worker.parameterTree().string_put(SharedPickerWorker.PICK, "fb");
        worker.parameterTree().string_put(SharedPickerWorker.OUTPUT, "shared");
        worker.parameterTree().double_put(SharedPickerWorker.WINDOW, 30.0);
        worker.parameterTree().double_put(SharedPickerWorker.MAX_SHIFT, 10.0);
        worker.performWork(e);
        assertTrue(worker.workSucceeded(), worker.statusText);
        for (int k = 0; k < 4; k++) assertEquals(80f + 10f * k, pick(e, "shared", k), 1f);
        assertEquals(116f, pick(e, "fb", 3), 0f);   // the input pick stays
    }

    @Test
    void pickStatesByApparentVelocity() throws Exception {
        // offsets 100, 200, 300 m: 50 ms is 2000 m/s, 20 ms is 10000 m/s, the third is not picked
        Ensemble e = gather(new double[] { 50, 60, 70 }, new float[] { 50, 20, EnsembleOps.NO_PICK });
        // Apparent velocity is offset over pick time. 100 m / 0.050 s = 2000 m/s lies inside
        // 500–6000 and is PICKED. 200 m / 0.020 s = 10000 m/s exceeds the maximum and is REJECTED.
        // NO_PICK gives UNPICKED. With FLAG set, the last two traces are flagged.
        PickerStateWorker worker = new PickerStateWorker();
        worker.parameterTree().string_put(PickerStateWorker.PICK, "fb");
        worker.parameterTree().double_put(PickerStateWorker.MIN_VELOCITY, 500.0);
        worker.parameterTree().double_put(PickerStateWorker.MAX_VELOCITY, 6000.0);
        worker.parameterTree().bool_put(PickerStateWorker.FLAG, true);
        worker.performWork(e);
        assertTrue(worker.workSucceeded(), worker.statusText);
        // The state goes into a SEG-Y header column named after the pick with "_STATE" appended.
        int state = e.dictionary().getEntryIndex(Segy_Dictionary.TABLE_NAME, "fb_STATE");
        assertEquals(PickerStateWorker.PICKED, e.trace(0).header().getInt(state));
        assertEquals(PickerStateWorker.REJECTED, e.trace(1).header().getInt(state));
        assertEquals(PickerStateWorker.UNPICKED, e.trace(2).header().getInt(state));
        assertFalse(e.trace(0).flagged);
        assertTrue(e.trace(1).flagged && e.trace(2).flagged);
    }

    @TempDir
    File folder;

    @Test
    void advancedTabShowsTheStoredWindowSize() throws Exception {
        // The project is loaded and the value stored before editorWidget is called. The field's
        // text is expected to match Double.toString of the stored 350.0.
        RefractionHelper helper = RefractionHelper.getInstance();
        helper.loadProject(new File(folder, "line1").getAbsolutePath());
        helper.parameters().bool_put("advanced", true);
        PickerWorker worker = new PickerWorker();
        worker.parameterTree().double_put("", 350.0);   // the size's key is a hidden text, empty here
        worker.editorWidget();
        assertEquals("350.0", worker.sizeField.getText());
    }

    @Test
    void advancedTabShowsTheStoredPickLimit() throws Exception {
        RefractionHelper.getInstance().loadProject(new File(folder, "line1").getAbsolutePath());
        // Unlike the previous test, the "advanced" parameter is not set here, yet limitField is
        // still expected to show the stored value.
        PickerWorker3 worker = new PickerWorker3();
        worker.parameterTree().double_put("", 350.0);   // the limit's key is a hidden text, empty here
        worker.editorWidget();
        assertEquals("350.0", worker.limitField.getText());
    }
}
