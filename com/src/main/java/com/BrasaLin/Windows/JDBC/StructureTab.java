/*
 * Shows a database table's column names in an upper grid and a preview of its rows in a lower one,
 * under a status line. When the table name is empty the upper grid lists the database's tables
 * instead and the preview keeps whatever model it had. refresh does all the reading, once on
 * construction and again whenever called, and puts any error message in the status line.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.SourceContext;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The structure page of a table window: the columns of the table (or, without a table name, the tables
 * of the database) and the first rows of the table.
 */
public class StructureTab extends LinearLayoutWidget
{
    /**
     * Row count passed to queryTable for the preview.
     */
    public static final int PREVIEW_ROWS = 100;

    protected final DatabaseConnection connection;
    protected final String tableName;
    protected JTable structureTable = new JTable();
    protected JTable previewTable = new JTable();
    protected JLabel statusLabel = new JLabel(" ");

    public StructureTab(DatabaseConnection connection, String tableName, SourceContext mode)
    {
        super(Direction.Vertical, 3, null);
        this.connection = connection;
        // A null or blank name becomes empty, which switches refresh to listing the database's
        // tables.
        this.tableName = tableName == null ? "" : tableName.trim();
        try
        {
            addComponent(statusLabel, 0);
            addComponent(new JScrollPane(structureTable), 5);
            addComponent(new JScrollPane(previewTable), 10);
            refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /** Reads the structure and the first rows again */
    public void refresh()
    {
        try
        {
            // Without a connection only the status changes; both grids keep their models.
            if (connection == null) { statusLabel.setText("No database"); return; }
            if (tableName.isEmpty())
            {
                ArrayList<String> tables = connection.listTables();
                DefaultTableModel model = new DefaultTableModel(new Object[] { "Table" }, 0);
                for (String name : tables) model.addRow(new Object[] { name });
                structureTable.setModel(model);
                statusLabel.setText(tables.size() + " tables");
                return;
            }
            ArrayList<String> columns = connection.listColumns(tableName);
            DefaultTableModel model = new DefaultTableModel(new Object[] { "Column" }, 0);
            for (String name : columns) model.addRow(new Object[] { name });
            structureTable.setModel(model);
            // The query text is the name appended to SELECT * FROM, so the name must be one the
            // database accepts exactly as written.
            Table_Abstract rows = connection.queryTable(tableName, "SELECT * FROM " + tableName, PREVIEW_ROWS);
            // A null result keeps the previous preview.
            if (rows != null) previewTable.setModel(new TableModelAdapter(rows));
            statusLabel.setText(tableName + ": " + columns.size() + " columns");
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // String.valueOf shows a null message as the text null.
            statusLabel.setText(String.valueOf(e.getMessage()));
        }
    }
}
