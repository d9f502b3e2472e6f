/*
 * Tests the first-break and event pickers of EnsembleOps and PickAggregator on synthetic gathers.
 * gather writes the same short wavelet after each arrival time onto 100-sample, 2 ms traces with
 * offsets of 100, 200, … m. pick reads a pick back from the float header column that EnsembleOps
 * keeps under the given name in its pick table. Within a test, each call writes, moves or clears
 * picks that later calls read, so the order of calls matters.
 */
package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Refraction.Profile;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EnsembleOpsTest {

    /** Traces of 100 samples of 2 ms: zero, then a cycle (trough at arrival + 4 ms, peak at + 6 ms, 0.5 high) */
    static Ensemble gather(double... arrivals) throws Exception {
        Ensemble ensemble = new Ensemble();
        int offset = ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.OFFSET, DataType.Double);
        for (int k = 0; k < arrivals.length; k++) {
            float[] s = new float[100];
            // An arrival of 40 ms gives a = 20. Samples 21 to 25 (42 to 50 ms) then hold -0.1,
            // -0.25, 0.5, 0.25, -0.1, putting the trough at 44 ms and the peak 0.5 at 46 ms.
            // Arrivals are truncated to an even number of ms.
            int a = (int) (arrivals[k] / 2.0);
            s[a + 1] = -0.1f; s[a + 2] = -0.25f; s[a + 3] = 0.5f; s[a + 4] = 0.25f; s[a + 5] = -0.1f;
            EnsembleTrace trace = ensemble.addTrace();
            trace.data().insertArray(s, s.length);
            trace.data().setSampleInterval(2.0f);
            trace.header().putDouble(offset, 100.0 * (k + 1));
        }
        return ensemble;
    }

    static float pick(Ensemble e, String name, int trace) throws Exception {
        return e.trace(trace).header().getFloat(e.dictionary().getEntryIndex(EnsembleOps.PICK_TABLE, name));
    }

    @Test
    void firstBreaksAtTheSensitivityOrAtTheOnsetOfTheirHalfCycle() throws Exception {
        Ensemble e = gather(40);
        // The largest amplitude is 0.5. At 0.9 (0.45), only the 46 ms peak qualifies. At 0.4
        // (0.2), the -0.25 trough at 44 ms already does, so amplitude is compared by magnitude.
        EnsembleOps.pickTraces(e, "fb", 0.9f, false, 0f, 20f);
        assertEquals(46.0f, pick(e, "fb", 0), 1e-4);
        EnsembleOps.pickTraces(e, "fb", 0.4f, false, 0f, 20f);
        assertEquals(44.0f, pick(e, "fb", 0), 1e-4);
        EnsembleOps.pickTraces(e, "fb", 0.4f, true, 0f, 20f);
        assertEquals(42.0f, pick(e, "fb", 0), 1e-4);   // the trough's half cycle starts a sample earlier
        EnsembleOps.pickTraces(e, "fb", 0.4f, true, 50f, 20f);
        assertEquals(EnsembleOps.NO_PICK, pick(e, "fb", 0));  // nothing from 50 ms on reaches 40 % of the largest
    }

    @Test
    void cycleSkipsAreDroppedAndLimitsHold() throws Exception {
        Ensemble e = gather(40, 40, 40, 40, 40);
        EnsembleOps.pickTraces(e, "fb", 0.9f, false, 0f, 20f);
        // Trace 2's pick is moved 20 ms later, one full 20 ms period off its neighbours' 46 ms, so
        // the period filter drops it and keeps the rest.
        e.trace(2).header().putFloat(e.dictionary().getEntryIndex(EnsembleOps.PICK_TABLE, "fb"), 66f);
        EnsembleOps.filterPicksByPeriod(e, "fb", 20f);
        assertEquals(EnsembleOps.NO_PICK, pick(e, "fb", 2));
        assertEquals(46.0f, pick(e, "fb", 1), 1e-4);
        // Trace 0's 46 ms pick lies past the 45 ms limit.
        EnsembleOps.limitPicks(e, "fb", 0f, 45f);
        assertEquals(EnsembleOps.NO_PICK, pick(e, "fb", 0));
    }

    @Test
    void eventPicksFollowTheProfile() throws Exception {
        Ensemble e = gather(40);
        // Index 1 asks for the second trough: the -0.1 at 50 ms that follows the -0.25 at 44 ms.
        EnsembleOps.addPick(e, "p", Profile.Peak, 0f, false, 0, true);
        assertEquals(46.0f, pick(e, "p", 0), 1e-4);
        EnsembleOps.addPick(e, "t", Profile.Trough, 0f, true, 1, false);
        assertEquals(50.0f, pick(e, "t", 0), 1e-4);    // the second trough
        EnsembleOps.pick(e, "ph", Profile.Trough, 0.8f, true, 0f, 100f, false, 0, 0);
        assertEquals(44.0f, pick(e, "ph", 0), 1e-4);
        // The 46 ms peak lies outside the 30 to 45 ms range.
        EnsembleOps.pickRange(e, "r", 30f, 45f);
        assertEquals(44.0f, pick(e, "r", 0), 1e-4);
        EnsembleOps.pick(e, "off", Profile.Peak, 0.5f, false, 0f, 0f, true, 200.0, 300.0);
        assertEquals(EnsembleOps.NO_PICK, pick(e, "off", 0));   // offset 100 is out of the range
    }

    @Test
    void picksSnapToTheNearestEvent() throws Exception {
        Ensemble e = gather(40);
        int column = EnsembleOps.pickColumn(e, "p");
        // The pick is planted at 47 ms, one sample after the peak. pickEvents, though given no
        // pick name, snaps it to 46 ms, and refinePicks with Trough then moves it to the trough at
        // 44 ms.
        e.trace(0).header().putFloat(column, 47f);
        EnsembleOps.pickEvents(e, Profile.Peak, 0.5f);
        assertEquals(46.0f, pick(e, "p", 0), 1e-4);
        EnsembleOps.refinePicks(e, "p", Profile.Trough);
        assertEquals(44.0f, pick(e, "p", 0), 1e-4);
    }

    @Test
    void smoothedAndAggregatedPicksFollowTheOffsetTrend() throws Exception {
        Ensemble e = gather(40, 40, 40, 40, 40);
        int column = EnsembleOps.pickColumn(e, "fb");
        // The offsets run from 100 to 500 m.
        float[] picks = { 10f, 20f, 60f, 40f, 50f };       // 10 ms per 100 m, with one outlier
        for (int t = 0; t < picks.length; t++) e.trace(t).header().putFloat(column, picks[t]);
        // At trace 1 the median of 10, 20 and 60 is 20. At trace 2 the median of 20, 60 and 40 is
        // 40.
        PickAggregator.aggregate(e, "fb", "agg", 0.25f);   // within 100 m: the median of three
        assertEquals(20f, pick(e, "agg", 1), 1e-4);
        assertEquals(40f, pick(e, "agg", 2), 1e-4);
        // Least squares over all five picks: mean x is 300, mean t is 36, Σdx·dt = 10000 and Σdx²
        // = 100000, so the slope is 0.1. That gives t = 6 + 0.1 x, which replaces each pick in the
        // window, the outlier included.
        EnsembleOps.approximatePicks(e, "fb", 0f, 1000f);
        assertEquals(36f, pick(e, "fb", 2), 1e-3);          // the least-squares line: 6 + 0.1 x
        assertEquals(16f, pick(e, "fb", 0), 1e-3);
    }
}
