package com.BrasaLin.Windows.Refraction;

import static com.BrasaLin.Application.StartupTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Job.JobPanel;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Echos.LineListPanel;
import com.BrasaLin.Windows.Geometry.SplitTabPane;
import com.BrasaLin.Windows.JDBC.*;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel;
import com.BrasaLin.Windows.Refraction.Database.RefractionDialog;
import com.BrasaLin.Windows.Refraction.Database.SubdirectoryChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog3;
import com.BrasaLin.Windows.Refraction.Import.DirectoryImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog;
import com.BrasaLin.Windows.Refraction.Picking.ShotImageExportWidget;
import com.BrasaLin.Windows.Refraction.Uphole.UpholeTabbedPane;
import com.BrasaLin.Windows.Segy.SegyBatchConvertDialog;
import com.BrasaLin.Windows.Segy.SegyHeaderFilterDialog;
import com.BrasaLin.Windows.Segy.SegyTabs;
import com.BrasaLin.Windows.Shared.RefractionSettingsDialog;
import com.BrasaLin.Windows.Shared.SequenceDialog;
import com.BrasaLin.Windows.Shear.ProcessingDialog;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetPane;
import com.BrasaLin.Windows.Stack.SeismicModelDialog;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackPanel;
import com.BrasaLin.Windows.Volume.Stack.Attributes.AttributesSplitPane;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Each item of the project window's last menu opens its window, or makes it where a hidden text then stops it. */
class WindowHostToolsTest
{
    /** what the items open, in their order */
    static final Class<?>[] OPENS = { SplitTabPane.class, UpholeTabbedPane.class, SpreadsheetPane.class, JobPanel.class,
        JdbcDataPlotPane.class, JdbcChartPane.class, JdbcQueryPanel.class, JavaSeisInfoPanel.class, LineListPanel.class,
        RefractionMapPanel.class, ShotImageExportWidget.class, SegyTabs.class, VolumeStackPanel.class,
        AttributesSplitPane.class, SequenceDialog.class, RefractionSettingsDialog.class, ColumnFillDialog.class,
        RefractionDialog.class, SubdirectoryChooserDialog.class, DelayTimeDialog3.class, ExportDialog.class,
        DirectoryImportDialog.class, ProjectImportDialog.class, RefractionCalculationDialog.class,
        RefractionSetupDialog.class, SegyBatchConvertDialog.class, SegyHeaderFilterDialog.class, ProcessingDialog.class,
        SqlQueryDialog.class, AddColumnDialog.class, ColumnMatchDialog.class, TableMergeDialog.class,
        TableMappingDialog.class, NearestShotDialog.class, NearestReceiverDialog.class, DelayTimeDialog.class,
        SeismicModelDialog.class };

    /**
     * the windows that do not show: the file where the first exception that the click causes stops them, and whether the
     * window was made. Constructors that add under a hidden BorderLayout place "": SequenceDialog.java:73,
     * RefractionSettingsDialog.java:73, RefractionDialog.java:203, SubdirectoryChooserDialog.java:146,
     * DirectoryImportDialog.java:78, ProjectImportDialog.java:98, RefractionCalculationDialog.java:74,
     * RefractionSetupDialog.java:58, SegyBatchConvertDialog.java:65, SegyHeaderFilterDialog.java:61,
     * SqlQueryDialog.java:113, AddColumnDialog.java:80, DelayTimeDialog.java:362. ColumnMatchDialog.java:83 and
     * TableMappingDialog.java:90: the table named is matched against hidden names, so no table is taken.
     * DelayTimeDialog3.java:127: the project has no trace table (its file name is hidden). NearestShotDialog: the
     * hidden SQL of JdbcDatabase.java:506 runs the table's name alone. SeismicModelDialog: the project's line stops at
     * its files' hidden open mode (SeismicLine.java:186) before the dialog is made. (ColumnFillDialog, ExportDialog,
     * TableMergeDialog and NearestReceiverDialog add under hidden places too: their showDialog then shows them empty,
     * at no size.)
     */
    static final Map<String, String> STOPS = Map.ofEntries(Map.entry("SequenceDialog", "made, SequenceDialog.java"),
        Map.entry("RefractionSettingsDialog", "made, RefractionSettingsDialog.java"),
        Map.entry("RefractionDialog", "made, RefractionDialog.java"),
        Map.entry("SubdirectoryChooserDialog", "made, SubdirectoryChooserDialog.java"),
        Map.entry("DirectoryImportDialog", "made, DirectoryImportDialog.java"),
        Map.entry("ProjectImportDialog", "made, ProjectImportDialog.java"),
        Map.entry("RefractionCalculationDialog", "made, RefractionCalculationDialog.java"),
        Map.entry("RefractionSetupDialog", "made, RefractionSetupDialog.java"),
        Map.entry("SegyBatchConvertDialog", "made, SegyBatchConvertDialog.java"),
        Map.entry("SegyHeaderFilterDialog", "made, SegyHeaderFilterDialog.java"),
        Map.entry("SqlQueryDialog", "made, SqlQueryDialog.java"), Map.entry("AddColumnDialog", "made, AddColumnDialog.java"),
        Map.entry("DelayTimeDialog", "made, DelayTimeDialog.java"),
        Map.entry("ColumnMatchDialog", "made, ColumnMatchDialog.java"),
        Map.entry("TableMappingDialog", "made, TableMappingDialog.java"),
        Map.entry("DelayTimeDialog3", "made, DelayTimeDialog3.java"), Map.entry("NearestShotDialog", "made, JdbcDatabase.java"),
        Map.entry("SeismicModelDialog", "not made, SeismicLine.java"));

