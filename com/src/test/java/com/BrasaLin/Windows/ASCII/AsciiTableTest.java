package com.BrasaLin.Windows.ASCII;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class AsciiTableTest
{
    @TempDir
    File folder;

    /** An empty data file keeps the status red; a file with lines shows their count in blue (the loader's flags) */
    @Test
    void statusRedForAnEmptyFileBlueWithItsLineCount() throws Exception
    {
        File empty = new File(folder, "empty.txt");
        File lines = new File(folder, "lines.txt");
        Files.writeString(empty.toPath(), "");
        // Two lines, so the status text starts with their count, 2.
        Files.writeString(lines.toPath(), "101 2500\n102 2525\n");
        AsciiTable table = new AsciiTable(true, false, null);
        table.setTitleText(empty.getPath());
        // With zero lines the status stays red.
        assertEquals(Color.red, table.statusLabel.getForeground());
        table.setTitleText(lines.getPath());
        assertEquals(Color.blue, table.statusLabel.getForeground());
        assertTrue(table.statusLabel.getText().startsWith("2"));
    }
}
