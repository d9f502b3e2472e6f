/*
 * Keeps an in-memory list of labelled entries and persists it to a binary file. Callers add
 * entries with addEntry, look them up with findEntry or getNames, and round-trip the whole list
 * with save and load. The file holds a magic int, a format version and an entry count, followed by
 * each StoredEntry's own versioned record. load empties the list before reading anything, so a
 * missing file or a wrong magic number leaves the store empty rather than stale.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class EntryStore
{
  /**
   * Stores count in slot and leaves values at their default 100 zeros; slot is not written by
   * StoredEntry.write, so it does not survive save/load.
   */
  public StoredEntry addEntry( String label, int count, int channel, boolean flag )
  {
    try
    {
      StoredEntry entry = new StoredEntry();

      entry.label = label;
      entry.channel = channel;
      entry.slot = count;
      entry.active = flag;

      entries.add( entry );

      return entry;
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
      return null;
    }
  }

  /**
   * Returns the first entry whose label matches case-insensitively and whose channel and active
   * flag match exactly; a null label returns null before the scan.
   */
  public StoredEntry findEntry( String label, int channel, boolean flag )
  {
    try
    {
      if( label == null )
        return null;

      for( StoredEntry entry : entries )
      {
        if( entry.label.equalsIgnoreCase( label ) )
          if( ( channel == entry.channel ) && ( flag == entry.active ) )
            return entry;
      }
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }
    return null;
  }

  /**
   * Builds the distinct labels in first-seen order, comparing case-insensitively, so "Ab" then
   * "AB" yields only "Ab"; each entry is checked against the whole list built so far.
   */
  public ArrayList<String> getNames( )
  {
    try
    {
      ArrayList<String> list = new ArrayList<String>();
      for( StoredEntry entry: entries )
      {
        boolean flag = false;

        for( String name : list )
          flag = flag || name.equalsIgnoreCase( entry.label );

        if( !flag )
          list.add( entry.label );
      }
      return list;
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }
    return null;
  }

  /**
   * fileModes[1] opens the file for writing; the write sequence here must mirror the read sequence
   * in load and in the StoredEntry reader constructor.
   */
  public void save( String fn )
  {
    try
    {
      RandomAccessFile writer = new RandomAccessFile( fn, fileModes[1] );
      int id = 466378;
      int version = 1000;

      writer.writeInt( id );
      writer.writeInt( version );

      // Only version 1000 has a layout; the switch lets load tell formats apart by the version int
      // written just above.
      switch( version )
      {
        case 1000:
        {
          writer.writeInt( entries.size() );
          for( StoredEntry entry : entries )
            entry.write( writer );
          break;
        }
      }
      writer.close( );
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }

  }

  /**
   * Clearing first means every early return or caught exception leaves an empty or partially
   * filled list.
   */
  public void load( String fn )
  {
    try
    {
      entries.clear( );
      if( !Tools_FileSystem.exists_file( fn ) )
        return;

      RandomAccessFile reader = new RandomAccessFile( fn, fileModes[0] );
      int id = reader.readInt();
      // A file that does not start with the same magic int that save writes is ignored.
      if( id != 466378 )
      {
        reader.close();
        return;
      }
      int version = reader.readInt();

      switch( version )
      {
        case 1000:
        {
          int loop = reader.readInt();
          for( int i = 0; i < loop; i++ )
          {
            StoredEntry entry = new StoredEntry( reader );
            if( entry.loaded )
              entries.add( entry );
            else
              loop = 100000;
          }
          break;
        }
      }
      reader.close( );
    }
    catch( Exception e )
    {
      ExceptionMonitor.add( e );
    }
  }

  /**
   * One persisted record. Its write order is version, channel, values length, active, label, then
   * each value; slot and pending are not stored.
   */
  public static class StoredEntry
  {
    /**
     * Sets loaded to false for an unknown record version or any read failure, and load uses that
     * flag to decide whether to keep the entry.
     */
    public StoredEntry( RandomAccessFile reader )
    {
      try
      {
        loaded = false;

        int version = reader.readInt();

        switch( version )
        {
          case 1000:
          {
            channel = reader.readInt( );

            int loop = reader.readInt( );
            // Reuses the default 100-element array when the stored length is also 100, otherwise
            // allocates one of the stored size.
            if( loop != values.length )
              values = new int[loop];

            active = reader.readBoolean( );
            label = reader.readUTF( );

            for( int i = 0; i < values.length; i++ )
              values[i] = reader.readInt( );

            loaded = true;
            break;
          }
          default:
          {
            loaded = false;
            break;
          }
        }
      }
      catch( Exception e )
      {
        loaded = false;
      }
    }

    public StoredEntry( )
    {
    }

    public void write( RandomAccessFile writer )
    {
      try
      {
        int version = 1000;

        writer.writeInt( version );

        switch( version )
        {
          case 1000:
          {
            writer.writeInt( channel );
            writer.writeInt( values.length );
            writer.writeBoolean( active );
            writer.writeUTF( label );
            for( int i = 0; i < values.length; i++ )
              writer.writeInt( values[i] );
            break;
          }
        }
      }
      catch( Exception e )
      {
        ExceptionMonitor.add( e );
      }
    }

    /**
     * Never returns less than 1, so an all-zero or empty values array gives 1, and {0, 7, 3} gives
     * 7.
     */
    public int getMaxValue( )
    {
      int value = 1;

      for( int i = 0; i < values.length; i++ )
        value = Math.max( value, values[i] );

      return value;
    }

    public String label;
    public int slot;
    public int channel = -9999;
    public int[] values = new int[100];
    public boolean active;
    public boolean pending = false;
    public boolean loaded = true;
  }

  public ArrayList<StoredEntry> entries = new ArrayList<StoredEntry>( );

  /**
   * fileModes[0] is the mode passed when opening a file in load, fileModes[1] the mode passed in
   * save.
   */
  private static final String fileModes[];
  // decodes the string table
  static
  {
    String ui[] = new String[2];
    int n = 0;
    String d = "";
    int j = "".length();
    char c = '\002';
    int k = -1;
    if (d.isEmpty()) { java.util.Arrays.fill(ui, ""); } else
    while( true )
    {
      k++;
      char ac[] = d.substring( k, k + c ).toCharArray();
      int l = 26;
      for( int i2 = 0; i2 < ac.length; i2++ )
      {
        char c2 = ac[ i2 ];
        int kk;
        switch( i2 % 7 )
        {
        case 0:
          kk = 59;
          break;
        case 1:
          kk = 78;
          break;
        case 2:
          kk = 120;
          break;
        case 3:
          kk = 32;
          break;
        case 4:
          kk = 35;
          break;
        case 5:
          kk = 86;
          break;
        default:
          kk = 100;
          break;
        }
        ac[ i2 ] = (char)( c2 ^ ( l ^ kk ) );
      }
      ui[ n++ ] = ( new String( ac ) ).intern();
      if( ( k += c ) < j )
        c = d.charAt( k );
      else
        break;
    }
    fileModes = ui;
  }
}
