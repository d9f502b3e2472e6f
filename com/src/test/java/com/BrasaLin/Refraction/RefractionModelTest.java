package com.BrasaLin.Refraction;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RefractionModelTest {

    /** 10 m at 1000 m/s over 3000 m/s: head wave t = x/3000 + 2*10*sqrt(1/1000^2 - 1/3000^2) */
    @Test
    void firstArrivalOnATwoLayerModel() {
        RefractionModel model = new RefractionModel();
        model.setLayers(new double[] { 1000.0, 3000.0 }, new double[] { 10.0 });
        // 20000 * sqrt(1e-6 - 1.111e-7) ≈ 18.856 ms.
        double intercept = 2000.0 * 10.0 * Math.sqrt(1.0 / 1000.0 / 1000.0 - 1.0 / 3000.0 / 3000.0);

        // At 10 m the direct wave (10 ms) beats the head wave (3.33 + 18.86 ms).
        assertEquals(10.0, model.getTime(0, 0, 10.0f, true), 1e-4);
        assertEquals(0, model.branchAt(10.0));
        assertEquals(1000.0 * 100.0 / 3000.0 + intercept, model.getTime(0, 0, 100.0f, true), 1e-3);
        assertEquals(1, model.branchAt(100.0));
        // The sign of the offset does not change the time.
        assertEquals(1000.0 * 100.0 / 3000.0 + intercept, model.getTime(0, 0, -100.0f, true), 1e-3);
    }

    /** No head wave short of the critical distance, nor on a refractor slower than the layer above */
    @Test
    void branchesThatDoNotArrive() {
        RefractionModel model = new RefractionModel();
        model.setLayers(new double[] { 1000.0, 3000.0 }, new double[] { 10.0 });
        // 5 m is short of the critical distance 2 * 10 * tan(asin(1/3)) ≈ 7.07 m.
        assertTrue(Double.isNaN(model.branchTime(1, 5.0)));
        model.setLayers(new double[] { 2000.0, 1500.0 }, new double[] { 10.0 });
        // A slower refractor has no head wave, so the direct wave stays first.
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
        // At 250 m the head wave is first, so the layers read from the settings decide the result.
        assertEquals(expected.getTime(0, 0, 250.0f, true), model.getTime(0, 0, 250.0f, true), 1e-6);
    }
}
