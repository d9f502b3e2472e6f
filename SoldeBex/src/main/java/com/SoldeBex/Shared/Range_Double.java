/*
 * Tracks a closed interval of doubles that starts empty and grows to cover each value, array or
 * other range fed to it, with a valid flag separating an empty range from a real one. The
 * expandRange overloads all feed into expandRange(double), which seeds min and max from the first
 * value and widens them after that. The bound accessors throw while no value has been added,
 * whereas print, setRange and addPercentBuffer catch failures and print the stack trace. Text for
 * exceptions and print comes from a message table built once in the static initializer.
 */
package com.SoldeBex.Shared;

import java.io.Serializable;

public class Range_Double implements Serializable {
    /**
     * False until the first expandRange, or until a setRange from a valid range; while false, min
     * and max hold stale values and insideRange returns false.
     */
    protected boolean valid = false;
    protected double min = 0.0f;
    protected double max = 0.0f;

    public Range_Double() {
    }

    public void print(String str) {
        try {
            String output = "";
            if (this.valid) {
                // Bounds are cast to float for formatting, so printed values show only float
                // precision.
                output = String.format(messages[0], str, (float)min, (float)max);
            } else {
                output = str + messages[1];
            }
            System.out.println(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies bounds from another range, and an invalid source makes this one invalid too; a null
     * argument throws inside the try, is printed, and leaves this range unchanged.
     */
    public void setRange(Range_Double range) {
        try {
            if (range.rangeValid()) {
                this.valid = true;
                this.min = range.rangeMin();
                this.max = range.rangeMax();
            } else {
                this.valid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean insideRange(double val) {
        if (!this.valid) {
            return false;
        }
        // Inclusive at both ends: for [2, 5], both 2 and 5 count as inside.
        return val >= min && val <= max;
    }

    /**
     * Only the flag is reset, so min and max keep their old values until the next expandRange
     * reseeds them.
     */
    public void clearRange() {
        this.valid = false;
    }

    public boolean rangeValid() {
        return this.valid;
    }

    public double range() throws Exception {
        if (!this.valid) {
            throw new Exception(messages[2]);
        }
        return max - min;
    }

    public double rangeMin() throws Exception {
        if (!this.valid) {
            throw new Exception(messages[2]);
        }
        return min;
    }

    public double rangeMax() throws Exception {
        if (!this.valid) {
            throw new Exception(messages[2]);
        }
        return max;
    }

    public double rangeCenter() throws Exception {
        if (!this.valid) {
            throw new Exception(messages[3]);
        }
        return 0.5 * (max + min);
    }

    /**
     * Pads each side by half a percent of the span per unit of pbuff, with at least 0.1: for [0,
     * 100] and pbuff 10 the pad is 0.005*10*100 = 5, giving [-5, 105]; a zero-width [3, 3] becomes
     * [2.9, 3.1].
     */
    public void addPercentBuffer(double pbuff) {
        try {
            if (!this.valid) {
                return;
            }

            ///find how much to buffer
            pbuff = 0.005 * pbuff * (max - min);

            //ensure minimal buffer
            pbuff = Math.max(pbuff, 0.1);

            //expand min and max
            this.max += pbuff;
            this.min -= pbuff;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void expandRange(Range_Double range) {
        try {
            if (range == null) {
                return;
            }
            if (!range.rangeValid()) {
                return;
            }

            // Passing both source ends through expandRange(double) makes an empty range adopt the
            // source bounds and a valid one take the union.
            this.expandRange(range.rangeMax());
            this.expandRange(range.rangeMin());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void expandRange(float[] vals, int size) {
        try {
            if (vals == null) {
                return;
            }
            if (vals.length < 1) {
                return;
            }
            // Only the first size elements are read, capped at the array length; a size of 0 or
            // below adds nothing.
            int fSize = Math.min(vals.length, size);

            for (int q = 0; q < fSize; q++) {
                this.expandRange(vals[q]);
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void expandRange(double[] vals) {
        try {
            if (vals == null) {
                return;
            }
            if (vals.length < 1) {
                return;
            }

            // Seeding with element 0 makes the range valid before the loop reads min and max
            // directly; revisiting element 0 in the loop changes nothing.
            this.expandRange(vals[0]);
            for (int i = 0; i < vals.length; ++i) {
                this.min = Math.min(this.min, vals[i]);
                this.max = Math.max(this.max, vals[i]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void expandRange(double val) {
        if (this.valid) {
            this.min = Math.min(this.min, val);
            this.max = Math.max(this.max, val);
        } else {
            this.min = val;
            this.max = val;
            this.valid = true;
        }
    }

    /**
     * Per-position values that decodeMessages mixes into each character, cycling every seven
     * characters.
     */
    private static final int[] MESSAGE_KEYS = {71, 34, 60, 110, 74, 83, 46};

    private static final String[] messages;

    static {
        // Four messages are filled: indexes 0 and 1 serve print, 2 the bound accessors and 3
        // rangeCenter; the second call continues at the index the first call returned.
        String[] decoded = new String[4];
        int count = decodeMessages("", 14, 8, decoded, 0);
        decodeMessages("", 15, 41, decoded, count);
        messages = decoded;
    }

    // Decodes length-prefixed chunks of a packed string into out, starting at index count
    private static int decodeMessages(String packed, int firstLength, int key, String[] out, int count) {
        int pos = -1;
        int len = firstLength;
        if (packed.isEmpty()) { java.util.Arrays.fill(out, ""); return count; } else
        while (true) {
            pos++;
            final char[] arr = packed.substring(pos, pos + len).toCharArray();
            for (int q = 0; q < arr.length; q++) {
                arr[q] ^= key ^ MESSAGE_KEYS[q % 7];
            }
            out[count++] = new String(arr).intern();
            pos += len;
            if (pos >= packed.length()) {
                return count;
            }
            // The character right after each chunk gives the next chunk's length, and the pos++ at
            // the top of the loop steps past it.
            len = packed.charAt(pos);
        }
    }
}
