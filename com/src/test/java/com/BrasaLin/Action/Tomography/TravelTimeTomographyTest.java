package com.BrasaLin.Action.Tomography;

import com.BrasaLin.Refraction.FileUtils;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.RefractionTomography;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyRunnersTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class TravelTimeTomographyTest
{
    @TempDir
    File folder;

    /** A pick at a shot's own receiver is traced straight: its residual is that ray's time (0) less the pick */
    @Test
    void straightRayResidualUsesTheStraightRayTime() throws Exception
    {
        RefractionHelper helper = TomographyRunnersTest.project(folder);
        TravelTimeTomography tomography = new TravelTimeTomography();
        TravelTimeTomography.RayProcessor rays = tomography.new RayProcessor(0, new RefractionTomography(-50, -50, 10, 5, 60, 10, 40, 250, 2000), 10);
        // the constructor looks the columns up by hidden names and stops there: the test gives them
        rays.shots = helper.shotTable();
        rays.receivers = helper.receiverTable();
        rays.sx = rays.rx = rays.shots.column_indexOfColumn(FileUtils.STATION_X);
        rays.sy = rays.ry = rays.shots.column_indexOfColumn(FileUtils.STATION_Y);
        rays.sz = rays.rz = rays.shots.column_indexOfColumn(com.SoldeBex.Shared.Pecos.getColNameElev(0));
        rays.addSample(200f, 0, 4, 1L);   // 400 m: traced on the grid
        rays.addSample(5f, 1, 1, 2L);     // 0 m: straight
        rays.process();
        assertEquals(-5.0, rays.shotEntries.get(1).meanResidual, 1e-3);
    }
}
