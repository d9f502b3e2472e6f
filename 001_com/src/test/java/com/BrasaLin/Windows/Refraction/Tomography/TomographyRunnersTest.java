package com.BrasaLin.Windows.Refraction.Tomography;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsRunner;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TomographyRunnersTest
{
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
}
