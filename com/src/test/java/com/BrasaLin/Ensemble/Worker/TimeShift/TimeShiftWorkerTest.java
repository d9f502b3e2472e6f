package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Refraction.RefractionHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

public class TimeShiftWorkerTest {

    /** A trace shifted later by 1.5 samples gets its samples moved 1.5 samples later and its first time back */
    @Test
    void shiftsMoveIntoTheSamples() {
        Ensemble e = new Ensemble();
        FloatArrayWrapper data = e.addTrace().data();
        data.insertArray(new float[] { 0, 2, 4, 6, 8, 10 }, 6);
        data.setSampleInterval(4f);
        data.setFirstSampleCoord(100f);
        data.addShiftToFirstSampleCoord(6f);
        e.addTrace();   // a trace without samples is left alone

        TimeShiftWorker worker = new TimeShiftWorker();
        worker.performWork(e);
        assertTrue(worker.workSucceeded(), worker.statusText);
        assertEquals(100f, data.getFirstSampleCoord_WithShifts(), 0f);
        assertArrayEquals(new float[] { 0, 0, 1, 3, 5, 7 }, data.cloneData(), 1e-5f);
    }

    @TempDir
    File folder;

    /** Opens a project in the folder whose trace table has the one column Static, as the project's columns */
    public static void projectWithStatic(File folder) throws Exception {
        Table_Memory rows = new Table_Memory();
        rows.column_append("Static", DataType.Float);
        rows.row_increment();
        TraceTable_Huge table = new TraceTable_Huge(folder.getAbsolutePath(), "", rows, 8);
        table.appendTable(rows);
        table.finishedAppending(null);
        RefractionHelper.getInstance().loadProject(folder.getAbsolutePath());
        RefractionHelper.getInstance().closeDatabase();     // the columns of the trace table, not of a database table
    }

    /** In the velocity application the header selector lists the columns of the project's trace table */
    @Test
    void theVelocityApplicationListsTheHeaders() throws Exception {
        projectWithStatic(folder);
        Environment.init(new String[] { "app=velocity" });
        try {
            HeaderTimeShiftWorker2 worker = new HeaderTimeShiftWorker2();
            worker.editorWidget();
            assertEquals("Static", worker.headerSelector.getSelectedString());
        } finally {
            Environment.init(new String[0]);
        }
    }
}
