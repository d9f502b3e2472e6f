/*
 * Checks that DelayTimeMenu.computeTravelTimes writes a travel-time column only once the table has
 * a converted-wave velocity for layer 0. It uses the name, offset and scale typed into its
 * NameEntryDialog.
 */
package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Application.StartupTesting;
import com.BrasaLin.Refraction.RefractionHelper;

import org.junit.jupiter.api.Test;

import java.awt.Window;

import javax.swing.JMenuBar;

import static org.junit.jupiter.api.Assertions.*;

class DelayTimeMenuTest {

    /** Travel times come from the converted-wave velocities of the table, and none from velocities not yet computed */
    @Test
    void travelTimesReadTheComputedVelocities() throws Exception {
        RefractionHelper.getModelManager().getDelayTimeModel().layerCount = 1;
        Table_Memory table = new Table_Memory();
        for (String column : new String[] { Pecos.getColNameVel(0), Pecos.getColNameElev(0), Pecos.getColNameVel(1), Pecos.getColNameElev(1), Pecos.getConvWave_DT(1) })
            table.column_append(column, DataType.Double);
        table.row_countset(1);
        // Columns 1 and 3 are the elevations of layers 0 and 1, so row 0 gets 100 and 80, a layer
        // 20 units thick.
        table.putDouble(0, 1, 100.0);
        table.putDouble(0, 3, 80.0);
        DelayTimeMenu menu = new DelayTimeMenu(new JMenuBar());
        // Any NameEntryDialog window that appears is answered by disposing it.
        StartupTesting.answer(window -> window instanceof NameEntryDialog, Window::dispose);
        menu.settings = new NameEntryDialog();
        menu.settings.nameField.setText("tt");
        menu.settings.offsetField.setText("1000");
        menu.settings.scaleField.setText("1000");

        menu.computeTravelTimes(table);
        // Without a converted-wave velocity column for layer 0, no result column is made.
        assertFalse(table.column_exists("tt"));

        table.putDouble(0, table.column_append(Pecos.getConvWave_Vel(0), DataType.Double), 500.0);
        menu.computeTravelTimes(table);
        // With offset 1000 and scale 1000, 1000 * (1000 - 80) / 1000 = 920, less 1000 * 20 / 500 =
        // 40 for the 20 units at 500, gives 880.
        assertEquals(1000.0 * (1000.0 - 80.0) / 1000.0 - 1000.0 * 20.0 / 500.0, table.getDouble(0, table.column_indexOfColumn("tt")), 1e-9);
    }
}
