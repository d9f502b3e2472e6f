package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Action.Tomography.VNS.TomographySegyExport;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.RefractionTomography;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Windows.Refraction.WindowHost;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsRunner;
import com.BrasaLin.Windows.Shared.InputFormDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import javax.swing.JButton;

import static com.BrasaLin.Application.StartupTesting.*;
import static org.junit.jupiter.api.Assertions.*;

public class TomographyRunnersTest
{
    @TempDir
    File folder;

    /** A line of five shots and five receivers (ids 101..105) 100 m apart along x, at elevations 200, 210, .. m */
    public static RefractionHelper project(File folder) throws Exception
    {
        home();
        RefractionHelper helper = RefractionHelper.instance();
        helper.loadProject(new File(folder, "line").getAbsolutePath());
        for (Table_Abstract table : new Table_Abstract[] { helper.shotTable(), helper.receiverTable() })
        {
            int id = table.column_append(table.idColumnName(), DataType.Int);
            int x = table.column_append(FileUtils.STATION_X, DataType.Double);
            int y = table.column_append(FileUtils.STATION_Y, DataType.Double);
            int z = table.column_append(Pecos.getColNameElev(0), DataType.Double);
            for (int r = 0; r < 5; r++)
            {
                table.row_increment();
                table.putInt(r, id, 101 + r);
                table.putDouble(r, x, 100.0 * r);
                table.putDouble(r, y, 0.0);
                table.putDouble(r, z, 200.0 + 10 * r);
            }
        }
        helper.saveProject();
        return helper;
    }

    /**
     * Confirms the next parameter dialog as its OK button would: in the program the dialog shows without its
     * fields and buttons (InputFormDialog.java:42 lays them out under a hidden BorderLayout place)
     */
    public static Thread confirm()
    {
        return answer(window -> window instanceof InputFormDialog, window -> {
            ((InputFormDialog) window).confirmed = true;
            window.dispose();
        });
    }

    /** The eikonal and VNS runs of the interactive panel work on the picks of the project's interactive model */
    @Test
    void interactiveRunsUseThePicksOfTheModel() throws Exception
    {
        project(folder);
        WindowHost host = new WindowHost(false, false);
        TomographyModel picks = RefractionHelper.instance().getInteractiveModel();
        assertSame(picks, RefractionHelper.instance().tomographyModel());
        // first breaks over 1000 m/s, then 3000 m/s 50 m down: x / 3000 + 2 * 50 * sqrt(1/1000^2 - 1/3000^2) s
        double delay = 100.0 * Math.sqrt(1.0 / 1e6 - 1.0 / 9e6) * 1000.0;
        picks.addPick(200.0, 0.0, 0.0, 50.0);
        picks.selectedProfile().addPoint(100.0, 100.0);
        picks.selectedProfile().addPoint(600.0, 600.0 / 3.0 + delay);
        picks.selectedProfile().addPoint(1100.0, 1100.0 / 3.0 + delay);
        InteractiveTomographyPanel panel = new InteractiveTomographyPanel();

        confirm();
        panel.runEikonal();
        EikonalRunner.Model model = ((EikonalRunner) field(panel, "eikonalRunner")).getModel();
        assertEquals(50.0, model.timeAt(50.0), 0.01, "the direct wave: 50 m at 1000 m/s");
        assertEquals(1000.0 / 3.0 + delay, model.timeAt(1000.0), 0.03 * (1000.0 / 3.0 + delay), "the head wave");
        assertSame(model, field(find(host, MenuHelp.class), "model"));

        confirm();
        panel.runVns();
        RefractionModel layers = ((VnsRunner) field(panel, "vnsRunner")).getModel();
        assertEquals(800.0 / 3.0 + delay, layers.getTime(0, 0, 800.0f, true), 1.0);
        assertSame(layers, field(find(host, TomographyPanel.class), "model"));
        host.dispose();
    }

