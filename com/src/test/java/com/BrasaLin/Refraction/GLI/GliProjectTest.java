package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

class GliProjectTest
{
    @TempDir
    File folder;

    static void addStation(Table_Abstract table, int id, double x, double y) throws Exception
    {
        if (!table.column_exists(table.name()))
        {
            table.column_append(table.name(), DataType.Int);
            table.column_append(FileUtils.STATION_X, DataType.Double);
            table.column_append(FileUtils.STATION_Y, DataType.Double);
        }
        int row = table.row_increment();
        table.putInt(row, table.column_indexOfColumn(table.name()), id);
        table.putDouble(row, table.column_indexOfColumn(FileUtils.STATION_X), x);
        table.putDouble(row, table.column_indexOfColumn(FileUtils.STATION_Y), y);
    }

    /**
     * A GLI model fitted to the first breaks of 10 m of 500 m/s over 2000 m/s, kept in a workspace,
     * read back into a GLI project, gives each shot and receiver the vertical time of the weathering.
     */
    @Test
    void modelKeptReadBackAndStaticsOfStations() throws Exception
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        helper.loadProject(new File(folder, "line").getAbsolutePath());
        RefractionHelper.getSettings().setMaxLayer(1);
        addStation(helper.shotTable(), 7, 1000, 2000);
        addStation(helper.receiverTable(), 8, 1100, 2000);

        GliWorkspace workspace = new GliWorkspace();
        workspace.setLocation(1050, 2000, 100.0, 300.0);
        GLIRefractionModel model = workspace.getModel();
        double crossover = 20 * Math.sqrt(2500.0 / 1500.0);
        model.addPoint(crossover, 1000 * crossover / 500);
        model.addPoint(100, 50 + 2 * 1000 * 10 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0));
        workspace.storeModel();
        assertSame(model, workspace.getModel());

        File projectFolder = new File(helper.getProjectFolder(), "gli1");
        projectFolder.mkdirs();
        workspace.save(new File(projectFolder, GliWorkspace.FILE_NAME).getPath());
        GliProject project = new GliProject();
        project.load("gli1");
        assertEquals("gli1", project.getName());
        assertFalse(project.isPrepared());
        for (int i = 1; i <= project.itemCount(); i++) project.loadItem(i);
        assertEquals(1, project.getSeriesCount());
        assertEquals(2000.0, project.getValueGrids().get(1).valueAt(1050, 2000), 1.0);
        assertEquals(90.0, project.getLevelGrids().get(1).valueAt(1050, 2000), 0.05);
        // 10 m at 500 m/s under the shot and under the receiver
        assertEquals(0.04, project.timeShift(7, 8), 1e-4);
        assertThrows(Exception.class, () -> project.timeShift(99, 8));
    }

    /** Three layers of 500, 1500 and 3000 m/s under 10 m and 30 m: 20 m down lies in the second layer, not the deepest */
    @Test
    void deepestLayerStartsBelowTheSecond() throws Exception
    {
        int maxLayer = RefractionHelper.getSettings().getMaxLayer();
        RefractionHelper.getSettings().setMaxLayer(2);
        try
        {
            double d1 = 2 * 10 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 1500.0 / 1500.0);
            double d2 = 2 * 10 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 3000.0 / 3000.0) + 2 * 30 * Math.sqrt(1 / 1500.0 / 1500.0 - 1 / 3000.0 / 3000.0);
            double x1 = d1 / (1 / 500.0 - 1 / 1500.0), x2 = (d2 - d1) / (1 / 1500.0 - 1 / 3000.0);
            GLIRefractionModel model = new GLIRefractionModel();
            model.addPoint(x1, 1000 * x1 / 500);
            model.addPoint(x2, 1000 * (x2 / 1500 + d1));
            model.addPoint(2 * x2, 1000 * (2 * x2 / 3000 + d2));
            model.compute(false);
            assertEquals(1500.0, model.slopeAt(20), 1e-6);
        }
        finally
        {
            RefractionHelper.getSettings().setMaxLayer(maxLayer);
        }
    }

    /** The travel time of a 10 m layer of 500 m/s over 2000 m/s: 100 m away the head wave with its delay, 10 m away the direct wave */
    @Test
    void travelTimeOfTwoLayersHasTheDelay() throws Exception
    {
        int maxLayer = RefractionHelper.getSettings().getMaxLayer();
        RefractionHelper.getSettings().setMaxLayer(1);
        try
        {
            double delay = 2 * 1000 * 10 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0);
            double crossover = 20 * Math.sqrt(2500.0 / 1500.0);
            GLIRefractionModel model = new GLIRefractionModel();
            model.addPoint(crossover, 1000 * crossover / 500);
            model.addPoint(100, 50 + delay);
            model.compute(false);
            assertEquals(50 + delay, model.travelTime(100), 1e-6);
            assertEquals(20.0, model.travelTime(10), 1e-6);
        }
        finally
        {
            RefractionHelper.getSettings().setMaxLayer(maxLayer);
        }
    }

    /** Two picks for three layers, after three picks were cleared, leave the model unsolved rather than solved with the cleared third pick */
    @Test
    void clearedPicksAreNotReused() throws Exception
    {
        int maxLayer = RefractionHelper.getSettings().getMaxLayer();
        RefractionHelper.getSettings().setMaxLayer(2);
        try
        {
            GLIRefractionModel model = new GLIRefractionModel();
            model.addPoint(20, 40);
            model.addPoint(60, 60);
            model.addPoint(200, 100);
            model.compute(false);
            assertTrue(model.isSolved());
            model.reset();
            model.addPoint(20, 40);
            model.addPoint(60, 60);
            model.compute(false);
            assertFalse(model.isSolved());
        }
        finally
        {
            RefractionHelper.getSettings().setMaxLayer(maxLayer);
        }
    }
}
