/*
 * Wraps an on-disk trace table with two single-column indexers (held in shotIndex and
 * receiverIndex) that map a column value to the rows holding it. The constructor opens the table
 * and builds any indexer that is not valid, as long as its column exists. Range and list lookups
 * use an indexer when one applies and otherwise scan the table. Either way they collect matching
 * row numbers into rowIndices and preparedCount. The populate methods hand those rows to the
 * table, and setIntValueUsingPreparedIndices writes into whichever rows the most recent prepare or
 * indexed populate call left there.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.List;

public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper {

    protected TraceTable_Huge table;
    protected TraceTable_Huge_SingleColumnIndexer shotIndex;
    protected TraceTable_Huge_SingleColumnIndexer receiverIndex;

    /**
     * Reused across calls and never cleared, so only the first preparedCount entries are current;
     * later entries may be left over from an earlier, larger lookup.
     */
    protected Column_Long rowIndices = new Column_Long();
    protected int preparedCount = 0;

    // Column and file names, stored encoded and decoded once at class load
    private static final String[] STRINGS;

    static {
        // Both unpack calls write into this one array. The second call starts at the slot count
        // returned by the first, so together they fill slots 0 to 5 in order.
        String[] decoded = new String[6];
        int count = 0;
        count = unpackStrings("", 6, 109, decoded, count);
        unpackStrings("", 5, 68, decoded, count);
        STRINGS = decoded;
    }

    // Each entry is a run of encoded chars; after it, one char holds the length of the next run
    private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = 0;
        // An empty input fills every slot of target, including any already set, and returns count
        // unchanged.
        if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
        while (true) {
            // Example with firstLength 3 and a six-char input: chars 0 to 2 are decoded, char 3
            // gives the next run length 2, chars 4 to 5 are decoded, then pos reaches 6 and count
            // has grown by two.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // i counts from zero within each run, so the mask sequence restarts for every run.
                chars[i] = (char) (chars[i] ^ (key ^ maskAt(i)));
            }
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= length) {
                return count;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
    }

    private static int maskAt(int position) {
        // The mask repeats every seven positions, so positions 0 and 7 get the same value.
        switch (position % 7) {
            case 0:
                return 17;
            case 1:
                return 96;
            case 2:
                return 38;
            case 3:
                return 34;
            case 4:
                return 32;
            case 5:
                return 74;
            default:
                return 36;
        }
    }

	/**
	 * Both accessors return null if the constructor failed before creating that indexer.
	 */
	public TraceTable_Huge_SingleColumnIndexer receiverIndexer() { return receiverIndex; 	}
	public TraceTable_Huge_SingleColumnIndexer shotIndexer() { return shotIndex; 	}

    public TraceTable_Huge_Wrapper(String path) {
        try {
            // Any exception from here on is only recorded by the outer catch and not thrown, so
            // fields not yet assigned when it happens stay null.
            table = new TraceTable_Huge(path, STRINGS[4]);
            receiverIndex = new TraceTable_Huge_SingleColumnIndexer(path, STRINGS[3]);
            // An invalid indexer is rebuilt from the table only when its column exists; otherwise
            // it stays invalid, and lookups on that column fall back to scanning.
            if(!receiverIndex.valid()) {
                    try {
                        if( table.column_exists( STRINGS[3] ) )
                            createIndex(receiverIndex, STRINGS[3]);
                    } catch (Exception ex) {
                        throw ex;
                    }
            }
            shotIndex = new TraceTable_Huge_SingleColumnIndexer(path, STRINGS[0]);
            if( !shotIndex.valid()) {
                try {
                    if( table.column_exists(STRINGS[0]) )
                        createIndex(shotIndex, STRINGS[0]);
                } catch (Exception ex) {
                    throw ex;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void recreateReceiverIndex() {
        try {
            // A failure here is recorded but not propagated to the caller.
            createIndex(receiverIndex, STRINGS[2]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void recreateIndexers() {
        try {
            // If rebuilding the first indexer throws, the second is not rebuilt.
            createIndex(shotIndex, STRINGS[0]);
            createIndex(receiverIndex, STRINGS[3]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    @Override
    public void exportColumn(String columnName, boolean roundFloats) {
        // Writes every value of a column to a file beside the table, one value per line

        try {
            if (table.column_exists(columnName) == false)
                return;

            // Int and Short columns are read with getInt, and every other type with getFloat.
            int columnIndex = table.column_indexOfColumn(columnName);
            DataType dataType = table.column_type(columnIndex);
            boolean storedAsInt = dataType == DataType.Int || dataType == DataType.Short;

            // The output file name is the table path, then the column name, then a fixed suffix.
            PrintWriter outputWriter = new PrintWriter(new BufferedWriter(new FileWriter(table.path() + "" + columnName + STRINGS[5])));

            for (long i = 0; i < table.rowCount(); i++) {
                if (storedAsInt)
                    outputWriter.println(Integer.toString(table.getInt(i, columnIndex)));
                else {
                    float value = table.getFloat(i, columnIndex);
                    // Math.round on a float rounds half up, so 2.5 is written as 3 and -2.5 as -2.
                    if (roundFloats)
                        outputWriter.println(Integer.toString(Math.round(value)));
                    else
                        outputWriter.println(Float.toString(value));
                }
                // Prints progress at row 0 and every 100000 rows after it.
                if (i % 100000 == 0) System.out.println(" " + i);
            }
            outputWriter.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void populateEnsemble(Ensemble outputCube, String inlineHeader, int inlineStart,
                                 int inlineStride, String crosslineHeader, int crosslineStart, int crosslineStride) throws Exception{
        try {
            long start = System.currentTimeMillis();
            table.populateEnsemble(outputCube, inlineHeader, inlineStart, inlineStride, crosslineHeader, crosslineStart, crosslineStride);
            long end = System.currentTimeMillis();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }

    @Override
    public void prepareIndexColumn(String columnName, int start, int last) throws Exception {
        // don't populate the Ensemble, but rather cache which traces are of interest to be looked up later. *** NOT THREADED. ***
        try {
            // Resetting the count means this call replaces any rows prepared earlier.
            preparedCount = 0;
            if (columnName.equalsIgnoreCase(STRINGS[1]) && shotIndex.valid()) {
                for (int inline = start; inline <= last; inline++) {
                    // Each get appends the rows for one value at position preparedCount and
                    // returns the new count. For start 10 and last 12, values 10, 11 and 12 are
                    // looked up in turn, and if start is greater than last nothing is collected.
                    preparedCount = shotIndex.get(inline, preparedCount, rowIndices);
                }
            }
            else if (columnName.equalsIgnoreCase(STRINGS[3]) && receiverIndex.valid()) {
                for (int x = start; x <= last; x++) {
                    preparedCount = receiverIndex.get(x, preparedCount, rowIndices);
                }
            } else {
                // Without a usable indexer every row is scanned and the bounds are inclusive. For
                // start 5 and last 7 with row values 4, 6, 7, 9, rows 1 and 2 are kept and
                // preparedCount ends at 2.
                int columnIndex = table.column_indexOfColumn(columnName);

                for (long row = 0; row < table.rowCount(); row++) {
                    int value = table.getInt(row, columnIndex);
                    if (value < start || value > last)
                        continue;
                    rowIndices.putLong(preparedCount, row);
                    preparedCount++;
                }
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void setIntValueUsingPreparedIndices(String columnName, int value ) throws Exception {
        try {
            // A missing column returns quietly without writing or throwing, leaving the prepared
            // rows untouched.
            if( table.column_exists(columnName) == false )
                return;
            int columnIndex = table.column_indexOfColumn(columnName);
            // Only rows from the most recent prepareIndexColumn or indexed populateEnsemble call
            // are written, so one of those must run first.
            for( int t = 0 ; t < preparedCount ; t++ ) {
                long row = rowIndices.getLong(t);
                try {
                    table.putInt(row, columnIndex, value);
                } catch (Exception exc) {
                    throw exc;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void populateEnsemble(Ensemble outputCube, String columnName, int start, int last) throws Exception {
        try {
            if (columnName.equalsIgnoreCase(STRINGS[0]) && shotIndex.valid()) {
                // The indexed branches overwrite rowIndices and preparedCount, so a later
                // setIntValueUsingPreparedIndices acts on these rows. The scanning branch leaves
                // them unchanged.
                preparedCount = 0;
                for (int inline = start; inline <= last; inline++) {
                    preparedCount = shotIndex.get(inline, preparedCount, rowIndices);
                }
                // Passes only the first preparedCount entries along, because rowIndices may hold
                // stale entries beyond them.
                table.populateEnsemble(outputCube, rowIndices, preparedCount);
            } else if (columnName.equalsIgnoreCase(STRINGS[3]) && receiverIndex.valid()) {
                preparedCount = 0;
                for (int x = start; x <= last; x++) {
                    preparedCount = receiverIndex.get(x, preparedCount, rowIndices);
                }
                table.populateEnsemble(outputCube, rowIndices, preparedCount);
            }
            else
                table.populateEnsemble(outputCube, columnName, start, last);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void populateEnsemble(Ensemble outputCube, String columnName, List<Integer> values) throws Exception {
        try {
            if (columnName.equalsIgnoreCase(STRINGS[0]) && shotIndex.valid()) {
                preparedCount = 0;
                // Values are looked up in list order with one get call per entry, so a value
                // listed twice is looked up twice.
                for (Integer val : values) {
                    preparedCount = shotIndex.get(val, preparedCount, rowIndices);
                }
                table.populateEnsemble(outputCube, rowIndices, preparedCount);
            } else if (columnName.equalsIgnoreCase(STRINGS[3]) && receiverIndex.valid()) {
                preparedCount = 0;
                for (Integer val : values) {
                    preparedCount = receiverIndex.get(val, preparedCount, rowIndices);
                }
                table.populateEnsemble(outputCube, rowIndices, preparedCount);
            }
            else
                table.populateEnsemble(outputCube, columnName, values);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }


    public void createIndex(TraceTable_Huge_SingleColumnIndexer index, String header) throws Exception {
        try {
            // Clearing comes before the column check, so asking for a missing column leaves the
            // indexer empty.
            index.clear();
            if( table.column_exists(header) == false )
                return;

            long rowCount = table.rowCount();
            // The indexer is told the total row count before the first pass, which hands it only
            // the values, one per row.
            index.prepare_FirstPass( rowCount );

            int columnIndex = table.column_indexOfColumn(header);
            for (long row = 0; row < rowCount; row++) {
                int value = table.getInt(row, columnIndex);
                index.add_FirstPass(value);
            }

            // The second pass reads the column again and gives each value together with its row
            // number. The calls must run in this order: prepare first pass, add first pass for
            // every row, prepare second pass, add second pass for every row, finish.
            index.prepare_SecondPass();
            for (long row = 0; row < rowCount; row++) {
                int value = table.getInt(row, columnIndex);
                index.add_SecondPass(value, row);
            }

            index.finished_SecondPass();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

	@Override
	public String path() { return table.path(); }

    @Override
    public ITraceTable traceTable() {
        return table;
    }
}
