/*
 * Shows the shot and receiver station tables of the current RefractionHelper instance in two tabs,
 * each through a StationTableModel that looks its table up again on every call rather than holding
 * it. Column lists are rebuilt from the table's column names on each query, so the Refresh button
 * only has to fire a structure change to pick up new layers or another project's tables. Edits are
 * written straight into the station table and mark the project modified.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The delay times of the project's stations: for the shots and for the receivers a table of the station
 * id and, for each layer, its delay time and velocity columns. Edited values go to the station tables.
 */
public class DelayTimes extends JPanel implements TabInfo, ActionListener
{
    /** The layer values the delay-time plots add their curves with */
    public static class Layers
    {
        public static final int curves = 1;
    }

    /** The drawing modes the section plots pass their surfaces (1001: the filled surface) */
    public static class DrawStates
    {
        public static final int drawFill = 1001;
    }

    /**
     * true selects the shot table, false the receiver table.
     */
    protected StationTableModel shots = new StationTableModel(true);
    protected StationTableModel receivers = new StationTableModel(false);
    protected JButton refreshButton;

    public DelayTimes()
    {
        try {
            setLayout(new BorderLayout());
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab("Shots", new JScrollPane(new JTable(shots)));
            tabs.addTab("Receivers", new JScrollPane(new JTable(receivers)));
            add(tabs, BorderLayout.CENTER);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            refreshButton = buttons.createButton("Refresh", this, 0);
            buttons.addStretch(10);
            add(buttons, BorderLayout.SOUTH);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override public String getTitle() { return "Delay times"; }
    @Override public String getTooltip() { return "Delay times and velocities of the shots and receivers"; }
    @Override public String getIdentifier() { return "DelayTimes"; }
    @Override public boolean isTabVisible() { return true; }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == refreshButton) {
            // Both models refire so each JTable asks again for rows and columns, which are read
            // fresh from the current tables.
            shots.fireTableStructureChanged();
            receivers.fireTableStructureChanged();
        }
    }

    /** The id column and the delay-time and velocity columns of each layer of one station table */
    protected static class StationTableModel extends AbstractTableModel
    {
        protected boolean shotTable;

        StationTableModel(boolean shotTable)
        {
            this.shotTable = shotTable;
        }

        /**
         * Fetched on every call, so the model follows whichever tables the helper holds now; null
         * when none is loaded.
         */
        protected Table_Abstract table()
        {
            RefractionHelper helper = RefractionHelper.getInstance();
            return shotTable ? helper.shotTable() : helper.receiverTable();
        }

        /** The columns shown: the id, then DelayTime n and Velocity n of each layer the table has */
        protected ArrayList<String> columns()
        {
            ArrayList<String> names = new ArrayList<String>();
            try {
                Table_Abstract table = table();
                if (table == null)
                    return names;
                // The order is the id column if present, then for layers 1 to 20 the delay-time
                // column followed by the velocity column, each only if it exists: a table with
                // both layer-1 columns and only the layer-2 delay column shows id, delay 1,
                // velocity 1, delay 2.
                if (table.column_exists(table.idColumnName()))
                    names.add(table.idColumnName());
                for (int layer = 1; layer <= 20; layer++) {
                    if (table.column_exists(Pecos.getColNameDT(layer)))
                        names.add(Pecos.getColNameDT(layer));
                    if (table.column_exists(Pecos.getColNameVel(layer)))
                        names.add(Pecos.getColNameVel(layer));
                }
            } catch (Exception e) {
                // An error leaves the names collected up to that point.
                ExceptionMonitor.add(e);
            }
            return names;
        }

        /**
         * No rows when no table is loaded.
         */
        @Override
        public int getRowCount() { return table() == null ? 0 : table().row_count(); }

        @Override
        public int getColumnCount() { return columns().size(); }

        @Override
        public String getColumnName(int column) { return columns().get(column); }

        /**
         * Every column, the id too, is shown as Double, matching getValueAt's getDouble reads.
         */
        @Override
        public Class<?> getColumnClass(int column) { return Double.class; }

        /**
         * Only the id column is read-only; if the id name can't be read, idName gives "" and every
         * column stays editable.
         */
        @Override
        public boolean isCellEditable(int row, int column) { return !columns().get(column).equals(idName()); }

        protected String idName()
        {
            try {
                return table().idColumnName();
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            try {
                Table_Abstract table = table();
                // The column index is looked up by name on each read; a failure is recorded and
                // the cell gets null.
                return table.getDouble(row, table.column_indexOfColumn(columns().get(column)));
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return null;
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            try {
                Table_Abstract table = table();
                // The Number from the Double editor is written as a double; a failed write is
                // recorded and neither marks the project modified nor fires an update.
                table.putDouble(row, table.column_indexOfColumn(columns().get(column)), ((Number) value).doubleValue());
                RefractionHelper.getInstance().setModified(true);
                fireTableCellUpdated(row, column);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }
}
