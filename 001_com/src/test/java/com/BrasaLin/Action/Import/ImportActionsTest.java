package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.JobProgress;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportActionsTest
{
    @TempDir
    Path dir;

    @Test
    void modelEntryKeepsTheTracesWithinTheOffsetAndDepthLimits() throws Exception
    {
        Ensemble ensemble = new Ensemble();
        String t = Segy_Dictionary.TABLE_NAME;
        int sx = ensemble.dictionary().addEntry(t, Segy_Dictionary.SOURCE_X, DataType.Double);
        int sy = ensemble.dictionary().addEntry(t, Segy_Dictionary.SOURCE_Y, DataType.Double);
        int gx = ensemble.dictionary().addEntry(t, Segy_Dictionary.GROUP_X, DataType.Double);
        int gy = ensemble.dictionary().addEntry(t, Segy_Dictionary.GROUP_Y, DataType.Double);
        int depth = ensemble.dictionary().addEntry(t, Segy_Dictionary.SOURCE_DEPTH, DataType.Double);
        double[][] traces = { { 0, 5 }, { 300, 5 }, { 1500, 5 }, { 400, 50 } }; // receiver x, source depth
        for (double[] values : traces)
        {
            EnsembleTrace trace = ensemble.addTrace();
            trace.header().putDouble(sx, 0);
            trace.header().putDouble(sy, 0);
            trace.header().putDouble(gx, values[0]);
            trace.header().putDouble(gy, 0);
            trace.header().putDouble(depth, values[1]);
        }
        ModelEntry entry = new ModelEntry();
        assertEquals(0, entry.applyLimits(ensemble), "no limit enabled");
        entry.useFlagB = true;
        entry.minOffset = 100;
        entry.maxOffset = 1000;
        entry.useFlagD = true;
        entry.minDepth = 0;
        entry.maxDepth = 10;
        assertEquals(3, entry.applyLimits(ensemble));
        assertEquals(1, ensemble.traceCount());
        assertEquals(300, ensemble.trace(0).header().getDouble(gx), 1e-9);
    }

    @Test
    void projectImportCopiesTheProjectFolder() throws Exception
    {
        Path source = Files.createDirectories(dir.resolve("other").resolve("line1"));
        Files.writeString(source.resolve("settings.xml"), "x");
        Files.createDirectories(source.resolve("picks"));
        Files.writeString(source.resolve("picks").resolve("p1"), "picks");
        Path projects = Files.createDirectories(dir.resolve("statics"));

        ProjectImportAction action = new ProjectImportAction();
        action.parameters.string_put(ProjectImportAction.PROJECTS_PATH, projects.toString());
        action.parameters.string_put(ProjectImportAction.SOURCE_PATH, dir.resolve("other").toString());
        action.parameters.string_put(ProjectImportAction.PROJECT, "line1");
        action.parameters.string_put(ProjectImportAction.NAME, "line1b");
        ActionHandler handler = new ActionHandler();
        handler.addAction(action);
        assertTrue(handler.runActions(new JobProgress()), action.errorMessage);
        assertEquals("picks", Files.readString(projects.resolve("line1b").resolve("picks").resolve("p1")));

        // the same import again: the project exists, nothing is overwritten
        ProjectImportAction again = new ProjectImportAction();
        again.parameters = action.parameters;
        handler.clearActions();
        handler.addAction(again);
        assertFalse(handler.runActions(new JobProgress()));
        assertTrue(again.errorMessage.contains("exists"));
    }

    @Test
    void pickFilesGoToThePickFolderOfTheProject() throws Exception
    {
        Path projects = Files.createDirectories(dir.resolve("statics"));
        Files.createDirectories(projects.resolve("line1"));
        Path picks = Files.createDirectories(dir.resolve("picks"));
        Files.write(picks.resolve("a.bin"), new byte[] { 1, 2 });
        Files.write(picks.resolve("b.bin"), new byte[] { 3 });
        ImportSettingsAction action = new ImportSettingsAction();
        action.parameters.string_put(ImportSettingsAction.PROJECTS_PATH, projects.toString());
        action.parameters.string_put(ImportSettingsAction.PROJECT, "line1");
        action.parameters.string_put(ImportSettingsAction.PICKS, picks.toString());
        assertTrue(action.execute(new JobProgress()), action.errorMessage);
        assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(projects.resolve("line1").resolve("picks").resolve("a.bin")));
        assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(projects.resolve("line1").resolve("picks").resolve("b.bin")));
    }

    @Test
    void mergeNeedsItsTargetAndRows()
    {
        ImportSettings merge = new ImportSettings();
        assertFalse(merge.execute(new JobProgress()));
        assertEquals("no target project", merge.errorMessage);
        merge.parameters.string_put(ImportSettings.PROJECTS_PATH, dir.toString());
        merge.parameters.string_put(ImportSettings.PROJECT, ".");
        merge.tableModel = new ImportSettings.ImportTableModel();
        assertFalse(merge.execute(new JobProgress()));
        assertEquals("no projects to merge", merge.errorMessage);
    }
}
