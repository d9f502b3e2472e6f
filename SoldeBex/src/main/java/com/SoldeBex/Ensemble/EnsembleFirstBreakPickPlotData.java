package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

public class EnsembleFirstBreakPickPlotData {
	
	public static class Entry
	{
		public String name = "";
		public Color color = Color.RED;
		public int size = 9;
		public Java2D_PointSymbol symbol = Java2D_PointSymbol.X;
	}
	
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected ArrayList<String> requiredPicks = new ArrayList<String>();
	
	// Packed string table, decoded when the class is loaded
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[2];
		unpackStrings(decoded, 0, "", '\u0004', 56);
		strings = decoded;
	}
	
	// Each part is followed by a char giving the length of the next part
	private static int unpackStrings(String[] target, int index, String packed, char partLength, int seed)
	{
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return index; } else
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 7)
				{
					case 0:
						key = 37;
						break;
					case 1:
						key = 4;
						break;
					case 2:
						key = 8;
						break;
					case 3:
						key = 10;
						break;
					case 4:
						key = 70;
						break;
					case 5:
						key = 49;
						break;
					default:
						key = 69;
						break;
				}
				chars[i] = (char) (chars[i] ^ (seed ^ key));
			}
			target[index++] = new String(chars).intern();
			pos += partLength;
			if (pos >= packed.length())
			{
				return index;
			}
			partLength = packed.charAt(pos);
		}
	}
	
	public boolean isPickRequired(String pickName)
	{
		try
		{
			for(String pick : this.requiredPicks)
			{
				if(pick.equalsIgnoreCase(pickName))
				{
					return true;
				}
			}
			
			return false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	
	public void removeRequiredPick(String pickName)
	{
		try
		{
			if(!pickName.startsWith(strings[0]))
			{
				return;
			}
			
			for(int i = this.requiredPicks.size() - 1; i >= 0; i--)
			{
				String pick = this.requiredPicks.get(i);
				if(pick.equalsIgnoreCase(pickName))
				{
					this.requiredPicks.remove(i);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void addRequiredPick(String pickName)
	{
		try
		{
			if(!pickName.startsWith(strings[1]))
			{
				return;
			}
			
			for(String pick : this.requiredPicks)
			{
				if(pick.equalsIgnoreCase(pickName))
				{
					return;
				}
			}
			
			this.requiredPicks.add(pickName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void clearRequiredList()
	{
		this.requiredPicks.clear();
	}
	
	public Entry getEntry(String pickName)
	{
		try
		{
			for(Entry value : this.entries)
			{
				if(value.name.equalsIgnoreCase(pickName))
				{
					return value;
				}
			}
			
			Entry result = new Entry();
			this.entries.add(result);
			result.name = pickName;
			
			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	public void add(String pickName, Color color, int size, Java2D_PointSymbol symbol)
	{
		try
		{
			Entry entry = getEntry(pickName);
			entry.symbol = symbol;
			entry.color = color;
			entry.size = size;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void clear()
	{
		this.entries.clear();
	}
	
	public int size()
	{
		return this.entries.size();
	}

	public Entry getEntry(int index)
	{
		return this.entries.get(index);
	}
}
