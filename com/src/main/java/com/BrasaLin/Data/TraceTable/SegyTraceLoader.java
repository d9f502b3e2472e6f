/*
 * Writes a copy of each SEG-Y file referenced by the trace table, overwriting chosen trace-header
 * fields with values taken from the shot, receiver or trace tables. The constructor flags each
 * column spec, and on the first row resolveColumns binds every spec to a source column. processRow
 * opens the file through openSegy whenever sectionId changes, patches the current buffered trace,
 * and when a block is full it writes that block to the output and reads the next one. Rows must
 * arrive in trace order within each file, because sectionFlag has to equal the running traceIndex.
 * Otherwise the file is dropped.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionHelper.RefractionFileEntry;
import com.BrasaLin.Windows.Refraction.Database.DatabaseColumnsDialog.ColumnSpec;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

//==============================================================
// Loop over rows of the TraceTable.
// At each new batch, open the associated SEG-Y file and copy it
// block by block to an output file, writing the values of the
// selected table columns into the trace headers.
//==============================================================
public class SegyTraceLoader extends TraceTableAnalyzer
{
    // names and messages, decoded when the class is loaded
    private static final String[] columnNames2;

    static {
        // Names are stored as segments, each preceded by its length, and every character is XORed
        // with its part's key and with a mask that repeats every seven positions; the array holds
        // up to 16 names.
        String[] names = new String[16];
        int count = 0;
        String[] packedNames = {"", ""};
        int[] keys = {15, 89};
        for (int part = 0; part < packedNames.length; part++) {
            String packed = packedNames[part];
            // each entry is preceded by its length; the first entry has length 8
            int segmentLength = 8;
            int position = 0;
            if (packed.isEmpty()) { java.util.Arrays.fill(names, ""); } else
            while (true) {
                char[] chars = packed.substring(position, position + segmentLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0: mask = 36; break;
                        case 1: mask = 109; break;
                        case 2: mask = 102; break;
                        case 3: mask = 32; break;
                        case 4: mask = 14; break;
                        case 5: mask = 124; break;
                        default: mask = 82; break;
                    }
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask));
                }
                names[count++] = new String(chars).intern();
                position += segmentLength;
                if (position >= packed.length()) break;
                // The length of the next segment is the numeric value of the character at that
                // position, which is then skipped.
                segmentLength = packed.charAt(position);
                position++;
            }
        }
        columnNames2 = names;
    }

    public int intOption = -9999;
    public float floatOption = -9999.0F;
    public boolean booleanOption = false;
    protected boolean columnsResolved = false;
    protected ArrayList<ColumnSpec> columnSpecs;
    protected String outputBaseName;
    protected int segyRecordIndex = -9999;
    protected RefractionFileEntry fileEntry = null;
    protected Segy segy = null;
    protected int traceSize;
    /**
     * The little-endian default is replaced by the byte order in the binary header each time a
     * file is opened.
     */
    protected ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    /**
     * A block holds at most this many traces, which bounds the buffer at traceSize times 2000
     * bytes.
     */
    protected int tracesPerBlock = 2000;
    protected int blockTraceCount = 0;
    protected int traceInBlock;
    protected int traceIndex;
    protected ByteBuffer buffer;
    protected int blockByteOffset;
    protected double secondScale = 1;
    protected double firstScale = 1;
    protected String outputFileName;
    
    /** Creates a newly allocated SegyTraceLoader. */
    public SegyTraceLoader(String outputBaseName, ArrayList<ColumnSpec> columnSpecs) throws Exception
    {
        try {
            this.columnSpecs = columnSpecs;
            this.outputBaseName = outputBaseName;
            for (ColumnSpec spec : this.columnSpecs) {
                // These flags are computed again in resolveColumns against other names, which
                // replaces the values set here.
                spec.primaryKey = spec.columnName.equalsIgnoreCase(columnNames2[7]);
                spec.indexed = spec.columnName.equalsIgnoreCase(columnNames2[14]);
                spec.readOnly = spec.columnName.equalsIgnoreCase(columnNames2[9]);
                spec.sqlType = DataType.Int;
                spec.sorted = spec.columnLabel.equalsIgnoreCase(columnNames2[15]);
                spec.hidden = spec.columnLabel.equalsIgnoreCase(columnNames2[11]) || spec.columnLabel.equalsIgnoreCase(columnNames2[0]);
                if (spec.indexed) {
                }

            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void finish()
          throws Exception
    {
    }
    /**
     * Each spec is bound to a source: primaryKey selects the shot table, indexed the receiver
     * table and readOnly the trace table. scale then holds the source column index, sqlType the
     * source type, and nullable marks that the column was found.
     */
    protected void resolveColumns()
    {
        // Set before the loop, so a failure partway through is not retried on later rows.
        columnsResolved = true;
        try {
            for (ColumnSpec spec : columnSpecs) {
                spec.nullable = false;
                // determine data-table relationship for this column
                spec.primaryKey = spec.columnName.equalsIgnoreCase(columnNames2[13]);
                spec.indexed = spec.columnName.equalsIgnoreCase(columnNames2[2]);
                spec.readOnly = spec.columnName.equalsIgnoreCase(columnNames2[4]);
                spec.sqlType = DataType.Int;
                spec.sorted = spec.columnLabel.equalsIgnoreCase(columnNames2[12]);
                spec.hidden = spec.columnLabel.equalsIgnoreCase(columnNames2[3]) || spec.columnLabel.equalsIgnoreCase(columnNames2[1]);
                if (spec.indexed) {
                    // look up the column index and type in the receiver table
                    if (receiverTable.column_exists(spec.columnLabel)) {
                        spec.nullable = true;
                        spec.scale = receiverTable.column_indexOfColumn(spec.columnLabel);
                        spec.sqlType = receiverTable.column_type(spec.scale);
                    }
                }
                // If more than one table flag is true, each later match overwrites scale and
                // sqlType, so the trace-table lookup takes precedence.
                if (spec.primaryKey) {
                    // look up the column index and type in the shot table
                    if (shotTable.column_exists(spec.columnLabel)) {
                        spec.nullable = true;
                        spec.scale = shotTable.column_indexOfColumn(spec.columnLabel);
                        spec.sqlType = shotTable.column_type(spec.scale);
                    }
                }
                if (spec.readOnly) {
                    // look up the column index and type in the trace table
                    if (traceTable.column_exists(spec.columnLabel)) {
                        spec.nullable = true;
                        spec.scale = traceTable.column_indexOfColumn(spec.columnLabel);
                        spec.sqlType = traceTable.column_type(spec.scale);
                    }
                }
            }

        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Extract scaling factor information */
    protected void readScaleFactors()
    {
        try {
            secondScale = 1;
            firstScale = 1;
            // These are 0-based offsets 68 and 70 in the current trace, that is, the SEG-Y header
            // scalars at bytes 69-70 and 71-72.
            int p2 = blockByteOffset + 68;
            int p3 = blockByteOffset + 70;
            int value = buffer.getShort(p2);
            if (value > 1) firstScale = value;
            // A negative scalar means "divide", so -100 gives a factor of 0.01. Dividing a value
            // of 1234.56 by that factor then stores 123456. Scalars of 0, 1 and -1 leave the
            // factor at 1.
            if (value < -1) firstScale = -1d / value;
            value = buffer.getShort(p3);
            if (value > 1) secondScale = value;
            if (value < -1) secondScale = -1d / value;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    // calculate and create the column values
    @Override
    public void processRow()
            throws Exception
    {
        try {
            if (!columnsResolved) resolveColumns();
            // Rows with a negative section id have no file and are skipped without writing
            // anything.
            if (sectionId < 0) return;
            // A new section id opens its file and resets the trace counters, so rows of one file
            // must be contiguous.
            if (segyRecordIndex != sectionId) openSegy();
            if (segy == null) {
                System.out.println(columnNames2[10]);
                return;
            }
            // A row whose trace number differs from the next expected trace drops the file, and
            // the remaining rows of that section are then skipped.
            if (sectionFlag != traceIndex) {
                System.out.println(columnNames2[6]);
                segy = null;
                return;
            }
            // The offset of the current trace within the block buffer, not within the file.
            blockByteOffset = traceSize * traceInBlock;
            readScaleFactors();
            // read values from the tables and write them into the header of the current trace
            for (ColumnSpec spec : columnSpecs) {
                // Specs with no matching source column leave the header untouched.
                if (!spec.nullable) continue;
                int intValue = 0;
                double doubleValue = 0;
                // The blocks run in the order shot, trace, receiver, so when several flags are
                // true, the last source read supplies the value.
                if (spec.primaryKey) {
                    if (spec.sqlType == DataType.Int) {
                        intValue = shotTable.getInt(shotRow, spec.scale);
                        doubleValue = intValue;
                    }
                    else {
                        doubleValue = shotTable.getDouble(shotRow, spec.scale);
                        // The 0.1 bias keeps values that are just below an integer from dropping;
                        // for example, 2.9999 becomes 3.
                        intValue = (int)(doubleValue + 0.1);
                    }
                }
                if (spec.readOnly) {
                    if (spec.sqlType == DataType.Int) {
                        intValue = traceTable.getInt(rowIndex, spec.scale);
                        doubleValue = intValue;
                    }
                    else {
                        doubleValue = traceTable.getFloat(rowIndex, spec.scale);
                        intValue = (int)(doubleValue + 0.1);
                    }
                }
                if (spec.indexed) {
                    if (spec.sqlType == DataType.Int) {
                        intValue = receiverTable.getInt(receiverRow, spec.scale);
                        doubleValue = intValue;
                    }
                    else {
                        doubleValue = receiverTable.getDouble(receiverRow, spec.scale);
                        intValue = (int)(doubleValue + 0.1);
                    }
                }
                // apply scaling
                if (spec.sorted) {
                    doubleValue /= firstScale;
                    intValue = (int)(doubleValue + 0.5);
                }
                if (spec.hidden) {
                    doubleValue /= secondScale;
                    intValue = (int)(doubleValue + 0.5);
                }
                // write to the DataBuffer at the specified (1-based) position in the trace
                int p1 = blockByteOffset + spec.precision - 1;
                // Data types other than Short, Int and Float write nothing.
                if (spec.dataType == DataType.Short)
                    buffer.putShort(p1, (short)intValue);
                else if (spec.dataType == DataType.Int)
                    buffer.putInt(p1, intValue);
                else if (spec.dataType == DataType.Float)
                    buffer.putFloat(p1, (float)doubleValue);
            }

            traceInBlock++;
            traceIndex++;
            // When the block is full, it is written out and the next one is read into the same
            // buffer.
            if (traceInBlock >= blockTraceCount) {
                // write the buffer to the file
                RandomAccessFile raFile = new RandomAccessFile(outputFileName, columnNames2[5]);
                // traceIndex has already moved past the block, so subtracting blockTraceCount
                // gives its first trace. For example, with traceSize 4240, the first flush seeks
                // to 3600, which is just after the file header.
                raFile.seek(3600 + (long)(traceIndex - blockTraceCount)*(long)traceSize);
                raFile.write(buffer.array(), 0, blockTraceCount*traceSize);
                raFile.close();
                // move on to the next block
                traceInBlock = 0;
                // At the end of the file, the rows that remain in the same section find segy null
                // and are skipped.
                if (traceIndex >= segy.traceCount()) {
                    segy = null;
                    return;
                }
                long offset = 3600 + (long)traceIndex*(long)traceSize;
                raFile = new RandomAccessFile(fileEntry.filePath, "");
                raFile.seek(offset);
                blockTraceCount = tracesPerBlock;
                // The last block is clamped to the traces that remain. For example, with 4500
                // traces and traceIndex 4000, 2000 becomes 500.
                int lastTraceIndex = traceIndex + blockTraceCount - 1;
                if (lastTraceIndex >= (int)segy.traceCount()) {
                    lastTraceIndex = (int)segy.traceCount() - 1;
                    blockTraceCount = lastTraceIndex - traceIndex + 1;
                }
                raFile.read(buffer.array(), 0, traceSize*blockTraceCount);
                raFile.close();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Loads the file entry for the current section, copies its 3600-byte header to a new output
     * file and reads the first block of traces into the buffer.
     */
    protected void openSegy()
    {
        try {
            segy = null;
            // Recorded before the lookup, so a section with no usable SEG-Y content is not looked
            // up again on every row.
            segyRecordIndex = sectionId;
            fileEntry = session.getFileEntry(segyRecordIndex);
            if (fileEntry != null) {
                if (fileEntry.content instanceof Segy) segy = (Segy)fileEntry.content;
            }
            if (segy == null) return;
            byteOrder = segy.binaryHeader().byteOrder;
            traceSize = segy.binaryHeader().bytesPerTrace;
            int blockSize = traceSize * tracesPerBlock;
            // The buffer is sized for a full block, and shorter final blocks use only its start.
            buffer = ByteBuffer_Shared.buffer(0, blockSize);
            // Applies the file's byte order to every later getShort, putShort, putInt and putFloat
            // on this buffer.
            buffer.order(byteOrder);
            // copy the 3600-byte file header to the output file
            RandomAccessFile raFile = new RandomAccessFile(fileEntry.filePath, "");
            raFile.read(buffer.array(), 0, 3600);
            outputFileName = outputBaseName + "" + fileEntry.name;
            // Only the header goes out here; the traces reach this file at each block flush, at
            // offsets computed from traceIndex.
            RandomAccessFile outFile = new RandomAccessFile(outputFileName, columnNames2[8]);
            outFile.write(buffer.array(), 0, 3600);
            outFile.close();
            traceInBlock = 0;
            traceIndex = 0;
            blockTraceCount = tracesPerBlock;
            int lastTraceIndex = traceIndex + blockTraceCount - 1;
            if (lastTraceIndex >= (int)segy.traceCount()) {
                lastTraceIndex = (int)segy.traceCount() - 1;
                blockTraceCount = lastTraceIndex - traceIndex + 1;
            }
            // read the first block of traces
            raFile.read(buffer.array(), 0, traceSize*blockTraceCount);
            raFile.close();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // On any failure the file is treated as absent, and rows in this section are then
            // skipped.
            segy = null;
        }
    }


}
