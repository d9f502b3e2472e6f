/*
 * Checks a grid parameter made by the parameter manager: it holds named rows and shows them as
 * text fields inside the manager's editor page. The manager's typed getters read those rows.
 * Before the editor exists the stored row text is read; afterwards the text in the field is read,
 * clamped to the given bounds, or replaced by the default when it is no number.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ParameterManagerTest
{
    /**
     * Gathers text fields depth first in component order; the test relies on that order matching
     * the rows, velocity then depth.
     */
    static void collect(Container c, List<JTextField> fields)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JTextField) fields.add((JTextField) child);
            else if (child instanceof Container) collect((Container) child, fields);
        }
    }

    @Test
    void gridParameterEditsItsRowsInTheManagersPageAndKeepsThemInRange() throws Exception
    {
        ParameterTree tree = new ParameterTree();
        ParameterManager manager = new ParameterManager(tree);
        Parameter_Grid grid = manager.create_Parameter_Grid("limits", "main");
        grid.addRow("velocity", "Velocity", "1500");
        grid.addRow("depth", "Depth", "20");

        assertEquals(1500.0, manager.getGridDouble("limits", "velocity", 100.0, 10000.0, 2000.0),
                     "before the editor exists the row's value is read");

        JComponent page = manager.editor();
        assertTrue(page instanceof LinearLayoutWidget);
        Component gridWidget = ((Container) page).getComponent(0);
        assertTrue(gridWidget instanceof GridLayoutWidget);
        assertSame(gridWidget, grid.editor(), "the editor is built once");

        List<JTextField> fields = new ArrayList<>();
        collect(page, fields);
        assertEquals(2, fields.size());
        fields.get(0).setText("3000");
        fields.get(1).setText("no number");

        assertEquals(3000.0, manager.getGridDouble("limits", "velocity", 100.0, 10000.0, 2000.0));
        // The depth field holds no number, so the default 7 comes back rather than the stored 20.
        assertEquals(7, manager.getGridInt("limits", "depth", 0, 100, 7), "no number: the default");
        fields.get(0).setText("20000");
        assertEquals(10000.0, manager.getGridDouble("limits", "velocity", 100.0, 10000.0, 2000.0), "brought into the range");
    }
}
