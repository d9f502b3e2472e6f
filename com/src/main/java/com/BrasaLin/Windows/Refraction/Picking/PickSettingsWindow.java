package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.ApplicationFrames.TabInfo;

import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The pick settings of one context of the pick menu (velocity, layer, FFID or FFID point: the context
 * that {@link SharedApplicationData#settingsContext} holds when the window is made): one row per pick
 * column of the trace table, whether it is used and its value for the context (a replacement velocity,
 * a layer number, ...). The table is kept in the project's settings, sub-tree {@link #SETTINGS_NODE} /
 * context / pick column; every edit is written there and the project saved.
 */
public class PickSettingsWindow extends LinearLayoutWidget implements TabInfo
{
    public static final String SETTINGS_NODE = "pickSettings";

    /** The rows of the settings table */
    public static class SettingsModel extends AbstractTableModel
    {
        protected static final String[] COLUMNS = { "Pick column", "Use", "Value" };
        protected final String context;
        protected final ArrayList<String> picks = new ArrayList<String>();

        public SettingsModel(String context)
        {
            // A null context becomes an empty one so node() always has a key for the context
            // level.
            this.context = context == null ? "" : context;
            reload();
        }

        /** Reads the pick columns (the trace table's float columns) of the open project */
        public void reload()
        {
            // Cleared first so a reload replaces the rows instead of appending; with no open
            // project or no trace table the table stays empty.
            picks.clear();
            try
            {
                RefractionHelper helper = RefractionHelper.getInstance();
                ITraceTable table = helper.isProjectOpen() ? helper.getTraceData().traceTable() : null;
                if (table != null)
                    for (int c = 0; c < table.column_count(); c++)
                        if (table.column_type(c) == DataType.Float) picks.add(table.column_name(c));
            }
            catch (Exception e) { ExceptionMonitor.add(e); }
            // Fired even after an exception so the view matches whatever rows were read.
            fireTableDataChanged();
        }

        protected ParameterTree node(String pick)
        {
            return RefractionHelper.getInstance().getParameters().ParameterTree_get(SETTINGS_NODE)
                .ParameterTree_get(context).ParameterTree_get(pick);
        }

        @Override public int getRowCount() { return picks.size(); }
        @Override public int getColumnCount() { return COLUMNS.length; }
        @Override public String getColumnName(int column) { return COLUMNS[column]; }
        /**
         * JTable shows Boolean columns as check boxes and edits Double columns as numbers.
         */
        @Override public Class<?> getColumnClass(int column) { return column == 1 ? Boolean.class : column == 2 ? Double.class : String.class; }
        /**
         * The pick column name is read-only.
         */
        @Override public boolean isCellEditable(int row, int column) { return column > 0; }

        @Override
        public Object getValueAt(int row, int column)
        {
            String pick = picks.get(row);
            if (column == 0) return pick;
            // Missing entries read as not used and as 0.0.
            if (column == 1) return node(pick).bool_get("use", false);
            return node(pick).double_get("value", 0.0);
        }

        @Override
        public void setValueAt(Object value, int row, int column)
        {
            try
            {
                ParameterTree node = node(picks.get(row));
                // Anything other than Boolean.TRUE, null included, is stored as false.
                if (column == 1) node.bool_put("use", Boolean.TRUE.equals(value));
                else if (column == 2) node.double_put("value", Double.parseDouble(value.toString()));
                else return;
                // Reached only after a successful put; a value that does not parse throws and
                // skips both the save and the update event.
                RefractionHelper.getInstance().saveProject();
                fireTableCellUpdated(row, column);
            }
            catch (Exception e) { ExceptionMonitor.add(e); }
        }
    }

    protected final String context;

    public PickSettingsWindow()
    {
        super(Direction.Vertical, 3, null);
        // The context is read once, so a later change of settingsContext does not affect this
        // window.
        context = SharedApplicationData.singleton().settingsContext;
        try
        {
            addComponent(new PickingModeWidget(), 0);
            addComponent(new JScrollPane(new JTable(new SettingsModel(context))), 10);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override public String getTitle() { return "Pick settings"; }
    @Override public String getTooltip() { return "Pick settings " + context; }
    /**
     * The context is part of the identifier, so each context gets its own window.
     */
    @Override public String getIdentifier() { return PickSettingsWindow.class.getName() + context; }
    @Override public boolean isTabVisible() { return true; }
}
