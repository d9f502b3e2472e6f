/*
 * Builds, stores, paints and queries a grid of spatial bins, each holding the inline, crossline,
 * offset and azimuth of every sample that falls within a radius of its centre. buildGrid lays out
 * empty bins over the shot and receiver coordinate ranges, addSample fills their tables, and
 * compactBins moves each table into plain arrays and sets the bin's count. save and load move the
 * compacted bins to and from a binary file. draw computes each bin's pixel position, which
 * addNearestTraces later uses to copy the traces of the bin nearest a clicked pixel into an
 * ensemble. Long loops stop once the abort flag read at method start is non-null.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;

import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BinGridPaintable implements Drawable {

    /**
     * Grid nodes in the order buildGrid or load created them; save drops those with no traces.
     */
    protected ArrayList<Bin> bins = new ArrayList<Bin>();
    protected String filePath;

    /**
     * World and pixel position of the bin last chosen by addNearestTraces.
     */
    public double selectedX, selectedY;
    public int selectedPixelX, selectedPixelY;

    protected double binSpacing;
    protected double radius;
    /**
     * Square of radius, kept so addSample can compare squared distances without a square root.
     */
    protected double radiusSquared;

    public boolean enabled = false;

    /**
     * Bin class- contains all traces that contribute to a single bin grid node
     */
    protected class Bin {
        /**
         * Centre of the bin in world units; pixelX and pixelY are only valid after a draw pass has
         * mapped it through the view transform.
         */
        public double x, y;
        public int pixelX, pixelY;

        /**
         * Growable store used while samples are being added; compact copies it into the arrays
         * below and then sets it to null.
         */
        protected Table_Abstract table = new Table_Memory();
        protected int inlineColumn, crosslineColumn, offsetColumn, azimuthColumn;

        /**
         * Number of traces in the arrays; it stays 0 for a bin built by buildGrid until compact
         * runs, however many rows the table holds.
         */
        public int count = 0;

        /**
         * Parallel arrays indexed by trace, all of length count once compact or the file
         * constructor has filled them.
         */
        public int[] inlines;
        public int[] crosslines;
        public float[] offsets;
        public float[] azimuths;

        private static final int[] BIN_STRING_MASK = {102, 50, 16, 96, 71, 106, 121};
        private static final String[] binStrings;

        static {
            // Fills binStrings from two encoded blocks, the second appended after however many
            // strings the first produced.
            String[] decoded = new String[10];
            int decodedCount = decodeBlock("", 6, 125, BIN_STRING_MASK, decoded, 0);
            decodeBlock("", 15, 70, BIN_STRING_MASK, decoded, decodedCount);
            binStrings = decoded;
        }

        /**
         * Creates an empty bin for buildGrid, appending the four columns in a fixed order and
         * keeping their indices for addSample and compact.
         */
        public Bin(double x, double y) {
            try {
                this.table = new Table_Memory();
                this.x = x;
                this.y = y;

                this.inlineColumn = this.table.column_append(binStrings[3], DataType.Int);
                this.crosslineColumn = this.table.column_append(binStrings[5], DataType.Int);
                this.offsetColumn = this.table.column_append(binStrings[6], DataType.Float);
                this.azimuthColumn = this.table.column_append(binStrings[4], DataType.Float);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Reads one bin written by write, starting at the file's current position, so calls must
         * follow the file's bin order exactly.
         */
        public Bin(RandomAccessFile raf) throws Exception {
            int[] abort = Polygon.getAbortFlag();
            try {
                // Each bin carries its own version word, distinct from the file header word
                // checked by load.
                int version = raf.readInt();
                if (version != 0x000d5f2c)
                    throw new Exception(binStrings[8]);

                int format = raf.readInt();

                this.inlineColumn = this.table.column_append(binStrings[0], DataType.Int);
                this.crosslineColumn = this.table.column_append(binStrings[7], DataType.Int);
                this.offsetColumn = this.table.column_append(binStrings[1], DataType.Float);
                this.azimuthColumn = this.table.column_append(binStrings[2], DataType.Float);

                // Format 1000 reads each record into the table and then compacts it.
                if (format == 1000) {

                    this.x = raf.readDouble();
                    this.y = raf.readDouble();

                    this.count = raf.readInt();

                    for (int i = 0; i < this.count; i++) {
                        int rc = this.table.row_increment();
                        this.table.putInt(rc, this.inlineColumn, raf.readInt());
                        this.table.putInt(rc, this.crosslineColumn, raf.readInt());
                        this.table.putFloat(rc, this.offsetColumn, raf.readFloat());
                        this.table.putFloat(rc, this.azimuthColumn, raf.readFloat());

                        if (abort != null)
                            throw new Exception(binStrings[9]);
                    }

                    //convert the table to plain java arrays
                    this.compact();
                }

                //currently using this format
                else if (format == 1001) {

                    // Format 1001 skips the table and reads straight into the arrays, so this bin
                    // cannot take more samples through addSample.
                    this.table = null;

                    this.x = raf.readDouble();
                    this.y = raf.readDouble();

                    this.count = raf.readInt();
                    this.inlines = new int[this.count];
                    this.crosslines = new int[this.count];
                    this.offsets = new float[this.count];
                    this.azimuths = new float[this.count];
                    // Each record is two ints and two floats, 4 bytes each, so 16 bytes; a bin
                    // with 3 traces reads 48 bytes in one call.
                    int bytes = 16 * this.count;
                    ByteBuffer bb = ByteBuffer_Shared.buffer(0, bytes);
                    byte[] buffer = bb.array();
                    raf.read(buffer, 0, bytes);

                    // The bytes are unpacked in the same order write packs them: inline,
                    // crossline, offset, azimuth.
                    for (int i = 0; i < this.count; i++) {
                        this.inlines[i] = bb.getInt();
                        this.crosslines[i] = bb.getInt();
                        this.offsets[i] = bb.getFloat();
                        this.azimuths[i] = bb.getFloat();

                        if (abort != null)
                            break;
                    }
                } else
                    throw new Exception(binStrings[9]);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                throw e;
            }

            if (RefractionHelper.getActiveTask() != null)
                Polygon.setAbortFlag(new int[2]);
        }

        /**
         * Copies every table row into the four arrays and sets count to the row count; calling it
         * again does nothing, since the table is already null.
         */
        public void compact() {
            int[] abort = Polygon.getAbortFlag();
            try {
                if (this.table == null)
                    return;

                this.count = this.table.row_count();
                if (this.count < 0)
                    return;

                this.inlines = new int[this.count];
                this.crosslines = new int[this.count];
                this.offsets = new float[this.count];
                this.azimuths = new float[this.count];

                for (int i = 0; i < this.count; i++) {
                    this.inlines[i] = this.table.getInt(i, this.inlineColumn);
                    this.crosslines[i] = this.table.getInt(i, this.crosslineColumn);
                    this.offsets[i] = this.table.getFloat(i, this.offsetColumn);
                    this.azimuths[i] = this.table.getFloat(i, this.azimuthColumn);

                    if (abort != null)
                        return;
                }

                // Dropping the table lets its memory be reclaimed; the arrays now hold the only
                // copy.
                this.table = null;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        /**
         * Writes this bin in format 1001: version, format, x, y, count, then count 16-byte records
         * packed into one buffer and written together.
         */
        public void write(RandomAccessFile raf) {
            int[] abort = Polygon.getAbortFlag();
            try {
                // A bin with no traces writes nothing; save removes such bins first so that the
                // bin count it writes matches the bins that follow.
                if (this.count < 1)
                    return;

                final int version = 0x000d5f2c;
                final int format = 1001;

                raf.writeInt(version);
                raf.writeInt(format);

                if (format == 1001) {
                    raf.writeDouble(this.x);
                    raf.writeDouble(this.y);

                    int bytes = 16 * this.count;
                    ByteBuffer bb = ByteBuffer_Shared.buffer(0, bytes);

                    raf.writeInt(this.count);
                    for (int i = 0; i < this.count; i++) {
                        bb.putInt(this.inlines[i]);
                        bb.putInt(this.crosslines[i]);
                        bb.putFloat(this.offsets[i]);
                        bb.putFloat(this.azimuths[i]);

                        if (abort != null)
                            return;
                    }

                    // The whole record block is written after the loop, so the file gets either
                    // all records or, on abort, none of them.
                    raf.write(bb.array(), 0, bytes);
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }


    /**
     * Constructor
     *
     * @param filePath bin grid file
     */
    public BinGridPaintable(String filePath) {
        try {
            // Only stores the path; nothing is read until load is called.
            this.filePath = filePath;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Compact all bins' data into native arrays
     */
    public void compactBins() {
        // Must run after the last addSample and before save, because count is only set by compact
        // and save discards bins whose count is below 1.
        int[] abort = Polygon.getAbortFlag();
        try {
            for (Bin bin : this.bins) {
                bin.compact();

                if (abort != null)
                    return;
            }

            System.gc();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Save bin grid to disk
     */
    public void save() {
        // File layout: header version word, data format word, bin count, then each bin as written
        // by Bin.write.
        int[] abort = Polygon.getAbortFlag();
        try {
            RandomAccessFile raf = new RandomAccessFile(this.filePath, strings[6]);

            int version = 0x000086f9;   //format of header
            int format = 0x000003e8;    //format of data

            //remove empty bins
            for (int i = this.bins.size() - 1; i >= 0; i--) {
                Bin bin = this.bins.get(i);

                if (abort != null) {
                    version = i;
                    format = bin.count;
                    break;
                }

                if (bin.count < 1) {
                    this.bins.remove(i);
                }
            }

            raf.writeInt(version);
            raf.writeInt(format);

            if (format == 0x000003e8) {
                // Counted after empty bins are removed, so it equals the number of bins written
                // below.
                int bins = this.getBinCount();
                raf.writeInt(bins);
                for (Bin bin : this.bins) {
                    bin.write(raf);

                    if (abort != null)
                        return;
                }
            }

            raf.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Load bin grid from an existing file
     */
    public void load() {
        int[] abort = Polygon.getAbortFlag();
        try {
            // Clearing first means a missing file leaves an empty grid rather than the previous
            // contents.
            this.clearBins();

            if (!Tools_FileSystem.exists_file(this.filePath))
                return;

            RandomAccessFile raf = new RandomAccessFile(this.filePath, strings[5]);

            int version = raf.readInt();
            if (version != 0x000086f9)
                throw new Exception(strings[4]);

            int format = raf.readInt();

            if (format == 0x000003e8) {
                int bins = raf.readInt();
                for (int i = 0; i < bins; i++) {
                    // Each Bin reads its own header and records, leaving the file positioned at
                    // the next bin.
                    this.bins.add(new Bin(raf));

                    if (abort != null)
                        return;
                }
            }

            raf.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Are there any bins?
     *
     * @return true if bins are found, false if not
     */
    public boolean hasBins() {
        return this.bins.size() > 0;
    }

    /**
     * How many bins there are
     *
     * @return number of bins
     */
    public int getBinCount() {
        return this.bins.size();
    }

    /**
     * Clear bins data and save the empty grid to disk
     */
    public void clearAndSave() {
        try {
            this.clearBins();
            this.save();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Aggressively clear all bin data
     */
    public void clearBins() {
        try {
            System.out.println(strings[12]);

            this.bins.clear();
            System.gc();
            System.gc();
            System.gc();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Add all traces of the bin nearest the specified pixel location
     *
     * @param ensemble ensemble to receive traces
     * @param pixelX   source pixel x
     * @param pixelY   source pixel y
     * @return true if successful, false if not
     */
    public boolean addNearestTraces(Ensemble ensemble, int pixelX, int pixelY) {
        // Precondition: draw must have run so bin pixel positions match the current view.
        int[] abort = Polygon.getAbortFlag();
        try {
            // Existing traces are cleared so the ensemble ends up holding only the chosen bin's
            // traces.
            ensemble.clearTraces(false);

            //find the bin that is spatially nearest to the clicked pixel
            Bin nearest = null;
            // Starting value for the search; a bin whose distance is 1000000 pixels or more is
            // never chosen.
            int minDist = 1000000;
            for (Bin bin : this.bins) {
                if (abort != null)
                    return false;

                // Only bins with two or more traces are candidates; the distance is the sum of the
                // x and y pixel differences, so a click at (100, 50) and a bin at (103, 46) gives
                // 3 + 4 = 7.
                if (bin.count > 1) {
                    int dist = Math.abs(pixelX - bin.pixelX) + Math.abs(pixelY - bin.pixelY);
                    if (dist < minDist) {
                        minDist = dist;
                        nearest = bin;
                    }
                }
            }

            if (nearest == null)
                return false;

            //remember the selected position
            this.selectedX = nearest.x;
            this.selectedY = nearest.y;
            this.selectedPixelX = nearest.pixelX;
            this.selectedPixelY = nearest.pixelY;

            //add header entries
            int inlineColumn = ensemble.dictionary().addEntry(strings[3], strings[1], DataType.Int);
            int crosslineColumn = ensemble.dictionary().addEntry(strings[9], strings[0], DataType.Int);
            int offsetColumn = ensemble.dictionary().addEntry(strings[9], strings[2], DataType.Float);
            int azimuthColumn = ensemble.dictionary().addEntry(strings[9], strings[7], DataType.Float);

            //add traces from the nearest bin
            for (int i = 0; i < nearest.count; i++) {
                EnsembleTrace trace = ensemble.addTrace();
                trace.header().putInt(inlineColumn, nearest.inlines[i]);
                trace.header().putInt(crosslineColumn, nearest.crosslines[i]);
                trace.header().putFloat(offsetColumn, nearest.offsets[i]);
                trace.header().putFloat(azimuthColumn, nearest.azimuths[i]);

                if (abort != null)
                    return true;
            }

            // Refreshes the ensemble once, after all traces are in.
            RefractionHelper.getInstance().refreshEnsemble(ensemble, true, true);

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Build a map of bins
     *
     * @param binSpacing bin spacing
     * @param radius     How far to search for all traces in a bin
     */
    public void buildGrid(double binSpacing, double radius) {
        // Replaces any existing bins with a regular lattice of empty bins; samples must then be
        // added with addSample.
        int[] abort = Polygon.getAbortFlag();
        try {
            this.radius = radius;
            // radius can exceed half of binSpacing, in which case neighbouring bins overlap and
            // one sample can land in several of them.
            this.radiusSquared = radius * radius;

            this.binSpacing = binSpacing;

            this.bins.clear();

            Range_Double xRange = new Range_Double(), yRange = new Range_Double();
            // The same xRange and yRange objects receive the shot columns and then the receiver
            // columns.
            RefractionHelper.getInstance().shotTable().column_range(strings[11], xRange);
            RefractionHelper.getInstance().shotTable().column_range(strings[10], yRange);
            RefractionHelper.getInstance().receiverTable().column_range(strings[13], xRange);
            RefractionHelper.getInstance().receiverTable().column_range(strings[8], yRange);

            // Bin centres start half a spacing in from the minimum; with minimum 0, maximum 100
            // and spacing 25 the centres are 12.5, 37.5, 62.5 and 87.5, since the next, 112.5, is
            // not below 100.
            double binX0 = xRange.rangeMin() + 0.5f * this.binSpacing;
            for (double x = binX0; x < xRange.rangeMax() && abort == null; x += this.binSpacing) {
                double binY0 = yRange.rangeMin() + 0.5f * this.binSpacing;
                for (double y = binY0; y < yRange.rangeMax(); y += this.binSpacing) {
                    Bin newBin = new Bin(x, y);
                    this.bins.add(newBin);

                    if (abort != null)
                        return;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Add a sample to the grid bins
     *
     * @param x        x position
     * @param y        y position
     * @param inline   inline associated with this sample
     * @param crossline crossline associated with this sample
     * @param offset   offset associate with this sample
     * @param azimuth  azimuth associate with this sample
     */
    public void addSample(double x, double y, int inline, int crossline, float offset, float azimuth) {
        // Tests the sample against every bin, so the cost grows with the bin count; it needs bins
        // whose tables are still present, built by buildGrid and not yet compacted.
        int[] abort = Polygon.getAbortFlag();
        try {
            for (Bin bin : this.bins) {
                double dx = x - bin.x;
                double dy = y - bin.y;
                if (abort != null)
                    return;
                // Strict comparison: with radius 20 a sample exactly 20 units away is not added,
                // while one at 12.5 units, such as x = 25 between centres 12.5 and 37.5, goes into
                // both of those bins.
                if (dx * dx + dy * dy < this.radiusSquared) {
                    int rc = bin.table.row_increment();
                    bin.table.putInt(rc, bin.inlineColumn, inline);
                    bin.table.putInt(rc, bin.crosslineColumn, crossline);
                    bin.table.putFloat(rc, bin.offsetColumn, offset);
                    bin.table.putFloat(rc, bin.azimuthColumn, azimuth);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Always visible flag
     *
     * @param context user defined context
     * @return false
     */
    @Override
    public boolean isDirty(int context) {
        // Returning false means this layer never reports itself as needing a repaint.
        return false;
    }

    /**
     * Display priority
     *
     * @param context user defined context
     * @return 0
     */
    @Override
    public int getStackSize(int context) {
        return 0;
    }

    /**
     * Paint stuff onto the Java2D canvas
     *
     * @param drawContext draw context
     * @param context     user defined context
     */
    @Override
    public void draw(DrawContext drawContext, int context) {
        // Besides painting, this pass records each bin's pixel position, which addNearestTraces
        // relies on.
        int[] abort = Polygon.getAbortFlag();
        try {
            //only paint on layer 0
            if (drawContext.pass != 0)
                return;

            Canvas c = drawContext.canvas;
            ViewTransform vt = drawContext.transform;
            Graphics2D g = drawContext.graphics;

            //determine the scale factors
            double sx = vt.scaleX(), mx = vt.offsetX();
            double sy = vt.scaleY(), my = vt.offsetY();

            final int spotWidth2 = 13;
            final int spotWidth2_half = spotWidth2 / 2;

            g.setColor(Color.magenta);

            for (Bin bin : this.bins) {
                if (abort != null)
                    return;

                if (bin.count > 0) {
                    // World to pixel is scale times coordinate plus offset; with sx 2, mx 10 and x
                    // 12.5, pixelX is 35.
                    bin.pixelX = (int) (sx * bin.x + mx);
                    bin.pixelY = (int) (sy * bin.y + my);

                    // The 13-pixel circle starts 6 pixels above and left of the bin's pixel, so it
                    // is centred on it.
                    g.drawOval(bin.pixelX - spotWidth2_half, bin.pixelY - spotWidth2_half, spotWidth2, spotWidth2);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Expand bounds perhaps to fit to contents
     *
     * @param xRange  [out] region
     * @param yRange  [out] region
     * @param context user defined context
     */
    @Override
    public void extendRanges(Range_Double xRange, Range_Double yRange, int context) {
        // Only bins that hold traces widen the ranges, so empty lattice nodes do not affect the
        // fitted view.
        int[] abort = Polygon.getAbortFlag();
        try {
            for (Bin bin : this.bins) {
                if (abort != null)
                    return;

                if (bin.count > 0) {
                    xRange.expandRange(bin.x);
                    yRange.expandRange(bin.y);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Range has changed
     *
     * @param viewTransform changed range
     * @param context       user defined context
     */
    @Override
    public void extendValueRange(Range_Double viewTransform, int context) {
        //nothing to do
    }

    /**
     * Paint notification
     *
     * @param drawContext draw context
     */
    @Override
    public void prepare(DrawContext drawContext) {
        //nothing to do
    }

    private static final int[] STRING_MASK = {79, 76, 82, 37, 85, 9, 52};
    private static final String[] strings;

    static {
        // Fills the shared string table from two encoded blocks, the second appended after the
        // first's strings.
        String[] decoded = new String[14];
        int decodedCount = decodeBlock("", 10, 4, STRING_MASK, decoded, 0);
        decodeBlock("", '1', 28, STRING_MASK, decoded, decodedCount);
        strings = decoded;
    }

    /**
     * Decode a block of length-prefixed encoded strings
     *
     * @param data        encoded block
     * @param firstLength length of the first string
     * @param key         block key
     * @param mask        per-position mask
     * @param out         [out] decoded strings
     * @param count       number of strings already in out
     * @return new number of strings in out
     */
    private static int decodeBlock(String data, int firstLength, int key, int[] mask, String[] out, int count) {
        // Decodes length-prefixed strings: each character is XORed with key XOR mask[i % 7], where
        // i is its index within its own string, and the character after each string gives the next
        // string's length. With firstLength 3, characters 0 to 2 form the first string and the
        // character at 3 gives the length of the one starting at 4.
        int length = data.length();
        int chunkLength = firstLength;
        int pos = -1;
        // With empty data every entry of out is set to an empty string and count is returned
        // unchanged.
        if (data.isEmpty()) { java.util.Arrays.fill(out, ""); return count; } else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            // Interned so equal decoded strings share one instance.
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            // Decoding stops once the position reaches or passes the end of the data.
            if (pos >= length)
                return count;
            chunkLength = data.charAt(pos);
        }
    }
}
