/*
 * Tests the delay-time model wizard against a small project built on disk. openProject fills the
 * shared RefractionHelper's shot and receiver tables and saves them. newModel then builds a
 * three-layer model on the shared wizard instance, setting each value through a TimeOffsetPanel as
 * the layer dialog does. The tests open or load a project first and only then make models and
 * dialogs. They cover editing layers and saving them by name, the wizard pages that commit statics
 * into the station tables, the section curves, the cutoff step page and the model selection
 * dialog.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings2;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class DelayTimeWizardTest
{
    /**
     * JUnit gives each test a new empty directory here, so each test's project folder is new.
     */
    @TempDir
    File folder;

    /** A project with three shots (x 0, 100, 200; surface 100, 110, 120) and two receivers (x 50, 150) */
    static void openProject(File folder) throws Exception
    {
        RefractionHelper helper = RefractionHelper.instance();
        // Points the shared helper at a project folder named line inside the temporary directory;
        // the tables filled next belong to that project.
        helper.loadProject(new File(folder, "line").getAbsolutePath());
        // Shots get ids 101 to 103 and receivers 201 and 202; the shot elevations 100, 110 and 120
        // m are the surface that the worked statics in the wizard test start from.
        fill(helper.shotTable(), new double[] { 0, 100, 200 }, new double[] { 100, 110, 120 }, 101);
        fill(helper.receiverTable(), new double[] { 50, 150 }, new double[] { 105, 115 }, 201);
        helper.saveProject();
    }

    static void fill(Table_Abstract table, double[] x, double[] z, int firstId) throws Exception
    {
        // Each column_append returns the new column's index, which the put calls below use; the id
        // column is named after the table itself.
        int id = table.column_append(table.name(), DataType.Int);
        int cx = table.column_append(FileUtils.STATION_X, DataType.Double);
        int cy = table.column_append(FileUtils.STATION_Y, DataType.Double);
        int cz = table.column_append(Pecos.getColNameElev(0), DataType.Double);
        // x and z are read at the same index, so z must be at least as long as x or the loop
        // throws ArrayIndexOutOfBoundsException; all stations lie on y = 0.
        for (int r = 0; r < x.length; r++) {
            // The table gains a row before row r is written, so r always names the row just added.
            table.row_increment();
            table.putInt(r, id, firstId + r);
            table.putDouble(r, cx, x[r]);
            table.putDouble(r, cy, 0.0);
            table.putDouble(r, cz, z[r]);
        }
    }

    /** Fills a record with a constant through its time-offset panel, as the layer detail dialog does */
    static void setConstant(DelayLayer layer, ModelAttribute key, double value)
    {
        // The value goes into the text field before the button is clicked; the click is what
        // applies it to the layer's record for the given attribute.
        TimeOffsetPanel panel = new TimeOffsetPanel(layer, key, false);
        panel.valueField.setText(Double.toString(value));
        panel.actionButton.doClick();
    }

    /** The new-model dialog's three layers: weathering 90 m at 500 m/s, a refractor layer down to 60 m at 2000 m/s, base 3000 m/s */
    static DelayTimeWizard newModel()
    {
        // addLayer appends, so the layers sit at index 0, 1 and 2 in this order, the indices that
        // setConstant below and the tests use.
        DelayTimeWizard model = DelayTimeWizard.getInstance();
        model.addLayer(new DelayLayer(SurveyType.Free, model));
        model.addLayer(new DelayLayer(SurveyType.Refracting, model));
        model.addLayer(new DelayLayer(SurveyType.Base, model));
        setConstant(model.getLayer(0), ModelAttribute.Elevation, 90.0);
        setConstant(model.getLayer(0), ModelAttribute.Velocity, 500.0);
        setConstant(model.getLayer(1), ModelAttribute.Elevation, 60.0);
        setConstant(model.getLayer(1), ModelAttribute.Velocity, 2000.0);
        // The base layer gets only a velocity and no elevation of its own.
        setConstant(model.getLayer(2), ModelAttribute.Velocity, 3000.0);
        return model;
    }

    /** Layers edited in the layer table and their records are saved under a name and come back from it */
    @Test
    void layersEditedAndSavedComeBackUnderTheirName() throws Exception
    {
        openProject(folder);
        DelayTimeWizard model = newModel();
        ModelTableModel table = new ModelTableModel(model);
        // setValueAt takes value, row and column: column 1 is the survey type and row 1 is the
        // second layer, where an uphole survey is refused.
        table.setValueAt(SurveyType.UpholeSurvey, 1, 1);
        assertEquals(SurveyType.Refracting, model.getLayer(1).getMode(), "only the first layer can be an uphole survey");
        // Column 2 holds the flag that comes back as getForcedFlag after loading; setting it
        // clears column 3.
        table.setValueAt(Boolean.TRUE, 1, 2);
        assertEquals(Boolean.TRUE, table.getValueAt(1, 2));
        assertEquals(Boolean.FALSE, table.getValueAt(1, 3), "weathered and replacement exclude each other");
        assertTrue(model.getLayer(0).isComplete() && model.getLayer(1).isComplete() && model.getLayer(2).isComplete());

        // With false, saving under a name already used throws, as the save of a fresh model two
        // lines down shows.
        model.saveModel("lineA", false);
        assertTrue(DelayTimeWizard.listNames().contains("lineA"));
        assertThrows(Exception.class, () -> newModel().saveModel("lineA", false));

        // Building the wizard from a name reads the saved model back instead of starting empty.
        DelayTimeWizard back = new DelayTimeWizard("lineA");
        assertEquals("lineA", back.getName());
        assertEquals(3, back.getLayerCount());
        assertEquals(Arrays.asList(SurveyType.Free, SurveyType.Refracting, SurveyType.Base),
            Arrays.asList(back.getLayer(0).getMode(), back.getLayer(1).getMode(), back.getLayer(2).getMode()));
        assertTrue(back.getLayer(1).getForcedFlag());
        DelayTimeRecord elevation = back.getLayer(1).getParameter(ModelAttribute.Elevation);
        assertTrue(elevation.getFlagged());
        // The record holds one value per station: shot index 2 and receiver index 1 are the last
        // of three shots and two receivers, so the constant reached every station; the settings
        // keep the text Double.toString gave, 60.0.
        assertEquals(60.0, elevation.getShotTime(2), 1e-9);
        assertEquals(60.0, elevation.getReceiverTime(1), 1e-9);
        assertEquals("60.0", elevation.getSettings().value);
        assertEquals(3000.0, back.getLayer(2).getParameter(ModelAttribute.Velocity).getReceiverTime(0), 1e-9);
    }

    /** The wizard's pages set the reference and datum; committing computes each station's static from the model, and a section runs on it */
    @Test
    void wizardSettingsGiveStaticsAndASectionRunsOnTheModel() throws Exception
    {
        openProject(folder);
        DelayTimeWizard model = newModel();
        // The pages below share this settings object; each onLeave writes its fields into it, and
        // commit then computes the statics from it and the model.
        ModelSettings settings = new ModelSettings(model);

        ModelNameWidget name = new ModelNameWidget(settings);
        name.nameField.setText("lineB");
        assertTrue(name.canAdvance());
        name.onLeave();
        LayerModelPanel layers = new LayerModelPanel(settings);
        layers.onShow();
        // Combos are selected by enum ordinal, which holds only while each combo lists its choices
        // in the enum's declaration order.
        layers.modelTypeCombo.setSelectedIndex(DelayTimeSettings2.ReferenceType.RefractorSurface.ordinal());
        layers.layerCountCombo.setSelectedIndex(1);
        layers.onLeave();
        GridModelPanel grid = new GridModelPanel(settings);
        grid.modelTypeCombo.setSelectedIndex(DelayTimeSettings2.ElevationMode.FixedElevation.ordinal());
        // A fixed datum at 50 m with 2000 m/s, which gives the last term of the worked times
        // below.
        grid.elevationField.setText("50");
        grid.velocityField.setText("2000");
        grid.onLeave();
        DelayModeWidget delays = new DelayModeWidget(settings);
        // Zero mean makes the statics of all five stations, shots and receivers together, sum to
        // zero, as checked below.
        delays.zeroMeanButton.setSelected(true);
        delays.onLeave();
        settings.commit();

        // shot 1: (110 - 90) / 500 + (90 - 60) / 2000 + (60 - 50) / 2000 s = 60 ms; shot 0: 40 ms
        double[] shots = settings.getShotStatics();
        // With delays of 40 and 60 ms the difference is 20 only if the statics carry the opposite
        // sign: -40 - (-60) = 20 ms, and any shift common to all stations cancels.
        assertEquals(20.0, shots[0] - shots[1], 1e-6);
        Table_Abstract shotTable = model.getShotTable(), receiverTable = model.getReceiverTable();
        // Commit writes each station's static into a column named after the model, in the shot
        // table and in the receiver table.
        int c = shotTable.column_indexOfColumn("lineB");
        assertEquals(shots[2], shotTable.getDouble(2, c), 1e-9);
        double sum = 0;
        for (int r = 0; r < 3; r++) sum += shotTable.getDouble(r, c);
        for (int r = 0; r < 2; r++) sum += receiverTable.getDouble(r, receiverTable.column_indexOfColumn("lineB"));
        assertEquals(0.0, sum, 1e-6, "zero mean over the stations");

        ChannelEntry section = new ChannelEntry(model);
        // Over x from 0 to 200 the section samples three distances, which line up with the three
        // shots.
        section.apply(model, 0, 200, 0, 0, false, 100);
        assertEquals(3, section.distances.length);
        assertEquals(3, section.curves.size(), "the surface and the two layers above the base");
        // The first curve is the surface, equal to the shot elevations; the third is the refractor
        // layer at its constant 60 m.
        assertArrayEquals(new double[] { 100, 110, 120 }, section.curves.get(0), 1e-9);
        assertArrayEquals(new double[] { 60, 60, 60 }, section.curves.get(2), 1e-9);
    }

    /** The cutoff step is listed, also after a refresh, and choosing it shows the cutoff fields */
    @Test
    void cutoffStepIsListedAndShowsItsFields() throws Exception
    {
        openProject(folder);
        DelayTimeSettings settings = new DelayTimeSettings();
        // The page gets fresh settings and a new model; refreshView rebuilds the step list, and
        // the cutoff step must still be in it afterwards.
        DelayTimeModelPage page = new DelayTimeModelPage(settings, newModel());
        page.refreshView();
        // Selecting the cutoff step by value, without scrolling, is what makes the right-hand
        // panel with its fields visible.
        page.stepList.setSelectedValue(settings.cutoffStep, false);
        assertTrue(page.rightPanel.isVisible());
    }

    /** A model whose only entry is one station column selects it and shows it in the field */
    @Test
    void selectionOfAModelWithOneEntryFillsTheField() throws Exception
    {
        RefractionHelper helper = RefractionHelper.instance();
        helper.loadProject(new File(folder, "line").getAbsolutePath());
        // Only one column, t, is added to each station table, so t is the single entry the model
        // can offer.
        helper.shotTable().column_append("t", DataType.Double);
        helper.receiverTable().column_append("t", DataType.Double);
        ModelSelectionDialog dialog = new ModelSelectionDialog(DelayTimeWizard.getInstance());
        dialog.loadModel(DelayTimeWizard.getInstance());
        assertEquals("t", dialog.getFieldText());
    }
}
