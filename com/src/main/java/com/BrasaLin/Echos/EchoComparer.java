package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.util.HashMap;

/**
 * Updates a station table from another by the matching rules of EchoMatcher: the rows of the updated table whose
 * key the source table holds get the survey line in the text column named label (none when label is blank), and
 * those whose value differs by more than the tolerance get the source's value.
 */
public class EchoComparer
{
	/**
	 * @param table The source table
	 * @param updated The table updated
	 * @param handle The key and value columns; it keeps the survey line afterwards
	 * @param value The tolerance
	 * @param lineText The survey line
	 * @param label Name of the line column of the updated table
	 */
	public static EchoResult compare(Table_Abstract table, Table_Abstract updated, EchoHandle handle, String value, String lineText, String label) throws Exception
	{
		return transfer(table, updated, handle, value, lineText, label, true);
	}

	/** The comparison; without apply it only counts what it would change */
	static EchoResult transfer(Table_Abstract table, Table_Abstract updated, EchoHandle handle, String value, String lineText, String label, boolean apply) throws Exception
	{
		// The tolerance and all columns are resolved before the line column is appended, so a bad
		// tolerance or a missing column throws before anything changes.
		double tolerance = EchoMatcher.tolerance(value);
		int key = EchoMatcher.column(table, handle.keyColumn);
		int val = EchoMatcher.column(table, handle.valueColumn);
		int updatedVal = EchoMatcher.column(updated, handle.valueColumn);
		HashMap<Double, Integer> rows = EchoMatcher.index(updated, EchoMatcher.column(updated, handle.keyColumn));
		boolean labelled = label != null && !label.trim().isEmpty();
		// The line column is appended only when applying, so a test run adds no column. -1 is
		// never written to.
		int line = labelled && apply ? updated.column_append(label.trim(), DataType.Text) : -1;
		int read = 0, labels = 0, changed = 0, skipped = 0;
		for(int r = 0; r < table.row_count(); r++)
		{
			read++;
			// Keys match by exact double equality. When the updated table repeats a key, only its
			// first row is labelled or changed.
			Integer u = rows.get(table.getDouble(r, key));
			if(u == null)
			{
				skipped++;
				continue;
			}
			if(labelled)
			{
				labels++;
				if(apply) updated.putString(u, line, lineText);
			}
			double source = table.getDouble(r, val);
			// For example, with tolerance 0.25, a source of 10.25 against 10.0 agrees and is left
			// alone; 10.5 is changed.
			if(!EchoMatcher.agree(source, updated.getDouble(u, updatedVal), tolerance))
			{
				changed++;
				if(apply) updated.putDouble(u, updatedVal, source);
			}
		}
		// The handle's line is replaced on test runs too.
		handle.setLine(lineText);
		EchoResult result = new EchoResult();
		result.set(read, labels, changed, skipped);
		return result;
	}
}
