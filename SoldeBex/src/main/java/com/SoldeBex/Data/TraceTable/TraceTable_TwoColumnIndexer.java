package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_TwoColumnIndexer {

    private static final String[] strings;

    // Decode the string table.
    static
    {
	String[] decoded = new String[13];
	int count = 0;
	String packed = "";
	int packedLength = "".length();
	char chunkLength = '\u0018';
	int position = -1;
	setMonitors(null);
	if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
	outer:
	while(true)
	{
	    int key = 2;
	    position++;
	    String chunk = packed.substring(position, position + chunkLength);
	    int pass = -1;
	    while(true)
	    {
		char[] chars = chunk.toCharArray();
		int charIndex = 0;
		while(true)
		{
		    if(chars.length <= charIndex)
		    {
			String value = new String(chars).intern();
			switch(pass)
			{
			    case 0:
				decoded[count++] = value;
				if((position += chunkLength) < packedLength)
				{
				    chunkLength = packed.charAt(position);
				    break;
				}
				strings = decoded;
				break outer;
			    default:
				decoded[count++] = value;
				if((position += chunkLength) < packedLength)
				{
				    chunkLength = packed.charAt(position);
				    continue outer;
				}
				packed = "";
				packedLength = "".length();
				chunkLength = '\u000b';
				position = -1;
				break;
			}
			key = 63;
			position++;
			chunk = packed.substring(position, position + chunkLength);
			pass = 0;
			break;
		    }
		    int mask;
		    switch(charIndex % 7)
		    {
			case 0:
			    mask = 18;
			    break;
			case 1:
			    mask = 49;
			    break;
			case 2:
			    mask = 90;
			    break;
			case 3:
			    mask = 54;
			    break;
			case 4:
			    mask = 63;
			    break;
			case 5:
			    mask = 51;
			    break;
			default:
			    mask = 92;
			    break;
		    }
		    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
		    charIndex++;
		}
	    }
	}
    }

    public boolean valid()
    {
	return ready;
    }
    
    public TraceTable_TwoColumnIndexer(String baseName, String name, String extension)
	    throws Exception
    {
	try
	{
	    this.name = name;
	    this.extension = extension;
	    this.baseName = baseName;

	    // Get the file names.
	    bufferFileName = fileNameBuffer(baseName,name,extension);
	    entryFileName = fileNameEntry(baseName, name, extension);

	    // if the file exists, read the index.
	    if(Tools_FileSystem.exists_file(bufferFileName))
	    {
		if(Tools_FileSystem.exists_file(entryFileName))
		{
		    readEntries();
		    ready = true;
		}
		else
		{
		    clear();
		}
	    }
	    else
	    {
		clear();
	    }
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    public void clear()
	    throws Exception
    {
	try
	{
	    entries.clear();

	    Tools_FileSystem.deleteFile(bufferFileName);
	    Tools_FileSystem.deleteFile(entryFileName);

	    ready = false;
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    protected void readEntries()
	    throws Exception
    {
	try
	{
	    entries.clear();

	    RandomAccessFile entryFile = new RandomAccessFile(entryFileName,
		    strings[9]);

	    // Read two integers. One for the type, and one for the versions of the file.
	    int type = entryFile.readInt();					// Type!
	    int version = entryFile.readInt();					// Version!

	    // Of incorrect type.
	    if(type != 434324)
	    {
		entryFile.close();
		throw new Exception(strings[5]);
	    }

	    // Format version 1000.
	    if(version == 1000)
	    {
		int count = entryFile.readInt();
		for(int index = 0; index < count; index++)
		{
		    // Create the entry.
		    Entry entry = new Entry(0, 0);

		    // Fill the entry.
		    entry.firstKey = entryFile.readInt();
		    entry.secondKey = entryFile.readInt();
		    entry.count = entryFile.readInt();
		    entry.offset = entryFile.readInt();

		    // Add.
		    entries.put(new HashKey_Integers(entry.firstKey, entry.secondKey), entry);
		}

		entryFile.close();
	    }
	    else
	    {
		entryFile.close();
		throw new Exception(strings[7]);
	    }
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}

    }

    public static String fileNameBuffer(String baseName, String name, String extension)
    {
	String fileName = baseName + "";
	fileName += strings[12] + name + "";
	fileName += extension + strings[10];

	return fileName;
    }

    public static String fileNameEntry(String baseName, String name, String extension)
    {
	String fileName = baseName + "";
	fileName += strings[2] + name + "";
	fileName += extension + strings[8];

	return fileName;
    }

    public int get(int firstKey, int secondKey, int startIndex, Column_Abstract values)
	    throws Exception
    {
	try
	{
	    lookupKey.setKey(firstKey, secondKey);
	    if(!entries.containsKey(lookupKey))
	    {
		return startIndex;
	    }

	    // Get the entry.
	    Entry entry = entries.get(lookupKey);

	    // Get the number of bytes to read.
	    int bytesToRead = 8 + 4 * entry.count;
	    ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytesToRead);

	    // Open the file.
	    RandomAccessFile file = new RandomAccessFile(bufferFileName, strings[1]);

	    // Seek and read.
	    file.seek(entry.offset);
	    file.read(buffer.array(), 0, bytesToRead);

	    // Close the file.
	    file.close();

	    // Get the values.
	    int fK = buffer.getInt();
	    int sK = buffer.getInt();

	    // Just a double check of the works.
	    if(fK != firstKey)
	    {
		throw new Exception(strings[11]);
	    }

	    // Just a double check of the works.
	    if(sK != secondKey)
	    {
		throw new Exception(strings[6]);
	    }

	    // Get the values.
	    int index = startIndex;
	    for(int i = 0; i < entry.count; i++)
	    {
		int value = buffer.getInt();
		values.putInt(index, value);
		index++;
	    }

	    // Return the index after the last value.
	    return index;
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    public void prepare_FirstPass(int totalCount)
	    throws Exception
    {
	try
	{
	    // Initialize the index.
	    clear();
	    this.totalCount = totalCount;
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    public void add_FirstPass(int firstKey, int secondKey)
	    throws Exception
    {
	try
	{
	    try
	    {
		lookupKey.setKey(firstKey, secondKey);
		if(!entries.containsKey(lookupKey))
		{
		    entries.put(new HashKey_Integers(firstKey, secondKey), new Entry(firstKey, secondKey));
		}
	    }
	    catch(Exception e)
	    {
		throw e;
	    }

	    // Increment the count of entries.
	    Entry e = entries.get(lookupKey);
	    e.count++;
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    public void prepare_SecondPass()
	    throws Exception
    {
	try
	{
	    // Current offset.
	    int currentOffset = 0;

	    // Size and allocate the buffer.
	    indexBufferSize = 8 * entries.size() + 4 * totalCount;
	    indexBuffer = ByteBuffer.allocate(indexBufferSize);

	    // Go through each entry and compute its offset.
	    for(Entry entry : entries.values())
	    {
		// Written.
		entry.written = 0;
		entry.offset = currentOffset;
		indexBuffer.putInt(currentOffset, entry.firstKey);
		indexBuffer.putInt(currentOffset + 4, entry.secondKey);
		currentOffset += 8 + entry.count * 4;
	    }
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    public void add_SecondPass(int firstKey, int secondKey, int value)
	    throws Exception
    {
	try
	{
	    // Look up the entry.
	    lookupKey.setKey(firstKey, secondKey);
	    Entry entry = entries.get(lookupKey);

	    // Go for the position.
	    int position = entry.offset + 8 + 4 * entry.written;
	    try
	    {
		indexBuffer.putInt(position, value);
		entry.written++;
		if(entry.written > entry.count)
		{
		    throw new Exception(strings[3]);
		}
	    }
	    catch(Exception e)
	    {
		throw e;
	    }
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    public void finished_SecondPass()
	    throws Exception
    {
	try
	{
	    // Check if the total count matches the entry count.
	    int sum = 0;
	    for(Entry entry : entries.values())
	    {
		try
		{
		    if(entry.count != entry.written)
		    {
			throw new Exception(strings[4]);
		    }
		}
		catch(Exception e)
		{
		    throw e;
		}
		sum += entry.count;
	    }
	    try
	    {
		if(sum != totalCount)
		{
		    throw new Exception(strings[0]);
		}
	    }
	    catch(Exception e)
	    {
		throw e;
	    }

	    // Write the buffer.
	    RandomAccessFile fileBuffer = new RandomAccessFile(bufferFileName,
		    strings[1]);
	    fileBuffer.write(indexBuffer.array(), 0, indexBufferSize);
	    fileBuffer.close();
	    indexBuffer = null;

	    // Write the entries.
	    RandomAccessFile entryFile = new RandomAccessFile(entryFileName,
		    strings[1]);

	    // Write two integers. One for the type, and one for the versions of the file.
	    entryFile.writeInt(434324);					// Type!
	    entryFile.writeInt(1000);					// Version!

	    // Only version 1000.
	    if(1000 == 1000)
	    {
		// Write the number of indexes.
		entryFile.writeInt(entries.size());

		// Write the entries.
		for(Entry entry : entries.values())
		{
		    try
		    {
			entryFile.writeInt(entry.firstKey);
			entryFile.writeInt(entry.secondKey);
			entryFile.writeInt(entry.count);
			entryFile.writeInt(entry.offset);
		    }
		    catch(Exception e)
		    {
			throw e;
		    }
		}
	    }

	    // Close.
	    entryFile.close();

	    // Call garbage!
	    System.gc();

	    // The index is ready.
	    ready = true;
	}
	catch(Exception e)
	{
	    ExceptionMonitor.add(e);
	    throw e;
	}
    }

    private static ExceptionMonitor[] _ept = null;

    public static void setMonitors(ExceptionMonitor[] value)
    {
	_ept = value;
    }

    public static ExceptionMonitor[] getMonitors()
    {
	return _ept;
    }


    protected String bufferFileName = "";
    protected String entryFileName = "";
    protected String baseName;
    protected String name;
    protected String extension;

    protected class Entry {
	public Entry(int firstKey, int secondKey)
	{
	    this.firstKey = firstKey;
	    this.secondKey = secondKey;
	}

	public int firstKey;
	public int secondKey;
	public int count = 0;
	public int written = 0;
	public int offset = 0;
    }

    protected HashKey_Integers lookupKey = new HashKey_Integers(0, 0);
    protected HashMap<HashKey_Integers, Entry> entries = new HashMap<HashKey_Integers,
	    Entry>();
    protected ByteBuffer indexBuffer;
    protected int totalCount = 0;
    protected int reserved = 0;
    protected int indexBufferSize = 0;
    protected boolean ready = false;
}
