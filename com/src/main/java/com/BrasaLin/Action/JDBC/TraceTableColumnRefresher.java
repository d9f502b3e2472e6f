/*
 * Recomputes one column of the trace table from a setting of the form "column = expression". The
 * trace table is copied in blocks of 5000 rows into a memory table, and each block is loaded into
 * a newly opened default JDBC store. A statement built from the setting is run on that store, and
 * the selected rows are written back into the trace table at the block's offset. The static
 * disabled flag is also read and written by TraceTableExporter. When the flag is set, execute
 * stops before the first block.
 */
package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableUtils;
import com.BrasaLin.Refraction.RefractionHelper;

import java.util.ArrayList;

public class TraceTableColumnRefresher extends ActionBase
{

	/**
	 * Filled once by the static block below; the constructor and execute only read it by index.
	 */
	private static final String[] strings;

	static
	{
		String[] l_strings = new String[11];
		int l_count = unpack("", (char) 13, 44, l_strings, 0);
		// The second call starts at the index the first call returned, so its segments follow the
		// first call's segments in the array.
		unpack("", (char) 11, 27, l_strings, l_count);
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
			// The first segment's length comes from the a_length argument. Each later segment
			// starts one character after its length character, so l_pos begins at -1 and is
			// advanced here before every segment.
			l_pos++;
			char[] l_chars = a_packed.substring(l_pos, l_pos + a_length).toCharArray();
			for (int i = 0; i < l_chars.length; i++)
			{
				int l_key;
				switch (i % 7)
				{
					case 0:
						l_key = 127;
						break;
					case 1:
						l_key = 94;
						break;
					case 2:
						l_key = 103;
						break;
					case 3:
						l_key = 44;
						break;
					case 4:
						l_key = 32;
						break;
					case 5:
						l_key = 25;
						break;
					default:
						l_key = 73;
						break;
				}
				// Each character is XORed with a_base combined with a key that repeats every 7
				// positions.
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

	/**
	 * Static, so one value is shared by every instance and by TraceTableExporter.
	 */
	private static boolean disabled = false;

	public static void setDisabled(boolean disabled)
	{
		TraceTableColumnRefresher.disabled = disabled;
	}

	public static boolean isDisabled()
	{
		return disabled;
	}

	public static boolean isEnabled()
	{
		return !isDisabled();
	}

	public TraceTableColumnRefresher()
	{
		super();

		// show table in output
		showResultTable = true;

		boolean l_enabled = isEnabled();

		// set action heading
		heading = strings[6];

		// don't create a background thread to execute this action
		runInBackground = false;

		// table buffer size
		tableBufferSize = 512;

		if (l_enabled == false)
		{
			RefractionHelper.showMessage("");
		}
	}

	@Override
	protected void prepare()
	{
	}

	// *****************************************************************
	// **************				Execute							****
	// *****************************************************************
	@Override
	public boolean execute(IProgressMonitor a_monitor)
	{
		// Read once here, so later changes to the flag do not affect a run that is already under
		// way.
		boolean exit = isDisabled() ? true : false;

		try
		{
			String text = settings.string_get(strings[5], "");

			// the setting has the form "column = expression"
			ArrayList<String> temp = Tools_Strings.tokenizer_improved(text, '=');
			// With no '=' in the setting, this returns false without setting hasError.
			if (temp.size() < 2)
			{
				return false;
			}

			String l_column_name = Tools_Strings.removeSpace(temp.get(0));
			System.out.println(strings[4] + l_column_name);

			RefractionHelper l_helper = RefractionHelper.getInstance();
			ITraceTable l_table = l_helper.getTraceData().traceTable();

			if (l_table.column_exists(l_column_name) == false)
			{
				System.out.println(strings[7] + l_column_name);
				return false;
			}

			a_monitor.setMessage_Level1(strings[3]);

			// Block size. For example, 12000 rows give blocks at t = 0, 5000 and 10000, and the
			// last block holds 2000 rows.
			int lines_to_get = 5000;
			Table_Abstract l_table_0 = new Table_Memory();
			l_table_0.setName(strings[10]);

			text = strings[1] + text;
			String where = strings[2] + l_column_name + strings[9];

			DatabaseConnection l_connection = null;

			// process the trace table in blocks of rows
			for (long t = 0; t < l_table.rowCount(); t = t + lines_to_get)
			{

				// stop when the action is aborted
				if (exit)
				{
					// When disabled, the result is whatever abortRequested holds at that moment.
					return abortRequested;
				}
				if (abortRequested)
				{
					return true;
				}

				// Progress at the start of each block. For example, t = 5000 of 12000 rows gives
				// about 41.7.
				double progress = (100.0 * t) / l_table.rowCount();
				a_monitor.setPercentDone(progress);

				l_table_0.row_clear(false);
				l_table.populateTable(l_table_0, t, lines_to_get);

				// a new connection is opened for every block
				l_connection = JdbcTableUtils.openDefaultStore(true, strings[0]);

				l_connection.createTable(l_table_0);

				l_connection.insertRows(l_table_0, 0);

				l_connection.executeStatement(text);

				// The row limit is the block size plus 1000.
				Table_Abstract l_table_1 = l_connection.selectRows(strings[8], where, lines_to_get + 1000);

				int c = l_table.column_indexOfColumn(l_column_name);
				DataType l_type = l_table.column_type(c);

				// match rows
				int l_column_result = l_table_1.column_indexOfColumn(l_column_name);

				// get data rows
				int n = l_table_1.row_count();
				for (int r = 0; r < n; ++r)
				{

					if (exit)
					{
						break;
					}

					// Float columns are copied as floats; every other type goes through getInt.
					if (l_type == DataType.Float || l_type == DataType.Float)
					{
						float ll = l_table_1.getFloat(r, l_column_result);
						// Row r of the selection is written to trace row t + r, so the selection's
						// row order must match the block's row order.
						l_table.putFloat(r + t, c, ll);
					}
					else
					{
						int ll = l_table_1.getInt(r, l_column_result);
						l_table.putInt(r + t, c, ll);
					}
				}

				// close the connection before the next block
				l_connection.dropTable(strings[8]);
				// The store is dropped and closed at the end of each block, and the next block
				// opens a new one.
				l_connection.close();
				l_connection = null;

				System.gc();
				System.gc();
				System.gc();
			}

		}
		catch (Exception ex)
		{
			// Any failure is recorded for the caller through errorMessage and hasError.
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}

		return true;
	}
}
