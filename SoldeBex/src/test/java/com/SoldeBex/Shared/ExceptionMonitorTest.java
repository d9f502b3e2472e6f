/*
 * Checks the shared exception monitor: each exception given to its static add becomes a table row
 * and an entry, and each addition is announced to the listeners on its controller. The monitor is
 * one shared instance, so row numbers are taken relative to the count before adding. The save test
 * points user.home at a temporary folder while the monitor saves, and restores it in finally.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExceptionMonitorTest
{
	@Test
	void keepsEachExceptionAndTellsItsListeners() throws Exception
	{
		ExceptionMonitor monitor = ExceptionMonitor.instance();
		List<Object> told = new ArrayList<Object>();
		GenericObjectListener.Listener listener = (sender, qualifier) -> told.add(qualifier);
		monitor.getListenerController().addListener(listener);
		int before = monitor.getRowCount();

		ExceptionMonitor.add(new IllegalArgumentException("no such column"));
		ExceptionMonitor.add(new OutOfMemoryError("trace table"));
		// Waits until the Swing event queue has run everything queued so far, including anything
		// the two adds placed there, before the rows are counted.
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(before + 2, monitor.getRowCount());
		assertTrue(monitor.getValueAt(before, 0).toString().contains("no such column"));
		ExceptionMonitorEntry entry = monitor.getEntry(before + 1);
		assertTrue(entry.exception.getCause() instanceof OutOfMemoryError);
		assertTrue(entry.getRowCount() > 0);
		assertNull(monitor.getEntry(before + 2));
		assertEquals(List.of(ExceptionMonitor.Message.ExceptionAdded, ExceptionMonitor.Message.ExceptionAdded), told);
	}

	@Test
	void savesTheKeptExceptionsToAFile(@TempDir Path home) throws Exception
	{
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			ExceptionMonitor.add(new RuntimeException("saved one"));
			String result = ExceptionMonitor.instance().saveCurrentState();
			String text = Files.readString(home.resolve("exceptions.txt"));
			assertTrue(result.contains(home.toString()));
			assertTrue(text.contains("saved one"));
		}
		finally {
			System.setProperty("user.home", userHome);
		}
	}
}
