/*
 * Holds a list of double ranges in insertion order and reports whether a value falls inside any of
 * them; each range is built from a min and max pair.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

public class Range_Double_List {
    protected ArrayList<Range_Double> ranges = new ArrayList<Range_Double>();

    /**
     * Returns true at the first range that contains val, so an empty list gives false.
     */
    public boolean insideList(double val) {
        try {
            for (Range_Double r : ranges) {
                if (r.insideRange(val)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int size() {
        return ranges.size();
    }

    /**
     * An out-of-range index is caught, printed and returns null, so callers must check for null.
     */
    public Range_Double get(int i) {
        try {
            return ranges.get(i);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clear() {
        ranges.clear();
    }

    /**
     * Both bounds pass through expandRange, so their order does not matter: add(5, 2) stores [2,
     * 5].
     */
    public void add(double min, double max) {
        Range_Double r = new Range_Double();
        r.expandRange(max);
        r.expandRange(min);

        ranges.add(r);
    }

}
