package com.BrasaLin.Data;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EditableTableModelTest
{
    /** A short edit (a two-letter header name) is written to the table like any other */
    @Test
    void shortEditIsWritten() throws Exception
    {
        Table_Memory t = new Table_Memory();
        int col = t.column_append("name", DataType.Text);
        t.row_increment();
        EditableTableModel model = new EditableTableModel(t);
        model.setValueAt("SX", 0, col);
        assertEquals("SX", t.getString(0, col));
    }
}
