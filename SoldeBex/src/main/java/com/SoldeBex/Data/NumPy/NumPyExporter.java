/*
 * Collects rows of floats in memory and writes them as one NumPy .npy file for each
 * inline/crossline pair. Callers first call prep to set the column count and location and to clear
 * old rows, then call add once per point, then call finish. finish builds the header, pads it, and
 * writes the header and all rows from a single buffer. Each row holds the id, x and y, followed by
 * the values. Failures in any step are handed to ExceptionMonitor and are not thrown.
 */
package com.SoldeBex.Data.NumPy;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

public class NumPyExporter {
    protected String basePath;
    /**
     * Rows stay here until the next prep clears them, so calling finish twice writes the same rows
     * again.
     */
    protected ArrayList<float[]> rows = new ArrayList<float[]>();
    /**
     * Set by prep to 3 + valueCount, and 0 until prep has been called.
     */
    protected int columns;
    protected int inline;
    protected int crossline;
    private static final String[] MESSAGES;

    static {
        // Both blocks fill one array of ten entries, and the count returned by the first block
        // tells the second where to start.
        String[] decoded = new String[10];
        int count = decodeBlock("", 10, 13, decoded, 0);
        decodeBlock("", 14, 105, decoded, count);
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

    /**
     * The mask repeats every seven positions and is combined with the block key for each
     * character.
     */
    private static int maskAt(int index) {
        switch (index % 7) {
            case 0:
                return 6;
            case 1:
                return 24;
            case 2:
                return 83;
            case 3:
                return 13;
            case 4:
                return 118;
            case 5:
                return 61;
            default:
                return 110;
        }
    }

    public NumPyExporter(String basePath) {
        this.basePath = basePath;
    }

    public void prep(int inline, int crossline, int valueCount) {
        try {
            // The three leading columns hold the id, x and y, so valueCount 4 gives rows of 7
            // floats.
            this.columns = 3 + valueCount;
            this.inline = inline;
            this.crossline = crossline;
            this.rows.clear();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void add(int id, float x, float y, float[] values) {
        try {
            // The row is sized from prep's column count. Before prep that count is 0, so row[0]
            // throws and the row is dropped after being reported.
            float[] row = new float[this.columns];
            row[0] = (float)id;
            row[1] = x;
            row[2] = y;

            // If values is longer than columns - 3, this throws out of bounds and the row is not
            // added. If it is shorter, the trailing columns stay 0.
            for(int index = 0; index < values.length; ++index) {
                row[index + 3] = values[index];
            }

            this.rows.add(row);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void finish() {
        try {
            String fileName = this.basePath + "" + this.inline + MESSAGES[5] + this.crossline + MESSAGES[2];
            File file = new File(fileName);
            // Any existing file is removed first. If the delete fails, the exception is reported
            // and nothing is written.
            if (file.exists()) {
                boolean deleted = file.delete();
                if (!deleted) {
                    throw new Exception(MESSAGES[7] + fileName);
                }
            }

            FileOutputStream stream = new FileOutputStream(file);
            FileChannel channel = stream.getChannel();
            String prefixText = MESSAGES[1];
            byte[] prefixBytes = prefixText.getBytes(StandardCharsets.UTF_8);
            byte majorVersion = 1;
            byte minorVersion = 0;
            String firstEntry = MESSAGES[4];
            byte[] firstBytes = firstEntry.getBytes(StandardCharsets.UTF_8);
            String secondEntry = MESSAGES[6];
            byte[] secondBytes = secondEntry.getBytes(StandardCharsets.UTF_8);
            String shapeText = MESSAGES[9] + this.rows.size() + "" + this.columns + MESSAGES[3];
            byte[] shapeBytes = shapeText.getBytes(StandardCharsets.UTF_8);
            String newline = "\n";
            byte[] newlineBytes = newline.getBytes(StandardCharsets.UTF_8);
            int padding = 0;
            // The 1 counts the magic byte 147, and the 4 covers the two version bytes and the two
            // length bytes.
            int headerLength = 1 + prefixBytes.length + 4 + firstBytes.length + secondBytes.length + shapeBytes.length + newlineBytes.length;
            // Pads the header to a multiple of 16 bytes. For example, a header length of 118 gives
            // padding 10 and a header of 128 bytes.
            if (headerLength % 16 != 0) {
                padding = 16 - headerLength % 16;
            }

            byte[] lengthBytes = new byte[2];
            // The length field counts the header after its first ten bytes. It is written by hand,
            // low byte first.
            short dictLength = (short)(headerLength + padding - 10);
            lengthBytes[0] = (byte)dictLength;
            lengthBytes[1] = (byte)(dictLength >> 8);
            // Each float takes 4 bytes, so 100 rows of 7 columns add 2800 bytes after the header.
            int totalLength = headerLength + padding + 4 * this.rows.size() * this.columns;
            ByteBuffer buffer = ByteBuffer.allocate(totalLength);
            // Little-endian order makes each putFloat write its low byte first.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put((byte)147);
            buffer.put(prefixBytes);
            buffer.put(majorVersion);
            buffer.put(minorVersion);
            buffer.put(lengthBytes);
            buffer.put(firstBytes);
            buffer.put(secondBytes);
            buffer.put(shapeBytes);
            // The spaces go before the newline so that the header still ends with the newline.
            if (padding > 0) {
                byte[] spaces = new byte[padding];

                for(int index = 0; index < padding; ++index) {
                    spaces[index] = 32;
                }

                buffer.put(spaces);
            }

            buffer.put(newlineBytes);
            Iterator iterator = this.rows.iterator();

            while(true) {
                while(iterator.hasNext()) {
                    float[] row = (float[])iterator.next();

                    for(int index = 0; index < row.length; ++index) {
                        buffer.putFloat(row[index]);
                        // A NaN is still written. The message only logs the row id from row[0] and
                        // the value index, index - 3.
                        if (Float.isNaN(row[index])) {
                            System.out.println(MESSAGES[8] + row[0] + MESSAGES[0] + (index - 3));
                        }
                    }
                }

                // flip sets the limit to the bytes put so far, so the channel writes the whole
                // buffer from its start.
                buffer.flip();
                channel.write(buffer);
                channel.close();
                stream.flush();
                stream.close();
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * A single static array shared by all instances. getMonitorState returns this same array, so
     * any change a caller makes is seen everywhere.
     */
    private static final int[] monitorState = new int[1];

    public static int[] getMonitorState() {
        return monitorState;
    }
}