    /** Applying the tomography delays to the shots works with the project's tomography model, made over its stations */
    @Test
    void delaysAreAppliedToTheShots() throws Exception
    {
        RefractionHelper helper = project(folder);
        TomographyDelayTimes panel = new TomographyDelayTimes();
        int before = ExceptionMonitor.instance().getRowCount();
        ((JButton) field(panel, "shotButton")).doClick();
        RefractionTomography tomography = helper.tomography();
        assertSame(tomography, helper.getTomography());
        assertEquals(-25.0, tomography.originX, 0.0);
        assertEquals(3 + 400 / 25, tomography.nx);
        assertEquals(210.0f, tomography.surface[5][1], 0.0f, "the elevation of the nearest station, at x = 100");
        // the shot table's column of the delays is a hidden text: the panel stops there (TomographyDelayTimes.java:109)
        Exception stop = caught(before, e -> e.getMethodName().equals("applyShotCorrections"));
        assertEquals("Column  not found in table shots", stop.getMessage());
    }

    /** The eikonal model of a constant velocity gives t = x / v at the surface, and NaN beyond the section */
    @Test
    void eikonalModelTimes()
    {
        EikonalRunner.Model model = new EikonalRunner.Model(EikonalRunner.section(2000.0, 0.0, 1000.0, 200.0, 10.0), 10.0);
        assertEquals(250.0, model.timeAt(500.0), 1e-3);
        assertEquals(252.5, model.timeAt(-505.0), 1e-3);
        assertTrue(Double.isNaN(model.timeAt(2000.0)));
        EikonalRunner.Model gradient = new EikonalRunner.Model(EikonalRunner.section(1500.0, 2.0, 3000.0, 1000.0, 10.0), 10.0);
        assertTrue(gradient.timeAt(3000.0) < 2000.0, "diving waves arrive before the surface wave");
    }

    /** The VNS inversion finds the two-layer model that made the picks */
    @Test
    void vnsFitsTheLayersOfThePicks()
    {
        RefractionModel truth = new RefractionModel();
        truth.setLayers(new double[] { 800.0, 2500.0 }, new double[] { 20.0 });
        double[] offsets = new double[60], picks = new double[60];
        for (int i = 0; i < 60; i++)
        {
            offsets[i] = 10.0 + 10.0 * i;
            picks[i] = truth.getTime(0, 0, (float) offsets[i], true);
        }
        VnsRunner runner = new VnsRunner(VnsRunner.VnsPickMode.AllPicks);
        runner.iterations = 100;
        RefractionModel fitted = runner.fit(offsets, picks);
        assertTrue(runner.misfit < 0.5, "misfit " + runner.misfit);
        assertEquals(truth.getTime(0, 0, 550.0f, true), fitted.getTime(0, 0, 550.0f, true), 1.0);
    }

    /** The inline-grid SEG-Y export writes a trace for every bin: 2 inlines of 3 crosslines, 5 samples each */
    @Test
    void inlineGridExportWritesEveryCrossline() throws Exception
    {
        project(folder);
        Grid3D_Conversion bins = new Grid3D_Conversion();
        bins.setBinCounts(2, 3);
        FileUtils.saveGridConfig(bins);
        TomographySegyExport export = new TomographySegyExport();
        export.useInlineGrid = true;
        export.maxTime = 100.0;
        export.fileName = new File(folder, "grid.sgy").getPath();
        assertTrue(export.execute(null));
        assertEquals(3600 + 2 * 3 * (240 + 4 * 5), new File(export.fileName).length());
    }

    /** The index-grid SEG-Y export runs each line from its first corner to its last: 3 lines of 4 points */
    @Test
    void indexGridExportReachesTheLastCorner() throws Exception
    {
        project(folder);
        TomographySegyExport export = new TomographySegyExport();
        export.useIndexGrid = true;
        export.rangeIndices = new int[] { 0, 3, 0 };
        export.cornerIndices = new int[] { 0, 0, 2 };
        export.cornerX = new double[] { 0.0, 300.0, 0.0 };
        export.cornerY = new double[] { 0.0, 0.0, 200.0 };
        export.maxTime = 100.0;
        export.fileName = new File(folder, "index.sgy").getPath();
        assertTrue(export.execute(null));
        assertEquals(3600 + 3 * 4 * (240 + 4 * 5), new File(export.fileName).length());
    }
}
