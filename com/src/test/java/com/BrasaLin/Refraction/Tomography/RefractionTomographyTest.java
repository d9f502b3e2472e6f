package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.DelayTime.DelayTimeModel3;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.RefractionProfile;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyReconstructor;

import org.junit.jupiter.api.Test;

class RefractionTomographyTest
{
    /** 50 x 3 columns of 10 m, 40 cells of 5 m under a flat surface at 100 m, 2000 m/s */
    static RefractionTomography model()
    {
        return new RefractionTomography(0, 0, 10, 5, 50, 3, 40, 100, 2000);
    }

    /** A section filled from the model and traced gives the time of the direct wave along the surface */
    @Test
    void sectionTracesTheDirectWave()
    {
        RefractionTomography model = model();
        TomographyGrid grid = model.createGrid();
        model.prepareGrid(grid, 20, 15, 420, 15);
        grid.setSourceElevation(100f);
        grid.traceToReceiver(100.0, 210f);
        assertEquals(200.0, grid.travelTime, 0.5);
        assertTrue(grid.cellCount > 2);
        // straight through the cells the same
        model.traceRay(20, 15, 100, 420, 15, 100);
        assertEquals(200.0, model.directValue, 1e-6);
    }

    /** Over a fast refractor 50 m down the ray runs as a head wave: offset / v2 + the two delay times */
    @Test
    void sectionTracesTheHeadWave()
    {
        RefractionTomography model = model();
        for (float[][] column : model.slowness)
            for (float[] cells : column)
                for (int k = 10; k < cells.length; k++) cells[k] = 1000f / 4000f;
        TomographyGrid grid = model.createGrid();
        model.prepareGrid(grid, 0, 15, 480, 15);
        grid.setShotZ(100f);
        grid.trace(100.0, 0f);
        DelayTimeModel3 layers = new DelayTimeModel3();
        layers.layerCount = 1;
        layers.velocities[0] = 2000;
        layers.velocities[1] = 4000;
        layers.thicknesses[0] = 50;
        double expected = 1000.0 * 480 / 4000 + 2 * layers.delayTime(1);
        assertEquals(expected, grid.travelTime, 0.03 * expected);
        assertTrue(grid.travelTime < 240.0, "faster than the direct wave");
    }

    /** Picks made in a 2500 m/s medium move the slowness of the cells the rays cross to 1/2500 */
    @Test
    void observationsCorrectTheSlowness()
    {
        RefractionTomography truth = new RefractionTomography(0, 0, 10, 5, 50, 3, 40, 100, 2500);
        RefractionTomography model = new RefractionTomography(model());
        truth.traceRay(20, 15, 90, 420, 15, 90);
        float pick = (float) truth.directValue;
        model.traceRay(20, 15, 90, 420, 15, 90);
        model.addObservation(pick, 1f);
        model.applyObservations();
        assertEquals(0.4f, model.slowness[10][1][2], 1e-4f);
        assertEquals(0.5f, model.slowness[10][0][2], 0f);
        model.computeCell(100, 10, true, true);
        assertEquals(100.0, model.cellValue, 1e-6);
        model.computeCell(-100, 10, true, false);
        assertTrue(Double.isNaN(model.cellValue));
    }

    /** A quiet profile (verbose off) still traces its rays: the last offset, 150 m, comes near the head wave over 500/2000 m/s */
    @Test
    void quietProfileStillComputesItsRays()
    {
        var profile = new RefractionProfile() { double lastTime() { return computed ? rayTimes[rayTimes.length - 1] : 0; } };
        profile.verbose = false;
        double crossover = 20 * Math.sqrt(2500.0 / 1500.0);
        profile.addPoint(crossover, 1000 * crossover / 500);
        profile.addPoint(100, 50 + 2 * 1000 * 10 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0));
        profile.buildLayers();
        profile.update();
        assertEquals(75 + 2 * 1000 * 10 * Math.sqrt(1 / 500.0 / 500.0 - 1 / 2000.0 / 2000.0), profile.lastTime(), 10);
    }

    /** A reconstructor set up from arrays fills a cell no ray crossed from the 0.5 of its neighbours */
    @Test
    void reconstructorSetUpFromArraysFillsAGap()
    {
        float[][][] measured = new float[6][6][4], weights = new float[6][6][4], sums = new float[6][6][4];
        for (float[][] plane : measured) for (float[] column : plane) java.util.Arrays.fill(column, 0.5f);
        for (float[][] plane : weights) for (float[] column : plane) java.util.Arrays.fill(column, 1f);
        measured[2][2][1] = 0f;
        weights[2][2][1] = 0f;
        TomographyReconstructor reconstructor = new TomographyReconstructor();
        reconstructor.initializeArrays(6, 6, 4, new float[6][6], measured, sums, weights, 3, 1);
        reconstructor.reconstruct(null, 2, 1.0, 1, 0.5f, 1, false, false);
        assertEquals(0.5f, measured[2][2][1], 1e-3f);
    }
}
