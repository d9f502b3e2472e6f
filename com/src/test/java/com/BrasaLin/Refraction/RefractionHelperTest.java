package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class RefractionHelperTest {

    @TempDir
    File folder;

    /** A project opened on an empty folder is a new project; its tables, settings and refraction options saved come back when it is opened again */
    @Test
    void projectCreatedAndLoadedBackWithItsTables() throws Exception {
        String path = new File(folder, "line7").getAbsolutePath();
        RefractionHelper helper = RefractionHelper.instance();
        helper.loadProject(path);
        assertTrue(helper.isProjectOpen());
        assertEquals("line7", helper.projectName());
        assertEquals(0, helper.shotTable().row_count());

        Table_Abstract shots = helper.shotTable();
        int id = shots.column_append(shots.name(), DataType.Int);
        int x = shots.column_append(FileUtils.STATION_X, DataType.Double);
        for (int r = 0; r < 3; r++) {
            // The table starts empty, so the row just added is row r.
            shots.row_increment();
            shots.putInt(r, id, 101 + r);
            shots.putDouble(r, x, 25.0 * r);
        }
        RefractionHelper.getSettings().setMaxLayer(1);
        helper.setRefractionEnabled(false);
        helper.setMaxAngle(0.5);
        helper.apply();
        helper.saveProject();

        // A helper that loads a project becomes the current instance and project.
        RefractionHelper other = new RefractionHelper();
        other.loadProject(path);
        assertSame(other, RefractionHelper.getInstance());
        assertSame(other, RefractionHelper.getProject());
        assertEquals(3, other.shotTable().row_count());
        assertEquals(50.0, other.shotTable().getDouble(2, other.shotTable().column_indexOfColumn(FileUtils.STATION_X)), 1e-9);
        assertEquals(1, RefractionHelper.getSettings().getMaxLayer());
        assertFalse(other.isRefractionEnabled());
        assertEquals(0.5, other.getMaxAngle(), 0.0);
        // The index map goes from shot id to row: 103 is in row 2.
        assertEquals(2, other.getShotIndexMap().get(103));
        assertEquals(0, other.receiverTable().row_count());

        // a station table that cannot be read: the project does not open, and a save keeps the stored table
        Path shotFile = Path.of(path, RefractionProject.SHOT_TABLE + RefractionProject.TABLE_SUFFIX);
        // Keeping the first 10 bytes leaves a table that cannot be read.
        byte[] stored = Arrays.copyOf(Files.readAllBytes(shotFile), 10);
        Files.write(shotFile, stored);
        assertThrows(Exception.class, () -> other.loadProject(path));
        assertFalse(other.isProjectOpen());
        other.saveProject();
        // A save with no project open leaves the cut file byte for byte.
        assertArrayEquals(stored, Files.readAllBytes(shotFile));
    }

    /** A helper of another project (an export of a subfolder) leaves the current project current */
    @Test
    void helperOfAnotherProjectLeavesTheCurrentOne() throws Exception {
        RefractionHelper current = RefractionHelper.getInstance();
        current.loadProject(new File(folder, "a").getAbsolutePath());
        // Built on folder b, it reports b's name without replacing the current instance.
        RefractionHelper other = new RefractionHelper(new File(folder, "b").getAbsolutePath(), true);
        assertSame(current, RefractionHelper.getInstance());
        assertEquals("b", other.projectName());
    }
}
