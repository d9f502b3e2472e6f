package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class RefractionModelTest {

    /** 10 m at 1000 m/s over 3000 m/s: head wave t = x/3000 + 2*10*sqrt(1/1000^2 - 1/3000^2) */
    @Test
    void firstArrivalOnATwoLayerModel() {
        RefractionModel model = new RefractionModel();
        model.setLayers(new double[] { 1000.0, 3000.0 }, new double[] { 10.0 });
        double intercept = 2000.0 * 10.0 * Math.sqrt(1.0 / 1000.0 / 1000.0 - 1.0 / 3000.0 / 3000.0);

        assertEquals(10.0, model.getTime(0, 0, 10.0f, true), 1e-4);
        assertEquals(0, model.branchAt(10.0));
        assertEquals(1000.0 * 100.0 / 3000.0 + intercept, model.getTime(0, 0, 100.0f, true), 1e-3);
        assertEquals(1, model.branchAt(100.0));
        assertEquals(1000.0 * 100.0 / 3000.0 + intercept, model.getTime(0, 0, -100.0f, true), 1e-3);
    }

    /** No head wave short of the critical distance, nor on a refractor slower than the layer above */
    @Test
    void branchesThatDoNotArrive() {
        RefractionModel model = new RefractionModel();
        model.setLayers(new double[] { 1000.0, 3000.0 }, new double[] { 10.0 });
        assertTrue(Double.isNaN(model.branchTime(1, 5.0)));
        model.setLayers(new double[] { 2000.0, 1500.0 }, new double[] { 10.0 });
        assertTrue(Double.isNaN(model.branchTime(1, 500.0)));
        assertEquals(0, model.branchAt(500.0));
        assertThrows(IllegalArgumentException.class, () -> model.setLayers(new double[] { 1000.0 }, new double[] { 5.0 }));
    }

    /** The windows open the model on the project: its layers come from the refraction settings */
    @Test
    void layersReadFromTheProjectSettings() {
        RefractionHelper helper = RefractionHelper.getInstance();
        RefractionSettings settings = RefractionHelper.getSettings();
        settings.setMaxLayer(1);
        settings.setVelocity(0, 1000.0);
        settings.setVelocity(1, 3000.0);
        settings.setThickness(0, 10.0);
        RefractionModel model = new RefractionModel();
        model.open(helper.getModelSource());
        RefractionModel expected = new RefractionModel();
        expected.setLayers(new double[] { 1000.0, 3000.0 }, new double[] { 10.0 });
        assertEquals(expected.getTime(0, 0, 250.0f, true), model.getTime(0, 0, 250.0f, true), 1e-6);
    }

    /** A receiver file's id field is padded with spaces (the hidden column names are "": the id and value columns are one) */
    @Test
    void receiverValuesReadWithPaddedIds(@TempDir File folder) throws Exception {
        File file = new File(folder, "receivers.txt");
        Files.writeString(file.toPath(), "R" + " ".repeat(11) + "       7" + " ".repeat(5) + "     12.50\n");
        Table_Memory table = new Table_Memory() {
            @Override protected int indexOf(String name) throws Exception { return name.isEmpty() ? 0 : super.indexOf(name); }
        };
        table.column_append("id", DataType.Double);
        table.row_countset(1);
        table.putDouble(0, 0, 7.0);
        ReceiverDataLoader.loadReceiverValues(file.getAbsolutePath(), table);
        assertEquals(12.5, table.getDouble(0, 0), 1e-9);
    }
}
