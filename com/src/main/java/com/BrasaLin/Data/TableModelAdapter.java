package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;

/**
 * A read-only Swing table model over a {@link Table_Abstract}: the {@link EditableTableModel} with no cell
 * editable, so that it follows the table when rows are added after it was made.
 */
public class TableModelAdapter extends EditableTableModel
{
    public TableModelAdapter(Table_Abstract table)
    {
        super(table);
    }

    /**
     * Every cell is read-only, whatever the inherited editable grid holds.
     */
    @Override
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }
}
