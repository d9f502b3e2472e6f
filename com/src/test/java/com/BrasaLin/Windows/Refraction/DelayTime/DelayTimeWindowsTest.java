package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.Model;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.Uphole.UpholeTableFactory;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayLayer;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeRecord;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeWizard;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelAttribute;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SurveyType;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.UpholePanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.table.TableModel;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.Application.StartupTesting.field;

class DelayTimeWindowsTest
{
    @TempDir
    File folder;

    /** Three shots (ids 101..103) with a delay time and velocity of layer 1; one delay time is missing (-9999) */
    RefractionHelper openProject() throws Exception
    {
        RefractionHelper helper = RefractionHelper.instance();
        helper.loadProject(new File(folder, "line").getAbsolutePath());
        Table_Abstract shots = helper.shotTable();
        int id = shots.column_append(shots.name(), DataType.Int);
        int dt = shots.column_append(Pecos.getColNameDT(1), DataType.Double);
        int v = shots.column_append(Pecos.getColNameVel(1), DataType.Double);
        double[] delays = { 10, 20, -9999 };
        for (int r = 0; r < 3; r++) {
            shots.row_increment();
            shots.putInt(r, id, 101 + r);
            shots.putDouble(r, dt, delays[r]);
            shots.putDouble(r, v, 2000 + r);
        }
        helper.saveProject();
        return helper;
    }

