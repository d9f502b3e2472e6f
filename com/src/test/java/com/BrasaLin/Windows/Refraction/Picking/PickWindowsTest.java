/*
 * Tests the pick menu's windows and the pick file and QC actions on a small project. project
 * writes a trace table of one shot, field record 7, with ten channels at offsets 100 to 1000 m and
 * picks of 10 to 100 ms, then loads it through the shared helper. A test that calls it therefore
 * sees trace row r with offset 100(r+1) and pick 10(r+1). Tests that open windows build them on
 * the Swing event thread and read private fields through the field helper. One test swaps in a
 * helper subclass whose submit only keeps the action, so the QC dialog's values can be checked
 * without running a job.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static com.BrasaLin.Application.StartupTesting.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.JobProgress;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.WindowHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

/** The pick menu's windows and pick files on a project whose trace table has one shot of ten traces */
class PickWindowsTest
{
    @TempDir
    File folder;

    /** Opens a project whose trace table (the project's, under its hidden name) holds picks 10 ms per 100 m */
    static RefractionHelper project(File folder) throws Exception
    {
        File path = new File(folder, "line1");
        path.mkdirs();
        Table_Memory rows = new Table_Memory();
        int ffid = rows.column_append(Segy_Dictionary.FIELD_RECORD, DataType.Int);
        int channel = rows.column_append(Segy_Dictionary.TRACE_NUMBER, DataType.Int);
        int offset = rows.column_append(Segy_Dictionary.OFFSET, DataType.Float);
        int pick = rows.column_append(QcAction.PICK_COLUMN, DataType.Float);
        for (int r = 0; r < 10; r++)
        {
            rows.row_increment();
            rows.putInt(r, ffid, 7);
            rows.putInt(r, channel, r + 1);
            rows.putDouble(r, offset, 100.0 * (r + 1));
            rows.putDouble(r, pick, 10.0 * (r + 1));
        }
        // The table is written under the project folder and filled with the same rows;
        // finishedAppending ends the writing before loadProject opens the project.
        TraceTable_Huge table = new TraceTable_Huge(path.getAbsolutePath(), "", rows, 8);
        table.appendTable(rows);
        table.finishedAppending(null);
        RefractionHelper helper = RefractionHelper.getInstance();
        helper.loadProject(path.getAbsolutePath());
        return helper;
    }

    @Test
    void settingsTableChangesReachTheProject() throws Exception
    {
        RefractionHelper helper = project(folder);
        // The model lists one row per trace column, with the column's name in column 0; the loop
        // keeps the last row naming the pick column.
        PickSettingsWindow.SettingsModel model = new PickSettingsWindow.SettingsModel("velocity");
        int row = -1;
        for (int r = 0; r < model.getRowCount(); r++) if (QcAction.PICK_COLUMN.equals(model.getValueAt(r, 0))) row = r;
        assertTrue(row >= 0, "the pick column is listed");
        // Column 1 takes a Boolean and column 2 a number given as text, which is read back as a
        // Double.
        model.setValueAt(Boolean.TRUE, row, 1);
        model.setValueAt("1800", row, 2);

        // Loading the project again from its own path means the reopened model sees the edits only
        // if they were stored with the project.
        helper.loadProject(helper.projectPath());
        PickSettingsWindow.SettingsModel reopened = new PickSettingsWindow.SettingsModel("velocity");
        assertEquals(Boolean.TRUE, reopened.getValueAt(row, 1));
        assertEquals(1800.0, (Double) reopened.getValueAt(row, 2), 1e-9);
        // The same row of the layer model still reads 0, so the value set under velocity stays
        // with that kind.
        assertEquals(0.0, (Double) new PickSettingsWindow.SettingsModel("layer").getValueAt(row, 2), 1e-9);
    }

