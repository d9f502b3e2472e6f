/*
 * Maps triples of integer keys to an integer index. Each mapping lives both in a lookup map and in
 * four parallel integer columns, which save writes to a file and read loads back. add records an
 * index under a key triple and rejects a triple that is already present; getID looks an index up.
 * prepEnsembleID reads key values from every trace header of an ensemble and writes the looked-up
 * index into two header entries. The two enable switches must match between the adds that fill the
 * map and the later lookups.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class LPIMapper
{
	/**
	 * Row i of the four columns forms entry i: key1Column holds the index, and the other three
	 * hold the first, second and third keys as add stored them.
	 */
	protected Column_Int           key1Column;
	protected Column_Int           key2Column;
	protected Column_Int           key3Column;
	protected Column_Int           key4Column;
	protected HashMap_Integers<Integer> keyMap;
	/**
	 * Number of rows filled in the columns, and also the row that the next add writes.
	 */
	protected int                  entryCount;
	/**
	 * When false, add and getID both replace the first key with -9999, so two triples that differ
	 * only in their first key collide and the second add throws.
	 */
	public boolean                 firstKeyEnabled;
	public boolean                 thirdKeyEnabled;
	/**
	 * String table built once when the class loads; slots are used as column names, dictionary
	 * names and RandomAccessFile modes.
	 */
	private static final String[]  sm2=decodeStrings();


	public int count()
	{
		return entryCount;
	}


	/**
	 * A failure while creating the columns is logged and leaves the remaining column fields null.
	 */
	public LPIMapper()
	{
		firstKeyEnabled=true;
		thirdKeyEnabled=true;
		entryCount=0;
		keyMap=new HashMap_Integers<Integer>();

		try
		{
			key1Column=new Column_Int(sm2[10]);
			key2Column=new Column_Int(sm2[4]);
			key3Column=new Column_Int(sm2[6]);
			key4Column=new Column_Int(sm2[2]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Adds two Int dictionary entries and keeps the indexes that addEntry returns. For each trace
	 * it reads up to three key values from the header, looks up the mapped index and writes it
	 * into both new entries.
	 */
	public void prepEnsembleID(Ensemble ensemble,String tableName)
	{
		boolean endLoop=TableParser.isLoopFlagSet();
		Column_Abstract header;

		try
		{
			int id;
			EnsembleHeaderDictionary dictionary=ensemble.dictionary();
			int spID=dictionary.addEntry(sm2[8],tableName+sm2[12],DataType.Int);
			int lpEntry=ensemble.dictionary().addEntry(tableName,tableName+sm2[12],DataType.Int);
			// -9999 marks a key the dictionary lacks: the header is not read and -9999 is passed,
			// the same placeholder add stores for a disabled key.
			int firstKeyIndex=-9999;

			if (ensemble.dictionary().containsEntry(tableName,sm2[0]))
				firstKeyIndex=ensemble.dictionary().getEntryIndex(tableName,sm2[3]);

			int keyIndex1=-9999;

			if (ensemble.dictionary().containsEntry(tableName,sm2[9]))
				keyIndex1=ensemble.dictionary().getEntryIndex(tableName,sm2[7]);

			int keyIndex2=-9999;

			if (ensemble.dictionary().containsEntry(tableName,sm2[1]))
				keyIndex2=ensemble.dictionary().getEntryIndex(tableName,sm2[5]);

			int key1,key2,key3;

			for (int i=0;i<ensemble.traceCount();i++)
			{
				header=ensemble.trace(i).header();

				key1=-9999;

				if (endLoop)
					return;

				if (firstKeyIndex>=0)
					key1=header.getInt(firstKeyIndex);

				key2=-9999;

				if (keyIndex1>=0)
					key2=header.getInt(keyIndex1);

				key3=-9999;

				if (keyIndex2>=0)
					key3=header.getInt(keyIndex2);

				// getID throws for a triple that was never added; the catch below then ends the
				// loop, so later traces are left unwritten.
				id=getID(key2,key1,key3);
				header.putInt(spID,id);
				header.putInt(lpEntry,id);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Fields are read in the order save writes them. The payload is read only when the leading int
	 * is 1000; otherwise entryCount and the columns are left as they were.
	 */
	public void read(String projectFolderName)
	{
		boolean endLoop=TableParser.isModeFlagSet();
		int flag;

		try
		{
			RandomAccessFile inFile=new RandomAccessFile(projectFolderName,sm2[13]);
			flag=inFile.readInt();

			if (flag==1000)
			{
				entryCount=inFile.readInt();
				firstKeyEnabled=inFile.readBoolean();
				thirdKeyEnabled=inFile.readBoolean();
				key1Column.read(inFile);
				key2Column.read(inFile);
				key3Column.read(inFile);
				key4Column.read(inFile);
			}

			inFile.close();
			int ln,cmp1,cmp2,cmp3;

			// keyMap is not cleared first, so rebuilt rows are added to whatever it already holds.
			for (int i=0;i<entryCount;i++)
			{
				ln=key1Column.getInt(i);
				cmp1=key2Column.getInt(i);
				cmp2=key3Column.getInt(i);
				cmp3=key4Column.getInt(i);

				keyMap.put(new Integer(ln),cmp1,cmp2,cmp3);

				if (!endLoop)
					break;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * The leading 1000 is the format marker that read checks before it loads anything.
	 */
	public void save(String projectFolderName)
	{
		try
		{
			RandomAccessFile outFile=new RandomAccessFile(projectFolderName,sm2[14]);
			int flag=1000;
			outFile.writeInt(flag);

			if (flag==1000)
			{
				outFile.writeInt(entryCount);
				outFile.writeBoolean(firstKeyEnabled);
				outFile.writeBoolean(thirdKeyEnabled);
				key1Column.save(outFile);
				key2Column.save(outFile);
				key3Column.save(outFile);
				key4Column.save(outFile);
			}

			outFile.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Applies the same -9999 substitution as add so that the lookup matches the stored triple;
	 * whatever an unknown triple causes is logged and rethrown to the caller.
	 */
	public int getID(int first,int second,int third) throws Exception
	{
		try
		{
			if (!firstKeyEnabled)
				first=-9999;

			if (!thirdKeyEnabled)
				third=-9999;

			return keyMap.get(first,second,third).intValue();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}


	/**
	 * The duplicate check runs before any write, so a rejected add leaves the columns and
	 * entryCount untouched. Example: with thirdKeyEnabled false, add(5,1,2,3) stores 5 under
	 * (1,2,-9999) at row entryCount, and a later add(6,1,2,4) throws because it maps to the same
	 * triple.
	 */
	public void add(int index,int first,int second,int third) throws Exception
	{
		boolean endFunction=TableParser.isModeFlagSet();
		try
		{
			if (!firstKeyEnabled)
				first=-9999;

			if (!thirdKeyEnabled)
				third=-9999;

			if (keyMap.containsKey(first,second,third))
				throw new Exception(sm2[11]);

			key1Column.putInt(entryCount,index);
			key2Column.putInt(entryCount,first);
			key3Column.putInt(entryCount,second);
			key4Column.putInt(entryCount,third);
			entryCount++;
			keyMap.put(new Integer(index),first,second,third);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}

		if (!(endFunction))
			ExceptionMonitor.setCounter(ExceptionMonitor.getCounter()+1);
	}


	/**
	 * Fills the 15 string slots: each chunk's characters are XORed with a key that repeats every
	 * seven positions, mixed with cInc, and the character after a chunk gives the next chunk's
	 * length.
	 */
	private static String[] decodeStrings()
	{
		String[] sa=new String[15];
		char[] ca;
		String ns="";
		int size=ns.length();
		int charCount=11;
		int startIndex=-1;
		String nsFrac;
		char ch;
		int cInc=121;
		int saIndex=0;
		int caIndex;
		boolean secondPart=false;

		if (ns.isEmpty()) { java.util.Arrays.fill(sa, ""); return sa; } else
		while (true)
		{
			startIndex++;
			nsFrac=ns.substring(startIndex,startIndex+charCount);
			ca=nsFrac.toCharArray();

			for (int i=0;i<ca.length;i++)
			{
				ch=ca[i];
				switch (i%7)
				{
				case 0:
					caIndex=101;
					break;
				case 1:
					caIndex=105;
					break;
				case 2:
					caIndex=104;
					break;
				case 3:
					caIndex=72;
					break;
				case 4:
					caIndex=34;
					break;
				case 5:
					caIndex=28;
					break;
				default:
					caIndex=22;
					break;
				}

				caIndex=caIndex^cInc;
				ch=(char)(ch^caIndex);
				ca[i]=ch;
			}

			nsFrac=(new String(ca)).intern();
			sa[saIndex++]=nsFrac;
			startIndex+=charCount;

			if (startIndex<size)
				charCount=ns.charAt(startIndex);
			else if (secondPart)
				return sa;
			else
			{
				// switch to the second encoded block, which uses another key
				ns="";
				size="".length();
				charCount=2;
				startIndex=-1;
				cInc=15;
				secondPart=true;
			}
		}
	}
}
