package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.PolygonUsage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

class DelayTimeSettingsTest
{
    @TempDir
    File folder;

    @Test
    void wizardSettingsSavedAndLoaded() throws Exception
    {
        DelayTimeSettings settings = new DelayTimeSettings();
        settings.name = "north";
        settings.change = DelayTimeSettings.DelayChange.ModifyElevations;
        settings.hasVelocity = false;
        settings.hasElevation = true;
        settings.shotIndex = 2;
        settings.gainUsage = PolygonUsage.Inside;
        settings.delayTime = 123.5;
        String path = new File(folder, "s.settings").getPath();
        settings.save(path);

        DelayTimeSettings read = new DelayTimeSettings();
        read.load(path);
        assertEquals("north", read.name);
        assertEquals(DelayTimeSettings.DelayChange.ModifyElevations, read.change);
        assertEquals(PolygonUsage.Inside, read.gainUsage);
        assertEquals(123.5, read.delayTime, 0.0);
        assertEquals("Elevation2", read.getValueText());
    }

    @Test
    void modelSettingsSavedAndLoadedWithTheirTables() throws Exception
    {
        DelayTimeSettings2 settings = new DelayTimeSettings2();
        settings.modelName = "m1";
        settings.mode = DelayTimeSettings2.DelayTimeMode.TieToAnother;
        settings.tieTarget = "m0";
        settings.referenceType = DelayTimeSettings2.ReferenceType.Surface;
        settings.fixedDepth = 321;
        settings.layerCount = 3;
        int column = settings.delayTable.column_append("Velocity1", DataType.Double);
        settings.delayTable.row_increment();
        settings.delayTable.putDouble(0, column, 2100);
        String path = new File(folder, "m1.settings").getPath();
        settings.save(path);

        DelayTimeSettings2 read = new DelayTimeSettings2();
        read.load(path);
        assertEquals("m1", read.modelName);
        assertEquals(DelayTimeSettings2.DelayTimeMode.TieToAnother, read.mode);
        assertEquals("m0", read.tieTarget);
        assertEquals(DelayTimeSettings2.ReferenceType.Surface, read.referenceType);
        assertEquals(321, read.fixedDepth, 0.0);
        assertEquals(3, read.layerCount);
        assertEquals(1, read.delayTable.row_count());
        assertEquals(2100, read.delayTable.getDouble(0, read.delayTable.column_indexOfColumn("Velocity1")), 0.0);
    }
}