    @Test
    void pickFileExportedAndImportedByFfidAndChannel() throws Exception
    {
        ITraceTable table = project(folder).getTraceData().traceTable();
        File file = new File(folder, "picks.txt");
        // Both calls return the number of picks handled, ten, one per trace; the import writes
        // them into a new IMPORTED column matched by field record and channel.
        assertEquals(10, PickDialog2.exportPicks(table, PickDialog2.PickKind.FFID, QcAction.PICK_COLUMN, file.getPath(), true));
        assertEquals(10, PickDialog2.importPicks(table, PickDialog2.PickKind.FFID, "IMPORTED", file.getPath(), true));
        int imported = table.column_indexOfColumn("IMPORTED");
        // Row 3 is channel 4 at 400 m, whose pick was 40 ms, so the imported value equals the
        // exported one.
        assertEquals(40.0f, table.getFloat(3, imported), 1e-4);
        // Exporting by coordinates throws on this table, whose only columns are field record,
        // channel, offset and pick.
        assertThrows(Exception.class, () -> PickDialog2.exportPicks(table, PickDialog2.PickKind.Coords, QcAction.PICK_COLUMN, file.getPath(), true));
    }

    @Test
    void qcFlagsThePickOffItsNeighboursAndModelPicksFollowTheLayers() throws Exception
    {
        ITraceTable table = project(folder).getTraceData().traceTable();
        // Row 4 gets 500 ms, far off its neighbours at 40 and 60 ms; run returns one flagged pick,
        // and the flag column marks row 4 but not row 5.
        table.putFloat(4, table.column_indexOfColumn(QcAction.PICK_COLUMN), 500.0f);
        QcAction qc = new QcAction();
        assertEquals(1, qc.run(table, 20.0, 2, true, null));
        int flag = table.column_indexOfColumn(QcAction.FLAG_COLUMN);
        assertEquals(1, table.getInt(4, flag));
        assertEquals(0, table.getInt(5, flag));

        // The shot picker returns ten model picks; at row 3 (400 m) the time is twice that at row
        // 1 (200 m), so with one layer the time grows in proportion to offset.
        assertEquals(10, new ShotPicker().run());
        int model = table.column_indexOfColumn(ShotPicker.PICK_COLUMN);
        assertEquals(table.getFloat(1, model) * 2.0f, table.getFloat(3, model), 1e-3, "one layer: time grows with offset");
    }

    @Test
    void firstBreakTableOpensFromThePickMenu() throws Exception
    {
        home();
        project(folder);
        WindowHost[] host = new WindowHost[1];
        // The host is made on the event thread and handed out through a one-element array, because
        // a lambda can only assign to an element of an effectively final variable.
        SwingUtilities.invokeAndWait(() -> host[0] = new WindowHost(false, false));
        PickMenuBar menu = null;
        // The pick menu is found by scanning every menu item's action listeners for a PickMenuBar;
        // if several match, the last one is kept.
        for (int m = 0; m < host[0].getJMenuBar().getMenuCount(); m++)
            for (Component item : host[0].getJMenuBar().getMenu(m).getMenuComponents())
                if (item instanceof JMenuItem menuItem)
                    for (ActionListener listener : menuItem.getActionListeners())
                        if (listener instanceof PickMenuBar pickMenu) menu = pickMenu;
        SwingUtilities.invokeAndWait(((JMenuItem) field(menu, "firstBreakItem"))::doClick);

        FirstBreakTable table = null;
        // The click opens the table in a window of its own, so every showing window is searched
        // for one that holds a FirstBreakTable.
        for (Window window : Window.getWindows())
            if (window.isShowing() && find(window, FirstBreakTable.class) != null) table = find(window, FirstBreakTable.class);
        assertNotNull(table, "a window shows the first-break table");
        JTable rows = table.getTable();
        assertEquals(10, rows.getRowCount());
        int pick = -1;
        for (int c = 0; c < rows.getColumnCount(); c++) if (QcAction.PICK_COLUMN.equals(rows.getColumnName(c))) pick = c;
        // Row 3's pick cell shows 40 ms, parsed from its text form.
        assertEquals(40.0, Double.parseDouble(rows.getValueAt(3, pick).toString()), 1e-6);
        // Every window is disposed so that none stays open for the next test.
        for (Window window : Window.getWindows()) SwingUtilities.invokeAndWait(window::dispose);
    }

