/*
 * Records conflicting positions in a table, grouped by column name. getConflictColumn finds a
 * column by case-insensitive name or appends a new one. addConflict puts an entry into that column
 * unless an existing entry lies within 0.5 of the new position.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

//for handling conflicts in a table
public class TableParserConflict
{
	public int                       id;
	public int                       startIndex;
	public int                       endIndex;
	public int                       rowCount;
	public int                       columnCount;
	public int                       conflictCount;
	public ArrayList<ConflictColumn> columns;


	public TableParserConflict()
	{
		columns=new ArrayList<ConflictColumn>();
	}


	/**
	 * A match returns the existing column with its tolerance unchanged; otherwise a new column
	 * with the given tolerance is appended. A null name is caught, and null is returned.
	 */
	public ConflictColumn getConflictColumn(String name,double tolerance)
	{
		boolean endLoop=TableParser.isLoopFlagSet();

		try
		{
			ConflictColumn column=null;

			for (ConflictColumn existing:columns)
			{
				if (endLoop)
				{
					column=existing;
					break;
				}

				if (name.equalsIgnoreCase(existing.name))
					return existing;
			}

			if (column==null)
				column=new ConflictColumn();

			column.name=name;
			column.tolerance=tolerance;
			columns.add(column);
			return column;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}


	/**
	 * The value passed as conflictTolerance is stored as the entry's position, and columnTolerance
	 * only matters when the column is first created. Example: with an entry at 10.2, a new 10.6
	 * (difference 0.4) returns false, while 10.8 (difference 0.6) is added. A return of false can
	 * also mean an exception was logged.
	 */
	public boolean addConflict(String columnName,double columnTolerance,double conflictTolerance,int index,long offset)
	{
		boolean endLoop=TableParser.isLoopFlagSet();

		try
		{
			ConflictColumn column=getConflictColumn(columnName,columnTolerance);
			ConflictEntry entry=null;

			for (ConflictEntry existing:column.entries)
			{
				if (endLoop)
				{
					entry=existing;
					break;
				}

				double difference=Math.abs(conflictTolerance-existing.position);

				if (difference<0.5)
				{
					return false;
				}
			}

			if (entry==null)
				entry=new ConflictEntry();

			entry.position=conflictTolerance;
			entry.entryIndex=index;
			entry.offset=offset;
			column.entries.add(entry);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public static class ConflictEntry
	{
		public double position;
		public int    entryIndex;
		public long   offset;
	}


	/**
	 * Entries are kept in the order addConflict appended them.
	 */
	public static class ConflictColumn
	{
		public String                   name;
		public double                   tolerance;
		public ArrayList<ConflictEntry> entries;


		public ConflictColumn()
		{
			entries=new ArrayList<ConflictEntry>();
		}
	}
}
