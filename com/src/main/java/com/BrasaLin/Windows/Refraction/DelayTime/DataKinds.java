/*
 * Shows a DelayTimeModel's entries in a JTable through the inner EntryTableModel, which reads and
 * writes the model's entry list directly and sizes its columns by the largest refractor count
 * among the entries. Button presses and cell edits both change the model first, then refire the
 * table and call model.broadcast, so other views of the model hear of each change. reloadData is
 * for after the model's contents were replaced, and release for when the dialog closes; after
 * release every button press returns early and the table shows no rows.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel3;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The entries of a delay-time model as an editable table: id, position, radius and tolerance, the
 * number of refractors, the velocity of each layer and the thickness of the layers above each
 * refractor. For picks the table also shows the delay time of each refractor. Entries are added and
 * removed with the buttons; every edit is broadcast to the model's listeners.
 */
public class DataKinds extends JPanel implements ActionListener
{
    /** What the model is used for: guiding picks, or predicting trace times */
    public enum Kind { Picks, Traces }

    /**
     * Null after release(); the row count then falls to 0, so the table never asks for an entry.
     */
    protected DelayTimeModel model;
    protected Kind kind;
    protected EntryTableModel tableModel = new EntryTableModel();
    protected JTable table = new JTable(tableModel);
    protected JButton addButton;
    protected JButton removeButton;

