/*
 * Stores one float per table row in an array that grows on demand, with every other type converted
 * to and from float on the way in and out. Every access goes through get and set, which call
 * resize first, so any non-negative index is accepted and slots never written hold MISSING. save
 * and read use one record layout: magic number, version 1000, name, length, then four bytes per
 * value.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Table column of float values; rows beyond the stored length read as the missing value
 */
public class Column_Float extends Column_Abstract implements Serializable
{
	/**
	 * MISSING is an ordinary float, so it takes part in sorting and conversions: getBool returns
	 * true for it and getInt returns -999999.
	 */
	protected static final float MISSING = -999999.0f;
	protected float[] values = new float[100];

	public Column_Float()
	{
		Arrays.fill(values, MISSING);
	}

	public Column_Float(String name) throws Exception
	{
		this(name, 0);
	}

	public Column_Float(String name, int size) throws Exception
	{
		try
		{
			if(name.length() < 1) throw new Exception("Column name is empty");
			columnName = name;
			// Capacity is the size plus 100 spare rows, at least 100: size 0 gives 100, size 500
			// gives 600.
			values = new float[Math.max(100, size + 100)];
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
		return "Column_Float";
	}

	@Override
	public DataType type()
	{
		return DataType.Float;
	}

	@Override
	public void remove(int index)
	{
		if(index < 0 || index >= values.length) return;
		System.arraycopy(values, index + 1, values, index, values.length - index - 1);
		// Every later slot, up to the end of the array, moves one row up, and the freed last slot
		// becomes MISSING; indexes outside the array are ignored.
		values[values.length - 1] = MISSING;
	}

	@Override
	public void sort(int maxRow)
	{
		// Only the first maxRow rows are sorted ascending, in place, and only this column's array
		// is reordered; MISSING rows move to the front unless smaller values are stored.
		Arrays.sort(values, 0, Math.min(values.length, maxRow));
	}

	@Override
	public void save(RandomAccessFile file) throws Exception
	{
		try
		{
			file.writeInt(magicNumber);
			file.writeInt(1000);
			file.writeUTF(columnName);
			file.writeInt(values.length);
			// Four bytes per value, big-endian in ByteBuffer's default order; the whole array is
			// written, spare rows included.
			ByteBuffer out = ByteBuffer.allocate(4 * values.length);
			for(float v : values) out.putFloat(v);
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
			// The long multiplication keeps 4 * length from overflowing int for lengths above
			// about 536 million.
			if(length < 0 || (long)4 * length > file.length() - file.getFilePointer()) throw new Exception("Column record is truncated");
			ByteBuffer in = ByteBuffer.allocate(4 * length);
			file.readFully(in.array());
			values = new float[length];
			for(int i = 0; i < length; i++) values[i] = in.getFloat();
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
			Column_Float copy = new Column_Float(columnName, values.length);
			// The constructor's spare rows are replaced by an exact copy, so copy and original
			// have the same length; null is returned if the name is empty.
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

	protected float get(int index)
	{
		resize(index);
		return values[index];
	}

	protected void set(int index, float value) throws Exception
	{
		resize(index);
		values[index] = value;
		setModified(index);
	}

	@Override public void putBool(int index, boolean v) throws Exception { set(index, v ? 1.0f : 0.0f); }
	@Override public boolean getBool(int index) throws Exception { return get(index) != 0.0f; }
	@Override public void putLong(int index, long v) throws Exception { set(index, v); }
	/**
	 * The value is widened to double first so Math.round returns a long; on a float it would
	 * return an int.
	 */
	@Override public long getLong(int index) throws Exception { return Math.round((double)get(index)); }
	/**
	 * Ints above 2 to the 24th round to the nearest float: 16777217 is stored as 16777216.
	 */
	@Override public void putInt(int index, int v) throws Exception { set(index, v); }
	@Override public int getInt(int index) throws Exception { return Math.round(get(index)); }
	@Override public void putFloat(int index, float v) throws Exception { set(index, v); }
	@Override public float getFloat(int index) throws Exception { return get(index); }
	/**
	 * Narrowing loses precision, and doubles beyond the float range become infinity.
	 */
	@Override public void putDouble(int index, double v) throws Exception { set(index, (float)v); }
	@Override public double getDouble(int index) throws Exception { return get(index); }

	@Override
	public void putString(int index, String v) throws Exception
	{
		// Text that does not parse, such as "abc", stores MISSING instead of throwing.
		try { set(index, Float.parseFloat(v.trim())); }
		catch(NumberFormatException e) { set(index, MISSING); }
	}

	@Override public String getString(int index) throws Exception { return Float.toString(get(index)); }
	@Override public String getString(int index, int maxLength) throws Exception { return getString(index); }
	@Override public void putIntArray(int index, int[] v) {}
	@Override public int[] getIntArray(int index) { return null; }
	@Override public void putFloatArray(int index, float[] v) {}
	@Override public float[] getFloatArray(int index) { return null; }
}
