package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Column_Long extends Column_Abstract implements Serializable
{
	protected			long[]				longValues;
	private static final	String[]		strings ;

	//************************************************************
	// Builds the string table from its encoded form
	static
	{
		String[] decoded		= new String [5] ;
		int count				= 0 ;
		String encoded			= "" ;
		int encodedLength		= ""
				.length() ;
		char partLength			= '\u000b' ;
		int pos					= -1 ;
		if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer:
		while (true)
		{
			int key				= 15 ;
			pos++ ;
			String part			= encoded.substring (pos, pos + partLength) ;
			int stage			= -1 ;
			while (true)
			{
				int currentStage	= stage ;
				char[] chars		= part.toCharArray () ;
				int charCount		= chars.length ;
				int j				= 0 ;
				while (true)
				{
					if (charCount <= j)
					{
						String text		= new String (chars).intern () ;
						switch (currentStage)
						{
							case 0:
								decoded [count++]	= text ;
								if ((pos += partLength) < encodedLength)
								{
									partLength		= encoded.charAt (pos) ;
									break ;
								}
								strings			= decoded ;
								break outer ;
							default:
								decoded [count++]	= text ;
								if ((pos += partLength) < encodedLength)
								{
									partLength		= encoded.charAt (pos) ;
									continue outer ;
								}
								encoded			= "" ;
								encodedLength	= ""
										.length() ;
								partLength		= '\u0014' ;
								pos				= -1 ;
								break ;
						}
						key				= 7 ;
						pos++ ;
						part			= encoded.substring (pos, pos + partLength) ;
						stage			= 0 ;
						break ;
					}
					char ch			= chars [j] ;
					int mask ;
					switch (j % 7)
					{
						case 0:
							mask	= 12 ;
							break ;
						case 1:
							mask	= 55 ;
							break ;
						case 2:
							mask	= 28 ;
							break ;
						case 3:
							mask	= 104 ;
							break ;
						case 4:
							mask	= 57 ;
							break ;
						case 5:
							mask	= 40 ;
							break ;
						default:
							mask	= 125 ;
							break ;
					}
					chars [j]		= (char) (ch ^ (key ^ mask)) ;
					j++ ;
				}
			}
		}
	}

	@Override public String uniqueID ()
	{
		return strings[0] ;
	}
	
	//************************************************************
	public Column_Long ()
	{
		longValues			= new long [100] ;
	}

	//************************************************************
	public Column_Long (String colName) throws Exception
	{
		longValues		= new long [100] ;
		try
		{
			if (colName.length() < 1)
				throw new Exception (strings[4]) ;
			columnName		= colName ;
			longValues		= new long [100] ;
			clearModificationFlag() ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	public Column_Long (String colName, int size) throws Exception
	{
		longValues		= new long [100] ;
		try
		{
			if (colName.length() < 1)
				throw new Exception (strings[2]) ;
			columnName		= colName ;
			int arraySize	= Math.max (100, 100 + size) ;
			longValues		= new long [arraySize] ;
			clearModificationFlag() ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void remove (int index)
	{
		boolean silence = Table_Abstract.isSilent() ;
		try
		{
			for (int i=index; i<longValues.length-1; i++)
			{
				longValues[i]		= longValues[i+1] ;
				if (silence)
					break ;
			}
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ;}
	}


	//************************************************************
	@Override public void sort (int lastRow)
	{
		boolean loop		= true ;
		boolean silence		= Table_Abstract.isSilent() ;
		try
		{
			lastRow			= Math.min (longValues.length, lastRow); 
			L900:
			while (loop)
			{
				loop	= false ;
				for (int i=0; i<lastRow-1; i++)
				{
					Long x			= longValues[i+0] ;
					Long y			= longValues[i+1] ;
					int compResult	= x.compareTo (y) ;
					if (silence)
						break L900 ;
					if (compResult > 0)
					{
						loop				= true ;
						longValues[i+0]	= y ;
						longValues[i+1]	= x ;
					}
				}
				
			}
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ;}
	}


	//************************************************************
	@Override public void save (RandomAccessFile raf) throws Exception
	{
		boolean		silence		= Table_Abstract.isSilent() ;
		try
		{
			raf.writeInt (92876464) ;
			raf.writeInt (1000) ;
			raf.writeUTF (columnName) ;
			raf.writeInt (longValues.length) ;
			int numBytes	= Long.SIZE/8 * longValues.length ;
			ByteBuffer bb	= ByteBuffer_Shared.buffer (0, numBytes) ;
			for (int i=0; i<longValues.length; i++)
			{
				try
				{
					bb.putLong (longValues[i]) ;
					if (silence)
						return ;
				}
				catch (Exception e) {throw e ; }
			}
			raf.write (bb.array(), 0, numBytes) ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void read (RandomAccessFile raf) throws Exception
	{
		boolean silence		= Table_Abstract.isSilent() ;
		try
		{
			int magic		= raf.readInt () ;
			if (magic != 92876464)
				throw new Exception (strings[1]) ;
			int version		= raf.readInt () ;
			if (version == 1000)
			{
				columnName			= raf.readUTF() ;
				int numRows			= raf.readInt() ;
				longValues			= new long [numRows] ;
				int numBytes		= Long.SIZE/8 * longValues.length ;
				ByteBuffer bb		= ByteBuffer_Shared.buffer (0, numBytes) ;
				raf.read (bb.array(), 0, numBytes) ;
				for (int i=0; i<longValues.length; i++)
				{
					try
					{
						longValues [i]	= bb.getLong() ;
						if (silence)
							return ;
					}
					catch (Exception e) {throw e ; }
				}
				if (silence)
					throw new Exception (strings[3]) ;
			}
			else
			{
				throw new Exception (strings[3]) ;
			}
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public Column_Abstract createExactCopy ()
	{
		boolean loop		= Table_Abstract.isNotSilent() ;
		try
		{
			Column_Long colObj		= new Column_Long (columnName, longValues.length) ;
			for (int i=0; i<longValues.length; i++)
			{
				try
				{
					long value			= longValues [i] ;
					colObj.putLong (i, value) ;
					if (!loop)
						return colObj ;
				}
				catch (Exception e) {throw e ; }
			}
			colObj.clearModificationFlag() ;
			return colObj ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ;}
		return null ;
	}


	@Override public DataType type ()
		{return DataType.Long; }


	//************************************************************
	protected void resize (int minSize) throws Exception
	{
		boolean loop		= Table_Abstract.isNotSilent() ;
		try
		{
			if (minSize < longValues.length)
				return ;

			int newSize			= minSize + longValues.length/2 ;
			long[] array		= Arrays.copyOf (longValues, newSize) ;
			for (int i=longValues.length; i<newSize; i++)
			{
				try
				{
					array [i]		= -999999 ;
					if (!loop)
						return ;
				}
				catch (Exception e) {throw e ; }
			}
			longValues			= null ;
			longValues			= array ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putBool (int row, boolean boolValue) throws Exception
	{
		boolean silence		= Table_Abstract.isSilent() ;
		try
		{
			if (boolValue)
			{
				putLong (row, 1) ;
				if (!silence)
					return ;
			}
			putLong (row, 0) ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public boolean getBool (int row) throws Exception
	{
		try
		{
			return getLong(row) == 0 ? false : true ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putLong (int row, long value) throws Exception
	{
		try
		{
			resize (row) ;
			longValues [row]	= value ;
			setModified (row) ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public long getLong (int row) throws Exception
	{
		try
		{
			resize (row) ;
			return longValues [row] ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putInt (int row, int value) throws Exception
	{
		try
			{putLong (row, value) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public int getInt (int row) throws Exception
	{
		try
			{return (int) getLong (row) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putFloat (int row, float value) throws Exception
	{
		try
			{putLong (row, Math.round (value)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public float getFloat (int row) throws Exception
	{
		try
			{return getLong (row) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	@Override public void putDouble (int row, double value) throws Exception
	{
		try
			{putLong (row, Math.round(value)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public double getDouble (int row) throws Exception
	{
		try
			{return getLong (row) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putString (int row, String stringValue) throws Exception
	{
		try
		{
			try
			{
				stringValue			= Tools_Strings.removeSpace (stringValue) ;
				long longValue		= Long.parseLong (stringValue) ;
				putLong (row, longValue) ;
			}
			catch (Exception ine)
				{putInt (row, -999999) ; }
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ;}
	}


	//************************************************************
	@Override public String getString (int row, int columnWidth) throws Exception
	{
		return getString (row) ;
	}


	//************************************************************
	@Override public String getString (int row) throws Exception
	{
		try
			{return Long.toString (getLong (row)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	@Override public void putIntArray (int row, int[] array)			{/*nothing*/}
	@Override public int[] getIntArray (int row)						{ return null ; }
	@Override public void putFloatArray (int row, float[] array)		{/*nothing*/}
	@Override public float[] getFloatArray (int row)					{ return null ; }
	public int getArrayLength ()										{ return 0; }

}
