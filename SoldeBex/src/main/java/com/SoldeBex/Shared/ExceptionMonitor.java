package com.SoldeBex.Shared;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Keeps every exception that the program catches, one row each (time and exception), and tells its
 * listeners when one is added. ExceptionMonitorWidget shows it as a table; each entry is itself the
 * table model of its stack trace.
 */
public class ExceptionMonitor extends AbstractTableModel
{
	public enum Message { ExceptionAdded }

	protected static ExceptionMonitor instance = null;
	// the guard counters of the callers' flow checks: counter stays 0 (read where a non-zero value changes the
	// course), state stays non-zero (read where 0 changes the course)
	protected static int counter = 0;
	protected static int state = 1;
	/**
	 * Set only around one broadcast. add always runs notifyListeners on the event dispatch thread,
	 * so this flag is not locked.
	 */
	private static boolean broadcasting = false;

	protected final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	protected final GenericObjectListener listenerController = new GenericObjectListener();

	protected ExceptionMonitor()
	{
	}

	public static synchronized ExceptionMonitor instance()
	{
		if (instance == null)
			instance = new ExceptionMonitor();
		return instance;
	}

	/**
	 * Null is ignored. A Throwable that is not an Exception, such as an Error, is wrapped so that
	 * every entry holds an Exception. This can be called from any thread.
	 */
	public static void add(Throwable throwable)
	{
		if (throwable == null)
			return;
		throwable.printStackTrace();
		Exception exception = (throwable instanceof Exception) ? (Exception) throwable : new Exception(throwable);
		ExceptionMonitor monitor = instance();
		// The list is locked by itself because add may run off the event dispatch thread while the
		// table is reading it.
		synchronized (monitor.entries) {
			monitor.entries.add(new ExceptionMonitorEntry(exception));
		}
		// Swing table models must fire on the event dispatch thread, so a call from any other
		// thread queues the notice instead.
		if (SwingUtilities.isEventDispatchThread())
			monitor.notifyListeners();
		else
			SwingUtilities.invokeLater(monitor::notifyListeners);
	}

	protected void notifyListeners()
	{
		// an exception raised while telling the listeners is kept but not told again
		if (broadcasting)
			return;
		broadcasting = true;
		try {
			fireTableDataChanged();
			listenerController.broadcast(this, Message.ExceptionAdded);
		}
		finally {
			broadcasting = false;
		}
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	/**
	 * An index out of range gives null, not an exception, and getValueAt shows such a row as
	 * empty.
	 */
	public ExceptionMonitorEntry getEntry(int index)
	{
		synchronized (entries) {
			if (index < 0 || index >= entries.size())
				return null;
			return entries.get(index);
		}
	}

	/** Writes every kept exception with its stack trace to a text file and returns what was done. */
	public String saveCurrentState()
	{
		// Falls back to the user's home folder when there is no application data or its home
		// directory is empty. The file is overwritten on each save.
		String folder = System.getProperty("user.home");
		if (SharedApplicationData.instance != null && SharedApplicationData.instance.homeDirectory().length() > 0)
			folder = SharedApplicationData.instance.homeDirectory();
		File file = new File(folder, "exceptions.txt");
		try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
			synchronized (entries) {
				for (ExceptionMonitorEntry entry : entries) {
					writer.println(entry.timestamp);
					entry.exception.printStackTrace(writer);
					writer.println();
				}
				return "Saved " + entries.size() + " exceptions to " + file.getAbsolutePath();
			}
		}
		catch (Exception e) {
			// Any failure, such as a missing or read-only folder, is returned as text rather than
			// thrown.
			return "Could not save " + file.getAbsolutePath() + ": " + e.getMessage();
		}
	}

	@Override
	public int getRowCount()
	{
		synchronized (entries) {
			return entries.size();
		}
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public String getColumnName(int column)
	{
		// Every column other than 0 is named Time.
		return (column == 0) ? "Exception" : "Time";
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		ExceptionMonitorEntry entry = getEntry(row);
		if (entry == null)
			return "";
		return (column == 0) ? entry.exception.toString() : entry.timestamp;
	}

	// -- the guard counters, under the names the callers use --
	public static int counter() { return counter; }
	public static int getCounter() { return counter; }
	public static int getCount() { return counter; }
	public static int getCheckState() { return counter; }
	public static void setCounter(int value) { counter = value; }
	public static int getCheckCount() { return state; }
	public static int getGuardState() { return state; }
	public static int getFlowCounter() { return state; }
	public static int getFlowMode() { return state; }
	public static void setCheckCount(int value) { state = value; }
	public static void setFlowCounter(int value) { state = value; }
}
