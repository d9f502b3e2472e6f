/*
 * Checks ParameterTree as a keyed store of typed values with defaults and with conversion between
 * the stored and the requested type. It also covers nested sub-trees and a saved file that reads
 * back with every value type, escaped text and the nesting intact.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterTreeTest
{
	@TempDir
	Path folder;

	@Test
	void typedValuesByKeyWithDefaults()
	{
		ParameterTree tree = new ParameterTree();
		tree.double_put("window", 200.5);
		tree.int_put("traces", 48);
		tree.long_put("rows", 7_000_000_000L);
		tree.bool_put("enabled", true);
		tree.string_put("name", "Line 7");

		assertEquals(200.5, tree.double_get("window", 0.0));
		// An int stored under "traces" also reads as the double 48.0, while text that is not a
		// number returns the given default −1.
		assertEquals(48, tree.int_get("traces"));
		assertEquals(48.0, tree.double_get("traces", 0.0));
		assertEquals(7_000_000_000L, tree.long_get("rows"));
		assertTrue(tree.bool_get("enabled", false));
		assertEquals("Line 7", tree.string_get("name", ""));
		// absent keys and values of another type give the default
		assertEquals(3.0, tree.double_get("absent", 3.0));
		assertEquals(-1, tree.int_get("name", -1));
		// Existence checks are typed: "name" holds text, so no double exists under it, but the
		// double under "window" still counts as a string.
		assertFalse(tree.double_exists("name"));
		assertTrue(tree.string_exists("window"));
		// text values (as a database table gives them) read as numbers
		tree.string_put("gain", "2.5");
		assertEquals(2.5, tree.double_get("gain"));
		// The text "2.5" is parsed on read, and the range 0 to 1 caps it at 1.0.
		assertEquals(1.0, tree.double_get_range("gain", 0.0, 0.0, 1.0));
		// Keys are listed in the order they were first put, so "gain", put last, comes last.
		assertEquals(List.of("window", "traces", "rows", "enabled", "name", "gain"), tree.string_keyList());

		JTextField field = new JTextField();
		// The default used for an absent key is also written into the text field, as "800.0".
		assertEquals(800.0, tree.double_get(field, "absent", 800.0));
		assertEquals("800.0", field.getText());

		// sub-trees are kept, and created once
		tree.ParameterTree_get("pick").int_put("mode", 2);
		// Asking for the sub-tree "pick" a second time returns the node made by the first call, so
		// the int put through it is found.
		assertEquals(2, tree.ParameterTree_get("pick").int_get("mode"));
	}

	@Test
	void savedFileReadsBackTheSameTree()
	{
		ParameterTree tree = new ParameterTree();
		tree.double_put("velocity", 1800.25);
		tree.bool_put("marine", false);
		// A path with an ampersand and angle brackets checks that text values come through the XML
		// written on save and parsed on read unchanged.
		tree.string_put("path", "/data/a&b <1>.sgy");
		tree.color_put("pickColor", new Color(255, 255, 200));
		tree.stringList_put("files", new ArrayList<>(List.of("a.sgy", "b.sgy")));
		tree.ParameterTree_get("stack").ParameterTree_get("window").double_put("length", 48.0);
		String path = folder.resolve("settings.xml").toString();
		assertTrue(tree.save(path));

		ParameterTree read = new ParameterTree();
		read.string_put("stale", "x");
		// Reading replaces the whole tree: the key "stale", put before the read, is gone
		// afterwards.
		assertTrue(read.read(path));
		assertFalse(read.string_exists("stale"));
		assertEquals(1800.25, read.double_get("velocity"));
		assertFalse(read.bool_get("marine", true));
		assertEquals("/data/a&b <1>.sgy", read.string_get("path"));
		assertEquals(new Color(255, 255, 200), read.color_get("pickColor", Color.BLACK));
		assertEquals(List.of("a.sgy", "b.sgy"), read.stringList_get("files"));
		assertEquals(48.0, read.ParameterTree_get("stack").ParameterTree_get("window").double_get("length", 0.0));

		// A missing file makes read return false and still leaves the tree empty.
		assertFalse(read.read(folder.resolve("missing.xml").toString()));
		assertTrue(read.string_keyList().isEmpty());
	}
}
