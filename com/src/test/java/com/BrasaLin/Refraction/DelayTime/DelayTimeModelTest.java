/*
 * Tests a layered delay-time model and a model of located entries that each hold such layers.
 * threeLayers builds the one stack every test shares, and DELAY1 and DELAY2 are its expected delay
 * times, so changing the layers means recomputing both constants. The tests check the delay times,
 * which arrival an entry predicts for a point and offset, the static that hybrid GLI settings
 * write into a trace, and the reading, saving, appending, merging, replacing and exporting of
 * model files in the JUnit temporary folder.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Refraction.HybridGLI.HybridGliSettings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

class DelayTimeModelTest
{
    @TempDir
    File folder;

    /** Weathering 500 m/s, 10 m over a 2000 m/s layer of 20 m over a 4000 m/s refractor */
    static DelayTimeModel3 threeLayers()
    {
        DelayTimeModel3 m = new DelayTimeModel3();
        // Two layers over the refractor: three velocities, the last being the refractor's, and two
        // thicknesses, since the refractor has none.
        m.layerCount = 2;
        m.velocities[0] = 500;
        m.velocities[1] = 2000;
        m.velocities[2] = 4000;
        m.thicknesses[0] = 10;
        m.thicknesses[1] = 20;
        return m;
    }

    /**
     * One-way delay times in ms at the first and second refractors. DELAY1 is 10000 *
     * sqrt(1/250000 - 1/4000000), about 19.365; a trace's static is twice one of them.
     */
    static final double DELAY1 = 19.3649, DELAY2 = 28.5034;

    @Test
    void delayTimesOfALayeredModel()
    {
        DelayTimeModel3 m = threeLayers();
        // 1000 * 10 * sqrt(1/500^2 - 1/2000^2)
        assertEquals(DELAY1, m.delayTime(1), 1e-3);
        // 1000 * (10 * sqrt(1/500^2 - 1/4000^2) + 20 * sqrt(1/2000^2 - 1/4000^2))
        assertEquals(DELAY2, m.delayTime(2), 1e-3);
        // Asked for a refractor past the layer count, delayTime returns zero.
        assertEquals(0.0, m.delayTime(3), 0.0);
        // the exporters set mode instead of layerCount, and write through the other array names
        DelayTimeModel3 other = new DelayTimeModel3();
        other.mode = 2;
        other.velocity[0] = 500;
        other.velocity[1] = 2000;
        other.velocity[2] = 4000;
        other.thickness[0] = 10;
        other.thickness[1] = 20;
        assertEquals(DELAY2, other.delayTime(2), 1e-3);
    }

    /** The first arrival the model predicts decides which picks a scan keeps: the direct wave near, refractors farther */
    @Test
    void entryPredictsTheFirstArrival()
    {
        DelayTimeModel model = new DelayTimeModel();
        DelayTimeModel.Entry entry = new DelayTimeModel.Entry();
        entry.layers = threeLayers();
        entry.radius = 500;
        model.getEntries().add(entry);
        // At 10 m offset the direct wave takes 10/500 s = 20 ms, earlier than the first head wave,
        // 10/2000 s + 2 * DELAY1 ≈ 43.7 ms, so mode 0 is chosen.
        model.update(0, 0, 10);
        assertEquals(0, model.mode);
        assertTrue(model.flagF);
        assertEquals(20.0, model.reference, 1e-6);
        // At 1000 m: direct 2000 ms, first refractor 500 + 2 * DELAY1 ≈ 538.7 ms, second 250 + 2 *
        // DELAY2 ≈ 307.0 ms, so mode 2 gives the earliest time.
        model.update(100, 0, 1000);
        assertEquals(2, model.mode);
        assertEquals(250.0 + 2 * DELAY2, model.reference, 1e-3);
        assertEquals(entry.tolerance, model.getLimit(), 0.0);
        assertFalse(model.flagE);
        // (5000, 0) lies outside the one entry's 500 m radius, so flagE is set and findIndex
        // returns -1.
        model.update(5000, 0, 100);
        assertTrue(model.flagE);
        assertEquals(-1, model.findIndex(5000, 0, 100));
    }

    /** A hybrid GLI project shifts each trace by the delay times of its shot and receiver */
    @Test
    void staticsOfTracesFromTheDelayModel() throws Exception
    {
        HybridGliSettings settings = new HybridGliSettings();
        DelayTimeModel.Entry entry = new DelayTimeModel.Entry();
        entry.layers = threeLayers();
        settings.getDelayModel().getEntries().add(entry);

        Ensemble ensemble = new Ensemble();
        String t = Segy_Dictionary.TABLE_NAME;
        int sx = ensemble.dictionary().addEntry(t, Segy_Dictionary.SOURCE_X, DataType.Double);
        int gx = ensemble.dictionary().addEntry(t, Segy_Dictionary.GROUP_X, DataType.Double);
        ensemble.dictionary().addEntry(t, Segy_Dictionary.SOURCE_Y, DataType.Double);
        ensemble.dictionary().addEntry(t, Segy_Dictionary.GROUP_Y, DataType.Double);
        EnsembleTrace trace = ensemble.addTrace();
        trace.header().putDouble(sx, 0);
        trace.header().putDouble(gx, 300);
        float before = trace.data().getFirstSampleCoord_WithShifts();
        // Shot and receiver each add DELAY2, so the first sample moves 2 * DELAY2 earlier and the
        // same value is written to the static header.
        settings.apply(ensemble, false, true, true, false);
        assertEquals(-2 * DELAY2, trace.data().getFirstSampleCoord_WithShifts() - before, 1e-3);
        int written = ensemble.dictionary().getEntryIndex(t, HybridGliSettings.STATIC_HEADER);
        assertEquals(2 * DELAY2, ensemble.trace(0).header().getDouble(written), 1e-3);
        // the first refractor instead, added
        settings.apply(ensemble, true, false, false, false);
        assertEquals(-2 * DELAY2 + 2 * DELAY1, trace.data().getFirstSampleCoord_WithShifts() - before, 1e-3);
    }

    @Test
    void modelFileLoadAppendReplaceMergeAndChecks() throws Exception
    {
        File file = new File(folder, "a.model");
        // Each entry line holds an id, two coordinates, two further numbers, a layer count, its
        // velocities and its thicknesses; the first entry repeats threeLayers.
        Files.write(file.toPath(), List.of("# two entries",
                "1 0 0 1000 20 2 500 2000 4000 10 20",
                "2 5000 0 1000 20 2 600 2100 4100 12 25"));
        DelayTimeModel model = new DelayTimeModel();
        int[] heard = new int[1];
        model.addListener((source, comment) -> heard[0]++);
        model.loadFile(file.getPath());
        assertEquals(2, model.getCount());
        assertEquals(2, model.getLayerCount());
        assertTrue(model.isConsistent());
        assertEquals(DELAY2, model.getEntries().get(0).layers.delayTime(2), 1e-3);
        // One load notifies each listener once, not once per entry.
        assertEquals(1, heard[0]);

        File saved = new File(folder, "b.model");
        model.saveFile(saved.getPath());
        // Appending a copy of the same entries doubles the count; the copies get new ids.
        model.appendFile(saved.getPath());
        assertEquals(4, model.getCount());
        assertTrue(model.isConsistent(), "appended entries get free ids");

        // Entry 2 now has a 1900 m/s refractor below 2000 m/s, and id 9 is new.
        Files.write(file.toPath(), List.of("2 5000 0 1000 20 2 600 2000 1900 12 25", "9 0 9000 100 20 2 500 2000 4000 10 20"));
        DelayTimeModel other = new DelayTimeModel();
        other.loadFile(saved.getPath());
        // Merging adds only id 9; the held entry 2 stays.
        other.mergeFile(file.getPath());
        assertEquals(3, other.getCount());
        assertTrue(other.isConsistent(), "merging keeps the entries held");
        // Replacing overwrites entry 2, at index 1, with the slower refractor.
        other.replaceFile(file.getPath());
        assertEquals(3, other.getCount());
        assertFalse(other.isConsistent(), "the replaced entry 2 has a slower refractor");
        assertFalse(other.isEntryValid(1));
        assertTrue(other.errorMessage.contains("velocity 2"));

        File export = new File(folder, "c.csv");
        model.exportFile(export.getPath());
        List<String> lines = Files.readAllLines(export.toPath());
        // A header line plus one line per entry; each line ends with the delay of its deepest
        // refractor, formatted with Locale.ROOT.
        assertEquals(5, lines.size());
        assertTrue(lines.get(1).endsWith(String.format(java.util.Locale.ROOT, "%.3f", DELAY2)));
        assertThrows(Exception.class, () -> model.loadFile(new File(folder, "none").getPath()));
    }
}
