/*
 * Builds a split view whose right side holds a Refresh button over a read-only table of per-column
 * pick statistics. refresh clears the table and refills it from statistics, which scans every row
 * of each float column of the open project's trace table. It runs once at construction and again
 * on each button press through actionPerformed.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The line window of the pick menu: the offset bins of the line ({@link PickingWidget}) and a table of the
 * pick columns of the trace table: how many traces are picked (a value above zero) and the least,
 * greatest and mean pick.
 */
public class PickStatsWindow extends LinearLayoutWidget implements TabInfo, ActionListener
{
    protected DefaultTableModel stats = new DefaultTableModel(new Object[] { "Pick column", "Picked", "Min", "Max", "Mean" }, 0)
    {
        // Rows come only from refresh, so no cell is editable.
        @Override public boolean isCellEditable(int row, int column) { return false; }
    };
    protected JButton refreshButton = new JButton("Refresh");

    public PickStatsWindow()
    {
        super(Direction.Vertical, 3, null);
        try
        {
            LinearLayoutWidget right = new LinearLayoutWidget(Direction.Vertical, 3, null);
            right.addComponent(refreshButton, 0);
            right.addComponent(new JScrollPane(new JTable(stats)), 10);
            refreshButton.addActionListener(this);
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new PickingWidget(true, false), right);
            // Gives the left pane 40 percent of any extra width when the split is resized.
            split.setResizeWeight(0.4);
            addComponent(split, 10);
            refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Recounts the picks of the open project */
    public void refresh()
    {
        // Cleared first, so the table ends empty rather than showing old counts when no project is
        // open or when the scan throws before any row is added.
        stats.setRowCount(0);
        try
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            if (!helper.isProjectOpen()) return;
            for (Object[] row : statistics(helper.getTraceData().traceTable())) stats.addRow(row);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Name, picked count, min, max and mean of each float column of a trace table */
    public static ArrayList<Object[]> statistics(ITraceTable table) throws Exception
    {
        ArrayList<Object[]> rows = new ArrayList<Object[]>();
        if (table == null) return rows;
        for (int c = 0; c < table.column_count(); c++)
        {
            if (table.column_type(c) != DataType.Float) continue;
            long count = 0;
            // Starting values that the first picked value replaces in both min and max.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0.0;
            for (long r = 0; r < table.rowCount(); r++)
            {
                float v = table.getFloat(r, c);
                // The negated test drops NaN as well as zero and negative values. For example,
                // values 0, 12.5, NaN and 20 give count 2, min 12.5, max 20 and mean 16.25.
                if (!(v > 0.0f)) continue;
                count++;
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
            }
            // A column with no picks shows 0.0 for min, max and mean instead of the starting
            // values.
            rows.add(new Object[] { table.column_name(c), count, count > 0 ? min : 0.0, count > 0 ? max : 0.0, count > 0 ? sum / count : 0.0 });
        }
        return rows;
    }

    @Override
    public void actionPerformed(ActionEvent e) { refresh(); }

    @Override public String getTitle() { return "Pick statistics"; }
    @Override public String getTooltip() { return getTitle(); }
    @Override public String getIdentifier() { return PickStatsWindow.class.getName(); }
    @Override public boolean isTabVisible() { return true; }
}
