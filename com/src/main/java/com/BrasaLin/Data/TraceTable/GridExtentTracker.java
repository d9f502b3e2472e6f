/*
 * Finds the range of cell numbers given to traces laid out on a grid, with sectionId picking the
 * position along a row and sectionFlag picking the row. The constructor scans the table twice. The
 * first pass, with initializing set, records the minimum and maximum of both fields. An Int column
 * is then appended, and the second pass numbers each trace's cell and keeps the lowest and highest
 * number. finish prints both bounds. Exceptions in the constructor are recorded with
 * ExceptionMonitor and not rethrown.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

public class GridExtentTracker extends TraceTableAnalyzer
{
    protected int minX = Integer.MAX_VALUE;
    protected int maxX = Integer.MIN_VALUE;
    protected int minY = Integer.MAX_VALUE;
    protected int maxY = Integer.MIN_VALUE;
    /**
     * Switches processRow between the bounds pass and the numbering pass; the constructor clears
     * it between its two scans.
     */
    protected boolean initializing = true;
    public GridExtentTracker(ITraceTable table) {
        try {
            scan(table, null);
            initializing = false;
            cellColumnIndex = table.column_append(keywords[1], DataType.Int);
            scan(table, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected int cellColumnIndex;
    protected int minCellIndex = Integer.MAX_VALUE;
    protected int maxCellIndex = Integer.MIN_VALUE;

    private static final String[] keywords;

    static {
        String[] decoded = new String[3];
        decodeKeywords("", '\t', 53, decoded, 0);
        keywords = decoded;
    }

    // Unpacks the length-prefixed entries of a packed keyword string into target, starting at index count.
    private static int decodeKeywords(String packed, int firstLength, int seed, String[] target, int count) {
        int[] mask = {38, 40, 86, 124, 33, 62, 68};
        int length = firstLength;
        int position = 0;
        // Empty packed input fills every slot of target and returns count unchanged; otherwise
        // each entry after the first is preceded by one char that gives its length.
        if (packed.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ (seed ^ mask[k % 7]));
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length())
                return count;
            length = packed.charAt(position);
            position++;
        }
    }

    @Override
    public void processRow() throws Exception {
        try {
            if (initializing) {
                minX = Math.min(minX, sectionId);
                maxX = Math.max(maxX, sectionId);
                minY = Math.min(minY, sectionFlag);
                maxY = Math.max(maxY, sectionFlag);
                return;
            }

            // Inclusive spans of the first pass, e.g. sectionId from 10 to 12 gives width 3.
            int width = 1 + maxX - minX;
            int height = 1 + maxY - minY;

            // This local rowIndex hides the inherited rowIndex for the rest of the method.
            int rowIndex = sectionId - minX;
            int colIndex = sectionFlag - minY;

            // 1-based, row by row, with sectionId varying fastest. With sectionId 10..12 and
            // sectionFlag 5..6, a trace at sectionId 11 and sectionFlag 6 gives rowIndex 1,
            // colIndex 1, and element 1 + 1*3 + 1 = 5, within 1..6.
            int element = 1 + (colIndex * width) + rowIndex;

            if (element > maxCellIndex)
                maxCellIndex = element;
            if (element < minCellIndex)
                minCellIndex = element;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void finish() throws Exception {
        try {
            // If the numbering pass saw no rows, these print Integer.MAX_VALUE and
            // Integer.MIN_VALUE.
            System.out.println(keywords[0] + minCellIndex);
            System.out.println(keywords[2] + maxCellIndex);


        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

}
