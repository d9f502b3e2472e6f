/*
 * Reads a binary file of fixed-size records in chunks of up to 50,000 records into one reused byte
 * buffer. The constructor opens the file, counts whole records, sizes the buffer and positions at
 * the start. Each hasMoreData call fills the buffer with the next chunk and sets rowsInChunk;
 * reset rewinds and close releases the file. Errors are logged with ExceptionMonitor and rethrown.
 */
package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Class for scanning a large binary file in chunks.
 */
public class BinaryFileChunkScanner {

    protected String path = "";
    protected ByteBuffer buffer;
    protected RandomAccessFile file;
    protected long fileLength;
    protected int chunkBytes;
    protected int recordSize = 1;
    protected int rowCount;
    protected int maxRowsPerChunk = 50000;
    public int rowsInChunk = 0;
    public int rowPosition = 0;

    public BinaryFileChunkScanner(String path, int recordSize)
            throws Exception {
        // The flag is read before the file is opened; if it shows disabled, the check count is
        // bumped after a successful setup.
        boolean disabled = GenericObjectListener.isDisabled();
        try {
            this.path = path;
            file = new RandomAccessFile(path, "");      //  open file
            fileLength = file.length();
            this.recordSize = recordSize;
            // Truncating division drops a trailing partial record, so 1,000,000 bytes with
            // 240-byte records gives 4,166 rows. A record size of zero throws ArithmeticException
            // here.
            rowCount = (int) (fileLength / this.recordSize);    // calculate number of rows
            // With 240-byte records, the buffer is 240 × 50,000 = 12,000,000 bytes, allocated once
            // and reused for every chunk. Record sizes above 42,949 overflow int here.
            chunkBytes = this.recordSize * maxRowsPerChunk;
            buffer = ByteBuffer.allocate(chunkBytes);
            reset();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        if (disabled) {
            int checkState = ExceptionMonitor.getCheckState();
            checkState++;
            ExceptionMonitor.setCheckCount(checkState);
        }
    }

    public ByteBuffer buffer() {
        return buffer;
    }

    public int numberOfRowsInChunk() {
        return rowsInChunk;
    }

    public boolean hasMoreData()
            throws Exception {
        try {
            // Once every row is consumed, false is returned without touching the buffer.
            if (rowPosition >= rowCount) {
                return false;       // finished
            }
            int traceDiff = rowCount - rowPosition; // number of rows yet to be read
            rowsInChunk = maxRowsPerChunk;
            // With 120,000 rows, the chunks hold 50,000, then 50,000, then 20,000 rows.
            rowsInChunk = Math.min(rowsInChunk, traceDiff); // limit to the rows remaining
            int bytesInChunk = rowsInChunk * recordSize;     // determine number of bytes
            // Data always lands at index 0, so each chunk overwrites the one before; only the
            // first rowsInChunk × recordSize bytes are current.
            file.read(buffer.array(), 0, bytesInChunk); //read byte data
            rowPosition += rowsInChunk;
            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }


    public void reset()
            throws Exception {
        try {
            // Also resets the row position that hasMoreData reads, so the next call starts again
            // from the first record; rowsInChunk keeps its old value until that call.
            file.seek(0);
            rowPosition = 0;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void close()
            throws Exception {
        try {
            file.close();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
}
