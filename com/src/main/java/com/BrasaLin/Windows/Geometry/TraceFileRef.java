/*
 * Lists a geometry project's name, folder, the row count of each table it has read, and its node
 * and segment counts in a two-column table, rebuilt by refresh when built and on each Refresh
 * click.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryProject;

import java.util.Map;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The summary page of a geometry project: its name and folder, the tables it has read with their rows,
 * and its nodes and segments. Refresh shows the project again.
 */
public class TraceFileRef extends LinearLayoutWidget
{
    protected final GeometryProject project;
    /**
     * Cells are for display only; editing is refused for every row and column.
     */
    protected final DefaultTableModel model = new DefaultTableModel(new Object[] { "Item", "Value" }, 0)
    {
        @Override public boolean isCellEditable(int row, int column) { return false; }
    };
    protected final JButton refreshButton = new JButton("Refresh");

    public TraceFileRef(GeometryProject project)
    {
        super(Direction.Vertical, 3, null);
        this.project = project;
        try
        {
            addComponent(refreshButton, 0);
            addComponent(new JScrollPane(new JTable(model)), 10);
            refreshButton.addActionListener(e -> refresh());
            refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void refresh()
    {
        // Clearing first keeps repeated refreshes from stacking rows; with no project the table
        // stays empty.
        model.setRowCount(0);
        if (project == null) return;
        model.addRow(new Object[] { "Project", project.getName() });
        model.addRow(new Object[] { "Folder", project.getPath() });
        // One row per table, under its key; a null table shows 0 rows.
        for (Map.Entry<String, Table_Abstract> entry : project.tables.entrySet())
            model.addRow(new Object[] { entry.getKey(), entry.getValue() == null ? 0 : entry.getValue().row_count() });
        model.addRow(new Object[] { "Nodes", project.nodes.size() });
        model.addRow(new Object[] { "Segments", project.segments.size() });
    }
}
