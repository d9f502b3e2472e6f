/*
 * Tracks a closed interval of ints that grows to cover each value, array or other range passed in,
 * with a valid flag marking whether any value has been added yet. Every expandRange overload ends
 * in expandRange(int), which seeds min and max from the first value and widens them after that.
 * The bound accessors throw while the range is empty, and their exception text comes from a
 * message table built in the static initializer.
 */
package com.SoldeBex.Shared;

public class Range_Int {
    /**
     * While false, min and max hold stale values and insideRange returns false; clearRange resets
     * only this flag.
     */
    protected boolean valid = false;
    protected int min = 0;
    protected int max = 0;

    public Range_Int() {
    }

    public boolean insideRange(int val) {
        if (!this.valid) {
            return false;
        }
        // Inclusive ends: for [2, 5], both 2 and 5 are inside and 6 is not.
        return val >= this.min && val <= this.max;
    }

    public void clearRange() {
        this.valid = false;
    }

    public boolean rangeValid() {
        return this.valid;
    }

    /**
     * The span is max minus min, so a single value gives 0, and bounds far enough apart wrap
     * around in int arithmetic.
     */
    public int range() throws Exception {
        if (!this.valid) {
            throw new Exception(messages[1]);
        }
        return this.max - this.min;
    }

    public int rangeMin() throws Exception {
        if (!this.valid) {
            throw new Exception(messages[1]);
        }
        return this.min;
    }

    public int rangeMax() throws Exception {
        if (!this.valid) {
            throw new Exception(messages[0]);
        }
        return this.max;
    }

    public void expandRange(Range_Int range) {
        try {
            if (range == null) {
                return;
            }
            if (!range.rangeValid()) {
                return;
            }

            // Passing both source ends through expandRange(int) gives the union, or a copy of the
            // source when this range is empty.
            this.expandRange(range.rangeMax());
            this.expandRange(range.rangeMin());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void expandRange(int[] vals) {
        try {
            if (vals == null) {
                return;
            }
            if (vals.length < 1) {
                return;
            }

            // Seeding from element 0 makes the range valid so the loop can compare against min and
            // max directly; revisiting element 0 changes nothing.
            this.expandRange(vals[0]);
            for (int i = 0; i < vals.length; ++i) {
                this.min = Math.min(this.min, vals[i]);
                this.max = Math.max(this.max, vals[i]);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void expandRange(int val) {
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
     * Values that decodeMessages mixes into each character, cycling every seven positions.
     */
    private static final int[] MESSAGE_KEYS = {126, 121, 100, 75, 94, 118, 47};

    private static final String[] messages;

    static {
        // Two messages are filled: index 1 is used by range and rangeMin, and index 0 by rangeMax.
        String[] decoded = new String[2];
        decodeMessages("", 15, 77, decoded, 0);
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
            for (int i = 0; i < arr.length; i++) {
                arr[i] ^= key ^ MESSAGE_KEYS[i % 7];
            }
            out[count++] = new String(arr).intern();
            pos += len;
            if (pos >= packed.length()) {
                return count;
            }
            // The character after each chunk gives the next chunk's length, and the pos++ at the
            // top of the loop steps past it.
            len = packed.charAt(pos);
        }
    }
}
