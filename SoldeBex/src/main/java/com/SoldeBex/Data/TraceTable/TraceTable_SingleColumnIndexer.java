/*
 * Builds and queries an on-disk index that maps each integer left value to the integer values
 * paired with it. Building takes two passes: the first counts how many values each left value has,
 * and the second fills per-entry arrays. finished_SecondPass then writes each entry's key and
 * values into a buffer file, and a table of key, count and byte offset into an entry file. The
 * constructor reloads that table when both files exist, and get seeks into the buffer file to copy
 * one entry's values into a column. The shared entries map ties these together, so builds must
 * call prepare_FirstPass, add_FirstPass, prepare_SecondPass, add_SecondPass, then
 * finished_SecondPass.
 */
package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_SingleColumnIndexer{ 
	
	private static final String[]obf;
	// Decodes the string table from two length-prefixed encoded segments
	static 
	{
		String[] decoded = new String[11];
		int count = 0;
		String z = "";
		int length = z.length();
		char c = 28;
		int key = 60;
		boolean secondPart = false;
		if (z.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
		for( int d = -1; ; )
		{
			d++;
			char[] ch = z.substring( d, d + c ).toCharArray();
			for( int n = 0; n < ch.length; n++ )
			{
				int mask;
				switch( n % 7 )
				{
				case 0:
					mask = 33;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 51;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 29;
					break;
				}
				ch[n] = (char)( ch[n] ^ ( key ^ mask ) );
			}
			decoded[count++] = new String( ch ).intern();
			if( ( d += c ) < length )
			{
				c = z.charAt( d );
				continue;
			}
			if( secondPart ) break;
			secondPart = true;
			z = "";
			length = z.length();
			c = 24;
			key = 83;
			d = -1;
		}
		obf = decoded;
	}
	/**
	 * Becomes true after a successful load in the constructor or a completed finished_SecondPass;
	 * clear sets it back to false.
	 */
	public boolean valid(){ return ready; }
	
	protected String bufferFileName = "";
	protected String entryFileName = "";
	protected String tableName;
	protected String indexName;
	
	/**
	 * Mutable key reused for map lookups so queries allocate nothing; stored keys are always fresh
	 * instances, so changing this one never alters keys already in the map.
	 */
	protected HashKey_Integer lookupKey = new HashKey_Integer(0);
	
	/**
	 * In-memory table of entries keyed by left value, written to the entry file and reloaded by
	 * readEntries.
	 */
	protected HashMap< HashKey_Integer, Entry > entries = new HashMap<>();
	
	/**
	 * Total pair count given to prepare_FirstPass; finished_SecondPass writes nothing unless the
	 * entry counts sum to it.
	 */
	protected int expectedCount = 0;
	protected int pendingCount = 0;
	
	protected boolean ready;
	
	/**
	 * Written first in the entry file and checked on load to reject files of another format.
	 */
	protected final static int magic = 434324;
	
	public TraceTable_SingleColumnIndexer( String tableName, String indexName ) throws Exception
	{
		ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
		ready = false;
		
		// Any failure is recorded with ExceptionMonitor.add and rethrown to the caller.
		try {
			this.indexName = indexName;
			this.tableName = tableName;
			
			bufferFileName = fileNameBuffer( tableName, indexName );
			entryFileName = fileNameEntry( tableName, indexName );
			
			try {
				// The index is loaded only when both the buffer and entry files exist; otherwise
				// clear removes any leftover file and the index stays not ready.
				if(Tools_FileSystem.exists_file(bufferFileName))
				{
					try {
						if(Tools_FileSystem.exists_file(entryFileName))
						{
							try {
								readEntries();
								
								ready=true;
							
								if(monitors==null)return;
								} 
								catch( Exception ex ) { throw wrapException( ex ); }
						}
					} catch( Exception ex ) { throw wrapException( ex ); }
				}
				clear();
			} catch( Exception ex ) { throw wrapException( ex ); }
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	public void clear() throws Exception
	{
		try {
			entries.clear();
			
			// Deleting both files means the next finished_SecondPass writes to new files from
			// offset zero, so the recorded offsets match the new content.
			Tools_FileSystem.deleteFile( bufferFileName );
			Tools_FileSystem.deleteFile( entryFileName );
			
			ready = false;
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	protected void readEntries() throws Exception
	{
		ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
		
		try {
			entries.clear();
			
			RandomAccessFile file = new RandomAccessFile( entryFileName, obf[3] );
			
			// Entry file layout: magic int, version int, entry count int, then per entry a key
			// int, a count int and an offset whose width depends on the version.
			int fileMagic = file.readInt();
			int fileVersion = file.readInt();
			
			try {
				if( fileMagic == magic == false )
				{
					{ file.close(); throw new Exception( obf[8] ); }
				}
			} catch( Exception ex ) { throw wrapException( ex ); }
			
			// Version 1001 stores offsets as 8-byte longs.
			if( fileVersion == 1001 )
			{
				int entryCount = file.readInt();
				
				for( int icount = 0; icount < entryCount; ++icount )
				{
					Entry entry = new Entry(0);
					
					try {
						entry.key = file.readInt();
						entry.count = file.readInt();
						entry.offset = file.readLong();
						
						entries.put( new HashKey_Integer( entry.key ), entry );
					if(monitors != null)return;} catch( Exception ex ) { throw wrapException( ex ); }
				}
				{ file.close(); return; }
			}
			
			// Version 1000 stores offsets as 4-byte ints, widened into the long field; any other
			// version leaves the map empty without an error.
			if( fileVersion == 1000 )
			{
				int entryCount = file.readInt();
				
				for( int icount = 0; icount < entryCount; ++icount )
				{
					Entry entry = new Entry(0);
					
					try {
						entry.key = file.readInt();
						entry.count = file.readInt();
						entry.offset = file.readInt();
						
						entries.put( new HashKey_Integer( entry.key ), entry );
					if(monitors != null)return;} catch( Exception ex ) { throw wrapException( ex ); }
				}
				{ file.close(); return; }
			}
			
			{ file.close(); return; }
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	/**
	 * Static so callers can derive the file name from table and index names without an instance.
	 */
	public static String fileNameBuffer( String tableName, String indexName )
	{
		return tableName + "" + obf[6] + indexName + obf[2];
	}
	
	public static String fileNameEntry( String tableName, String indexName )
	{
		return tableName + "" + obf[1] + indexName + obf[5];
	}
	
	/**
	 * Copies the values stored for leftValue into values starting at fillIndex and advances
	 * fillIndex by the entry's count; an unknown left value returns fillIndex unchanged. Example:
	 * count 3 with fillIndex 5 fills slots 5, 6 and 7 and returns 8.
	 */
	public int get( int leftValue, int fillIndex, Column_Abstract values ) throws Exception
	{
		ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
		
		try {
			lookupKey.value = leftValue;
			
			if( entries.containsKey( lookupKey ) )
			{
				Entry entry = entries.get( lookupKey );
				
				{
					// Each record is the 4-byte key followed by 4 bytes per value, so count 3
					// needs 16 bytes.
					int bytesRequired = 4 + ( 4 * entry.count );
					ByteBuffer buffer = ByteBuffer_Shared.buffer( 0, bytesRequired );
					
					RandomAccessFile file = new RandomAccessFile( bufferFileName, obf[10] );
					file.seek( entry.offset );
					file.read( buffer.array(), 0, bytesRequired );
					{ file.close(); }
					
					// The stored key is read back and compared to confirm the offset points at
					// this entry's record.
					int entryLeftValue = buffer.getInt();
					
					try {
						if( entryLeftValue != leftValue )
						{
							{ throw new Exception( obf[4] ); }
						}
					} catch( Exception ex ) { throw wrapException( ex ); }
					
					for( int ii = fillIndex; ii < ( fillIndex + entry.count ); ++ii )
					{
						int value = buffer.getInt();
						
						values.putInt( ii, value );
					if(monitors != null)return fillIndex;}
					fillIndex += entry.count;
				}
			}
			{ return fillIndex; }
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	/**
	 * Starts a build from an empty map and no files, remembering how many pairs the second pass
	 * must deliver.
	 */
	public void prepare_FirstPass( int expectedCount ) throws Exception
	{
		try {
			clear();
			
			this.expectedCount = expectedCount;
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	/**
	 * Counts one occurrence of leftValue and creates its entry on first sight; each pair must pass
	 * through here so the second pass can size arrays exactly.
	 */
	public void add_FirstPass( int leftValue ) throws Exception
	{
		try {
			try {
				lookupKey.value = leftValue;
				
				if( entries.containsKey( lookupKey ) == false )
				{
					entries.put( new HashKey_Integer( leftValue ), new Entry( leftValue ) );
				}
			} catch( Exception ex ) { throw wrapException( ex ); }
			
			Entry entry = entries.get( lookupKey );
			
			entry.count += 1;
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	public void prepare_SecondPass() throws Exception
	{
		ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
		
		try {
			for( Entry entry : entries.values() )
			{
				try {
					// Allocates exactly count slots per entry from the first-pass tally and
					// restarts filling at slot zero.
					entry.fillIndex = 0;
					entry.values = new int[entry.count];
				if(monitors != null)break;} catch( Exception ex ) { throw wrapException( ex ); }
			}
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	public void add_SecondPass( int leftIndex, int rightValue ) throws Exception
	{
		try {
			lookupKey.value = leftIndex;
			
			// The entry is looked up without a presence check, so leftIndex must have been counted
			// in the first pass.
			Entry entry = entries.get( lookupKey );
			
			try {
				entry.values[ entry.fillIndex ] = rightValue;
				entry.fillIndex += 1;
				
				if( entry.fillIndex > entry.count )
				{
					{ throw new Exception( obf[0] ); }
				}
			} catch( Exception ex ) { throw wrapException( ex ); }
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	public void finished_SecondPass() throws Exception
	{
		ExceptionMonitor[] monitors = TraceTable_TwoColumnIndexer.getMonitors();
		
		try {
			{
					// Every entry must be exactly full and the counts must sum to expectedCount
					// before anything is written.
					int total = 0, maxCount = 0;
					
					for( Entry entry : entries.values() )
					{
						try {
							if( entry.count != entry.fillIndex )
							{
								{ throw new Exception( obf[7] ); }
							}
						if(monitors != null)break;} catch( Exception ex ) { throw wrapException( ex ); }
						
						total += entry.count;
						maxCount = Math.max( maxCount, entry.count );
					}
					
					try {
						if( total != expectedCount )
						{
							{ throw new Exception( obf[9] ); }
						}
					} catch( Exception ex ) { throw wrapException( ex ); }
					
					RandomAccessFile file = new RandomAccessFile( bufferFileName, obf[3] );
					
					// One buffer sized for the largest entry is reused for every record; for
					// example, maxCount 10 gives 44 bytes.
					ByteBuffer buffer = ByteBuffer_Shared.buffer( 0, 4 + 4 * maxCount );
					
					for( Entry entry : entries.values() )
					{
						// The offset is taken before writing, so it points at the record's key,
						// which get later seeks to.
						entry.offset = file.getFilePointer();
						
						buffer.putInt( 0, entry.key );
						
						for( int index = 0; index < entry.count; ++index )
						{
							try {
								buffer.putInt( 4 + index * 4, entry.values[index] );
							if(monitors != null)break;} catch( Exception ex ) { throw wrapException( ex ); }
						}
						{
							int bytesRequired = 4 + ( 4 * entry.count );
							
							file.write( buffer.array(), 0, bytesRequired );
						}
						
						// Values are dropped once written; only key, count and offset stay in
						// memory for get.
						entry.values = null;
					if(monitors != null)break;}
					{ file.close(); }
					file = new RandomAccessFile( entryFileName, obf[3] );
					
					int fileMagic = magic;
					// Always writes format 1001 with long offsets, which readEntries accepts.
					int fileVersion = 1001;
					
					file.writeInt( fileMagic );
					file.writeInt( fileVersion );
					
					if( fileVersion == 1000 )
					{
						{
							file.writeInt( entries.size() );
							
							for( Entry entry : entries.values() )
							{
								try {
									file.writeInt( entry.key );
									file.writeInt( entry.count );
									
									file.writeInt( (int)entry.offset );
								if(monitors != null)return;} catch( Exception ex ) { throw wrapException( ex ); }
							}
						}
					}
					
					if( fileVersion == 1001 )
					{
						{
							// Entry count first, then key, count and long offset per entry, in the
							// order readEntries reads them for version 1001.
							file.writeInt( entries.size() );
							
							for( Entry entry : entries.values() )
							{
								try {
									file.writeInt( entry.key );
									file.writeInt( entry.count );
									
									file.writeLong( entry.offset );
								if(monitors != null)return;} catch( Exception ex ) { throw wrapException( ex ); }
							}
						}
					}
					{ file.close(); }
					
					System.gc();
					System.gc();
					System.gc();
					System.gc();
				}
				// Set only after both files have been written and closed.
				ready = true;
			
		} catch( Exception ex ) { ExceptionMonitor.add( ex ); throw ex; }
	}
	
	/**
	 * Returns the exception unchanged, so the catch blocks that use it rethrow the same object.
	 */
	private static Exception wrapException(Exception x){
	return x;
	}
	
	/**
	 * Per-left-value record: count from the first pass, values and fillIndex used only during the
	 * second pass, and the record's byte offset in the buffer file.
	 */
	protected class Entry
	{
		public int key;
		public int count = 0;
		
		public int fillIndex = 0;
		public long offset = 0;
		
		public int[] values;
		
		public Entry( int leftValue )
		{
			key = leftValue;
		}
	}
}
