package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Names of the header values that every trace of an ensemble holds.
 * Each entry is a (table, column) pair with its type; its position in the dictionary
 * is the index of the value in each trace header.
 */
public class EnsembleHeaderDictionary
{
	/**
	 * One header value: the table and column it comes from, its type and its index.
	 * The one-letter fields hold the same values as the named ones (a = table, b = column, c = type, d = index).
	 */
	public static class Entry
	{
		public String a = "";
		public String b = "";
		public DataType c = DataType.Double;
		public int d = -1;

		/** Column name */
		public String name = "";
		/** Table the column belongs to */
		public String description = "";
		/** Index of the value in the trace headers */
		public int index = -1;

		public Entry(String tableName, String columnName, DataType type, int index)
		{
			this.a = tableName;
			this.b = columnName;
			this.c = type;
			this.d = index;
			this.name = columnName;
			this.description = tableName;
			this.index = index;
		}

		/**
		 * Names compare ignoring case, so "offset" and "OFFSET" are the same entry; a null
		 * argument never matches.
		 */
		public boolean matches(String tableName, String columnName)
		{
			return a.equalsIgnoreCase(tableName) && b.equalsIgnoreCase(columnName);
		}
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	/**
	 * Adds an entry unless the dictionary already holds it
	 * @return Index of the entry in the trace headers
	 */
	public int addEntry(String tableName, String columnName, DataType type)
	{
		try
		{
			int index = getEntryIndex(tableName, columnName);
			// An entry already held keeps its original type; the type passed here is then ignored.
			if(index >= 0) return index;
			// The new index is the current size, so indices run 0 to size-1 in order of addition.
			// Null names are stored as empty names.
			Entry entry = new Entry(tableName == null ? "" : tableName, columnName == null ? "" : columnName, type, entries.size());
			entries.add(entry);
			return entry.d;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	/**
	 * @return Index of the entry, -1 when the dictionary does not hold it
	 */
	public int getEntryIndex(String tableName, String columnName)
	{
		if(tableName == null || columnName == null) return -1;
		for(int i = 0; i < entries.size(); i++)
		{
			if(entries.get(i).matches(tableName, columnName)) return i;
		}
		return -1;
	}

	/**
	 * Position of the entry among the entries of its table
	 * @return The position, -1 when the dictionary does not hold the entry
	 */
	public int getIndexInListArray(String tableName, String columnName)
	{
		// Only entries of the same table are counted. For (A,x), (B,y), (A,z) the entry (A,z) is
		// at position 1, though its dictionary index is 2.
		int position = 0;
		for(Entry entry : entries)
		{
			if(!entry.a.equalsIgnoreCase(tableName)) continue;
			if(entry.b.equalsIgnoreCase(columnName)) return position;
			position++;
		}
		return -1;
	}

	public boolean containsEntry(String tableName, String columnName)
	{
		return getEntryIndex(tableName, columnName) >= 0;
	}

	/**
	 * @return Type of the entry, null when the dictionary does not hold it
	 */
	public DataType getPreferredType(String tableName, String columnName)
	{
		int index = getEntryIndex(tableName, columnName);
		if(index < 0) return null;
		return entries.get(index).c;
	}

	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	public int size()
	{
		return entries.size();
	}

	public void clear()
	{
		entries.clear();
	}

	public EnsembleHeaderDictionary createExactCopy()
	{
		EnsembleHeaderDictionary copy = new EnsembleHeaderDictionary();
		for(Entry entry : entries)
		{
			// The index d is copied as it stands, so trace headers built for this dictionary line
			// up with the copy.
			copy.entries.add(new Entry(entry.a, entry.b, entry.c, entry.d));
		}
		return copy;
	}

	/**
	 * @return true when the other dictionary holds the same entries, in the same order, with the same types
	 */
	public boolean compare(EnsembleHeaderDictionary other)
	{
		if(other == null) return false;
		if(other.size() != size()) return false;
		for(int i = 0; i < entries.size(); i++)
		{
			Entry mine = entries.get(i);
			Entry theirs = other.entries.get(i);
			// Names match ignoring case; the stored indices are not compared.
			if(!mine.matches(theirs.a, theirs.b)) return false;
			if(mine.c != theirs.c) return false;
		}
		return true;
	}

	public ArrayList<String> getListOfTableNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for(Entry entry : entries)
		{
			boolean found = false;
			// Table names are kept once each, ignoring case, with the first spelling seen, in
			// order of first appearance.
			for(String name : names) found = found || name.equalsIgnoreCase(entry.a);
			if(!found) names.add(entry.a);
		}
		return names;
	}

	public ArrayList<String> getListOfColumnNames(String tableName)
	{
		ArrayList<String> names = new ArrayList<String>();
		for(Entry entry : entries)
		{
			if(entry.a.equalsIgnoreCase(tableName)) names.add(entry.b);
		}
		return names;
	}
}