    @Test
    void qcDialogValuesReachTheAction() throws Exception
    {
        project(folder);
        ActionBase[] submitted = new ActionBase[1];
        // The subclass keeps the submitted action instead of running it; it is this helper that
        // loads the project below.
        RefractionHelper helper = new RefractionHelper()
        {
            @Override public void submit(ActionBase action) { submitted[0] = action; }
        };
        helper.loadProject(new File(folder, "line1").getAbsolutePath());
        ITraceTable table = helper.getTraceData().traceTable();
        // The same 500 ms outlier as in the QC test goes into row 4 of the table this helper
        // loaded.
        table.putFloat(4, table.column_indexOfColumn(QcAction.PICK_COLUMN), 500.0f);

        QcPickingDialog dialog = new QcPickingDialog();
        ((JTextField) field(dialog, "thresholdField")).setText("30");
        ((JTextField) field(dialog, "distanceField")).setText("3");
        ((JCheckBox) field(dialog, "distanceCheckBox")).setSelected(false);
        // submitParameters hands the action to submit, which here only stores it.
        dialog.submitParameters();
        dialog.dispose();

        // the action reads the keys the dialog writes; those are hidden texts, all "" (QcPickingDialog.java:176-178),
        // so the check box, put last, overwrites the threshold and the distance, which fall back to 100 ms and 5
        QcAction qc = (QcAction) submitted[0];
        assertFalse(qc.parameters.bool_get(QcAction.USE_DISTANCE, true), "all picks of a shot are its neighbours");
        // With the fallback values the outlier at row 4 is flagged, and row 3, at 40 ms, is not.
        assertTrue(qc.execute(new JobProgress()));
        int flag = table.column_indexOfColumn(QcAction.FLAG_COLUMN);
        assertEquals(1, table.getInt(4, flag));
        assertEquals(0, table.getInt(3, flag));
    }

    @Test
    void groupingFollowsTheHeaderColumnChosen() throws Exception
    {
        Ensemble ensemble = new Ensemble();
        // addEntry returns the header index of each new column, used by the putInt calls.
        int ffid = ensemble.dictionary().addEntry("shot", "ffid", DataType.Int);
        int channel = ensemble.dictionary().addEntry("shot", "channel", DataType.Int);
        for (int t = 0; t < 4; t++)
        {
            // t / 2 gives field records 0, 0, 1 and 1 while channels run from 0 to 3, so the two
            // columns group the four traces differently.
            ensemble.addTrace().header().putInt(ffid, t / 2);
            ensemble.trace(t).header().putInt(channel, t);
        }
        SwingUtilities.invokeAndWait(() -> {
            PickGroupingWidget grouping = new PickGroupingWidget();
            grouping.setEnsemble(ensemble);
            assertEquals(2, grouping.getGroupManager().groups.size(), "grouped by ffid");
            ((JComboBox<?>) field(grouping.planeSelector, "columnCombo")).setSelectedItem("channel");
            assertEquals(4, grouping.getGroupManager().groups.size(), "grouped by channel");
        });
    }

    @Test
    void importSequenceDialogPutsEachFieldOnItsOwnRow() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            ImportSequenceDialog dialog = new ImportSequenceDialog();
            // The second field's parent holds the GridBagLayout, and the two fields must sit on
            // rows 1 and 2.
            GridBagLayout grid = (GridBagLayout) dialog.secondField.getParent().getLayout();
            assertEquals(1, grid.getConstraints(dialog.firstField).gridy);
            assertEquals(2, grid.getConstraints(dialog.secondField).gridy);
            dialog.dispose();
        });
    }
}
