/*
 * Tests that ImportLog serves one ensemble per row of the loaded project's shot table. count
 * drives the source in order: prepareSource, then hasMoreEnsembles and nextEnsemble until done. It
 * also checks that progress ends at 100 %. A four-row shot table is saved to a temporary project
 * folder and loaded through the shared RefractionHelper, so the counts rest on that global
 * project.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionProject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class ImportLogTest {

    static int count(ImportLog worker) {
        int n = 0;
        // A failed prepare counts as zero ensembles and skips the progress check.
        if (!worker.prepareSource()) return 0;
        while (worker.hasMoreEnsembles()) {
            assertNotNull(worker.nextEnsemble());
            n++;
        }
        assertEquals(100.0, worker.percentDone(), 1e-9);
        return n;
    }

    /** One ensemble a row of the project's shot table: the chosen row alone, or every row from it on */
    @Test
    void gathersOfTheProjectRowByRow(@TempDir Path folder) throws Exception {
        ImportLog worker = new ImportLog();
        worker.setMode(ImportLog.Mode.Sequential);
        assertTrue(worker.isEnsembleSource());
        // The check runs only while no project is loaded, because the helper is shared with other
        // tests.
        if (RefractionHelper.getInstanceIfExists() == null) assertFalse(worker.prepareSource());   // no project: no gathers

        Path project = folder.resolve("p1");
        Table_Memory shots = new Table_Memory();
        int station = shots.column_append("Station", DataType.Int);
        for (int s = 0; s < 4; s++) shots.putInt(shots.row_increment(), station, 100 + s);
        java.nio.file.Files.createDirectories(project);
        shots.saveBinary(project.resolve(RefractionProject.SHOT_TABLE + RefractionProject.TABLE_SUFFIX).toString());
        RefractionHelper.getInstance().loadProject(project.toString());

        worker.parameterTree().int_put(ImportLog.FIRST_ROW, 1);
        // Starting at row 1 of four rows, rows 1, 2 and 3 give three ensembles. Single then gives
        // row 1 alone.
        assertEquals(3, count(worker));
        worker.setMode(ImportLog.Mode.Single);
        assertEquals(1, count(worker));
        worker.parameterTree().string_put(ImportLog.GATHER_TYPE, ImportLog.GatherType.Receiver.name());
        assertEquals(0, count(worker));   // the project has no receivers
    }
}
