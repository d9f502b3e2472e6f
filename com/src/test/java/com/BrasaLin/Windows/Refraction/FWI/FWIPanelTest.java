package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.FWI.VelocityGrid;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyRunnersTest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;

import static com.BrasaLin.Application.StartupTesting.*;
import static org.junit.jupiter.api.Assertions.*;

class FWIPanelTest
{
    @TempDir
    File folder;

    /** The FWI run makes the velocity grid of the project's stations, up to its hidden column names; the inversion then has no grid */
    @Test
    void fwiRunThenInversion() throws Exception
    {
        // A project shared with the tomography tests.
        RefractionHelper helper = TomographyRunnersTest.project(folder);
        FWIPanel panel = new FWIPanel();
        TomographyRunnersTest.confirm();
        // Only exception entries added by the run are inspected.
        int before = ExceptionMonitor.instance().getRowCount();
        ((JButton) field(panel, "tomographyButton")).doClick();
        // the grid reads the stations' coordinates under hidden column names: it stops there (VelocityGrid.java:273)
        Exception stop = caught(before, e -> e.getClassName().equals(VelocityGrid.class.getName()));
        assertEquals("Column  not found in table receivers", stop.getMessage());
        // Frame 1 must be in VelocityGrid, so the stop is raised by the grid rather than by a
        // helper it calls.
        assertEquals(VelocityGrid.class.getName(), stop.getStackTrace()[1].getClassName());
        assertNull(helper.velocityGrid());
        // so the inversion finds no grid and says so
        Thread told = answer(window -> window instanceof JDialog && window.isShowing(), window -> window.dispose());
        ((JButton) field(panel, "applyButton")).doClick();
        told.join(10000);
        assertFalse(told.isAlive());
    }
}
