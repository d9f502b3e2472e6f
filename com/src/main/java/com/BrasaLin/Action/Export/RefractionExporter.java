/*
 * Exports refraction shot, receiver and trace data from a RefractionHelper into three
 * little-endian binary files inside a freshly recreated directory. execute deletes old output,
 * recreates the directory, then calls writeShots for the shot table, again for the receiver table,
 * and finally writeTraces. writeShots fills shotIndex or recIndex with the ids of the rows it
 * wrote, and writeTraces reads both maps, so the trace step must run after both shot-table writes.
 * When filterEnabled is set and a regionFilter is given, only rows whose x and y fall inside the
 * polygon are exported, and a trace is kept only when both its shot and receiver ids were
 * exported.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Paintables.Polygon;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class RefractionExporter extends ActionBase{ 
	
// Method Vars
	  public String directory;

// Extra Parameters
	  public boolean filterEnabled = false;
	  /**
	   * Consulted only when filterEnabled is true; rows are tested on their x and y column values.
	   */
	  public Polygon regionFilter = null;

// Calculated Variables
	  public RefractionHelper refraction = null;
		/**
		 * Maps each exported shot id to its row in the shot table; filled by writeShots and read
		 * by writeTraces.
		 */
		HashMap_Integer shotIndex = new HashMap_Integer();
		/**
		 * Same as shotIndex, but for receiver ids from the receiver table.
		 */
		HashMap_Integer recIndex = new HashMap_Integer();
		/**
		 * Text table, built in the static initializer, from which file names, column names, the
		 * label and messages are taken by index.
		 */
		private static final String[] strings;

		// Decodes the string table used by this class.
		static {
			// Sized to 42 so every index used in this class, up to 41, is in range.
			String[] decoded = new String[42];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\t';
			int position = -1;
			if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
			outer: while (true) {
				int key = 24;
				position++;
				String chunk = encoded.substring(position, position + chunkLength);
				int stage = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (stage) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = "".length();
									chunkLength = '\r';
									position = -1;
									break;
							}
							key = 78;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						int mask;
						switch (index % 7) {
							case 0:
								mask = 84;
								break;
							case 1:
								mask = 9;
								break;
							case 2:
								mask = 93;
								break;
							case 3:
								mask = 111;
								break;
							case 4:
								mask = 108;
								break;
							case 5:
								mask = 104;
								break;
							default:
								mask = 125;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
						index++;
					}
				}
			}
		}
		
		{	
			// Sets the inherited action properties when an instance is created, with the label
			// taken from the string table.
			enabled = true;
			label = strings[12];
			checked = false;
			flags = 512;
		}
		
		@Override
		public boolean execute(IProgressMonitor progressMonitor)	{
			
			int[] intsInt = ShotEnsembleExporter.getSharedIntBuffer();
			
			try {
	      // Prepare
	      String shotFile = directory + strings[0];
	      String recFile = directory + strings[14];
	      String traceFile = directory + strings[7];
	      
	      // Delete any old files/directories
	      final File trFile = new File(traceFile);
	      // The three files are removed before the directory because File.delete only removes an
	      // empty directory; any failed delete aborts the export with the path in the message.
	      if (trFile.exists()) {
	        boolean delRes = trFile.delete();
	        if (delRes == false) {
	          throw new Exception(strings[25] + traceFile);
	        }
	      }
	      
	      final File shFile = new File(shotFile);
	      if (shFile.exists()) {
	        boolean delRes = shFile.delete();
	        if (delRes == false) {
	          throw new Exception(strings[35] + shotFile);
	        }
	      }
	      
	      final File rcFile = new File(recFile);
	      if (rcFile.exists()) {
	        boolean delRes = rcFile.delete();
	        if (delRes == false) {
	          throw new Exception(strings[35] + recFile);
	        }
	      }
	      
	      // If anything else remains in the directory, delete fails here and the export stops
	      // before mkdir is tried.
	      final File dirFile = new File(directory);
	      if (dirFile.exists()) {
	        boolean delRes = dirFile.delete();
	        if (delRes == false) {
	          throw new Exception(strings[35] + directory);
	        }
	      }
	      
	      // Use the assigned refraction, or the current one when none is assigned.
	      RefractionHelper helper;
	      // A null refraction field falls back to the shared RefractionHelper instance.
	      if (refraction == null) {
	        helper = RefractionHelper.getInstance();
					if (intsInt == null) {
						helper = refraction;
					}
				}
	      else {
	        helper = refraction;
	      }
	      
	      Table_Abstract shotTable = helper.getShotTable();
	      Table_Abstract recTable = helper.getRecTable();
	      
	      // These counts are only printed; writeShots reads the row count again for its own
	      // buffer.
	      final int shotRows = shotTable.row_count();
	      final int recRows = recTable.row_count();
	      
	      // Create the directory.
	      try {
	        System.out.println(strings[27] + Integer.toString(shotRows));
	        System.out.println(strings[17] + Integer.toString(recRows));
	        // mkdir returns false rather than throwing, so the result is checked and turned into
	        // an exception.
	        final boolean tstMkdir = dirFile.mkdir();
	        if (tstMkdir == false) {
	          throw new Exception(strings[3] + directory);
	        }
	      }
	      catch (final Exception e) {
	        
	        // Rethrown so the outer catch reports it and execute returns false.
	        throw e;
	      }
	      
	      System.out.println(strings[40]);
	      // Shot and receiver files must be written first, since they fill the two maps that
	      // writeTraces filters on.
	      writeShots(shotTable, shFile, shotIndex);
	      
	      System.out.println(strings[41]);
	      writeShots(recTable, rcFile, recIndex);
	      
	      System.out.println(strings[6]);
	      writeTraces(helper, trFile);
	      
	      System.out.println(strings[32]);
	    }
	    catch (final Exception e) {
	      
	      // Any failure, including the checks thrown above, is reported to ExceptionMonitor and
	      // becomes a false result instead of propagating.
	      ExceptionMonitor.add(e);
	      
	      return false;
	    }
			return true;
	    
		}
	    

	    
	  // ********************************
	  // Private Support Routines
	  // ********************************
	  
	  private void writeShots(final Table_Abstract table, final File shotFile, HashMap_Integer index) throws Exception {
	    
			int[] intsInt = ShotEnsembleExporter.getSharedIntBuffer();
	    // Writes one fixed-size record per kept row of the table into shotFile and records each
	    // kept row's id in index.
	    try {
	      // Create/open the file.
	      final FileOutputStream outstr = new FileOutputStream(shotFile);
	      try {
	        if (shotFile.exists() == false) {
	          boolean tstNew = shotFile.createNewFile();
	          if (tstNew == false) {
	            throw new Exception(strings[20] + shotFile.getAbsolutePath());
	          }
	        }
	      }
	      catch (final Exception e) {
	        throw e;
	      }
	      
	      // Obtain the channel from the file.
	      final FileChannel chan = outstr.getChannel();
	      
	      // Allocate one fixed-size record per row.
	      final int rowCount = table.row_count();
	      // Each record is 6 ints (24 bytes) plus 6 doubles (48 bytes) = 72 bytes, so 1000 rows
	      // need a 72000-byte buffer; rowCount must stay at or below 29,826,161 for the product to
	      // fit in an int.
	      final int traceSize = 72; // bytes per record
	      
	      final int bytsInHeader = rowCount * traceSize;
	      
	      final ByteBuffer buf = ByteBuffer.allocate(bytsInHeader);
	      // Every int, float and double in the output is stored little-endian.
	      buf.order(ByteOrder.LITTLE_ENDIAN);
	      
	      // The id column name is the table's own name plus a suffix, so the shot and receiver
	      // tables resolve different id columns.
	      final String fldname = table.name() + strings[36];
	      final int fldindex = table.column_indexOfColumn(fldname);
	      final int t2 = table.column_indexOfColumn(strings[23]);
	      final int esp = table.column_indexOfColumn(strings[29]);
	      final int dit = table.column_indexOfColumn(strings[30]);
			  final int t1 = table.column_indexOfColumn(strings[18]);
			  final int x = table.column_indexOfColumn(strings[39]);
			  final int y = table.column_indexOfColumn(strings[11]);
			  final int z = table.column_indexOfColumn(strings[21]);
			  
			  
			  // -999 marks an absent optional column; the negative checks below then write 0.0 in
			  // its place so the record keeps its 72-byte size.
			  int surHeiField = -999;
	      if(table.column_exists(strings[37])){
					surHeiField = table.column_indexOfColumn(strings[4]);
	      }
	      
			  int surBelRef = -999;
	      if(table.column_exists(strings[2])){
					surBelRef = table.column_indexOfColumn(strings[19]);
	      }
	      
			  int datElev = -999;
	      if(table.column_exists(strings[33])){
	        datElev = table.column_indexOfColumn(strings[26]);
	      }

	      writeRecords: {
	  		for (int irow = 0; irow < rowCount; irow++) {

					boolean intsUtil = true;
					if (intsInt == null) {
						break writeRecords;
					}
		      // Without a filter every row is kept; with one, a row is kept only when its x,y
		      // point lies inside the polygon.
		      if (filterEnabled && regionFilter != null) {
		        intsUtil = false;
						
		        final double startX = table.getDouble(irow, x);
						
		        final double startY = table.getDouble(irow, y);
		        // Check if it is inside the polygon
		        if (regionFilter.contains(startX, startY)) {
		          intsUtil = true;
		        }
		      }
		      
		      if (intsUtil) {
		        // Only kept rows enter the map, which is what later limits the traces to exported
		        // shots and receivers.
		        index.put(table.getInt(irow, fldindex),irow);
		        // Each record opens with the constant 90909, followed by the id, the four int
		        // columns and the x, y and z doubles.
		        buf.putInt(90909);
		        buf.putInt(table.getInt(irow, fldindex));
		        buf.putInt(table.getInt(irow, esp )); // esp
		        buf.putInt(table.getInt(irow, dit )); //dit
		        buf.putInt(table.getInt(irow, t1 )); //t1
		        buf.putInt(table.getInt(irow, t2 )); //t2
		        buf.putDouble(table.getDouble(irow, x )); //x
		        buf.putDouble(table.getDouble(irow, y )); //y
		        buf.putDouble(table.getDouble(irow, z )); //z
		 
		        // The three optional doubles always follow in this order, each as 0.0 when its
		        // column is missing.
		        if (surHeiField >= 0) {
		          buf.putDouble((table.getDouble(irow, surHeiField)));
						}
		        else {
		          buf.putDouble((0.0));
		        }
		        
		        if (surBelRef >= 0) {
		         buf.putDouble((table.getDouble(irow, surBelRef)));
						}
		        else {
		          buf.putDouble((0.0));
		        }
		        
		        if (datElev >= 0) {
		         buf.putDouble((table.getDouble(irow, datElev)));
						}
		        else {
		          buf.putDouble((0.0));
		        }
		      }
		    }
	      
	      // Flip the buffer and write into the file.
	      buf.flip();
	      // After flip the write covers only the bytes put, so space left by filtered-out rows is
	      // not written.
	      chan.write(buf);
	      }
	      // Close the channel and the stream.
	      chan.close();
	      outstr.flush();
	      outstr.close();
	    }
	    catch (final Exception e) {
	      
	      throw e;
	    }
	  }
	  
	  private void writeTraces(final RefractionHelper refraction, final File traceFile) throws Exception {
	    
			int[] intsInt = ShotEnsembleExporter.getSharedIntBuffer();
	    
	    try {
	      // Writes one 12-byte record per trace whose shot and receiver were both exported.
	      final ITraceTable traceTable = refraction.getDataset().traceTable();
	      
	      try {
	        // Each of the four required trace columns is checked in turn, and the first missing
	        // one throws its own message before any trace file is opened.
	        if (traceTable.column_exists(strings[22]) == false) {
	          throw new Exception(strings[38]);
	        }
	      }
	      catch (final Exception e) {
	        throw e;
	      }
	      
	      try {
	        if (traceTable.column_exists(strings[9]) == false) {
	          throw new Exception(strings[31]);
	        }
	      }
	      catch (final Exception e) {
	        throw e;
	      }
	      
	      try {
	        if (traceTable.column_exists(strings[1]) == false) {
	          throw new Exception(strings[10]);
	        }
	      }
	      catch (final Exception e) {
	        throw e;
	      }
	      
	      try {
	        if (traceTable.column_exists(strings[28]) == false) {
	          throw new Exception(strings[34]);
	        }
	      }
	      catch (final Exception e) {
	        throw e;
	      }
	      
	      // These three column indexes give the shot id, receiver id and float value read for
	      // every trace row.
	      final int sflfield = traceTable.column_indexOfColumn(strings[15]);
	      final int gidfield = traceTable.column_indexOfColumn(strings[8]);
	      final int itrifild = traceTable.column_indexOfColumn(strings[13]);
	      traceTable.column_indexOfColumn(strings[23]);
	      
	      // The trace table count is a long, so the loop index is a long as well.
	      final long rowcount = traceTable.rowCount();
	      
	      // Create/open the file.
	      final FileOutputStream outstr = new FileOutputStream(traceFile);
	      try {
	        if (traceFile.exists() == false) {
	          boolean tstNew = traceFile.createNewFile();
	          if (tstNew == false) {
	            throw new Exception(strings[16] + traceFile.getAbsolutePath());
	          }
	        }
	      }
	      catch (final Exception e) {
	        throw e;
	      }
	      
	      // Obtain the channel from the file.
	      final FileChannel chan = outstr.getChannel();
	      
	      final int prebytes = 12; // num pre-bytes
	      
	      // Reused for every record: two ints and one float fill exactly these 12 bytes.
	      final ByteBuffer buf = ByteBuffer.allocate(prebytes);
	      buf.order(ByteOrder.LITTLE_ENDIAN);
	      
	      buf.flip();
	      chan.write(buf);
	      buf.clear();
	      
	      for (long irow = 0; irow < rowcount; irow++) {
	        
	        final int sfl = traceTable.getInt(irow, sflfield);
	        final int gfgn = traceTable.getInt(irow, gidfield);
	        
	        // Rows with a value of zero or below are skipped by the test that follows.
	        final float itri = traceTable.getFloat(irow, itrifild);
	        
				if (intsInt == null) {
					return;
				}
				
				// Only write traces whose shot and receiver were exported.
				if (itri > 0. && shotIndex.containsKey(sfl))
				{
					// Reached only when the value is positive and the shot id is in shotIndex; the
					// receiver id must also be in recIndex.
					if (recIndex.containsKey(gfgn))
					{
							buf.putInt(sfl);
							
							buf.putInt(gfgn);
							
							buf.putFloat(itri);
					
							// flip, write and clear per record, so the 12-byte buffer never
							// overflows; for example, 5 matching rows produce a 60-byte file.
							buf.flip();
							chan.write(buf);
							buf.clear();
							
							// Progress prints only when the row index is a multiple of 100000 and
							// that row was also written, so rows 0 or 200000 print only if kept.
							if (irow % 100000 == 0)
							{
							System.out.println(strings[24] + irow);
							}
					}
				}
	        
	      }
	      
       // Close the channel and the stream.
	      chan.close();
	      // The channel is closed before the stream is flushed and closed.
	      outstr.flush();
	      outstr.close();
	    }
	    catch (final Exception e) {
	      throw e;
	    }
	  }
	  
	}
