package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.util.HashMap;

/**
 * Matches the rows of a station table with those of another table by their key (the handle's key column) and
 * compares their values (the handle's value column) within a tolerance. The rules, shared by EchoComparer and
 * EchoProcessor: a row matches the other table's row of the same key; two values agree when they differ by no more
 * than the tolerance (the matching value, a number; blank is 0); a table lacking the key or value column is an
 * error.
 */
public class EchoMatcher
{
	/**
	 * Checks each row of the table against the other table. Rows whose values differ get 1 in the flag column named
	 * label (added to the table when missing; no flags when label is blank), the other rows 0.
	 * @param table The station table checked
	 * @param other The table it is checked against
	 * @param handle The key and value columns; it keeps the survey line afterwards
	 * @param value The tolerance
	 * @param lineText The survey line the tables belong to
	 * @param label Name of the flag column
	 */
	public static MatchResult matchRecords(Table_Abstract table, Table_Abstract other, EchoHandle handle, String value, String lineText, String label) throws Exception
	{
		double tolerance = tolerance(value);
		int key = column(table, handle.keyColumn);
		int val = column(table, handle.valueColumn);
		int otherVal = column(other, handle.valueColumn);
		HashMap<Double, Integer> rows = index(other, column(other, handle.keyColumn));
		// -1 means no flag column, so no flags are written.
		int flag = label == null || label.trim().isEmpty() ? -1 : table.column_append(label.trim(), DataType.Int);
		MatchResult result = new MatchResult();
		for(int r = 0; r < table.row_count(); r++)
		{
			result.checkedCount++;
			Integer o = rows.get(table.getDouble(r, key));
			boolean differs = false;
			// A row with no matching key is only counted as checked and gets flag 0. checkedCount
			// equals detectedCount plus the unmatched rows, and detectedCount equals flaggedCount
			// plus matchedCount.
			if(o != null)
			{
				result.detectedCount++;
				differs = !agree(table.getDouble(r, val), other.getDouble(o, otherVal), tolerance);
				if(differs) result.flaggedCount++;
				else result.matchedCount++;
			}
			if(flag >= 0) table.putInt(r, flag, differs ? 1 : 0);
		}
		handle.setLine(lineText);
		return result;
	}

	static boolean agree(double a, double b, double tolerance)
	{
		// The bound is inclusive. For example, 10 and 10.25 agree with tolerance 0.25. A NaN on
		// either side never agrees.
		return Math.abs(a - b) <= tolerance;
	}

	static double tolerance(String value) throws Exception
	{
		// A blank tolerance is 0, so only equal values agree. A negative tolerance counts as its
		// magnitude, so "-0.5" acts as 0.5.
		if(value == null || value.trim().isEmpty()) return 0.0;
		try
		{
			return Math.abs(Double.parseDouble(value.trim()));
		}
		catch(NumberFormatException e)
		{
			// The parse failure becomes a checked Exception that names the given text.
			throw new Exception("The matching value is no number: " + value);
		}
	}

	static int column(Table_Abstract table, String name) throws Exception
	{
		// A null name and a missing column both throw, naming the table.
		int index = name == null ? -1 : table.column_indexOfColumn(name);
		if(index < 0) throw new Exception("Table " + table.name() + " has no column " + name);
		return index;
	}

	/** @return Row of each key value of the table (the first row of a key that repeats) */
	static HashMap<Double, Integer> index(Table_Abstract table, int keyColumn) throws Exception
	{
		HashMap<Double, Integer> rows = new HashMap<Double, Integer>();
		// putIfAbsent keeps the first row of a repeated key. Keys compare with Double.equals, so
		// 0.0 and -0.0 differ.
		for(int r = 0; r < table.row_count(); r++) rows.putIfAbsent(table.getDouble(r, keyColumn), r);
		return rows;
	}
}
