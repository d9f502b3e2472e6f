package com.BrasaLin.Windows.JDBC;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcDatabase;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.RefractionProject;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

class JdbcWindowsTest
{
    /** The rows of the chosen columns that are not all numbers are left out of the plot data */
    @Test
    void plotDataSkipsRowsWithText() throws Exception
    {
        Table_Memory table = new Table_Memory();
        for (String column : new String[] { "x", "y", "z" })
            table.column_append(column, DataType.Text);
        String[][] rows = { { "1", "2", "3" }, { "n/a", "5", "6" } };
        for (int r = 0; r < rows.length; r++)
        {
            table.row_increment();
            for (int c = 0; c < 3; c++)
                table.putString(r, c, rows[r][c]);
        }
        // the query text is hidden (""), so the project database answers any query with the table
        DatabaseConnection db = new JdbcDatabase()
        {
            @Override
            public Table_Abstract queryTable(String tableName, String query, int maxRows) { return table; }
        };
        Field field = RefractionProject.class.getDeclaredField("database");
        field.setAccessible(true);
        Object before = field.get(RefractionHelper.getInstance());
        field.set(RefractionHelper.getInstance(), db);
        try
        {
            JdbcDataPlotPane pane = new JdbcDataPlotPane();
            pane.xColumnCombo.setStringArray(List.of("x"));
            pane.yColumnCombo.setStringArray(List.of("y"));
            pane.zColumnCombo.setStringArray(List.of("z"));
            pane.collectData();
            assertArrayEquals(new double[] { 1 }, pane.xValues);
            assertArrayEquals(new double[] { 3 }, pane.zValues);
        }
        finally
        {
            field.set(RefractionHelper.getInstance(), before);
        }
    }

    /** held here, as the broadcaster keeps its listeners weakly */
    GenericObjectListener.Listener listener;

    /** Choosing another x or y column tells the panel's listeners, as choosing another name column does */
    @Test
    void queryPanelTellsOfNewAxes()
    {
        JdbcQueryPanel panel = new JdbcQueryPanel();
        panel.xColumnCombo.setStringArray(List.of("a", "b"));
        panel.yColumnCombo.setStringArray(List.of("a", "b"));
        int[] told = { 0 };
        listener = (source, comment) -> told[0]++;
        panel.getBroadcaster().addListener(listener);
        panel.xColumnCombo.setSelectedItem("b");
        panel.yColumnCombo.setSelectedItem("b");
        assertEquals(2, told[0]);
    }
}
