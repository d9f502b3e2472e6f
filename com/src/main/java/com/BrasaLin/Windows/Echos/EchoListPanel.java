package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A checked list of ECHOS data (one name a row): the user ticks the ones to import. The choice lives in a
 * {@link Selection} that the wizard keeps; every change fires a "selection" property change.
 */
public class EchoListPanel extends LinearLayoutWidget
{
    /** The names listed and which of them are ticked */
    public static class Selection
    {
        /**
         * names and checked are parallel lists where the same index is the same row. The table
         * model reads both by row, so they must always have the same length.
         */
        public final ArrayList<String> names = new ArrayList<String>();
        public final ArrayList<Boolean> checked = new ArrayList<Boolean>();

        public boolean hasEchos() { return !names.isEmpty(); }

        /** True when at least one name is ticked */
        public boolean isComplete() { return checked.contains(Boolean.TRUE); }
    }

    protected final Selection selection;
    protected final boolean editable;
    protected final AbstractTableModel model;

    public EchoListPanel(Selection selection, boolean editable, String title)
    {
        super(Direction.Vertical, 3, title);
        this.selection = selection;
        this.editable = editable;
        model = new AbstractTableModel()
        {
            @Override public int getRowCount() { return EchoListPanel.this.selection.names.size(); }
            @Override public int getColumnCount() { return 2; }
            @Override public String getColumnName(int c) { return c == 0 ? "Import" : "Data"; }
            @Override public Class<?> getColumnClass(int c) { return c == 0 ? Boolean.class : String.class; }
            // Only the Import column can be edited, and only when the panel was built as editable.
            @Override public boolean isCellEditable(int r, int c) { return c == 0 && EchoListPanel.this.editable; }
            @Override public Object getValueAt(int r, int c) { return c == 0 ? EchoListPanel.this.selection.checked.get(r) : EchoListPanel.this.selection.names.get(r); }
            @Override public void setValueAt(Object value, int r, int c)
            {
                if (c != 0) return;
                // A null or non-Boolean value stores false.
                EchoListPanel.this.selection.checked.set(r, Boolean.TRUE.equals(value));
                fireTableCellUpdated(r, c);
                // The old value is null so the event always fires. The new value is the same
                // Selection object each time, and equal old and new values would suppress it.
                firePropertyChange("selection", null, EchoListPanel.this.selection);
            }
        };
        try
        {
            addComponent(new JScrollPane(new JTable(model)), 10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Lists names, ticked or not; names already listed keep their tick */
    public void load(List<String> names, boolean checked)
    {
        // Copies are taken first because the lists below are cleared in place.
        ArrayList<String> oldNames = new ArrayList<String>(selection.names);
        ArrayList<Boolean> oldChecked = new ArrayList<Boolean>(selection.checked);
        selection.names.clear();
        selection.checked.clear();
        // A null list leaves the selection empty.
        if (names != null)
        {
            for (String name : names)
            {
                // indexOf finds the first match, so with duplicate names the first old tick is
                // reused. New names get the checked argument.
                int old = oldNames.indexOf(name);
                selection.names.add(name);
                selection.checked.add(old >= 0 ? oldChecked.get(old) : checked);
            }
        }
        model.fireTableDataChanged();
        firePropertyChange("selection", null, selection);
    }
}