    public DataKinds(DelayTimeModel model, Kind kind)
    {
        this.model = model;
        this.kind = kind;
        try {
            setLayout(new BorderLayout());
            add(new JScrollPane(table), BorderLayout.CENTER);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            addButton = buttons.createButton("Add entry", this, 0);
            removeButton = buttons.createButton("Remove entry", this, 0);
            buttons.addStretch(10);
            add(buttons, BorderLayout.SOUTH);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** Shows the entries again (after the model was loaded from or merged with a file) */
    public void reloadData()
    {
        // A structure change rather than a data change, because a new set of entries may have a
        // different largest refractor count and so a different number of columns.
        tableModel.fireTableStructureChanged();
    }

    /** Ends the edit of a cell, so its value reaches the model */
    public void commitEdits()
    {
        // A cell still open in its editor has not yet been written through setValueAt; stopping
        // the editor pushes the value into the model.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
    }

    /** Lets the model go when the dialog closes */
    public void release()
    {
        // Committed while the model is still set, so the last edit still reaches it.
        commitEdits();
        model = null;
        // Refired so the table asks getRowCount again and shows zero rows.
        tableModel.fireTableStructureChanged();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            if (model == null)
                return;
            // A pending edit is written to the row it was made in before rows are added or
            // removed.
            commitEdits();
            if (e.getSource() == addButton) {
                DelayTimeModel.Entry entry = new DelayTimeModel.Entry();
                // The new id is one more than the largest existing id, and 1 for an empty model:
                // ids 3 and 7 give 8.
                int id = 1;
                for (DelayTimeModel.Entry other : model.getEntries())
                    id = Math.max(id, other.id + 1);
                entry.id = id;
                // The new entry takes the refractor count, velocities and thicknesses of the last
                // row; its other fields keep the values a new Entry starts with.
                if (model.getCount() > 0) {
                    DelayTimeModel3 last = model.getEntries().get(model.getCount() - 1).layers;
                    entry.layers.layerCount = last.refractorCount();
                    System.arraycopy(last.velocities, 0, entry.layers.velocities, 0, last.velocities.length);
                    System.arraycopy(last.thicknesses, 0, entry.layers.thicknesses, 0, last.thicknesses.length);
                }
                model.getEntries().add(entry);
            }
            if (e.getSource() == removeButton) {
                // With no selection getSelectedRow is -1, so nothing is removed; no row sorter is
                // set, so the view row is the entry index.
                int row = table.getSelectedRow();
                if (row >= 0 && row < model.getCount())
                    model.getEntries().remove(row);
            }
            // The structure is refired, not just rows, since adding or removing an entry can
            // change the largest refractor count and so the columns.
            tableModel.fireTableStructureChanged();
            model.broadcast(model, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** The entries of the model, one a row */
    protected class EntryTableModel extends AbstractTableModel
    {
        protected int refractors()
        {
            // Starts at 1, so an empty model or entries without refractors still get one set of
            // thickness and delay columns; capped at MAX_LAYERS.
            int n = 1;
            if (model != null)
                for (DelayTimeModel.Entry entry : model.getEntries())
                    n = Math.max(n, entry.layers.refractorCount());
            return Math.min(n, DelayTimeModel3.MAX_LAYERS);
        }

        @Override
        public int getRowCount() { return model == null ? 0 : model.getCount(); }

        @Override
        public int getColumnCount()
        {
            int n = refractors();
            // Six fixed columns, n+1 velocity columns, n thickness columns and, for Picks, n
            // delay-time columns: with n = 2 that is columns 6-8 velocity, 9-10 thickness and
            // 11-12 delay, 13 in all.
            return 6 + (n + 1) + n + (kind == Kind.Picks ? n : 0);
        }

        @Override
        public String getColumnName(int column)
        {
            int n = refractors();
            String[] fixed = { "Id", "X", "Y", "Radius", "Tolerance", "Refractors" };
            if (column < 6) return fixed[column];
            column -= 6;
            // Velocity columns are numbered from 0 so they index velocities directly; after the
            // second subtraction the thickness index also starts at 0, and the delay number is
            // shifted to start at 1.
            if (column <= n) return "Velocity " + column;
            column -= n + 1;
            if (column < n) return "Thickness " + column;
            return "Delay time " + (column - n + 1);
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            // Integer for the id and the refractor count, so the JTable edits them as whole
            // numbers; all other columns, the read-only delay times too, are Double.
            return column == 0 || column == 5 ? Integer.class : Double.class;
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            int n = refractors();
            // Only the delay-time columns after the thicknesses are read-only; their values come
            // from the entry's layers.
            return column < 6 + (n + 1) + n;
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            DelayTimeModel.Entry entry = model.getEntries().get(row);
            int n = refractors();
            switch (column) {
                case 0: return entry.id;
                case 1: return entry.x;
                case 2: return entry.y;
                case 3: return entry.radius;
                case 4: return entry.tolerance;
                case 5: return entry.layers.refractorCount();
                default: break;
            }
            column -= 6;
            // Same arithmetic as getColumnName: with n = 2, column 10 gives thicknesses[1] and
            // column 12 gives delayTime(2).
            if (column <= n) return entry.layers.velocities[column];
            column -= n + 1;
            if (column < n) return entry.layers.thicknesses[column];
            return entry.layers.delayTime(column - n + 1);
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            try {
                DelayTimeModel.Entry entry = model.getEntries().get(row);
                int n = refractors();
                // The column classes make the editor hand over a Number; it passes through double
                // even for the Integer columns and is truncated back for the id and refractor
                // count.
                double v = ((Number) value).doubleValue();
                // The refractor count is clamped to 0..MAX_LAYERS: typing -1 stores 0. For columns
                // from 6 on, column-6 <= n selects a velocity and the rest go to
                // thicknesses[column-7-n], the same index getColumnName computes.
                if (column == 0) entry.id = (int) v;
                else if (column == 1) entry.x = v;
                else if (column == 2) entry.y = v;
                else if (column == 3) entry.radius = v;
                else if (column == 4) entry.tolerance = v;
                else if (column == 5) entry.layers.layerCount = Math.max(0, Math.min((int) v, DelayTimeModel3.MAX_LAYERS));
                else if (column - 6 <= n) entry.layers.velocities[column - 6] = v;
                else entry.layers.thicknesses[column - 7 - n] = v;
                // A count change can change the largest refractor count and so the column count,
                // so the whole structure is refired; other edits only repaint their row.
                if (column == 5)
                    fireTableStructureChanged();
                else
                    fireTableRowsUpdated(row, row);
                // Every accepted edit is broadcast; a failed cast or index error is recorded and
                // neither refires nor broadcasts.
                model.broadcast(model, null);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }
}
