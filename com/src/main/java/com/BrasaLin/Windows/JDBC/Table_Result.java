package com.BrasaLin.Windows.JDBC;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a query result, for a picker: each row its values, the table model showing them newest
 * (last) first.
 */
public class Table_Result
{
    /** One result row */
    public static class Table_ResultRow
    {
        public final Object[] values;

        public Table_ResultRow(Object... values)
        {
            this.values = values;
        }
    }

    /** The rows in reverse order, under the column names given */
    public static class Table_ResultTableModel extends AbstractTableModel
    {
        protected final String[] columns;
        protected final ArrayList<Table_ResultRow> rows;

        public Table_ResultTableModel(String[] columns, ArrayList<Table_ResultRow> rows)
        {
            this.columns = columns;
            this.rows = rows;
        }

        @Override public int getRowCount() { return rows.size(); }
        @Override public int getColumnCount() { return columns.length; }
        @Override public String getColumnName(int column) { return columns[column]; }

        @Override
        public Object getValueAt(int row, int column)
        {
            // Table row 0 reads the last list entry, so the newest result shows on top; with 5
            // rows, table row 0 reads list index 4 and row 4 reads index 0.
            Object[] values = rows.get(rows.size() - 1 - row).values;
            // A row with fewer values than there are columns shows its missing cells as null
            // instead of throwing.
            return column < values.length ? values[column] : null;
        }
    }
}