    /** The delay-time menu is built with its items and the section of the dialogs that work on their own */
    @Test
    void menuIsBuiltWithItsSection()
    {
        JMenuBar bar = new JMenuBar();
        new DelayTimeMenu(bar);
        JMenu menu = bar.getMenu(0);
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < menu.getItemCount(); i++)
            if (menu.getItem(i) != null) texts.add(menu.getItem(i).getText());
        assertEquals(13 + 4, texts.size());
        assertTrue(texts.contains("Layer velocities...") && texts.contains("Scan traces..."));
    }

    /** The model manager lists the project's saved models and shows the chosen one as a tree of its layers */
    @Test
    void modelManagerListsTheModelsAndShowsTheChosenOne() throws Exception
    {
        openProject();
        DelayTimeWizard model = DelayTimeWizard.getInstance();
        model.addLayer(new DelayLayer(SurveyType.Free, model));
        model.addLayer(new DelayLayer(SurveyType.Base, model));
        model.saveModel("base2", false);

        DelayTimePanel4 panel = new DelayTimePanel4();
        assertEquals("base2", panel.modelList.getItemAt(0));
        panel.loadSelectedModel();
        Object root = panel.tree.getModel().getRoot();
        assertEquals("base2", root.toString());
        assertEquals(1 + 2, panel.tree.getModel().getChildCount(root));
    }

    /** Entries added and edited in the table reach the delay-time model, which tells its listeners */
    @Test
    void entriesEditedInTheTableReachTheModel()
    {
        DelayTimeModel model = new DelayTimeModel();
        int[] told = { 0 };
        model.addListener((source, comment) -> told[0]++);
        DataKinds panel = new DataKinds(model, DataKinds.Kind.Picks);
        panel.addButton.doClick();
        TableModel table = panel.table.getModel();
        table.setValueAt(1, 0, 5);
        table.setValueAt(500.0, 0, 6);
        table.setValueAt(2000.0, 0, 7);
        table.setValueAt(10.0, 0, 8);
        assertEquals(1, model.getCount());
        assertTrue(model.isConsistent());
        assertTrue(told[0] >= 4);
        // delay time of the refractor: 1000 * 10 * sqrt(1/500^2 - 1/2000^2) ms
        assertEquals(1000.0 * 10 * Math.sqrt(1 / 250000.0 - 1 / 4000000.0), (Double) table.getValueAt(0, 9), 1e-9);
    }

    /** A correction panel applies to the stations of the shot table by id, and records every change */
    @Test
    void correctionPanelAppliesToTheShotStations() throws Exception
    {
        RefractionHelper helper = openProject();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        DelayTimeBase panel = new DelayTimeBase(1)
        {
            @Override
            public void applyShotCorrections()
            {
                for (int i = 0; i < ensemble.traceCount(); i++) {
                    ids.add(ensemble.trace(i).A);
                    delayTimes().setValue("shots", Pecos.getColNameDT(dataType), ensemble.trace(i).A, 0.0);
                }
            }

            @Override
            public void applyReceiverCorrections()
            {
            }
        };
        panel.shotButton.doClick();
        assertEquals(java.util.Arrays.asList(101, 102, 103), ids);
        assertEquals(3, panel.delayTimes().changes.size());
        assertTrue(helper.getLog().toString().contains("shots 102: DelayTime1"));
    }

    /** The delay times window shows and edits the stations' columns; the report leaves missing values out */
    @Test
    void delayTimesAreShownEditedAndReported() throws Exception
    {
        RefractionHelper helper = openProject();
        DelayTimes window = new DelayTimes();
        TableModel shots = window.shots;
        assertEquals(3, shots.getColumnCount());
        assertFalse(shots.isCellEditable(0, 0));
        shots.setValueAt(30.0, 2, 1);
        assertEquals(30.0, helper.shotTable().getDouble(2, helper.shotTable().column_indexOfColumn(Pecos.getColNameDT(1))), 1e-9);
        helper.shotTable().putDouble(1, helper.shotTable().column_indexOfColumn(Pecos.getColNameDT(1)), -9999.0);
        String report = ReportPanel.report();
        assertTrue(report.contains(String.format("%-10s %-10d %-12s %8d %10.2f %10.2f %10.2f", "Shots", 1, "Delay time", 2, 10.0, 30.0, 20.0)), report);
    }

    /** Adds one station a row to a station table: id (its id column), x, velocity and delay time of refractor 1 */
    static void stations(Table_Abstract table, int firstId, double firstX, double spacing, int count) throws Exception
    {
        int id = table.column_append(table.idColumnName(), DataType.Int);
        int x = table.column_append(FileUtils.STATION_X, DataType.Double);
        int v = table.column_append(Pecos.getColNameVel(1), DataType.Double);
        int dt = table.column_append(Pecos.getColNameDT(1), DataType.Double);
        for (int r = 0; r < count; r++) {
            table.row_increment();
            table.putInt(r, id, firstId + r);
            table.putDouble(r, x, firstX + spacing * r);
            table.putDouble(r, v, 2000);
            table.putDouble(r, dt, 5);
        }
    }

    /**
     * The run item computes the delay times of every shot and receiver gather of the project: 2 shots (field
     * records 100, 101) of 12 traces, picks 10 + 2 * shot + 8 ms over a 2000 m/s refractor. Each gather is read by
     * its id and reaches the calculator, which stops at its hidden header names (DelayTimeCalculator.java:401-403,
     * "" : no such header, so getFloat(-1) at :422) before it averages: the tables keep their delay times.
     */
    @Test
    void runTakesEveryShotAndReceiverGatherToTheCalculator() throws Exception
    {
        File path = new File(folder, "run");
        RefractionHelper helper = RefractionHelper.instance();
        helper.loadProject(path.getAbsolutePath());
        Table_Memory rows = new Table_Memory();
        int ffid = rows.column_append(Segy_Dictionary.FIELD_RECORD, DataType.Int);
        int receiver = rows.column_append(helper.receiverTable().idColumnName(), DataType.Int);
        int sx = rows.column_append(Segy_Dictionary.SOURCE_X, DataType.Double);
        int gx = rows.column_append(Segy_Dictionary.GROUP_X, DataType.Double);
        rows.column_append(Segy_Dictionary.SOURCE_Y, DataType.Double);
        rows.column_append(Segy_Dictionary.GROUP_Y, DataType.Double);
        int pick = rows.column_append(QcAction.PICK_COLUMN, DataType.Float);
        for (int shot = 0; shot < 2; shot++)
            for (int t = 0; t < 12; t++) {
                int r = rows.row_increment();
                rows.putInt(r, ffid, 100 + shot);
                rows.putInt(r, receiver, 1 + t);
                rows.putDouble(r, sx, 1000 + 150 * shot);
                rows.putDouble(r, gx, 1000 + 25 * t);
                rows.putDouble(r, pick, 10 + 2 * shot + 8 + Math.abs(25 * t - 150 * shot) / 2.0);
            }
        // the project's trace table, under the name the project gives it ("", hidden)
        TraceTable_Huge traces = new TraceTable_Huge(path.getAbsolutePath(), "", rows, 8);
        traces.appendTable(rows);
        traces.finishedAppending(null);
        helper.loadProject(path.getAbsolutePath());
        stations(helper.shotTable(), 100, 1000, 150, 2);
        stations(helper.receiverTable(), 1, 1000, 25, 12);
        RefractionHelper.getSettings().setMaxLayer(1);
        helper.saveProject();

        int before = ExceptionMonitor.instance().getRowCount();
        JMenuBar bar = new JMenuBar();
        ((JMenuItem) field(new DelayTimeMenu(bar), "runItem")).doClick();
        ArrayList<String> stops = new ArrayList<String>();
        for (int i = before; i < ExceptionMonitor.instance().getRowCount(); i++) {
            Exception e = ExceptionMonitor.instance().getEntry(i).exception;
            assertFalse(String.valueOf(e.getMessage()).contains("not found"), String.valueOf(e));
            StackTraceElement top = e.getStackTrace().length > 2 ? e.getStackTrace()[2] : null;
            if (e instanceof ArrayIndexOutOfBoundsException && top != null && top.getMethodName().equals("computeAverageStatics"))
                stops.add(top.toString());
        }
        // 2 passes of 2 shot gathers and 12 receiver gathers
        assertEquals(2 * (2 + 12), stops.size(), stops.toString());
        assertTrue(stops.get(0).contains("DelayTimeCalculator.java:422"), stops.get(0));
        Table_Abstract shots = helper.shotTable();
        assertEquals(5.0, shots.getDouble(1, shots.column_indexOfColumn(Pecos.getColNameDT(1))), 0.0);
    }

    /** The picks item opens DelayTimeDialog2 on a new project: the project's delay-time model file is made on first use */
    @Test
    void delayTimeDialogOpensOnANewProject() throws Exception
    {
        RefractionHelper helper = RefractionHelper.instance();
        helper.loadProject(new File(folder, "new").getAbsolutePath());
        JMenuBar bar = new JMenuBar();
        ((JMenuItem) field(new DelayTimeMenu(bar), "picksItem")).doClick();
        assertTrue(new File(helper.getModelDirectory() + Model.DELAY_TIME_FILE).isFile());
        DelayTimeDialog2 dialog = null;
        for (Window window : Window.getWindows())
            if (window instanceof DelayTimeDialog2 found) dialog = found;
        assertNotNull(dialog);
        assertEquals(0, ((DelayTimeModel) field(dialog, "delayTimes")).getCount());
        assertNotNull(field(dialog, "panel"));
        // DelayTimeDialog2.java:111 adds the panel under a hidden BorderLayout name (""): the layout throws, and the
        // dialog is not shown
        assertFalse(dialog.isShowing());
        dialog.dispose();
    }

    /** A receiver's value is its row number when the receiver table has no value column, whatever the shot table has */
    @Test
    void receiverValueWithoutItsColumnIsTheRow() throws Exception
    {
        RefractionHelper helper = openProject();
        helper.receiverTable().row_increment();
        DelayTimeRecord record = new DelayTimeRecord(ModelAttribute.Velocity, DelayTimeWizard.getInstance(), null, 1);
        assertEquals(0, record.getReceiverValue(0));
    }

    /** An uphole layer takes its velocities again after its uphole data is replaced by deeper data, at the uphole's 1000 m/s seen by a 4000 m/s refractor */
    @Test
    void upholeLayerTakesDeeperUpholeData() throws Exception
    {
        openProject();
        DelayLayer layer = new DelayLayer(SurveyType.UpholeSurvey, DelayTimeWizard.getInstance());
        for (int r = 0; r < 3; r++) layer.setElevation(r, true, -30);
        UpholePanel panel = new UpholePanel(layer, ModelAttribute.Velocity);
        for (double depth : new double[] { 10, 30 }) {
            Table_Memory samples = new Table_Memory();
            for (String column : new String[] { UpholeTableFactory.ID, UpholeTableFactory.X, UpholeTableFactory.Y, UpholeTableFactory.DEPTH, UpholeTableFactory.TIME })
                samples.column_append(column, DataType.Double);
            samples.putDouble(samples.row_increment(), 3, depth);
            samples.putDouble(0, 4, depth);
            layer.setUpholeData(new UpholeTableFactory() {{ setTable(samples); }});
            assertTrue(panel.apply(4000), "uphole " + depth + " m deep");
        }
        assertEquals(1000 / Math.cos(Math.asin(0.25)), layer.getVelocity(0, true), 1);
    }
}
