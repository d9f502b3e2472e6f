package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Echos.EchoHandle;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.XtParadigmEnvironment;
import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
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
        EchoSettings.setCurrent(null);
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

    /** A line list under a plain column name (the list's own column names are hidden texts) */
    static LineListPanel lineList() throws Exception
    {
        LineListPanel lines = new LineListPanel();
        lines.data.column_append("Text", DataType.Text);
        lines.view.getTable().setModel(lines.model = new TableModelAdapter(lines.data));
        return lines;
    }

    /** A line the survey has no entry for is skipped and the lines after it still listed */
    @Test
    void aMissingLineIsSkipped() throws Exception
    {
        XtParadigmSurvey survey = new XtParadigmSurvey("Area51", 0) { { lines.add(0, null); } };
        LineListPanel lines = lineList();
        lines.setSurvey(survey);
        assertEquals(2, lines.data.row_count());
    }

    /** Showing an attribute leaves the current echo setting as it was */
    @Test
    void showingAnAttributeKeepsTheCurrentSetting()
    {
        EchoSettings.setCurrent("Statics");
        RefractionHelper.setStatus("Ready");
        assertEquals("Time Float", new AttributeEntry(new XtParadigmSeisDataAttributeInfo("T", "Axis", "Time", "Float", 0, 100, 4, 0)).toString());
        assertEquals("Statics", EchoSettings.getCurrent());
    }
}
