/*
 * Shows a window of a text file's lines in a table, each line trimmed and split into numbered
 * columns on the loader's separators. setFileName reads every line into items and resets the page
 * to the start, and setFirstIndex moves the window. Both end in refresh, which rebuilds the
 * table's columns and tells the listener. The table model reads items, firstIndex and pageSize
 * afresh on each call, so rows and columns follow these fields without copies. A renderer marks
 * the column of the loader's selected definition, and a click reports the file line and column to
 * the listener.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A page of the lines of a data file, split into fields: {@link #pageSize} lines from the first index on.
 * The field of the definition selected in the format is highlighted; a click on a cell tells the listener
 * which line and field it was.
 */
public class PagerWidget extends LinearLayoutWidget
{
    /** What a pager tells its owner */
    public interface PagerListener
    {
        /** A cell (line of the file, field) was clicked */
        void onCellEdited(PagerWidget sender, int row, int col);
        /** The number of lines of the file */
        void onPageChanged(PagerWidget sender, int n);
        /** The page moved or changed */
        void onPagerChanged(PagerWidget sender);
    }

    /**
     * Read by the table model on each call, so a new value shows after the next refresh.
     */
    public int pageSize = 20;

    protected final PagerListener listener;
    protected final AsciiFileLoader model;
    /**
     * The file's lines as read, unsplit; fields are split anew from these on every request.
     */
    protected ArrayList<String> items = new ArrayList<String>();
    /**
     * Index in items of the line in the first table row; clicks add it back to give file lines.
     */
    protected int firstIndex = 0;
    protected String fileName = "";
    protected final JTable table = new JTable();
    protected final AbstractTableModel pageModel = new AbstractTableModel()
    {
        // Lines left from firstIndex, capped at pageSize and never negative: with 25 lines,
        // pageSize 20 and firstIndex 10 this gives min(20, 15) = 15.
        @Override public int getRowCount() { return Math.max(0, Math.min(pageSize, items.size() - firstIndex)); }
        // At least one column, so an empty file or page still has a header.
        @Override public int getColumnCount() { return Math.max(1, fieldCount()); }
        @Override public String getColumnName(int c) { return Integer.toString(c + 1); }
        @Override public Object getValueAt(int r, int c)
        {
            // Maps the table row to its file line; a line with fewer fields than the widest on the
            // page shows blank cells.
            String[] fields = fields(firstIndex + r);
            return c < fields.length ? fields[c] : "";
        }
    };

    public PagerWidget(PagerListener listener, AsciiFileLoader model)
    {
        super(Direction.Vertical, 0, null);
        this.listener = listener;
        this.model = model;
        try
        {
            table.setModel(pageModel);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
            {
                @Override
                public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
                {
                    Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
                    // The selected definition's field, or -1 when nothing is selected or the index
                    // is out of range, which no column matches.
                    int field = PagerWidget.this.model.selectedRow >= 0 && PagerWidget.this.model.selectedRow < PagerWidget.this.model.getColumns().size()
                        ? PagerWidget.this.model.getColumns().get(PagerWidget.this.model.selectedRow).field : -1;
                    // Cells that are not selected are set each time because the renderer component
                    // is reused for every cell; selected cells keep the selection colour.
                    if (!selected) c.setBackground(column == field ? Color.YELLOW : Color.WHITE);
                    return c;
                }
            });
            table.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    int row = table.rowAtPoint(e.getPoint());
                    int column = table.columnAtPoint(e.getPoint());
                    // A click outside any cell gives -1 and is ignored.
                    if (row >= 0 && column >= 0 && PagerWidget.this.listener != null)
                        PagerWidget.this.listener.onCellEdited(PagerWidget.this, firstIndex + row, column);
                }
            });
            addComponent(new JScrollPane(table), 10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected String[] fields(int line)
    {
        // A line outside the file yields no fields rather than failing.
        if (line < 0 || line >= items.size()) return new String[0];
        return items.get(line).trim().split(AsciiFileLoader.SEPARATORS);
    }

    protected int fieldCount()
    {
        int n = 0;
        // Takes the widest line of the current page only, so the column count can change when the
        // page moves.
        for (int r = firstIndex; r < Math.min(items.size(), firstIndex + pageSize); r++) n = Math.max(n, fields(r).length);
        return n;
    }

    /** Reads the lines of a data file */
    public void setFileName(String name)
    {
        fileName = name == null ? "" : name;
        items = new ArrayList<String>();
        // An empty name leaves the list empty; a read failure is reported and keeps the lines read
        // before it.
        if (!fileName.isEmpty())
        {
            try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
            {
                String line;
                while ((line = in.readLine()) != null) items.add(line);
            }
            catch (Exception e) { ExceptionMonitor.add(e); }
        }
        firstIndex = 0;
        // The listener hears the new line count before the page is redrawn.
        if (listener != null) listener.onPageChanged(this, items.size());
        refresh();
    }

    public String getFileName() { return fileName; }
    public ArrayList<String> getItems() { return items; }
    public int getFirstIndex() { return firstIndex; }

    public void setFirstIndex(int index)
    {
        // Clamps to the range from 0 to size minus pageSize: with 25 lines and pageSize 20, index
        // 12 becomes 5, and with fewer lines than a page any index gives 0.
        firstIndex = Math.max(0, Math.min(index, Math.max(0, items.size() - pageSize)));
        refresh();
    }

    /** Shows the page again */
    public void refresh()
    {
        // A structure change rather than a data change, because the column count depends on the
        // page shown.
        pageModel.fireTableStructureChanged();
        if (listener != null) listener.onPagerChanged(this);
    }
}
