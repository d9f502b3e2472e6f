package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Echos.EchoHandle;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtParadigmEnvironment;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The ECHOS tool wizards on a local survey served by the ECHOS stand-in */
class EchoWizardsTest
{
    @TempDir Path root;

    /** Survey "Area" + line "51": lines North (id 4) and South (id 5); the host is up */
    @BeforeEach
    void survey() throws Exception
    {
        Path folder = Files.createDirectories(root.resolve("Area51"));
        Files.writeString(folder.resolve(XtParadigmEnvironment.SURVEY_FILE), "description Test area\nline 4 7 North\nline 5 8 South\n");
        System.setProperty(XtParadigmEnvironment.DATA_PROPERTY, root.toString());
        EchosLibrary.environment = new XtParadigmEnvironment();
    }

    @AfterEach
    void reset()
    {
        System.clearProperty(XtParadigmEnvironment.DATA_PROPERTY);
        EchosLibrary.environment = null;
        for (Window window : Window.getWindows()) window.dispose();
    }

    /** A station table: station and elevation, one row a pair */
    static Table_Memory table(double... stationElevation) throws Exception
    {
        Table_Memory t = new Table_Memory();
        int key = t.column_append(EchoHandle.DEFAULT_KEY, DataType.Int);
        int value = t.column_append(EchoHandle.DEFAULT_VALUE, DataType.Double);
        for (int i = 0; i < stationElevation.length; i += 2)
        {
            int row = t.row_increment();
            t.putInt(row, key, (int) stationElevation[i]);
            t.putDouble(row, value, stationElevation[i + 1]);
        }
        return t;
    }

    /**
     * The compare job as the user runs it: survey page, parameters (from the constructor), shot and receiver column
     * pages, then the result message. Disabled while WizardDialog can't run a wizard: its static block decodes a
     * second, unguarded run of its empty packed text (ExceptionInInitializerError), its constructor adds its panels
     * under its hidden BorderLayout constraints ("" is refused) and RefractionHelper.getActive() is never null, so
     * every WizardDialog after the first returns from showWizard unseen.
     */
    @Disabled("WizardDialog can't run a wizard yet (see above)")
    @Test
    @Timeout(60)
    void theCompareWizardUpdatesTheNamedSetThroughItsPages() throws Exception
    {
        Table_Memory aShots = table(101, 10.0), aRecs = table(201, 5.0);
        Table_Memory bShots = table(101, 11.0, 102, 20.2, 103, 30.0), bRecs = table(201, 5.0, 203, 7.0);
        StringSource source = new StringSource(table(101, 10.0, 102, 20.0), table(201, 9.0, 202, 6.0));
        source.add("A", aShots, aRecs);
        source.add("B", bShots, bRecs);
        SeisCompareWizard wizard = new SeisCompareWizard("ECHOS", "B", "0.5", "Line", 4, source);

        ArrayList<Throwable> errors = new ArrayList<Throwable>();
        Thread user = new Thread(() -> {
            try
            {
                waitFor(() -> wizard.wizard != null && wizard.wizard.isShowing());
                SwingUtilities.invokeAndWait(() -> {
                    wizard.sourcePage.form.surveyField.setText("Area");
                    wizard.sourcePage.form.lineField.setText("51");
                });
                for (int page = 0; page < 4; page++) SwingUtilities.invokeAndWait(() -> next(wizard.wizard).doClick());
                waitFor(() -> message() != null);
                SwingUtilities.invokeAndWait(() -> message().dispose());
            }
            catch (Throwable t)
            {
                errors.add(t);
                for (Window window : Window.getWindows()) window.dispose();
            }
        });
        user.start();
        assertTrue(wizard.run());
        user.join();
        assertEquals(List.of(), errors);

        int line = bShots.column_indexOfColumn("Line");
        assertEquals(10.0, bShots.getDouble(0, 1), 0.0);    // differs by more than 0.5: takes the current value
        assertEquals(20.2, bShots.getDouble(1, 1), 0.0);    // within the tolerance: kept
        assertEquals("North", bShots.getString(0, line));   // the line of id 4
        assertEquals(9.0, bRecs.getDouble(0, 1), 0.0);
        assertFalse(aShots.column_exists("Line"));          // the set not named is left alone
        assertEquals(List.of("North"), source.getLineNames(1));
    }

    @Test
    void thePagesCheckTheirInputAndFillTheSettings() throws Exception
    {
        EchoSettings settings = new EchoSettings();
        settings.first = new EchoHandle(EchoHandle.DEFAULT_KEY, EchoHandle.DEFAULT_VALUE);
        settings.second = new EchoHandle(EchoHandle.DEFAULT_KEY, EchoHandle.DEFAULT_VALUE);
        settings.comment = " b";                            // found but for case and blanks
        settings.position = 5;
        Table_Memory current = table(101, 10.0);
        current.column_append("Static", DataType.Double);
        current.column_append("Only here", DataType.Double);
        Table_Memory other = table(101, 10.0);
        other.column_append("STATIC", DataType.Double);
        StringSource source = new StringSource(current, table());
        source.add("B", other, table());

        SetupPage setup = new SetupPage(settings);
        setup.form.surveyField.setText("Area");
        setup.form.lineField.setText("52");
        assertFalse(setup.canAdvance());                    // no such survey
        setup.form.lineField.setText("51");
        assertTrue(setup.canAdvance());
        setup.onLeave();
        assertEquals("Test area", settings.survey.getDescription());

        ParamsPage params = new ParamsPage(settings);
        params.onShow();
        assertEquals(1, params.lineCombo.getSelectedIndex());   // South, id 5
        params.valueField.setText("half");
        assertFalse(params.canAdvance());
        params.valueField.setText("0.5");
        params.labelField.setText("Elevation");
        params.lineCombo.setSelectedIndex(0);               // North, id 4
        assertTrue(params.canAdvance());
        params.onLeave();
        assertEquals(4, settings.position);

        TablePage shots = new TablePage(false, "", "", settings, source, true);
        TablePage receivers = new TablePage(false, "", "", settings, source, true);
        assertSame(settings.first, shots.getHandle());
        assertSame(settings.second, receivers.getEchoHandle());
        shots.onShow();
        assertEquals(3, shots.keyCombo.getItemCount());     // "Only here" is not in the set's table
        assertFalse(shots.canAdvance());                    // the flags would overwrite the value column
        shots.valueCombo.setSelectedItem("Static");
        assertTrue(shots.canAdvance());
        shots.onLeave();
        assertEquals("Static", settings.first.valueColumn);
    }

    /** The wizard's next button: the last button of the dialog (the pages come before the button row) */
    static JButton next(Container dialog)
    {
        List<JButton> list = buttons(dialog);
        return list.get(list.size() - 1);
    }

    static List<JButton> buttons(Container container)
    {
        ArrayList<JButton> list = new ArrayList<JButton>();
        for (Component c : container.getComponents())
        {
            if (c instanceof JButton) list.add((JButton) c);
            if (c instanceof Container) list.addAll(buttons((Container) c));
        }
        return list;
    }

    static JDialog message()
    {
        for (Window window : Window.getWindows())
        {
            if (window.isShowing() && window instanceof JDialog
                    && ((JDialog) window).getContentPane().getComponentCount() > 0
                    && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
                return (JDialog) window;
        }
        return null;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
