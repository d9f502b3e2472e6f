/*
 * JUnit tests that drive the import actions on small in-memory ensembles, generated SEG-Y files
 * and folders made under a per-test temporary directory. They check how traces are filtered by
 * offset, depth, trace range and trace limit, how a fitted line geometry is handed to a project
 * and read back, how project and pick folders are copied, how offsets are binned, and which errors
 * a merge reports. Tests that touch a project first call home() and make a file with segy(), both
 * from StartupTesting. Several tests set fields of the importers directly, so that one later step
 * of an import runs alone, without the whole action.
 */
package com.BrasaLin.Action.Import;

import static com.BrasaLin.Application.StartupTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.ActionHandler;
import com.BrasaLin.Action.JobProgress;
import com.BrasaLin.Geometry.GeometryProcessor;
import com.BrasaLin.Math.GridInterpolator;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Menus.ToolMenu;
import com.BrasaLin.Windows.Refraction.WindowHost;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportActionsTest
{
    /**
     * JUnit gives each test a new directory here and deletes it afterwards; the files the tests
     * write themselves go under it.
     */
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
        // Every source sits at the origin, so a trace's offset is its receiver x: offsets 0, 300,
        // 1500 and 400, with depths 5, 5, 5 and 50.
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
        // With no limit flag set, applyLimits removes nothing and returns 0.
        assertEquals(0, entry.applyLimits(ensemble), "no limit enabled");
        entry.useFlagB = true;
        entry.minOffset = 100;
        entry.maxOffset = 1000;
        entry.useFlagD = true;
        entry.minDepth = 0;
        entry.maxDepth = 10;
        // Trace 0 is below the offset minimum of 100, trace 2 is above the maximum of 1000 and
        // trace 3 is deeper than 10, so 3 are removed and only the receiver at x 300 stays.
        assertEquals(3, entry.applyLimits(ensemble));
        assertEquals(1, ensemble.traceCount());
        assertEquals(300, ensemble.trace(0).header().getDouble(gx), 1e-9);
    }

    @Test
    void importKeepsItsTraceRangeAndTraceLimit() throws Exception
    {
        home();
        File file = segy(dir.toFile(), "line.sgy");
        // set up as ApplicationPaths.openSegyWizard sets it up: the parameter names are hidden texts (""), so the
        // last one put, the dictionary file, stands for the projects folder too; SegyImport.loadOutputPath finds no
        // folder there and the import stops before it reads a trace (as it would at SegyImport.java:161, the file
        // table's hidden column names, or at the RandomAccessFile mode "" of SegyImport.java:716)
        Segy_Dictionary dictionary = new Segy_Dictionary();
        dictionary.setFileName(file.getPath() + Segy_Dictionary.FILE_EXTENSION);
        dictionary.save();
        ModelEntry entry = new ModelEntry();
        entry.parameters.string_put("", SharedApplicationData.staticsProjectPath());
        entry.parameters.string_put("", "line1");
        entry.parameters.string_put("", dictionary.getFileName());
        entry.parameters.stringList_put("", List.of(file.getPath()));
        entry.firstTrace = 3;
        entry.lastTrace = 20;
        ActionHandler handler = new ActionHandler();
        handler.addAction(entry);
        // The run fails because the action stops before it reads a trace; the paths it set up to
        // that point are checked next.
        assertFalse(handler.runActions(new JobProgress()));
        assertEquals(dictionary.getFileName(), entry.inputPath);
        assertEquals("", entry.outputPath);

        // what the import does with the traces it reads, 12 at a time: trace 1 to 12 of the file, then 13 to 24
        assertEquals(2, entry.applyTraceRange(0, traces(1, 12)));
        Ensemble second = traces(13, 12);
        // The second block starts at index 12 and holds traces 13 to 24; traces 21 to 24 lie after
        // lastTrace 20, so 4 are dropped, 8 stay and the first one is still 13.
        assertEquals(4, entry.applyTraceRange(12, second));
        assertEquals(8, second.traceCount());
        assertEquals(13, second.trace(0).header().getInt(0));
        // The asserts bear out 10 as the limit: 6 traces already appended plus the 4 kept makes
        // 10, so 8 of the 12 offered are removed.
        EchosImport echos = new EchosImport("", "", 10);
        echos.appendedTraceCount = 6;
        Ensemble limited = traces(1, 12);
        assertEquals(8, echos.applyTraceLimit(limited));
        assertEquals(4, limited.traceCount());
    }

    /** Traces of a file, numbered from first (in their first header) */
    static Ensemble traces(int first, int count) throws Exception
    {
        Ensemble ensemble = new Ensemble();
        // This is the ensemble's only header entry, index 0, which is why the range test reads the
        // trace number with getInt(0).
        int number = ensemble.dictionary().addEntry(Segy_Dictionary.TABLE_NAME, Segy_Dictionary.TRACE_SEQUENCE_FILE, DataType.Int);
        for (int t = 0; t < count; t++)
            ensemble.addTrace().header().putInt(number, first + t);
        return ensemble;
    }

    @Test
    void theImportedLineGivesTheProjectItsGeometry() throws Exception
    {
        home();
        File file = segy(dir.toFile(), "line.sgy");
        File folder = new File(SharedApplicationData.staticsProjectPath(), "line1");
        // the end of a SEG-Y import (its start stops on hidden texts, see above): the receivers along y = 0, x 1000 to
        // 1275, fitted and placed on the line, bins of 20 m; the project gets the line and the file
        ModelEntry entry = new ModelEntry();
        // Twelve receivers, x 1000 to 1275 in steps of 25, all at y 0; the points are added, then
        // fitted, then projected, in that order.
        for (int x = 1000; x <= 1275; x += 25)
            entry.geometryTransform.addPoint(x, 0);
        entry.geometryTransform.computeFit();
        for (int x = 1000; x <= 1275; x += 25)
            entry.geometryTransform.project(x, 0);
        entry.outputPath = folder.getPath();
        Segy segy = new Segy();
        segy.setFileName(file.getPath());
        entry.segyFiles.add(segy);
        entry.handOver();

        RefractionHelper project = RefractionHelper.instance();
        project.loadProject("line1");
        assertTrue(project.isLinear());
        assertEquals(55, project.getBinLocator().findBin(1105, 3));
        assertEquals(200, project.getSampleCount());
        assertEquals(file.getPath(), project.getFileEntry(0).filePath);

        WindowHost[] host = new WindowHost[1];
        // WindowHost is a Swing window, so it is built, clicked and disposed on the event thread
        // through invokeAndWait.
        SwingUtilities.invokeAndWait(() -> host[0] = new WindowHost(false, false));
        ToolMenu menu = null;
        // The ToolMenu is found by scanning the action listeners of every menu item; if several
        // match, the last one wins.
        for (int m = 0; m < host[0].getJMenuBar().getMenuCount(); m++)
            for (Component item : host[0].getJMenuBar().getMenu(m).getMenuComponents())
                if (item instanceof JMenuItem menuItem)
                    for (ActionListener listener : menuItem.getActionListeners())
                        if (listener instanceof ToolMenu tools) menu = tools;
        // The exception count before the click marks where new entries start, so only exceptions
        // raised by this click are checked.
        int errors = ExceptionMonitor.instance().getRowCount();
        SwingUtilities.invokeAndWait(((JMenuItem) field(menu, "geometryItem"))::doClick);
        // printGeometry prints its lines with hidden format texts (""), so they are blank; it reads the line's grid
        for (int e = errors; e < ExceptionMonitor.instance().getRowCount(); e++)
            for (StackTraceElement at : ExceptionMonitor.instance().getEntry(e).exception.getStackTrace())
                assertNotEquals("printGeometry", at.getMethodName());
        GridInterpolator grid = project.getGridding();
        // The grid spans world x 1000 to 1280: 280 m, or 14 bins of 20 m along the line.
        assertEquals(1000.0, grid.getWorldX(grid.inlineMin(), grid.crosslineMin()), 1e-6);
        assertEquals(1280.0, grid.getWorldX(grid.inlineMax(), grid.crosslineMin()), 1e-6);
        SwingUtilities.invokeAndWait(host[0]::dispose);
    }

    @Test
    void projectImportCopiesTheProjectFolder() throws Exception
    {
        Path source = Files.createDirectories(dir.resolve("other").resolve("line1"));
        Files.writeString(source.resolve("settings.xml"), "x");
        Files.createDirectories(source.resolve("picks"));
        Files.writeString(source.resolve("picks").resolve("p1"), "picks");
        Path projects = Files.createDirectories(dir.resolve("statics"));
        // a project of the source's name stands there already and stays as it is
        Files.writeString(Files.createDirectories(projects.resolve("line1")).resolve("own"), "own");

        ProjectImportAction action = new ProjectImportAction();
        action.parameters.string_put(ProjectImportAction.PROJECTS_PATH, projects.toString());
        action.parameters.string_put(ProjectImportAction.SOURCE_PATH, dir.resolve("other").toString());
        action.parameters.string_put(ProjectImportAction.PROJECT, "line1");
        action.parameters.string_put(ProjectImportAction.NAME, "line1b");
        ActionHandler handler = new ActionHandler();
        handler.addAction(action);
        // The action's error message is shown if the run fails.
        assertTrue(handler.runActions(new JobProgress()), action.errorMessage);
        assertEquals("picks", Files.readString(projects.resolve("line1b").resolve("picks").resolve("p1")));
        assertEquals("own", Files.readString(projects.resolve("line1").resolve("own")));
        // The file of the project that already exists must not end up in the copy.
        assertFalse(Files.exists(projects.resolve("line1b").resolve("own")));
        // Only line1 and line1b are in the projects folder after the copy.
        assertEquals(2, projects.toFile().list().length);

        // the same import again: the project exists, nothing is overwritten
        ProjectImportAction again = new ProjectImportAction();
        // Sharing the parameters object makes the second run target line1b again, which now
        // exists.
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
        // execute is called directly here, without an ActionHandler.
        assertTrue(action.execute(new JobProgress()), action.errorMessage);
        // Each pick file must arrive byte for byte in the project's picks folder.
        assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(projects.resolve("line1").resolve("picks").resolve("a.bin")));
        assertArrayEquals(new byte[] { 3 }, Files.readAllBytes(projects.resolve("line1").resolve("picks").resolve("b.bin")));
    }

    @Test
    void offsetBinsSumTheTraceOffsets() throws Exception
    {
        // the header names are hidden texts (""), so one entry stands for the file index, the offset and the valid flag
        Ensemble ensemble = new Ensemble();
        int entry = ensemble.dictionary().addEntry("", "", DataType.Int);
        EnsembleTrace trace = ensemble.addTrace();
        trace.header().putInt(entry, 1);
        trace.data().insertArray(new float[] { 0, 1, 2 }, 3);
        trace.data().setSampleInterval(2f);
        SegyImport2 importer = new SegyImport2();
        importer.accumulateBins(ensemble);
        // The one trace's value of 1 lands in bin 0, so its sum is 1.0.
        assertEquals(1.0, importer.offsetBins.get(0).sum, 1e-9);
    }

    @Test
    void aLastBlockOfOneTraceIsImported() throws Exception
    {
        Ensemble ensemble = new Ensemble();
        EnsembleTrace trace = ensemble.addTrace(); // a file of one trace: its one block holds one trace
        trace.data().insertArray(new float[] { 0, 1, 2 }, 3);
        trace.data().setSampleInterval(2f);
        Segy_Exporter exporter = new Segy_Exporter();
        exporter.c = dir.resolve("one.sgy").toString();
        exporter.dictionary = new Segy_Dictionary();
        // prepareFile runs before appendEnsemble; the written file is then opened again as a Segy
        // for the import.
        exporter.prepareFile();
        exporter.appendEnsemble(ensemble);
        Segy segy = new Segy();
        segy.setFileName(exporter.c);
        SegyImport2 importer = new SegyImport2();
        // set up as initOutputTables sets it up (its column names are hidden texts, "")
        importer.fileTable.column_append("id", DataType.Int);
        importer.fileTable.column_append("name", DataType.Text);
        importer.fileTable.column_append("path", DataType.Text);
        // The column indices follow the order in which the three columns were appended.
        importer.fileIdColumn = 0; importer.fileNameColumn = 1; importer.filePathColumn = 2;
        importer.tracePath = Files.createDirectories(dir.resolve("out")).toString();
        importer.geometry = new GeometryProcessor(importer.headerTable, true);
        importer.importSegyFile(segy, new JobProgress());
        // One appended trace shows that a last block holding a single trace is still imported.
        assertEquals(1, importer.appendedTraces);
    }

    @Test
    void mergeNeedsItsTargetAndRows()
    {
        ImportSettings merge = new ImportSettings();
        // With no parameters at all, execute fails on the missing target before it looks at any
        // rows.
        assertFalse(merge.execute(new JobProgress()));
        assertEquals("no target project", merge.errorMessage);
        merge.parameters.string_put(ImportSettings.PROJECTS_PATH, dir.toString());
        merge.parameters.string_put(ImportSettings.PROJECT, ".");
        merge.tableModel = new ImportSettings.ImportTableModel();
        // With a target set and a newly created table model, the run gets past the target check
        // and fails because there are no projects to merge.
        assertFalse(merge.execute(new JobProgress()));
        assertEquals("no projects to merge", merge.errorMessage);
    }
}
