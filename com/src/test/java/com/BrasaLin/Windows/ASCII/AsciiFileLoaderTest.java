/*
 * Checks that the loader takes its columns and their types from the first data line of a text
 * file, then reads rows into an in-memory table while leaving out deleted and inactive columns. It
 * also checks that the loader can save that format to a file and load it back. analyzeFile runs
 * first, because getColumns, loadInto, load and addLine all work on the columns it finds.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class AsciiFileLoaderTest
{
    @TempDir
    File folder;

    /** The format is made from the file's first data line; the columns are read by their fields and types */
    @Test
    void columnsReadFromTheFieldsOfEachLine() throws Exception
    {
        File data = new File(folder, "stations.txt");
        // Fields are split on blanks, commas, tabs and semicolons, and the line starting with # is
        // not taken as data. The first data line has four fields: 101, 2500.5, 12.25 and north.
        Files.writeString(data.toPath(), "# station x elevation name\n101 2500.5, 12.25 north\n102\t2525.0;13 south\nbad 1 2 x\n\n103 2550 14.5 east\n");
        AsciiFileLoader loader = new AsciiFileLoader();
        loader.analyzeFile(data.getPath());
        assertEquals(4, loader.getColumns().size());
        assertEquals(DataType.Int, loader.getColumns().get(0).type);
        assertEquals(DataType.Double, loader.getColumns().get(1).type);
        assertEquals(DataType.Text, loader.getColumns().get(3).type);

        // Removing the fourth column leaves three, and making the third inactive leaves two for
        // the table, which the asserts below and after the format reload check.
        loader.deleteRow(3);
        loader.getColumns().get(2).active = false;
        Table_Memory table = new Table_Memory();
        assertTrue(loader.loadInto(table));
        assertEquals(2, table.column_count());
        assertEquals(3, loader.load(table, data.getPath(), -1), "the line whose station is not a number is skipped");
        assertEquals(102, table.getInt(1, table.column_indexOfColumn("column1")));
        assertEquals(2550.0, table.getDouble(2, table.column_indexOfColumn("column2")), 1e-9);
        // The line index counts from zero, so 5 is the 103 line and gives a single row.
        assertEquals(1, loader.addLine(table, data.getPath(), 5), "reading from the sixth line on");

        File format = new File(folder, "stations.format");
        assertTrue(loader.save(format.getPath()));
        AsciiFileLoader again = new AsciiFileLoader();
        assertTrue(again.load(format.getPath()));
        assertEquals(3, again.getColumns().size());
        assertFalse(again.getColumns().get(2).active);
        assertTrue(again.passesCheck("column1"));
        assertFalse(again.passesCheck("column3"));
    }
}
