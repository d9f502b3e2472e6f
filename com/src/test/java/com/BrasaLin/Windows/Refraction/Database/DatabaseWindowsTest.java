package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseWindowsTest
{
    /** A column file with a line that can't be read is left as it is, not cut down to the lines read before it */
    @Test
    void columnFileWithABadLineIsKept(@TempDir File folder) throws Exception
    {
        File file = new File(folder, "columns.txt");
        String text = "3,4\na,b,1," + DataType.Int.Description + "\nbad\nc,d,2," + DataType.Int.Description + "\n";
        Files.writeString(file.toPath(), text);
        DatabaseColumnsDialog dialog = new DatabaseColumnsDialog();
        dialog.filePathField.setText(file.getPath());
        dialog.loadColumns();
        assertEquals(1, dialog.columns.size());
        assertEquals(text, Files.readString(file.toPath()));
    }
}
