package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * An object for joining tables to associate a geometry with a set of values
 */
public class GeometryJoiner 
{
	/**
	 * Returns true if the joiner is setup and ready to be used, false otherwise. 
	 * 
	 * If the ready flag is false and you want to know why, you can use the getErrorMessage() function. 
	 */
	public boolean isReady()
	{
		return ready;
	}
	
	protected boolean ready = false;
	protected String errorMessage = "";
	
	/**
	 * Returns the error message text in case isReady() is false.
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	
	/**
	 * Returns the table of joined rows with their ids, groups, sub ids, names and values. 
	 */
	public Table_Abstract getResultTable()
	{
		return resultTable;
	}
	
	protected Table_Abstract primaryTable;
	protected Table_Abstract secondaryTable;
	protected Table_Abstract resultTable;
	
	public static class Group 
	{
		public int id;
		public ArrayList<Integer> rowIndices = new ArrayList<Integer>();
		public int row = 0;
		
		public Group(int id)
		{
			this.id = id; 
		}
	}
	
	protected HashMap_Integers<Group> groupsById = new HashMap_Integers<Group>();
	
	/**
	 * Returns a HashMap of Group objects, keyed by the row value of the secondary table, holding the matching 
	 * secondary row indices and the matched primary row. 
	 */
	public HashMap_Integers<Group> getGroups()
	{
		return groupsById;
	}

	protected int primarySubIndex = -9999; 
	protected int primaryIdIndex = -9999; 
	protected int primaryGroupIndex = -9999;
	
	protected int secondarySubIndex = -9999;
	protected int secondaryIdIndex = -9999;
	protected int secondaryGroupIndex = -9999;
	
	protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>();
	protected HashMap_Integers<String> names;
	
	
	/** 
	 * Creates a new GeometryJoiner object that joins the rows of the primary table with the rows of the secondary table 
	 * by their keys. A new internal table is created for the results, and this is the result table object that can be 
	 * retrieved using getResultTable(). 
	 * 
	 * @param primaryTable The table in memory containing the geographical vector/shape drawing information. 
	 * @param secondaryTable The table whose rows are grouped and matched against the primary table. 
	 * @param names A string table resolving the name indices stored in the primary table. 
	 */
	public GeometryJoiner(Table_Abstract primaryTable, Table_Abstract secondaryTable, HashMap_Integers<String> names)
	{
		try {
		this.names = names;
		
		this.primaryTable = primaryTable;
		this.secondaryTable = secondaryTable;
		
		this.resultTable = new Table_Memory();
		
		this.resultTable.setName(columnNames[22]);
		
		int resultKeyCol = this.resultTable.column_append(columnNames[0], DataType.Int);

		int resultIdCol = this.resultTable.column_append(columnNames[19], DataType.Int);
		int resultPrimaryGroupCol = this.resultTable.column_append(columnNames[17], DataType.Int);
		int resultNameCol = this.resultTable.column_append(columnNames[18], DataType.Text);
		
		int resultSecondaryIdCol = this.resultTable.column_append(columnNames[2], DataType.Int);
		int resultLabelCol = this.resultTable.column_append(columnNames[20], DataType.Text);
		int resultValueCol = this.resultTable.column_append(columnNames[7], DataType.Int);

		if (!this.primaryTable.column_exists(columnNames[6]))
		{
			errorMessage = columnNames[14];
			return;
		}
		if (!this.secondaryTable.column_exists(columnNames[4]))
		{
			errorMessage = columnNames[13];
			return;
		}
		
		
		primaryIdIndex = this.primaryTable.column_indexOfColumn(columnNames[6]); 
		secondaryIdIndex = this.secondaryTable.column_indexOfColumn(columnNames[15]); 
		
		primaryGroupIndex = -9999;
		secondaryGroupIndex = -9999;
		
		if (this.primaryTable.column_exists(columnNames[21]))
		{
			// Make sure the secondary table also has a matching column 
			if (!this.secondaryTable.column_exists(columnNames[3]))
			{
				errorMessage = columnNames[11];
				return;
			}
			
			primaryGroupIndex = primaryTable.column_indexOfColumn(columnNames[21]); 
			secondaryGroupIndex = secondaryTable.column_indexOfColumn(columnNames[12]);
		}

		// Optional sub ids; a missing secondary column only sets the error message
		primarySubIndex = -9999; 
		secondarySubIndex = -9999;

		if (this.primaryTable.column_exists(columnNames[23]))
		{
			if (!this.secondaryTable.column_exists(columnNames[1]))
			{
				errorMessage = columnNames[8];
			}

			primarySubIndex = primaryTable.column_indexOfColumn(columnNames[23]); 
			secondarySubIndex = secondaryTable.column_indexOfColumn(columnNames[16]);
		}
		
		
		int primaryValueColumn = primaryTable.column_indexOfColumn(columnNames[9]);
		int primaryNameColumn = primaryTable.column_indexOfColumn(columnNames[5]);
		
		// Start with the primary table; a repeated key adds a result row pairing the current row 
		// with the first row that had that key
		for (int i = 0; i < primaryTable.row_count(); i++)
		{
			int id = primaryTable.getInt(i, primaryIdIndex);
			
			int group = 0;
			if (primaryGroupIndex >= 0)
			{
				group = primaryTable.getInt(i, primaryGroupIndex);						
			}
			
			int sub = 0;
			if (primarySubIndex >= 0)
			{
				sub = primaryTable.getInt(i, primarySubIndex);
			}
			
			if (this.rowIndexByKey.containsKey(sub, id, group))
			{
				int idx = this.rowIndexByKey.get(sub, id, group);
					
				int nameIdx = primaryTable.getInt(idx, primaryNameColumn);
				int value = primaryTable.getInt(idx, primaryValueColumn);
				String name = names.get(nameIdx);
				
				int nameIdxCurrent = primaryTable.getInt(i, primaryNameColumn);
				int valueCurrent = primaryTable.getInt(i, primaryValueColumn);
				String nameCurrent = names.get(nameIdxCurrent);
										
				int newIndex = resultTable.row_increment();
				resultTable.putInt(newIndex, resultKeyCol, sub);
				
				resultTable.putInt(newIndex, resultIdCol, id);
				resultTable.putInt(newIndex, resultPrimaryGroupCol, group);
				resultTable.putString(newIndex, resultNameCol, nameCurrent);
				
				resultTable.putInt(newIndex, resultSecondaryIdCol, valueCurrent);
				resultTable.putString(newIndex, resultLabelCol, name);
				resultTable.putInt(newIndex, resultValueCol, value);
			}
			else
			{
				rowIndexByKey.put(new Integer(i), sub, id, group);
			}
		}		
		
		// Now create the subgroups 
		int unmatchedRows = 0;
		int secondaryRowsIndex = secondaryTable.column_indexOfColumn(columnNames[10]);
		
		for (int i = 0; i < secondaryTable.row_count(); i++)
		{
			int row = secondaryTable.getInt(i, secondaryRowsIndex);
			
			if (!groupsById.containsKey(row))
			{
				Group group = new Group(row);
				groupsById.put(group, row);				
			}
			
			int secondary_id = secondaryTable.getInt(i, secondaryIdIndex); 
			
			int secondary_group = 0;
			if (secondaryGroupIndex >= 0)
			{
				secondary_group = secondaryTable.getInt(i, secondaryGroupIndex);
			}
			
			int secondary_sub = 0;
			if (secondarySubIndex >= 0)
			{
				secondary_sub = secondaryTable.getInt(i, secondarySubIndex);	
			}
			
			
			if (rowIndexByKey.containsKey(secondary_sub, secondary_id, secondary_group))
			{
				Group group = groupsById.get(row);					
				group.rowIndices.add(i);
				group.row = rowIndexByKey.get(secondary_sub, secondary_id, secondary_group);
			}
			else
			{
				unmatchedRows++;
			}
		}
					
		ready = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	
	
	private static final String[] columnNames;
	
	static
	{
		String[] decoded = new String[24];
		int count = decodeStrings("", 41, decoded, 0);
		decodeStrings("", 90, decoded, count);
		columnNames = decoded;
	}
	
	/**
	 * Decodes a sequence of XOR-encoded chunks into the target array. The first chunk is 10 characters long, 
	 * every following chunk is preceded by a character holding its length. Returns the next free index.
	 */
	private static int decodeStrings(String data, int key, String[] target, int count)
	{
		int length = data.length();
		int chunkLength = 10;
		int pos = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
		while (true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int c = 0; c < chars.length; c++)
			{
				int mask;
				switch (c % 7)
				{
					case 0:
						mask = 26;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 96;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 63;
						break;
					case 5:
						mask = 29;
						break;
					default:
						mask = 97;
						break;
				}
				chars[c] = (char) (chars[c] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length)
			{
				return count;
			}
			chunkLength = data.charAt(pos);
		}
	}
}
