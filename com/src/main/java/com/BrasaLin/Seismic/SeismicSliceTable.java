/*
 * Groups seismic trace records into fixed-width bins called slices, keeps each bin's records in
 * its own file plus one index file, and presents the bins as a three-column Swing table. To build
 * an index, call configure, then indexEnsemble one or more times, which buffers every new trace
 * record in its bin's Slice and appends full buffers to that slice's file, then save, which
 * flushes what is still buffered and writes the index file. The constructor reads an existing
 * index file back, and loadSlice turns one slice file into traces of an Ensemble, scaling 16-bit
 * samples by a per-record factor. All of these share the slices list and the record geometry
 * (headerLength, sampleCount, traceRecordSize); the loaded flag decides whether the table shows
 * rows, and the ready flag decides whether indexing and saving are allowed.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class SeismicSliceTable extends AbstractTableModel {
    /**
     * Directory that holds the index file and every slice file.
     */
    protected String dataPath;
    protected String dataFilePath;
    /**
     * True only after a complete index was read by the constructor or written by save; until then
     * the table reports zero rows.
     */
    protected boolean loaded = false;
    protected int sampleCount;
    protected int headerLength;
    /**
     * Bytes in one stored trace record, header included; it sizes slice buffers, slice files and
     * copy lengths.
     */
    protected int traceRecordSize;
    protected float sampleInterval;
    /**
     * Width of one bin in the units of the position header, kept at 10.0 or more by configure.
     */
    protected double binSize;

    protected ArrayList<Slice> slices = new ArrayList();

    /**
     * Scratch array for one trace's samples, reused across traces and loadSlice calls and
     * reallocated only when sampleCount changes.
     */
    protected float[] sampleBuffer;
    /**
     * Set only by a configure call whose dataPath exists; indexEnsemble and save throw without it.
     */
    protected boolean ready = false;

    /**
     * Trace key pairs already indexed since the last configure, so a trace met again in a later
     * ensemble is not stored twice.
     */
    protected HashMap_Integers<Integer> seenTraces;

    /**
     * Format version of the index file; -9999 means no index file was opened.
     */
    protected int fileVersion;

    /**
     * Text table holding file name parts, file modes, column titles and error messages, filled
     * once by the static block below.
     */
    private static final String[] strings;


    static {
        // the strings are stored as XOR-masked, length-prefixed segments in two packed literals
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int seed = 91;
        int length = 10;
        int position = 0;
        boolean secondPart = false;

        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            // Each pass takes the next segment; the first length is fixed, and every later
            // segment's length comes from the single character just before it.
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 10;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 65;
                        break;
                    case 4:
                        key = 126;
                        break;
                    case 5:
                        key = 69;
                        break;
                    default:
                        key = 114;
                        break;
                }
                // Each character is XORed with the seed combined with one of seven keys chosen by
                // its position in the segment.
                chars[i] = (char) (chars[i] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();

            position += length;
            if (position < packed.length()) {
                length = packed.charAt(position);
                position++;
            } else if (!secondPart) {
                packed = "";
                seed = 114;
                length = 2;
                position = 0;
                secondPart = true;
            } else {
                break;
            }
        }

        strings = decoded;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public double getBinSize() {
        return this.binSize;
    }

    public int getSliceCount() {
        return this.slices.size();
    }

    public SeismicSliceTable.Slice getSlice(int index) {
        return (SeismicSliceTable.Slice)this.slices.get(index);
    }

    /**
     * Reads the index file if the directory and file exist; all failures are logged rather than
     * thrown, so callers must check isLoaded.
     */
    public SeismicSliceTable(String path) {
        RefractionHelper[] pool = SeismicLine.getSharedPool();
        this.fileVersion = -9999;

        try {
            this.loaded = false;
            this.dataPath = path;
            this.dataFilePath = this.dataPath + "" + strings[11];
            if (!Tools_FileSystem.exists_path(this.dataPath)) {
                return;
            }

            if (!Tools_FileSystem.exists_file(this.dataFilePath)) {
                return;
            }

            RandomAccessFile file = new RandomAccessFile(this.dataFilePath, strings[21]);
            // Set before the version is read, so a file that fails the magic check still reports
            // 1001.
            this.fileVersion = 1001;
            // index file header: magic number, then format version
            int magic = file.readInt();
            // A wrong magic number leaves the table empty and not loaded.
            if (magic != 5645645) {
                file.close();
                return;
            }

            try {
                this.fileVersion = file.readInt();
                // Any other version skips the whole body, so slices stay empty and loaded stays
                // false.
                if (this.fileVersion == 1000 || this.fileVersion == 1001) {
                    this.sampleInterval = file.readFloat();
                    this.headerLength = file.readInt();
                    this.sampleCount = file.readInt();
                    int storedSlices = file.readInt();
                    this.binSize = file.readDouble();
                    // Samples are stored as 16-bit values; for example, a 240-byte header with
                    // 1000 samples gives 240 + 2 * 1000 = 2240 bytes per record.
                    this.traceRecordSize = this.headerLength + 2 * this.sampleCount;

                    // Each slice record is index, trace count, start time and end time, in the
                    // same order save writes them.
                    for(int sliceIndex = 0; sliceIndex < storedSlices; ++sliceIndex) {
                        SeismicSliceTable.Slice slice = new SeismicSliceTable.Slice();

                        slice.index = file.readInt();
                        slice.traceCount = file.readInt();
                        slice.startTime = file.readDouble();
                        slice.endTime = file.readDouble();
                        // The slice file name is dataPath, a table entry, then the slice index, so
                        // slice 3 ends in "3".
                        slice.filePath = this.dataPath + "" + strings[22] + Integer.toString(slice.index);
                        this.slices.add(slice);
                        if (pool == null) {
                            return;
                        }
                    }

                    // Reached only after every slice record was read; a short file throws first,
                    // is logged below, and leaves loaded false with the slices read so far.
                    this.loaded = true;
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            file.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Same as the four-argument form with the ensemble cleared first.
     */
    public void loadSlice(int index, Ensemble ensemble, boolean flag) throws Exception {
        this.loadSlice(index, ensemble, flag, true);
    }

    /**
     * Appends every record of one slice file to the ensemble as a trace, then calls killTraces on
     * the ensemble; errors are logged and rethrown.
     */
    public void loadSlice(int index, Ensemble ensemble, boolean flag, boolean clearFirst) throws Exception {
        RefractionHelper[] pool = SeismicLine.getSharedPool();

        try {
            try {
                if (clearFirst) {
                    ensemble.clearTraces(false);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            try {
                // An index out of range returns silently, after the ensemble may already have been
                // cleared.
                if (index < 0 || index >= this.slices.size()) {
                    return;
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            SeismicSliceTable.Slice slice = (SeismicSliceTable.Slice)this.slices.get(index);
            if (slice.traceCount < 1) {
                return;
            }

            // The file must hold exactly traceCount whole records; for example, 50 traces of 2240
            // bytes must be 112000 bytes, and any other length throws.
            int totalBytes = slice.traceCount * this.traceRecordSize;
            RandomAccessFile file = new RandomAccessFile(slice.filePath, strings[23]);
            long fileLength = file.length();

            try {
                if (fileLength != (long)totalBytes) {
                    file.close();
                    throw new Exception(strings[15]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, totalBytes);
            // Big-endian is tried first; the marker check below switches the order only if needed.
            buffer.order(ByteOrder.BIG_ENDIAN);
            int bytesRead = file.read(buffer.array(), 0, totalBytes);

            try {
                file.close();
                if (bytesRead != totalBytes) {
                    throw new Exception(strings[18]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            // addEntry returns the index used below to store values in each trace header.
            int firstEntry = ensemble.dictionary().addEntry(strings[17], strings[9], DataType.Int);
            int secondEntry = ensemble.dictionary().addEntry(strings[2], strings[8], DataType.Int);
            int longEntry = ensemble.dictionary().addEntry(strings[2], strings[0], DataType.Long);

            try {
                if (this.sampleBuffer == null) {
                    this.sampleBuffer = new float[this.sampleCount];
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            try {
                // sampleCount can change after a later configure, so the scratch array is resized
                // to match.
                if (this.sampleBuffer.length != this.sampleCount) {
                    this.sampleBuffer = new float[this.sampleCount];
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            int traceIndex = 0;

            while(traceIndex < slice.traceCount) {
                int offset = traceIndex * this.traceRecordSize;
                // every record starts with a marker; if it does not match, the data is little-endian
                int marker = buffer.getInt(offset + 0);

                try {
                    if (pool == null) {
                        return;
                    }

                    if (marker != 8254829) {
                        // Once switched, the buffer stays little-endian for the remaining records
                        // of this call.
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        marker = buffer.getInt(offset + 0);

                        try {
                            if (marker != 8254829) {
                                throw new Exception(strings[10]);
                            }
                        } catch (Exception e) {
                            throw wrapException(e);
                        }
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }

                EnsembleTrace trace = ensemble.addTrace();
                // Record layout: marker at byte 0, two ints at 4 and 8, a float scale at 12, an
                // int at 16, and samples starting at headerLength.
                int firstValue = buffer.getInt(offset + 8);
                int secondValue = buffer.getInt(offset + 4);
                float scale = buffer.getFloat(offset + 12);
                int longValue = buffer.getInt(offset + 16);
                trace.header().putInt(firstEntry, firstValue);
                trace.header().putInt(secondEntry, secondValue);
                // The int read at offset 16 is widened to long to fit this entry's type.
                trace.header().putLong(longEntry, longValue);
                int dataOffset = offset + this.headerLength;
                int sample = 0;

                while(sample < this.sampleCount) {
                    short raw = buffer.getShort(dataOffset + 2 * sample);

                    try {
                        // Each sample is its raw 16-bit value divided by the record's scale; raw
                        // 1500 with scale 100 gives 15.0, and float division by a zero scale gives
                        // infinity or NaN instead of throwing.
                        this.sampleBuffer[sample] = (float)raw / scale;
                        ++sample;
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                }

                // The whole scratch array is inserted, so its length must equal sampleCount, which
                // the resize above ensures.
                trace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
                trace.data().setSampleInterval(this.sampleInterval);
                ++traceIndex;
            }

            Tools_Ensemble.killTraces(ensemble);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Starts a new index: drops all slices, sets the record geometry for new traces, and clears
     * the table until save runs.
     */
    public void configure(double binSize, int headerLength, int traceRecordSize, float sampleInterval, int sampleCount) {
        try {
            this.ready = false;
            this.slices.clear();
            this.loaded = false;
            // Widths below 10.0 are raised, so configure(4.0, ...) gives bins 10.0 wide.
            this.binSize = Math.max(binSize, 10.0);
            this.headerLength = headerLength;
            this.traceRecordSize = traceRecordSize;
            this.sampleInterval = sampleInterval;
            this.sampleCount = sampleCount;
            // With a missing directory the table stays unready, and indexEnsemble and save throw.
            if (!Tools_FileSystem.exists_path(this.dataPath)) {
                return;
            }

            // A fresh map, so traces indexed before this call count as new again.
            this.seenTraces = new HashMap_Integers();
            this.ready = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Sorts each trace of the ensemble into the slice for its position bin, skipping key pairs
     * already seen; needs configure first.
     */
    public void indexEnsemble(Ensemble ensemble) throws Exception {
        RefractionHelper[] pool = SeismicLine.getSharedPool();

        try {
            try {
                if (!this.ready) {
                    throw new Exception(strings[3]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            boolean hasEntries = false;
            try {
                // All three header entries must exist; otherwise the ensemble is skipped without
                // error.
                if (ensemble.dictionary().containsEntry(strings[2], strings[1])) {
                    if (ensemble.dictionary().containsEntry(strings[2], strings[7])) {
                        if (ensemble.dictionary().containsEntry(strings[2], strings[16])) {
                            hasEntries = true;
                        }
                    }
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            if (hasEntries) {
                // The position is read from this entry and divided by binSize to get the bin.
                int positionEntry = ensemble.dictionary().getEntryIndex(strings[2], strings[20]);
                int firstKeyEntry = ensemble.dictionary().getEntryIndex(strings[2], strings[7]);
                int secondKeyEntry = ensemble.dictionary().getEntryIndex(strings[2], strings[16]);

                for(int traceIndex = 0; traceIndex < ensemble.traceCount(); ++traceIndex) {
                    EnsembleTrace trace = ensemble.trace(traceIndex);
                    int secondKey = trace.header().getInt(secondKeyEntry);
                    int firstKey = trace.header().getInt(firstKeyEntry);

                    try {
                        if (pool == null) {
                            return;
                        }

                        // Key pairs are tracked across calls until the next configure, so
                        // duplicates between ensembles are skipped too.
                        if (this.seenTraces.containsKey(firstKey, secondKey)) {
                            continue;
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    this.seenTraces.put(new Integer(0), firstKey, secondKey);
                    double position = trace.header().getDouble(positionEntry);
                    // Truncation picks the bin; position 125.0 with binSize 50.0 gives bin 2.
                    int bin = (int)(position / this.binSize);

                    try {
                        // add slices until the trace's bin exists
                        while(bin >= this.slices.size()) {
                            SeismicSliceTable.Slice newSlice = new SeismicSliceTable.Slice();
                            // With binSize 50.0 and bin 2, slices 0, 1 and 2 are created spanning
                            // 0–50, 50–100 and 100–150.
                            newSlice.startTime = (double)this.slices.size() * this.binSize;
                            newSlice.endTime = newSlice.startTime + this.binSize;
                            newSlice.index = this.slices.size();
                            newSlice.filePath = this.dataPath + "" + strings[4] + Integer.toString(newSlice.index);
                            this.slices.add(newSlice);
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    SeismicSliceTable.Slice slice = (SeismicSliceTable.Slice)this.slices.get(bin);
                    // The slice copies the record into its buffer and writes it to disk only when
                    // the buffer fills or save runs.
                    slice.addTrace(trace.z);
                    if (pool == null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Writes the index file after flushing every slice; needs configure first, and errors are
     * logged and rethrown.
     */
    public void save() throws Exception {
        RefractionHelper[] pool = SeismicLine.getSharedPool();

        try {
            try {
                if (!this.ready) {
                    throw new Exception(strings[14]);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            // Buffered records go to the slice files first, so the trace counts written below
            // match what is on disk.
            Iterator iterator = this.slices.iterator();

            while(iterator.hasNext()) {
                SeismicSliceTable.Slice slice = (SeismicSliceTable.Slice)iterator.next();
                slice.flush();
                if (pool == null) {
                    break;
                }
            }

            RandomAccessFile file = new RandomAccessFile(this.dataFilePath, strings[21]);
            this.fileVersion = 1001;
            // Header order and types must match what the constructor reads: magic, version,
            // interval, header length, sample count, slice count, bin size.
            file.writeInt(5645645);
            file.writeInt(this.fileVersion);

            try {
                if (this.fileVersion == 1000 || this.fileVersion == 1001) {
                    file.writeFloat(this.sampleInterval);
                    file.writeInt(this.headerLength);
                    file.writeInt(this.sampleCount);
                    file.writeInt(this.slices.size());
                    file.writeDouble(this.binSize);
                    iterator = this.slices.iterator();

                    while(iterator.hasNext()) {
                        SeismicSliceTable.Slice slice = (SeismicSliceTable.Slice)iterator.next();

                        file.writeInt(slice.index);
                        file.writeInt(slice.traceCount);
                        file.writeDouble(slice.startTime);
                        file.writeDouble(slice.endTime);
                        if (pool == null) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            file.close();
            // Rows appear only now, and listeners are told to redraw the whole table.
            this.loaded = true;
            this.fireTableDataChanged();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Columns 0, 1 and 2 take their titles from the table; any other column gets a fallback entry.
     */
    @Override
    public String getColumnName(int column) {
        try {
            if (column == 0) {
                return strings[13];
            } else if (column == 1) {
                return strings[12];
            } else {
                return column == 2 ? strings[19] : strings[5];
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return strings[6];
        }
    }

    @Override
    public int getRowCount() {
        // Hides the slices while not loaded, even if indexing has created some.
        return !this.loaded ? 0 : this.slices.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int column) {
        try {
            if (!this.loaded) {
                return "";
            } else if (column == 0) {
                // Start and end times are shown truncated to whole numbers.
                return Integer.toString((int)((SeismicSliceTable.Slice)this.slices.get(row)).startTime);
            } else if (column == 1) {
                return Integer.toString((int)((SeismicSliceTable.Slice)this.slices.get(row)).endTime);
            } else {
                return column == 2 ? Integer.toString(((SeismicSliceTable.Slice)this.slices.get(row)).traceCount) : strings[24];
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return strings[24];
        }
    }

    /**
     * One bin: its time range, its file, and a buffer of records waiting to be appended to that
     * file.
     */
    public class Slice {
        public double startTime;
        public double endTime;

        public int index = 0;
        /**
         * Total records added or read for this slice, including those already flushed.
         */
        public int traceCount = 0;
        public String filePath;

        public ArrayList<SeismicEntry> subSlices = new ArrayList();

        /**
         * Records waiting in data and not yet written; reset to zero by each successful flush.
         */
        public int filledTraces = 0;
        /**
         * Records the buffer holds before addTrace forces a flush.
         */
        public int capacity = 100;
        public ByteBuffer data = null;

        /**
         * File mode for appending slice records, taken from this class's own table.
         */
        private static final String accessMode;

        static {
            char[] chars = "".toCharArray();

            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 27;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 68;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 121;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (20 ^ key));
            }

            accessMode = new String(chars).intern();
        }

        /**
         * Copies one trace record into the next free spot of the buffer, flushing first when the
         * buffer is full; errors are logged, not thrown.
         */
        public void addTrace(ByteBuffer traceBytes) {
            RefractionHelper[] pool = SeismicLine.getSharedPool();

            try {
                try {
                    if (this.data == null) {
                        // Allocated on first use with the outer table's current traceRecordSize,
                        // so configure must come before the first trace.
                        this.data = ByteBuffer.allocate(this.capacity * SeismicSliceTable.this.traceRecordSize);
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }

                try {
                    // With capacity 100, adding the 101st record writes the first 100 and restarts
                    // at the buffer's start; after 250 records, 50 are still waiting for save.
                    if (this.filledTraces >= this.capacity) {
                        this.flush();
                    }
                } catch (Exception e) {
                    throw wrapException(e);
                }

                int offset = this.filledTraces * SeismicSliceTable.this.traceRecordSize;
                // Copying starts at index 0 of the backing array, whatever the buffer's position,
                // and takes exactly traceRecordSize bytes.
                byte[] source = traceBytes.array();
                byte[] target = this.data.array();
                int position = 0;

                while(true) {
                    try {
                        if (position >= SeismicSliceTable.this.traceRecordSize) {
                            // Both counters move only after the whole record is copied.
                            ++this.filledTraces;
                            ++this.traceCount;
                            return;
                        }

                        target[position + offset] = source[position];
                        ++position;
                        if (pool == null) {
                            return;
                        }
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        /**
         * Appends the waiting records to the end of the slice file, so the data from earlier
         * flushes is kept.
         */
        public void flush() {
            try {
                if (this.filledTraces < 1) {
                    return;
                }

                RandomAccessFile file = new RandomAccessFile(this.filePath, accessMode);
                file.seek(file.length());
                file.write(this.data.array(), 0, this.filledTraces * SeismicSliceTable.this.traceRecordSize);
                file.close();
                // Reset only after a successful write; a failed write is logged and the records
                // stay in the buffer.
                this.filledTraces = 0;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }

        }

        /**
         * Returns the same exception, so rethrowing keeps its type and stack trace.
         */
        private static Exception wrapException(Exception e) {
            return e;
        }
    }

    /**
     * Returns the same exception unchanged, so each rethrow passes along the original error.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }
}
