/*
 * Tests that ExportWorker writes each ensemble's trace headers to a CSV file only when it runs in
 * a processing sequence. The same worker first writes nothing after being added to an interactive
 * sequence. Once added to a processing sequence, it numbers its files from ensemble_1 in the order
 * of its performWork calls, so the interactive run is not counted.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExportWorkerTest {

    static Ensemble ensemble(double... values) throws Exception {
        Ensemble e = new Ensemble();
        int column = e.dictionary().addEntry("Shot", "Station", DataType.Int);
        // Values go into an Int column through putDouble, and the CSV shows them as 101.0.
        for (double v : values) e.addTrace().header().putDouble(column, v);
        return e;
    }

    /** A processing sequence writes one file an ensemble; an interactive one writes none */
    @Test
    void processedEnsemblesBecomeHeaderFiles(@TempDir Path folder) throws Exception {
        ExportWorker worker = new ExportWorker();
        // The output folder does not exist yet; its absence proves the interactive run wrote
        // nothing.
        worker.parameterTree().string_put(ExportWorker.FOLDER, folder.resolve("out").toString());
        EnsembleWorker_Sequence interactive = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
        interactive.add(worker);
        worker.performWork(ensemble(1));
        assertFalse(Files.exists(folder.resolve("out")));

        EnsembleWorker_Sequence processing = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
        processing.add(worker);
        worker.performWork(ensemble(101, 102));
        worker.performWork(ensemble(103));
        assertTrue(worker.workSucceeded(), worker.statusText);
        List<String> first = Files.readAllLines(folder.resolve("out").resolve("ensemble_1.csv"));
        // The header row gives a trace index counted from 0 in each file, then each column as
        // table.entry.
        assertEquals(List.of("trace,Shot.Station", "0,101.0", "1,102.0"), first);
        assertEquals(List.of("trace,Shot.Station", "0,103.0"), Files.readAllLines(folder.resolve("out").resolve("ensemble_2.csv")));
    }
}