    @Test
    @Timeout(600)
    void eachItemOpensItsWindowOrStopsWhereAHiddenTextIs() throws Exception
    {
        home();
        RefractionHelper project = RefractionHelper.instance();
        project.loadProject("tools");
        Table_Abstract receivers = project.receiverTable();
        int x = receivers.column_append(FileUtils.STATION_X, DataType.Double);
        int y = receivers.column_append(FileUtils.STATION_Y, DataType.Double);
        for (int r = 0; r < 3; r++)
        {
            receivers.row_increment();
            receivers.putDouble(r, x, 1000 + 25 * r);
            receivers.putDouble(r, y, 500);
        }
        // a volume of the project's volume project (whose folders have hidden names: the project's own folder)
        new File(project.projectPath(), "volume").mkdirs();
        WindowHost[] host = new WindowHost[1];
        SwingUtilities.invokeAndWait(() -> {
            host[0] = new WindowHost(false, false);
            host[0].setVisible(true);
        });
        JMenu menu = host[0].getJMenuBar().getMenu(13);
        assertEquals(OPENS.length, menu.getItemCount());

        Map<String, String> expected = new TreeMap<>(), result = new TreeMap<>();
        for (int i = 0; i < OPENS.length; i++)
        {
            expected.put(OPENS[i].getSimpleName(), STOPS.getOrDefault(OPENS[i].getSimpleName(), "shown"));
            result.put(OPENS[i].getSimpleName(), open(menu.getItem(i), OPENS[i]));
        }
        assertEquals(expected, result);
        SwingUtilities.invokeAndWait(host[0]::dispose);
    }

    /**
     * The grid, set-up and SEG-Y import dialogs stop at a hidden BorderLayout place before they show; their buttons,
     * pressed on the dialogs made: a negative grid origin is kept, OK with no file chosen leaves the set-up open, and the
     * import dialog tells OK from Cancel
     */
    @Test
    void theRefractionDialogsButtonsActOnWhatIsEntered() throws Exception
    {
        home();
        SwingUtilities.invokeAndWait(() -> {
            Grid3D_Conversion grid = new Grid3D_Conversion();
            new RefractionGridDialog(grid, 0, -1500, -250).applyButton.doClick();
            assertEquals(-1500.0, grid.originX());
            assertEquals(-250.0, grid.originY());

            RefractionSetupDialog setup = new RefractionSetupDialog();
            setup.pack();
            setup.okButton.doClick();
            assertTrue(setup.isDisplayable());
            setup.dispose();

            SegyImportDialog segyImport = new SegyImportDialog();
            segyImport.okButton.doClick();
            assertFalse(segyImport.cancelled);
            segyImport.cancelButton.doClick();
            assertTrue(segyImport.cancelled);
        });
    }

    /**
     * Clicks the item: "shown" when a window holding the type shows (a volume is chosen when asked), else whether a
     * window of the type was made and the file of the first exception that the click caused (timers of windows opened
     * before also throw at hidden texts)
     */
    static String open(JMenuItem item, Class<?> type) throws Exception
    {
        List<Window> before = Arrays.asList(Window.getWindows());
        int exceptionsBefore = ExceptionMonitor.instance().getRowCount();
        AtomicBoolean done = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> { item.doClick(); done.set(true); });
        for (boolean finished = false; !finished; Thread.sleep(100))
        {
            finished = done.get();
            for (Window window : Window.getWindows())
            {
                JOptionPane choice = window.isShowing() ? find(window, JOptionPane.class) : null;
                if (choice != null)
                    SwingUtilities.invokeAndWait(() -> {
                        choice.setInputValue("volume");
                        choice.setValue(JOptionPane.OK_OPTION);
                    });
                else if (window.isShowing() && find(window, type) != null)
                {
                    SwingUtilities.invokeAndWait(() -> {
                        if (window instanceof WindowHost shown)
                            shown.closeAllComponents();
                        else
                            window.dispose();
                    });
                    return "shown";
                }
            }
        }
        String made = Arrays.stream(Window.getWindows()).anyMatch(w -> type.isInstance(w) && !before.contains(w)) ? "made" : "not made";
        Exception stop = caught(exceptionsBefore, frame -> frame.getClassName().equals(WindowHost.class.getName()));
        for (StackTraceElement frame : stop == null ? new StackTraceElement[0] : stop.getStackTrace())
            if (frame.getClassName().startsWith("com.BrasaLin.") || frame.getClassName().startsWith("com.SoldeBex."))
                return made + ", " + frame.getFileName();
        return made;
    }
}
