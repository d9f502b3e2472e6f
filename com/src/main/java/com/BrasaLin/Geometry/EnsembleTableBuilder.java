/*
 * Builds a table with one row per distinct trace key from the trace headers of successive
 * ensembles, and writes the id it assigns back into each trace header. The constructor appends an
 * id column and a key column. Each process call adds three Int entries to the ensemble's header
 * dictionary, appends a table column for each entry in the labels[0] group, then walks the traces.
 * State kept across calls in rowByKey, keyPairIndex and nextKey lets a key seen in an earlier
 * ensemble reuse its existing row.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

@SuppressWarnings("UnusedAssignment")
public class EnsembleTableBuilder
{
    /**
     * Twelve strings filled once by the static initializer and used by index as dictionary group
     * and entry names and as column names.
     */
    private static final String[] labels;
    public Table_Abstract table;
    /**
     * Incremented once for each row appended in process.
     */
    public int rowCounter = 1000;
    public int idColumn;
    public int keyColumn;

    /**
     * Maps a trace key to the table row created for it.
     */
    protected HashMap_Integers<Integer> rowByKey = new HashMap_Integers<Integer>();
    protected HashKey_Integer hashKey = new HashKey_Integer(1);
    protected HashMap_Integer cache = new HashMap_Integer();
    protected boolean isKeyed;
    /**
     * In unkeyed mode, maps a (source id, source group) pair to a generated key; nextKey starts at
     * 1, so the first new pair gets key 1 and the next new pair gets key 2.
     */
    protected HashMap_Integers<Integer> keyPairIndex = new HashMap_Integers<Integer>();
    protected int nextKey = 1;

    /**
     * Parallel arrays where slot i holds the target column, source header index and type of
     * matched entry i; process grows them when the dictionary has more entries.
     */
    protected int[] targetColumns = new int[60];
    protected int[] sourceIndices = new int[60];
    protected DataType[] dataTypes = new DataType[60];
    public boolean processAll = false;

    static
    {
        String[] decoded = new String[12];
        int count = 0;
        // The second call continues filling at the count returned by the first.
        count = decodeSegment("", 3, 66, decoded, count);
        decodeSegment("", 5, 103, decoded, count);
        labels = decoded;
    }

    // A segment holds consecutive chunks; every chunk after the first is preceded by a character giving its length.
    private static int decodeSegment(String segment, int firstLength, int seed, String[] target, int count)
    {
        // Each character is XORed with the seed combined with decodeKey of its position modulo 7,
        // and the resulting strings are interned.
        int chunkLength = firstLength;
        int position = 0;
        // An empty segment fills the whole target array and returns count unchanged.
        if (segment.isEmpty()) { java.util.Arrays.fill(target, ""); return count; } else
        while (true)
        {
            char[] chars = segment.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                chars[index] = (char) (chars[index] ^ (seed ^ decodeKey(index % 7)));
            }
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= segment.length())
            {
                return count;
            }
            // The next chunk's length is the char value at this position, which is then skipped.
            chunkLength = segment.charAt(position);
            position++;
        }
    }

    private static int decodeKey(int slot)
    {
        switch (slot)
        {
            case 0:
                return 110;
            case 1:
                return 7;
            case 2:
                return 85;
            case 3:
                return 19;
            case 4:
                return 112;
            case 5:
                return 24;
            default:
                return 119;
        }
    }

    /**
     * Stores the indexes of the two appended Int columns; an exception is passed to
     * ExceptionMonitor instead of being thrown, so the indexes can stay 0.
     */
    public EnsembleTableBuilder(Table_Abstract table, boolean isKeyed)
    {
        try
        {
            this.isKeyed = isKeyed;
            this.table = table;
            idColumn = this.table.column_append(labels[3], DataType.Int);
            keyColumn = this.table.column_append(labels[2], DataType.Int);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }

    }

    public void process(Ensemble ensemble)
    {
        final String[] lookupTable = GeometryBase.getLookupTable();
    
        try
        {
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            // -9999 marks an index that was not looked up.
            int sourceIdIndex = -9999;
            int sourceIdGroupIndex = -9999;

            if (isKeyed)
            {
                // In keyed mode, an ensemble with no key entry is skipped entirely.
                if (!dictionary.containsEntry(labels[0], labels[0]))
                {
                    return;
                }
            }
            else
            {
                sourceIdIndex = dictionary.getEntryIndex(labels[0], labels[7]);
                sourceIdGroupIndex = dictionary.getEntryIndex(labels[0], labels[5]);
            }

            dictionary.getEntryIndex(labels[9], labels[6]);
            dictionary.getEntryIndex(labels[1], labels[11]);
            int parentIdIndex = -9999;

            // Without this entry parentIdIndex stays negative, parentId keeps its default of 1,
            // and every trace is treated as a parent.
            if (ensemble.dictionary().containsEntry(labels[1], labels[8]))
            {
                parentIdIndex = ensemble.dictionary().getEntryIndex(labels[1], labels[4]);
            }

            int keyIndex = dictionary.addEntry(labels[0], labels[0], DataType.Int);
            int targetIdIndex = dictionary.addEntry(labels[0], labels[10], DataType.Int);
            int targetSortIndex = dictionary.addEntry(labels[1], labels[10], DataType.Int);

            // For example, a dictionary of 65 entries makes all three arrays 75 long.
            if (targetColumns.length < dictionary.size()) {
                targetColumns = new int[dictionary.size() + 10];
                sourceIndices = new int[dictionary.size() + 10];
                dataTypes = new DataType[dictionary.size() + 10];
            }

            int matchCount = 0;
            for (int i = 0; i < dictionary.size(); i++) {
                EnsembleHeaderDictionary.Entry entryX = dictionary.getEntry(i);
                // Entries are matched by group name ignoring case, and this includes the entries
                // just added above.
                boolean matched = entryX.a.equalsIgnoreCase(labels[0]);
                if (lookupTable != null) break;
                if (matched) {
                    sourceIndices[matchCount] = entryX.d;
                    dataTypes[matchCount] = entryX.c;
                    targetColumns[matchCount] = table.column_append(entryX.b, entryX.c);
                    matchCount++;
                }
            }

            for (int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++) {

                Column_Abstract row = ensemble.trace(traceNumber).header();
                if (lookupTable != null) return;
                int traceId = -9999;
                if (isKeyed) {
                    traceId = row.getInt(keyIndex);
                } else {
                    // For example, traces with pairs (10,1), (10,2), (10,1) get keys 1, 2, 1. The
                    // key is stored back in the header.
                    int sourceId = row.getInt(sourceIdIndex);
                    int sourceIdGroup = row.getInt(sourceIdGroupIndex);
                    if (keyPairIndex.containsKey(sourceId, sourceIdGroup)) {
                        traceId = keyPairIndex.get(sourceId, sourceIdGroup);
                    } else {
                        traceId = nextKey;
                        keyPairIndex.put(new Integer(traceId), sourceId, sourceIdGroup);
                        nextKey++;
                    }
                    row.putInt(keyIndex, traceId);
                }
                int parentId = 1;
                if (parentIdIndex >= 0) {
                    parentId = row.getInt(parentIdIndex);
                }
                int targetId = -9999;
                // Unless processAll is set, only traces whose parent value is 1 get a row or an
                // id.
                if (processAll || parentId == 1) {
                    if (!rowByKey.containsKey(traceId)) {
                        targetId = traceId;

                        int targetRow = table.row_increment();
                        for (int i = 0; i < matchCount; i++) {
                            // Int and Short entries are copied as int values, and every other type
                            // as double.
                            if (dataTypes[i] == DataType.Int || dataTypes[i] == DataType.Short) {
                                int value = row.getInt(sourceIndices[i]);
                                table.putInt(targetRow, targetColumns[i], value);
                            } else {
                                double value = row.getDouble(sourceIndices[i]);
                                table.putDouble(targetRow, targetColumns[i], value);
                            }
                        }
                        // A new row's id equals its key.
                        table.putInt(targetRow, idColumn, targetId);
                        table.putInt(targetRow, keyColumn, traceId);
                        rowByKey.put(new Integer(targetRow), traceId);
                        rowCounter++;
                    } else {
                        // A key already seen reuses the id stored in its existing row.
                        int targetRow = rowByKey.get(traceId);
                        targetId = table.getInt(targetRow, idColumn);
                        row.putInt(targetSortIndex, targetId);
                    }
                }
                // Traces skipped by the parent check receive -9999 in both entries.
                row.putInt(targetSortIndex, targetId);
                row.putInt(targetIdIndex, targetId);
            }
        }
        catch (Exception error)
        {
            // An exception leaves the rest of this ensemble's traces unprocessed.
            ExceptionMonitor.add(error);
        }
    }
}
