package com.SoldeBex.Tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
		assertEquals(13, Tools_Widget.extractInteger(field, 1, 1, 50));
		assertEquals(2, Tools_Widget.extractInteger("", 2, 2, 50));
	}

	@Test
	void enablingAndFontChangesReachNestedComponents()
	{
		JPanel outer = new JPanel();
		JPanel inner = new JPanel();
		JButton button = new JButton("Run");
		JLabel label = new JLabel("Status");
		label.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		inner.add(button);
		outer.add(inner);
		outer.add(label);

		Tools_Widget.setEnabled(outer, false, true);
		assertFalse(button.isEnabled());
		Tools_Widget.setEnabled(outer, true, false);
		assertTrue(outer.isEnabled());
		assertFalse(button.isEnabled());

		int buttonSize = button.getFont().getSize();
		int labelSize = label.getFont().getSize();
		Tools_FontChanger.changeSizeOfFont(outer, -2, null, true);
		assertEquals(buttonSize - 2, button.getFont().getSize());
		assertEquals(labelSize - 2, label.getFont().getSize());
		Tools_FontChanger.changeSizeOfFont(label, 3, true);
		assertEquals(labelSize + 1, label.getFont().getSize());
		assertTrue((label.getFont().getStyle() & Font.BOLD) != 0);
		Tools_FontChanger.changeSizeOfFont(button, -100);
		assertEquals(4, button.getFont().getSize());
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
