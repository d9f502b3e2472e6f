/*
 * Checks the Swing helpers. Numbers read from text fields are trimmed, clamped to the given range,
 * or replaced by the default when the text is no number, and the field text is left as typed. A
 * file chooser opens in the folder of the file last chosen.
 */
package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Tools_SwingTest
{
	@Test
	void numbersAreReadFromFieldsWithinLimits()
	{
		JTextField field = new JTextField(" 2500 ");
		assertEquals(2500.0, Tools_Widget.extractDouble(field, 100, 10, 30000));
		field.setText("50000");
		assertEquals(30000.0, Tools_Widget.extractDouble(field, 100, 10, 30000));
		field.setText("fast");
		assertEquals(100.0, Tools_Widget.extractDouble(field, 100, 10, 30000));
		assertEquals("fast", field.getText());
		field.setText("12.6");
		// The integer is rounded, not truncated: 12.6 gives 13.
		assertEquals(13, Tools_Widget.extractInteger(field, 1, 1, 50));
		assertEquals(2, Tools_Widget.extractInteger("", 2, 2, 50));
	}

	@Test
	void choosersOpenInTheFolderOfTheLastChoice(@TempDir Path folder)
	{
		JFileChooser used = new JFileChooser();
		used.setSelectedFile(new File(folder.toFile(), "line.sgy"));
		Tools_Chooser.saveCurrentPath(used);

		JFileChooser next = new JFileChooser();
		Tools_Chooser.prepareCurrentPath(next);
		assertEquals(folder.toFile().getAbsoluteFile(), next.getCurrentDirectory().getAbsoluteFile());
	}
}
