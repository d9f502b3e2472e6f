/*
 * Stores a block of seismic traces with each sample squeezed into one signed byte plus one float
 * scale factor per trace, and moves the block to and from a RandomAccessFile. The float-array
 * constructor quantizes the samples, and getData expands them back into floats. write stores the
 * block as format 1001. read, or the file constructor, loads format 1001 or 1000 and reuses the
 * existing arrays when their sizes match. Both flat sample arrays are laid out trace after trace,
 * with samplesPerTrace entries each.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

public class CompressedTrace {
    public int lineIndex;
    public int traceIndex;
    public long timestamp;
    public float offsetX;
    public float spacing;
    public int traceCount = 0;
    public int samplesPerTrace = 0;
    /**
     * One entry per trace. A stored byte times the inverse of its trace's entry gives the sample
     * back.
     */
    public float scaleFactors[];
    /**
     * Holds traceCount × samplesPerTrace bytes, with sample s of trace t at index t *
     * samplesPerTrace + s.
     */
    public byte compressedData[];
    private static final String[] MESSAGES;

    static {
        String[] decoded = new String[2];
        decodeBlock("", 11, 20, decoded, 0);
        MESSAGES = decoded;
    }

    // Each entry of a block is preceded by its length character (the first length is passed in)
    // and masked with the block key combined with a rotating mask.
    private static int decodeBlock(String block, int firstLength, int key, String[] target, int count) {
        int position = 0;
        int length = firstLength;
        if (block.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
        while (true) {
            char[] chars = block.substring(position, position + length).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                chars[index] = (char) (chars[index] ^ (key ^ maskAt(index)));
            }
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= block.length()) {
                return count;
            }
            length = block.charAt(position);
            position++;
        }
    }

    private static int maskAt(int index) {
        switch (index % 7) {
            case 0:
                return 22;
            case 1:
                return 126;
            case 2:
                return 126;
            case 3:
                return 112;
            case 4:
                return 47;
            case 5:
                return 32;
            default:
                return 8;
        }
    }

    public CompressedTrace(int line, int index, long timestamp, float offsetX, float spacing, int traceCount, int samplesPerTrace, float data[]) {
        try {
            this.lineIndex = line;
            this.traceIndex = index;
            this.timestamp = timestamp;
            this.offsetX = offsetX;
            this.spacing = spacing;
            this.traceCount = traceCount;
            this.samplesPerTrace = samplesPerTrace;

            this.scaleFactors = new float[traceCount];
            this.compressedData = new byte[traceCount * samplesPerTrace];

            for (int trace = 0; trace < traceCount; trace++) {
                // Starting from the floor 1e-25 keeps an all-zero trace from dividing by zero
                // below.
                float maxVal = 1e-25f;
                int offset = trace * samplesPerTrace;

                for (int sample = 0; sample < samplesPerTrace; sample++) {
                    if (sample + offset < data.length) {
                        maxVal = Math.max(maxVal, Math.abs(data[sample + offset]));
                    }
                }

                // Scaling to 125 keeps the largest magnitude inside the byte range. For example, a
                // trace maximum of 2.5 gives scale 50, so the sample -1.0 is stored as -50 and 2.5
                // is stored as 125.
                float scaleFactor = 125.0f / maxVal;

                for (int sample = 0; sample < samplesPerTrace; sample++) {
                    // Positions past the end of data stay 0 when data is shorter than traceCount ×
                    // samplesPerTrace.
                    this.compressedData[sample + offset] = 0;
                    if (sample + offset < data.length) {
                        this.compressedData[sample + offset] = (byte) (data[sample + offset] * scaleFactor);
                    }
                }

                this.scaleFactors[trace] = scaleFactor;
            }
        }
        catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public CompressedTrace(RandomAccessFile access) throws Exception {
        try {
            this.read(access);
        }
        catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void getData(float data[]) throws Exception {
        try {
            for (int trace = 0; trace < traceCount; trace++) {
                // Dividing by the stored scale reverses the quantization: byte -50 with scale 50
                // gives -1.0. Fractions are lost, so 0.013 × 50 = 0.65 was stored as 0.
                float scaleFactor = 1.0f / scaleFactors[trace];
                for (int sample = 0; sample < samplesPerTrace; sample++) {
                    if ((sample + trace * samplesPerTrace) < data.length) {
                        data[sample + trace * samplesPerTrace] = (compressedData[sample + trace * samplesPerTrace] * scaleFactor);
                    }
                }
            }

            // Fills the part of a larger output array beyond the stored samples with zeros.
            // Nothing happens here when data is no longer than compressedData.
            for (int i = compressedData.length; i < data.length; i++) {
                data[i] = 0.0f;
            }
        }
        catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void read(RandomAccessFile access) throws Exception {
        try {
            int magic = access.readInt();
            // A wrong magic number throws before any field has been changed.
            if (magic != 0x0000605F) {
                throw new Exception(MESSAGES[1]);
            }

            int version = access.readInt();

            // Format 1001 reads the timestamp as an 8-byte long. Format 1000, below, reads it as a
            // 4-byte int, and all other fields are laid out the same way.
            if (version == 1001) {
                this.lineIndex = access.readInt();
                this.traceIndex = access.readInt();
                this.timestamp = access.readLong();
                int traceCount = access.readInt();
                int samplesPerTrace = access.readInt();
                this.offsetX = access.readFloat();
                this.spacing = access.readFloat();
                // Checks the header sizes against the rest of the file before allocating anything,
                // so corrupt counts fail here instead of creating huge arrays.
                checkDimensions(access, traceCount, samplesPerTrace);

                // The scale array is reused when the trace count is unchanged. A new trace count
                // also clears compressedData, which forces the next step to reallocate it.
                if (this.scaleFactors == null || this.traceCount != traceCount) {
                    this.compressedData = null;
                    this.traceCount = traceCount;
                    this.scaleFactors = new float[this.traceCount];
                }

                // Reallocating whenever either dimension changed keeps compressedData exactly
                // traceCount × samplesPerTrace long.
                if (this.compressedData == null || samplesPerTrace != this.samplesPerTrace) {
                    this.samplesPerTrace = samplesPerTrace;
                    this.compressedData = new byte[this.traceCount * this.samplesPerTrace];
                }

                for (int trace = 0; trace < this.traceCount; trace++) {
                    this.scaleFactors[trace] = access.readFloat();
                }

                access.read(this.compressedData, 0, this.compressedData.length);
            }
            else if (version == 1000) {
                this.lineIndex = access.readInt();
                this.traceIndex = access.readInt();
                this.timestamp = access.readInt();
                int traceCount = access.readInt();
                int samplesPerTrace = access.readInt();
                this.offsetX = access.readFloat();
                this.spacing = access.readFloat();
                checkDimensions(access, traceCount, samplesPerTrace);

                if (this.scaleFactors == null || this.traceCount != traceCount) {
                    this.compressedData = null;
                    this.traceCount = traceCount;
                    this.scaleFactors = new float[this.traceCount];
                }

                if (this.compressedData == null || samplesPerTrace != this.samplesPerTrace) {
                    this.samplesPerTrace = samplesPerTrace;
                    this.compressedData = new byte[this.traceCount * this.samplesPerTrace];
                }

                for (int trace = 0; trace < this.traceCount; trace++) {
                    this.scaleFactors[trace] = access.readFloat();
                }

                access.read(this.compressedData, 0, this.compressedData.length);
            } else {
                throw new Exception(MESSAGES[0]);
            }
        }
        catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
            throw e;
        }
    }

    private static void checkDimensions(RandomAccessFile access, int traceCount, int samplesPerTrace) throws Exception {
        // The product is taken in long so that large counts cannot overflow int before the
        // comparison. The file must still hold 4 bytes per scale factor plus 1 byte per sample: 10
        // traces × 500 samples need 40 + 5000 = 5040 bytes.
        long dataLength = (long) traceCount * samplesPerTrace;
        long remaining = access.length() - access.getFilePointer();
        if (traceCount < 0 || samplesPerTrace < 0 || dataLength > Integer.MAX_VALUE
                || 4L * traceCount + dataLength > remaining) {
            throw new Exception("Trace dimensions exceed file: " + traceCount + " x " + samplesPerTrace);
        }
    }

    public void write(RandomAccessFile access) {
        try {
            // Always writes format 1001, so files written here carry a long timestamp.
            // RandomAccessFile writes values big-endian, matching read.
            int magic = 0x0000605F;
            int version = 1001;
            access.writeInt(magic);
            access.writeInt(version);

            if (version == 1001) {
                access.writeInt(this.lineIndex);
                access.writeInt(this.traceIndex);
                access.writeLong(this.timestamp);
                access.writeInt(this.traceCount);
                access.writeInt(this.samplesPerTrace);
                access.writeFloat(this.offsetX);
                access.writeFloat(this.spacing);

                // The scale factors come before all the sample bytes, which is the order read
                // expects.
                for (int trace = 0; trace < this.traceCount; trace++) {
                    access.writeFloat(this.scaleFactors[trace]);
                }

                access.write(this.compressedData, 0, compressedData.length);
            }
        }
        catch (Exception e) {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }
}
