/*
 * Stores one boolean per table row in an array that grows on demand, and converts every numeric
 * and text put or get to and from true and false. Every access goes through get and set, which
 * call resize first, so any non-negative index is accepted and slots never written hold MISSING.
 * save and read use one record layout: magic number, version 1000, name, length, then one byte per
 * value.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Table column of boolean values; rows beyond the stored length read as the missing value
 */
public class Column_Bool extends Column_Abstract implements Serializable
{
	/**
	 * MISSING is false, so a missing row cannot be told apart from a stored false.
	 */
	protected static final boolean MISSING = false;
	protected boolean[] values = new boolean[100];

	public Column_Bool()
	{
		Arrays.fill(values, MISSING);
	}

	public Column_Bool(String name) throws Exception
	{
		this(name, 0);
	}

	public Column_Bool(String name, int size) throws Exception
	{
		try
		{
			if(name.length() < 1) throw new Exception("Column name is empty");
			columnName = name;
			// Capacity is the size plus 100 spare rows, at least 100: size 0 gives 100, size 500
			// gives 600.
			values = new boolean[Math.max(100, size + 100)];
			Arrays.fill(values, MISSING);
			clearModificationFlag();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public String uniqueID()
	{
		return "Column_Bool";
	}

	@Override
	public DataType type()
	{
		return DataType.Bool;
	}

	@Override
	public void remove(int index)
	{
		if(index < 0 || index >= values.length) return;
		// Every later slot, up to the end of the array, moves one row up, and the freed last slot
		// becomes MISSING; indexes outside the array are ignored.
		System.arraycopy(values, index + 1, values, index, values.length - index - 1);
		values[values.length - 1] = MISSING;
	}

	@Override
	public void sort(int maxRow)
	{
		//---false before true---
		int n = Math.min(values.length, maxRow);
		// Counting sort: with 5 rows of which 2 are true, rows 0 to 2 become false and rows 3 and
		// 4 true; rows from maxRow on are untouched.
		int trueCount = 0;
		for(int i = 0; i < n; i++) if(values[i]) trueCount++;
		Arrays.fill(values, 0, n - trueCount, false);
		Arrays.fill(values, n - trueCount, n, true);
	}

	@Override
	public void save(RandomAccessFile file) throws Exception
	{
		try
		{
			file.writeInt(magicNumber);
			file.writeInt(1000);
			file.writeUTF(columnName);
			// The whole array is written, spare rows included, so a column read back keeps the
			// saved capacity.
			file.writeInt(values.length);
			ByteBuffer out = ByteBuffer.allocate(values.length);
			for(boolean v : values) out.put((byte)(v ? 1 : 0));
			file.write(out.array());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void read(RandomAccessFile file) throws Exception
	{
		try
		{
			if(file.readInt() != magicNumber) throw new Exception("Not a column record");
			if(file.readInt() != 1000) throw new Exception("Unknown column version");
			columnName = file.readUTF();
			int length = file.readInt();
			// The length is checked against the bytes left in the file before allocating, so a
			// damaged length field fails here instead of allocating a huge buffer.
			if(length < 0 || length > file.length() - file.getFilePointer()) throw new Exception("Column record is truncated");
			ByteBuffer in = ByteBuffer.allocate(length);
			file.readFully(in.array());
			// The new array has no spare rows; the next access past its end grows it through
			// resize.
			values = new boolean[length];
			for(int i = 0; i < length; i++) values[i] = in.get() != 0;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public Column_Abstract createExactCopy()
	{
		try
		{
			// The constructor's spare rows are replaced by an exact copy of the array, so copy and
			// original have the same length; null is returned if the name is empty, as the
			// constructor then throws.
			Column_Bool copy = new Column_Bool(columnName, values.length);
			copy.values = Arrays.copyOf(values, values.length);
			copy.clearModificationFlag();
			return copy;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected void resize(int index)
	{
		if(index < values.length) return;
		int oldLength = values.length;
		// The array grows to the index plus half the old length plus one: old length 100 and index
		// 150 give 201. Reading past the end grows it too.
		values = Arrays.copyOf(values, index + oldLength / 2 + 1);
		Arrays.fill(values, oldLength, values.length, MISSING);
	}

	protected boolean get(int index)
	{
		resize(index);
		return values[index];
	}

	protected void set(int index, boolean value) throws Exception
	{
		resize(index);
		values[index] = value;
		setModified(index);
	}

	@Override public void putBool(int index, boolean v) throws Exception { set(index, v); }
	@Override public boolean getBool(int index) throws Exception { return get(index); }
	/**
	 * Any nonzero number stores true; the number getters return 1 or 0.
	 */
	@Override public void putLong(int index, long v) throws Exception { set(index, v != 0); }
	@Override public long getLong(int index) throws Exception { return get(index) ? 1 : 0; }
	@Override public void putInt(int index, int v) throws Exception { set(index, v != 0); }
	@Override public int getInt(int index) throws Exception { return get(index) ? 1 : 0; }
	@Override public void putFloat(int index, float v) throws Exception { set(index, v != 0.0f); }
	@Override public float getFloat(int index) throws Exception { return get(index) ? 1 : 0; }
	@Override public void putDouble(int index, double v) throws Exception { set(index, v != 0.0); }
	@Override public double getDouble(int index) throws Exception { return get(index) ? 1 : 0; }

	@Override
	public void putString(int index, String v) throws Exception
	{
		// Only "true" in any case or "1", after trimming, give true; "yes" or "1.0" store false.
		String s = v.trim();
		set(index, s.equalsIgnoreCase("true") || s.equals("1"));
	}

	@Override public String getString(int index) throws Exception { return Boolean.toString(get(index)); }
	/**
	 * maxLength is not applied.
	 */
	@Override public String getString(int index, int maxLength) throws Exception { return getString(index); }
	@Override public void putIntArray(int index, int[] v) {}
	@Override public int[] getIntArray(int index) { return null; }
	@Override public void putFloatArray(int index, float[] v) {}
	@Override public float[] getFloatArray(int index) { return null; }
}
