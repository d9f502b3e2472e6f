/*
 * Stores a column of int values in a growable array and serves it through the typed accessors of
 * Column_Abstract. Bool, float, double and string values are converted on their way into putInt
 * and out of getInt. putInt, getInt, putLong and getLong each call resize first, so reading or
 * writing past the end grows the array and fills the new slots with -999999, the value putString
 * stores for unparseable text. save and read share one binary layout: a header int, a version int,
 * the name, the array length, then four bytes per value.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

//****************************************************************************
public class Column_Int extends Column_Abstract
									implements Serializable
{
	//----------------------------------------------------------------------------
	protected int[] values = new int[100];


	//------------------------------------------------------------------------
	public Column_Int()
	{
		
	}
	
	
    //------------------------------------------------------------------------
    @Override
    public String uniqueID()
    {
        // Returns entry 4 of the message table built in the static block at the end of the class.
        return messages[4];
    }


    //------------------------------------------------------------------------
    public Column_Int(String name)
									throws Exception
	{
		try
		{
			// An empty name is rejected; a null name throws NullPointerException from length(),
			// which is logged and rethrown like the explicit error.
			if(name.length() < 1)
			{
				throw new Exception(messages[2]);
			}


			columnName = name;



			values = new int[100];

			// A fresh column starts unmodified until a put calls setModified.
			clearModificationFlag();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	public Column_Int(String name, int size)
									throws Exception
	{
		try
		{
			if(name.length() < 1)
			{
				throw new Exception(messages[3]);
			}


			columnName = name;


			//---Set initial length---
			final int initLength = Math.max(100, size + 100);


			// Capacity is size plus 100 spare slots, never below 100: size 50 gives 150 and size
			// -20 gives 100. These slots start at 0, not -999999, because only resize fills slots
			// with that value.
			values = new int[initLength];


			clearModificationFlag();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void remove(int index)
	{
		boolean silent = Table_Abstract.isNotSilent();

        
		try
		{
			//---Shift list down by one starting at index---
			for(int i = index; i < values.length - 1; i++)
			{
				// Each slot takes its right neighbour's value; the final slot keeps its old value,
				// so the array never shrinks.
				values[i] = values[i + 1];

				if(silent == false)
				{
					return;
				}
			}

		}
		catch(Exception e)
		{
			// Failures, such as a negative index, are logged but not rethrown.
			ExceptionMonitor.add(e);
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void sort(final int maxRow)
	{
		final boolean silent = Table_Abstract.isNotSilent();

		int max;

		try
		{
			// Only the first maxRow entries are ordered, capped at the array length; a max of 0 or
			// 1 leaves the inner loop empty.
			max = Math.min(values.length, maxRow);

			boolean needSorted = true;

			while(needSorted)
			{
				needSorted = false;

				if(silent == false)
				{
					return;
				}


				// Each pass swaps adjacent pairs that are out of ascending order, and passes
				// repeat until one makes no swap. For 3,1,2 the first pass gives 1,2,3 and the
				// second finds nothing to swap.
				for(int i = 0; i < max - 1; i++)
				{
					final int leftValue = values[i];
					final int rightValue = values[i + 1];


					if(leftValue > rightValue)
					{
						needSorted = true;

						values[i] = rightValue;
						values[i+1] = leftValue;
					}
				}
			}
		}
		catch(Exception e)
		{
			// Errors are logged and swallowed, leaving any partial ordering in place.
			ExceptionMonitor.add(e);
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void save(RandomAccessFile file)
										throws Exception
	{
		final boolean silent = Table_Abstract.isSilent();


		try
		{
			// This header int and the version written next are what read checks before accepting
			// the data.
			file.writeInt(92876464);

			file.writeInt(1000);

			file.writeUTF(columnName);


			// The full capacity is written, unused slots included, so read restores the same array
			// length.
			file.writeInt(values.length);

			// Four bytes per int: 150 slots need 600 bytes.
			final int byteCount = 4*values.length;

			final ByteBuffer out = ByteBuffer_Shared.buffer(0, byteCount);

			for(int i = 0; i < values.length; i++)
			{
				out.putInt(values[i]);


				if(silent)
				{
					return;
				}
			}


			// All values go out in one write of the buffer's backing array, after the name and
			// length.
			file.write(out.array(), 0, byteCount);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void read(RandomAccessFile file)
											throws Exception
	{
		final boolean silent = Table_Abstract.isSilent();


		try
		{
			final int objID = file.readInt();
			
			try
			{
				// A wrong header aborts before any field of the column is changed.
				if(objID != 92876464)
				{
					throw new Exception(messages[0]);
				}
			}
			catch(Exception e)
			{
				throw e;
			}


			final int ver = file.readInt();

			// Only version 1000 is understood; any other version throws.
			if(ver == 1000)
			{
				columnName = file.readUTF();

				final int listLength = file.readInt();

				// The count must be non-negative and its bytes must fit in what remains of the
				// file; 4L makes the product a long, so a huge count cannot wrap to a small int.
				// With 10 values, at least 40 bytes must remain.
				if(listLength < 0 || 4L*listLength > file.length() - file.getFilePointer())
				{
					throw new Exception(messages[1]);
				}

				// The array is replaced at exactly the stored length, so the column gets back the
				// capacity it was saved with.
				values = new int[listLength];


				final int byteCount = 4*listLength;

				final ByteBuffer out = ByteBuffer_Shared.buffer(0, byteCount);

				file.read(out.array(), 0, byteCount);


				for(int i = 0; i < values.length; i++)
				{
					// Each getInt call consumes four bytes from the buffer's position, so values
					// come out in the order save wrote them.
					values[i] = out.getInt();


					if(silent)
					{
						return;
					}
				}


				if(silent)
				{
					throw new Exception(messages[1]);
				}
			}
			else
			{
				throw new Exception(messages[1]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public Column_Abstract createExactCopy()
	{
		final boolean silent = Table_Abstract.isSilent();


		Column_Int newCol;

		try
		{
			// The copy is given values.length as its size, so its capacity is that plus 100, and
			// the extra tail slots hold 0.
			newCol = new Column_Int(columnName, values.length);

			for(int i = 0; i < values.length; i++)
			{
				// putInt marks each row modified, which is why the flag is cleared after the loop.
				newCol.putInt(i, values[i]);


				if(silent)
				{
					return newCol;
				}
			}


			newCol.clearModificationFlag();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// On failure the caller gets null, not an exception.
			return null;
		}


		return newCol;
	}


	//---------------------------------------------------------------------------
	@Override
	public DataType type()
	{
		return DataType.Int;
	}


	//------------------------------------------------------------------------
	protected void resize(final int idx)
										throws Exception
	{
		final boolean silent = Table_Abstract.isSilent();


		// Growth happens only when idx is at or past the end. The new length is idx plus half the
		// old length: with 100 slots, an access at 100 gives 150 and one at 500 gives 550. Slots
		// from the old length to the new one are set to -999999, so reads there return that value
		// instead of 0.
		try
		{
			//---Check if the new item will fit---
			if(idx < values.length)
			{
				//---Break here----
				return;
			}


			//---Establish the size increment---
			final int increment = idx + values.length/2;


			//---Create a new list append length----
			final int[] newList = Arrays.copyOf(values, increment);


			//----Add missing values to the list----
			for(int i = values.length; i < increment; i++)
			{
				newList[i] = -999999;


				if(silent)
				{
					return;
				}
			}


			//---Release the old array---
			values = null;


			//---Reassign the array reference---
			values = newList;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void putBool(int idx, boolean value)
											throws Exception
	{
		final boolean silent = Table_Abstract.isSilent();


		try
		{
			try
			{
				if(value)
				{
					// true is stored as 1.
					putInt(idx, 1);


					if(silent == false)
					{
						return;
					}
				}
			}
			catch(Exception e)
			{
				throw e;
			}


			// false is stored as 0.
			putInt(idx, 0);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public boolean getBool(int idx)
								throws Exception
	{
		try
		{
			try
			{
				// Any non-zero value reads as true, including -999999 in grown slots.
				if(getInt(idx) == 0)
				{
					return false;
				}
			}
			catch(Exception e)
			{
				throw e;
			}


			return true;

		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void putLong(final int idx, final long value)
											throws Exception
	{
		// The long is narrowed by a plain cast that keeps its low 32 bits, so 4294967297 is stored
		// as 1. This path calls resize and setModified itself instead of going through putInt.
		try
		{
			//---Check size---
			resize(idx);

			//---Update the list----
			values[idx] = (int) value;

			//---Set the modification flag---
			setModified(idx);

		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public long getLong(final int idx)
										throws Exception
	{
		try
		{
			//---Check size---
			resize(idx);

			return values[idx];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void putInt(int idx, int value)
										throws Exception
	{
		try
		{
			//---Check size---
			resize(idx);


			//---Update the list----
			values[idx] = value;

			//---Set the modification flag---
			setModified(idx);

		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public int getInt(int idx)
								throws Exception
	{
		try
		{
			//---Check size---
			resize(idx);


			// A negative idx passes the resize check and then fails here with
			// ArrayIndexOutOfBoundsException, which is logged and rethrown.
			return values[idx];
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//---------------------------------------------------------------------------
	@Override
	public void putFloat(final int idx, final float value)
													throws Exception
	{
		// Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2. Values beyond int
		// range are clamped to Integer.MIN_VALUE or Integer.MAX_VALUE.
		try
		{
			//----Store the data----
			putInt(idx, Math.round(value));

		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//---------------------------------------------------------------------------
	@Override
	public float getFloat(final int idx)
									throws Exception
	{
		try
		{
			// Widening int to float can lose low digits above 2^24 in magnitude.
			return getInt(idx);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void putDouble(final int idx, final double value)
													throws Exception
	{
		// The double is first cast to float, so precision beyond 2^24 is lost before rounding:
		// 16777217.0 is stored as 16777216.
		try
		{
			//----Store the data----
			putInt(idx, Math.round((float)value));

		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public double getDouble(final int idx)
									throws Exception
	{
		try
		{
			return getInt(idx);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//------------------------------------------------------------------------
	@Override
	public void putString(int idx, String value)
											throws Exception
	{
		try
		{
			try
			{
				value = Tools_Strings.removeSpace(value);
				// parseInt throws on empty text, non-digits or a value outside int range such as
				// 3000000000, and each of these lands in the catch below.
				int iVal = Integer.parseInt(value);
				putInt(idx, iVal);
			}
			catch(Exception e)
			{
				//---Values that cannot be parsed are stored as missing---
				putInt(idx, -999999);
			}
		}
		catch(Exception e)
		{
			// Even a failure of the fallback putInt is only logged, so putString never throws to
			// its caller.
			ExceptionMonitor.add(e);
		}
	}


	//------------------------------------------------------------------------
	@Override
	public String getString(int idx, int format)
											throws Exception
	{
		// The format argument is ignored; the result is the plain decimal form from
		// getString(idx).
		return getString(idx);
	}


	//------------------------------------------------------------------------
	@Override
	public String getString(int idx)
								throws Exception
	{
		try
		{
			// Grown slots print as -999999.
			return Integer.toString(getInt(idx));
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	//---------------------------------------------------------------------------
	@Override
	public void putIntArray(int row, int[] value)
	{

	}


	//---------------------------------------------------------------------------
	@Override
	public int[] getIntArray(int row)
	{
		// This column holds no array values: array reads return null and array puts do nothing.
		return null;
	}


	//---------------------------------------------------------------------------
	@Override
	public void putFloatArray(int row, float[] value)
	{

	}


	//---------------------------------------------------------------------------
	@Override
	public float[] getFloatArray(int row)
	{
		return null;
	}


	//---------------------------------------------------------------------------
	public int getArrayLength()
	{
		return 0;
	}


	//------------------------------------------------------------------------
	private static final String[] messages;

	/**
	 * Fills messages once at class load. Entries 0 and 1 are the errors thrown by read, 2 and 3
	 * the constructor errors, and 4 the uniqueID value.
	 */
	static
	{
		//---Decode the message table: two encoded blocks, each a run of segments;
		//---the first segment length is fixed, later ones are prefixed by their length---
		final String[] decoded = new String[5];
		int count = 0;

		for(int block = 0; block < 2; block++)
		{
			final String encoded = "";
			final int key = (block == 0) ? 104 : 80;
			int segmentLength = (block == 0) ? 14 : 26;
			int pos = 0;

			if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
			while(true)
			{
				final char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();

				for(int j = 0; j < chars.length; j++)
				{
					int mask;

					switch(j % 7)
					{
						case 0:
							mask = 73;
							break;
						case 1:
							mask = 104;
							break;
						case 2:
							mask = 69;
							break;
						case 3:
							mask = 102;
							break;
						case 4:
							mask = 42;
							break;
						case 5:
							mask = 54;
							break;
						default:
							mask = 28;
							break;
					}

					chars[j] = (char)(chars[j] ^ (key ^ mask));
				}

				// Segments from both blocks are interned and stored in order into the one
				// five-entry array.
				decoded[count++] = new String(chars).intern();

				pos += segmentLength;

				if(pos >= encoded.length())
				{
					break;
				}

				segmentLength = encoded.charAt(pos);
				pos++;
			}
		}

		messages = decoded;
	}
}
