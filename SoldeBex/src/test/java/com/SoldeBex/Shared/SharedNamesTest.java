/*
 * Checks three helpers: the change log's list model has one line per change plus two per release,
 * a grid size is the number found in an option text, with 100 for an empty text, and jar entry
 * paths become dotted class names without a leading slash or .class suffix.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SharedNamesTest
{
	@Test
	void changeLogLoadsWithItsHiddenTextsEmpty()
	{
		ChangeLog_Flatirons log = ChangeLog_Flatirons.singleton();
		assertNotNull(log);
		assertFalse(log.releases.isEmpty());
		assertEquals("", log.currentVersion());
		int lines = 0;
		for (ChangeLog_Flatirons.ChangeLogRelease release : log.releases)
			lines += release.changes.size() + 2;
		assertEquals(lines, log.getListModel().size());
	}

	@Test
	void gridOptionsNameTheirBinSize()
	{
		assertEquals(50.0, Pecos.gridSize("Big bins 50 m"));
		assertEquals(12.5, Pecos.gridSize("12.5"));
		assertEquals(100.0, Pecos.gridSize(""));
	}

	@Test
	void jarEntriesBecomeClassNames()
	{
		assertEquals("com.x.statics.Plugin", ClassNameResolver.resolve("com/x/statics/Plugin"));
		assertEquals("com.x.Plugin", ClassNameResolver.resolve("/com/x/Plugin.class"));
	}
}
