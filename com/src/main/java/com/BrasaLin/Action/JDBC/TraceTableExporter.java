/*
 * Writes the whole trace table to a text file in a project subdirectory. The file starts with a
 * header line of column names, followed by one line per row with the column values separated.
 * execute deletes and recreates a data directory and then calls exportTable. Because execute does
 * not check exportTable's result, a failed export shows up only through hasError and errorMessage.
 * Both exportTable and the constructor read the disabled flag owned by TraceTableColumnRefresher.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExporter extends ActionBase
{

	public TraceTableExporter()
	{
		super();
		// When a helper instance exists, the constructor stores back the same flag value it read
		// here, so the shared state stays as it was.
		boolean l_enabled = TraceTableColumnRefresher.isEnabled();

		// show table in output
		showResultTable = true;

		// set action heading
		heading = strings[6];

		// don't create a background thread to execute this action
		runInBackground = false;

		// table buffer size
		tableBufferSize = 512;

		// prepare
		RefractionHelper l_helper = RefractionHelper.getInstanceIfExists();
		if (l_helper != null)
		{
			TraceTableColumnRefresher.setDisabled(!l_enabled);
		}
	}

	@Override
	protected void prepare()
	{
	}

	// *****************************************************************
	// **************				Execute							****
	// *****************************************************************
	protected boolean exportTable(IProgressMonitor a_monitor)
	{
		// Read once per export. When the flag is set, the loops below skip the header columns and
		// return false at the first row.
		boolean exit = TraceTableColumnRefresher.isDisabled() ? true : false;

		try
		{
			a_monitor.setMessage_Level1(strings[0]);

			RefractionHelper helper = RefractionHelper.getInstance();
			ITraceTable table = helper.getTraceData().traceTable();

			String path;
			// The subdirectory is created if needed, and its returned path is joined with the file
			// name.
			path = Tools_FileSystem.confirmSubDirectoryExists(helper.projectPath(), strings[2]);
			path = path + strings[5];

			// FileWriter without append replaces any earlier export at this path.
			BufferedWriter l_file = new BufferedWriter(new FileWriter(path));

			// header line with the column names
			for (int c = 0; c < table.column_count(); c++)
			{
				if (exit)
				{
					break;
				}

				// A separator goes before every column except the first.
				if (c >= 1)
				{
					l_file.write(strings[1]);
				}

				l_file.write(table.column_name(c));
			}
			l_file.newLine();

			// one line per row
			for (long t = 0; t < table.rowCount(); t++)
			{

				if (exit)
				{
					return false;
				}

				for (int c = 0; c < table.column_count(); c++)
				{

					if (exit)
					{
						break;
					}

					if (c >= 1)
					{
						l_file.write(strings[4]);
					}

					// Each value is written in the text form returned by getString.
					l_file.write(table.getString(t, c));
				}
				l_file.newLine();

				// update progress every 1000 rows
				if (t % 1000 == 0)
				{
					double progress = (100.0 * t) / (table.rowCount() + 1);
					a_monitor.setPercentDone(progress);
				}
			}

			// Closing flushes the buffered output to the file.
			l_file.close();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}

		return true;
	}

	@Override
	public boolean execute(IProgressMonitor a_monitor)
	{
		try
		{
			RefractionHelper l_helper = RefractionHelper.getInstance();
			l_helper.getTraceData().traceTable();

			// delete data directory
			String l_path = l_helper.projectPath() + strings[7];
			// The directory is removed before it is recreated, so files from earlier runs do not
			// remain.
			Tools_FileSystem.deletePathIfExists(l_path);

			l_path = Tools_FileSystem.confirmSubDirectoryExists(l_helper.projectPath(), strings[7]);
			l_path = l_path + strings[3];

			// Errors inside exportTable are caught there, so this call does not reach the catch
			// below.
			exportTable(a_monitor);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}

		return true;
	}

	/**
	 * Filled once by the static block below and read by index in the constructor, exportTable and
	 * execute.
	 */
	private static final String[] strings;

	static
	{
		String[] l_strings = new String[8];
		int l_count = unpack("", (char) 15, 17, l_strings, 0);
		// This call continues at the index where the first call stopped.
		unpack("", (char) 22, 61, l_strings, l_count);
		strings = l_strings;
	}

	// decodes the length-prefixed segments of a packed string into the target array
	private static int unpack(String a_packed, char a_length, int a_base, String[] a_target, int a_index)
	{
		int l_end = a_packed.length();
		int l_pos = -1;
		if (a_packed.isEmpty()) { java.util.Arrays.fill(a_target, ""); return a_index; } else
		while (true)
		{
			// Uses the same segment layout as the unpack in TraceTableColumnRefresher, but with
			// its own set of 7 repeating keys.
			l_pos++;
			char[] l_chars = a_packed.substring(l_pos, l_pos + a_length).toCharArray();
			for (int i = 0; i < l_chars.length; i++)
			{
				int l_key;
				switch (i % 7)
				{
					case 0:
						l_key = 11;
						break;
					case 1:
						l_key = 110;
						break;
					case 2:
						l_key = 46;
						break;
					case 3:
						l_key = 14;
						break;
					case 4:
						l_key = 56;
						break;
					case 5:
						l_key = 95;
						break;
					default:
						l_key = 105;
						break;
				}
				l_chars[i] = (char) (l_chars[i] ^ (a_base ^ l_key));
			}
			a_target[a_index++] = new String(l_chars).intern();
			l_pos += a_length;
			if (l_pos >= l_end)
			{
				return a_index;
			}
			a_length = a_packed.charAt(l_pos);
		}
	}
}
