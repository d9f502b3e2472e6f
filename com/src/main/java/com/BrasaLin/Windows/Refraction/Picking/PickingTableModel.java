/*
 * Holds one shared table model that follows whichever ensemble setEnsemble last gave it.
 * setEnsemble first overlays each pick entry with the colour, size, symbol and visibility stored
 * under the pick's name in the project parameters. After that, getValueAt reads the entries live.
 * setValueAt changes an entry, writes all four values back through store, saves the project,
 * refreshes the row and broadcasts the entry. With no ensemble the table has no rows, and with no
 * open project edits are not persisted.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/**
 * The table of the picks that the gathers show: one row per pick of the ensemble's pick plot data, with
 * whether it is shown, its colour, symbol size and symbol. An edit changes the ensemble's entry and is kept
 * in the project's settings (sub-tree {@link #SETTINGS_NODE}, one sub-tree per pick), so the next
 * ensemble of the project shows the pick the same way; listeners hear of every edit.
 */
public class PickingTableModel extends AbstractTableModel
{
    public static final String SETTINGS_NODE = "pickDisplay";
    /**
     * Column indexes here match the cases in getColumnClass, getValueAt and setValueAt, so
     * reordering them means changing all three.
     */
    protected static final String[] COLUMNS = { "Pick", "Show", "Color", "Size", "Symbol" };

    protected static PickingTableModel instance;

    protected Ensemble ensemble;
    protected GenericObjectListener listener = new GenericObjectListener();

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized PickingTableModel getInstance()
    {
        if (instance == null) instance = new PickingTableModel();
        return instance;
    }

    public GenericObjectListener getListener() { return listener; }

    /** Shows the picks of an ensemble, with the display settings the project keeps for them */
    public void setEnsemble(Ensemble ensemble)
    {
        // Set outside the try so the table switches to the new ensemble even if applying the
        // settings fails; the data-changed event below always fires.
        this.ensemble = ensemble;
        try
        {
            EnsembleFirstBreakPickPlotData data = plotData();
            ParameterTree settings = projectSettings();
            if (data != null && settings != null)
            {
                for (int i = 0; i < data.size(); i++) applyStored(data.getEntry(i), data, settings);
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        fireTableDataChanged();
    }

    protected EnsembleFirstBreakPickPlotData plotData()
    {
        return ensemble == null ? null : ensemble.pickPlotData();
    }

    /** The display settings of the open project, or null when none is open */
    protected ParameterTree projectSettings()
    {
        RefractionHelper helper = RefractionHelper.getInstance();
        if (helper == null || !helper.isProjectOpen()) return null;
        return helper.getParameters().ParameterTree_get(SETTINGS_NODE);
    }

    protected void applyStored(EnsembleFirstBreakPickPlotData.Entry entry, EnsembleFirstBreakPickPlotData data, ParameterTree settings)
    {
        // Each stored value falls back to the entry's current one when the node lacks it.
        ParameterTree node = settings.ParameterTree_get(entry.name);
        entry.color = node.color_get("color", entry.color);
        entry.size = node.int_get("size", entry.size);
        String symbol = node.string_get("symbol", entry.symbol.name());
        // Matched by name rather than with valueOf, so an unknown stored symbol leaves the entry's
        // symbol unchanged instead of throwing.
        for (Java2D_PointSymbol s : Java2D_PointSymbol.values()) if (s.name().equals(symbol)) entry.symbol = s;
        // Visibility is changed only when a value is stored, so picks never edited keep the plot
        // data's own required set.
        if (node.bool_exists("show"))
        {
            if (node.bool_get("show", true)) data.addRequiredPick(entry.name);
            else data.removeRequiredPick(entry.name);
        }
    }

    /** Writes a pick's display settings into the project and saves its settings */
    protected void store(EnsembleFirstBreakPickPlotData.Entry entry, EnsembleFirstBreakPickPlotData data)
    {
        ParameterTree settings = projectSettings();
        if (settings == null) return;
        ParameterTree node = settings.ParameterTree_get(entry.name);
        node.color_put("color", entry.color);
        node.int_put("size", entry.size);
        node.string_put("symbol", entry.symbol.name());
        // Read back from the plot data, so it reflects the change just made in setValueAt.
        node.bool_put("show", data.isPickRequired(entry.name));
        RefractionHelper.getInstance().saveProject();
    }

    @Override
    public int getRowCount()
    {
        EnsembleFirstBreakPickPlotData data = plotData();
        return data == null ? 0 : data.size();
    }

    @Override
    public int getColumnCount() { return COLUMNS.length; }

    @Override
    public String getColumnName(int column) { return COLUMNS[column]; }

    @Override
    public Class<?> getColumnClass(int column)
    {
        switch (column)
        {
            case 1: return Boolean.class;
            case 2: return Color.class;
            case 3: return Integer.class;
            default: return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) { return column > 0; }

    @Override
    public Object getValueAt(int row, int column)
    {
        EnsembleFirstBreakPickPlotData data = plotData();
        // No null check: JTable only asks for rows below getRowCount, which is zero without plot
        // data.
        EnsembleFirstBreakPickPlotData.Entry entry = data.getEntry(row);
        switch (column)
        {
            case 0: return entry.name;
            case 1: return data.isPickRequired(entry.name);
            case 2: return entry.color;
            case 3: return entry.size;
            default: return entry.symbol.name();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        try
        {
            EnsembleFirstBreakPickPlotData data = plotData();
            EnsembleFirstBreakPickPlotData.Entry entry = data.getEntry(row);
            switch (column)
            {
                case 1:
                    if (Boolean.TRUE.equals(value)) data.addRequiredPick(entry.name);
                    else data.removeRequiredPick(entry.name);
                    break;
                case 2:
                    if (value instanceof Color) entry.color = (Color) value;
                    break;
                case 3:
                    // Parsed from the cell's text and held to at least 1, so " 0 " becomes 1. Text
                    // that is not a number throws, is caught below, and nothing is stored.
                    entry.size = Math.max(1, Integer.parseInt(value.toString().trim()));
                    break;
                case 4:
                    // An unknown symbol name throws here, so the edit is dropped before store.
                    entry.symbol = Java2D_PointSymbol.valueOf(value.toString());
                    break;
                default:
                    // The name column and any other index store nothing.
                    return;
            }
            // Persisted before the table and listeners are told, so a listener reading the project
            // settings sees the new values.
            store(entry, data);
            fireTableRowsUpdated(row, row);
            listener.broadcast(this, entry);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
