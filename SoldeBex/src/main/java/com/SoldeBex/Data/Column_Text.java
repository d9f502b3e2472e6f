package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Column_Text extends Column_Abstract implements Serializable
{
	protected	ArrayList <String>		textValues ;
	private static final	String[]	strings ;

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
			int key				= 79 ;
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
								encodedLength	= "".length() ;
								partLength		= '\u001a' ;
								pos				= -1 ;
								break ;
						}
						key				= 98 ;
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
							mask	= 114 ;
							break ;
						case 1:
							mask	= 116 ;
							break ;
						case 2:
							mask	= 106 ;
							break ;
						case 3:
							mask	= 47 ;
							break ;
						case 4:
							mask	= 46 ;
							break ;
						case 5:
							mask	= 88 ;
							break ;
						default:
							mask	= 107 ;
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
	public Column_Text ()
	{
		textValues	= new ArrayList <String> () ;
	}

	//************************************************************
	public Column_Text (String colName) throws Exception
	{
		textValues	= new ArrayList <String> () ;
		try
		{
			if (colName.length() < 1)
				throw new Exception (strings[3]) ;
			columnName	= colName ;
			clearModificationFlag() ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	public Column_Text (String colName, int size) throws Exception
	{
		boolean silence		= Table_Abstract.isNotSilent() ;
		textValues			= new ArrayList <String> () ;
		try
		{
			if (colName.length() < 1)
				throw new Exception (strings[1]) ;
			columnName			= colName ;
			for (int i=0; i<size; i++)
			{
				try
				{
					textValues.add ("") ;
					if (!silence)
						return ;
				}
				catch (Exception e) {throw e ; }
			}
			clearModificationFlag() ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void remove (int index)
	{
		try
		{
			textValues.remove (index) ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ;}
	}


	//************************************************************
	@Override public void sort (int lastRow)
	{
		try
		{
			Collections.sort (textValues) ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ;}
	}


	//************************************************************
	@Override public void save (RandomAccessFile raf) throws Exception
	{
		boolean silence		= Table_Abstract.isNotSilent() ;
		try
		{
			raf.writeInt (92876464) ;
			raf.writeInt (1000) ;
			raf.writeUTF (columnName) ;
			raf.writeInt (textValues.size()) ;
			for (int i=0; i<textValues.size(); i++)
			{
				try
				{
					raf.writeUTF (textValues.get (i)) ;
					if (!silence || !silence)
						break ;
				}
				catch (Exception e) {throw e ; }
			}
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
			textValues.clear() ;
			int magic			= raf.readInt () ;
			if (magic != 92876464)
				throw new Exception (strings[4]) ;
			int version			= raf.readInt () ;
			if (version == 1000)
			{
				columnName			= raf.readUTF() ;
				int numRows			= raf.readInt() ;
				for (int i=0; i<numRows; i++)
				{
					try
					{
						String s	= raf.readUTF () ;
						textValues.add (s) ;
						if (silence)
							return ;
					}
					catch (Exception e) {throw e ; }
				}
				if (silence)
					throw new Exception (strings[2]) ;
			}
			else
			{
				throw new Exception (strings[2]) ;
			}
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public Column_Abstract createExactCopy ()
	{
		boolean loop			= Table_Abstract.isSilent() ;
		try
		{
			Column_Text colObj		= new Column_Text (columnName, textValues.size()) ;
			for (int i=0; i<textValues.size(); i++)
			{
				try
				{
					String text			= textValues.get (i) ;
					colObj.putString (i, text) ;
					if (loop)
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
		{return DataType.Text; }


	//************************************************************
	protected void resize (int minSize) throws Exception
	{
		boolean loop		= Table_Abstract.isSilent() ;
		try
		{
			if (minSize < textValues.size())
				return ;

			int pad				= 5 + minSize - textValues.size() ;
			for (int i=0; i<pad; i++)
			{
				try
				{
					textValues.add ("") ;
					if (loop)
						break ;
				}
				catch (Exception e) {throw e ; }
			}
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	@Override public void putBool (int row, boolean value) throws Exception
	{
		try
			{putString (row, Boolean.toString (value)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public boolean getBool (int row) throws Exception
	{
		try
			{return Boolean.parseBoolean (getString(row)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putLong (int row, long value) throws Exception
	{
		try
			{putString (row, Long.toString (value)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public long getLong (int row) throws Exception
	{
		try
			{return Long.parseLong (getString (row)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putInt (int row, int value) throws Exception
	{
		try
			{putString (row, Integer.toString (value)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public int getInt (int row) throws Exception
	{
		try
			{return Integer.parseInt (getString (row)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putFloat (int row, float value) throws Exception
	{
		try
			{putString (row, Float.toString (value)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public float getFloat (int row) throws Exception
	{
		try
			{return Float.parseFloat (getString (row)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public void putDouble (int row, double value) throws Exception
	{
		try
			{putString (row, Double.toString (value)) ;}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}


	//************************************************************
	@Override public double getDouble (int row) throws Exception
	{
		try
			{return Double.parseDouble (getString (row)) ;}
		catch (Exception ex)
			{return -9999 ; }
	}


	//************************************************************
	@Override public void putString (int row, String stringValue) throws Exception
	{
		try
		{
			resize (row) ;
			textValues.set (row, stringValue) ;
			setModified (row) ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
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
		{
			resize (row) ;
			return textValues.get (row) ;
		}
		catch (Exception ex)
			{ExceptionMonitor.add (ex) ; throw ex ; }
	}

	@Override public void putIntArray (int row, int[] array)			{/*nothing*/}
	@Override public int[] getIntArray (int row)						{ return null ; }
	@Override public void putFloatArray (int row, float[] array)		{/*nothing*/}
	@Override public float[] getFloatArray (int row)					{ return null ; }
	public int getArrayLength ()										{ return 0 ; }

}
