/*
 * Checks that pointing the plugin manager at a jar with no plugin leaves no current plugin. It
 * also checks that no error logged during that load is a NullPointerException.
 */
package com.SoldeBex.Plugins;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginManagerTest
{
	@TempDir
	File folder;

	@Test
	void aJarWithoutAPluginLoadsNothingAndFailsNoFurther() throws Exception
	{
		File jar = new File(folder, "empty.jar");
		// Closing a fresh stream writes an archive with no entries.
		new JarOutputStream(new FileOutputStream(jar)).close();
		// Only monitor rows added after this count are checked, so errors logged earlier are
		// ignored.
		int before = ExceptionMonitor.instance().getRowCount();

		PluginManager.singleton().setCurrentPlugin(jar.getAbsolutePath());
		PluginManager.singleton().loadCurrentPlugin();

		assertNull(PluginManager.singleton().currentPlugin());
		for (int k = before; k < ExceptionMonitor.instance().getRowCount(); k++)
			assertFalse(ExceptionMonitor.instance().getEntry(k).exception instanceof NullPointerException);
	}
}
