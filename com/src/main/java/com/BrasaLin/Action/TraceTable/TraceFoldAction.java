package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

public class TraceFoldAction extends ActionBase
{
    protected HashMap_Integers<Tally> shotTallies = new HashMap_Integers();
    protected HashMap_Integers<Tally> receiverTallies = new HashMap_Integers();
    private static String label;
    private static final String[] lookupStrings;
    
    // Decodes the lookup strings in chunks.
    static {
        String[] decoded = new String[12];
        int count = 0;
        setLabel((String)null);
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
    if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); lookupStrings = decoded; } else
    decode:
        while (true) {
            int seed = 25;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int key = seed;
                int index = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferView = buffer;
                    int keyView = key;
                    charCount = remaining;
                    if (remaining <= index) {
                        String text = new String(buffer).intern();
                        int decodedCount = charCount;
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = text;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                lookupStrings = decoded;
                                break decode;
                            default:
                                decoded[count++] = text;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue decode;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0004';
                                offset = -1;
                                break;
                        }
                        seed = 7;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    char[] target = buffer;
                    int mask = key;
                    int position = index;
                    char original = target[position];
                    int salt;
                    switch (index % 7) {
                        case 0:
                            salt = 76;
                            break;
                        case 1:
                            salt = 20;
                            break;
                        case 2:
                            salt = 48;
                            break;
                        case 3:
                            salt = 3;
                            break;
                        case 4:
                            salt = 14;
                            break;
                        case 5:
                            salt = 90;
                            break;
                        default:
                            salt = 103;
                            break;
                    }
                    target[position] = (char)(original ^ (mask ^ salt));
                    index++;
                }
            }
        }
    }
    
    public TraceFoldAction() {
        this.enabled = true;
        final String label = getLabel();
        this.title = TraceFoldAction.lookupStrings[9];
        this.interactive = false;
        this.priority = 512;
        this.threaded = true;
        if (label != null) {
            RefractionHelper.setLabel("");
        }
    }
    
    protected void writeTallies(final HashMap_Integers<Tally> tallies, final Table_Abstract table) {
        final String label = getLabel();
        try {
            final String keyColumnName = String.valueOf(table.name()) + TraceFoldAction.lookupStrings[8];
            final int keyColumn = table.column_indexOfColumn(keyColumnName);
            final int foldColumn = table.column_append(TraceFoldAction.lookupStrings[6], DataType.Int);
            final int traceColumn = table.column_append(TraceFoldAction.lookupStrings[2], DataType.Int);
            for (int row = 0; row < table.row_count(); ++row) {
                final int key = table.getInt(row, keyColumn);
                int folds = 0;
                int traces = 0;
                try {
                    if (label != null) {
                        return;
                    }
                    if (tallies.containsKey(key)) {
                        folds = tallies.get(key).folds;
                        traces = tallies.get(key).traces;
                    }
                }
                catch (Exception ex) {
                    throw checked(ex);
                }
                table.putInt(row, foldColumn, folds);
                table.putInt(row, traceColumn, traces);
                if (label != null) {
                    break;
                }
            }
            final RefractionHelper helper = RefractionHelper.getInstance();
            helper.database().saveTable(table, TraceFoldAction.lookupStrings[7]);
            helper.database().saveTable(table, TraceFoldAction.lookupStrings[10]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public boolean execute(final IProgressMonitor progressMonitor) {
        final String label = getLabel();
        try {
            final RefractionHelper helper = RefractionHelper.getInstance();
            final ITraceTable traceTable = helper.traceTableWrapper().traceTable();
            int shotColumn = -9999;
            if (traceTable.column_exists(TraceFoldAction.lookupStrings[4])) {
                shotColumn = traceTable.column_indexOfColumn(TraceFoldAction.lookupStrings[5]);
            }
            int receiverColumn = -9999;
            if (traceTable.column_exists(TraceFoldAction.lookupStrings[3])) {
                receiverColumn = traceTable.column_indexOfColumn(TraceFoldAction.lookupStrings[1]);
            }
            final int weightColumn = traceTable.column_indexOfColumn(TraceFoldAction.lookupStrings[11]);
            progressMonitor.setMessage_Level1(TraceFoldAction.lookupStrings[0]);
            long row = 0L;
            while (row < traceTable.rowCount()) {
                final int shot = traceTable.getInt(row, shotColumn);
                final int receiver = traceTable.getInt(row, receiverColumn);
                try {
                    final boolean receiverKnown = this.receiverTallies.containsKey(receiver);
                    if (label != null) {
                        return receiverKnown;
                    }
                    if (!receiverKnown) {
                        this.receiverTallies.put(new Tally(receiver), receiver);
                    }
                }
                catch (Exception ex) {
                    throw checked(ex);
                }
                try {
                    if (!this.shotTallies.containsKey(shot)) {
                        this.shotTallies.put(new Tally(shot), shot);
                    }
                }
                catch (Exception ex) {
                    throw checked(ex);
                }
                this.shotTallies.get(shot).traces++;
                this.receiverTallies.get(receiver).traces++;
                final float weight = traceTable.getFloat(row, weightColumn);
                try {
                    if (weight > 0.1f) {
                        this.shotTallies.get(shot).addFold();
                        this.receiverTallies.get(receiver).addFold();
                    }
                }
                catch (Exception ex) {
                    throw checked(ex);
                }
                try {
                    if (row % 50000L == 0L) {
                        progressMonitor.setPercentDone(100.0 * row / (2L * traceTable.rowCount()));
                    }
                }
                catch (Exception ex) {
                    throw checked(ex);
                }
                ++row;
                if (label == null) {
                    continue;
                }
                break;
            }
            this.writeTallies(this.receiverTallies, helper.receiverTable());
            this.writeTallies(this.shotTallies, helper.shotTable());
            return true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            return false;
        }
    }
    
    public static void setLabel(final String label) {
        TraceFoldAction.label = label;
    }
    
    public static String getLabel() {
        return TraceFoldAction.label;
    }
    
    private static Exception checked(final Exception t) {
        return t;
    }
    
    protected class Tally
    {
        public int key;
        public int folds;
        public int traces;
        
        public Tally(final int key) {
            super();
            this.folds = 0;
            this.traces = 0;
            this.key = key;
            if (RefractionHelper.getLabel() != null) {
                setLabel("");
            }
        }
        
        public void addFold() {
            ++this.folds;
        }
    }
}
