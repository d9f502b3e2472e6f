/*
 * Sets one integer column of the dataset's trace table to zero for every row, then saves the
 * table's current section. The column is found by the name in columnNames[1], and columnNames[0]
 * is the action title. Progress is reported every 100000 rows, and any failure is recorded and
 * reported through errorMessage and failed instead of being thrown.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

public class ResetTraceFlagsAction extends ActionBase {

    public ResetTraceFlagsAction() {
        super();
        // Set properties.
        this.showProgress = true;
        this.title = columnNames[0];
        this.cancelable = false;
        this.flags = 512;
    }

    @Override
    protected void prepare() {
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        int[] guard = HvaComputeAction.getGuard();
        try {
            // Set the column to zero for every trace in the trace table.
            RefractionHelper helper = RefractionHelper.getInstance();
            ITraceTable traceTable = helper.getDataset().traceTable();
            long traceCount = traceTable.rowCount();
            // Despite its name, gatherIndex holds the column position used by every putInt below.
            int gatherIndex = traceTable.column_indexOfColumn(columnNames[1]);
            long traceIndex = 0L;
            while (traceIndex < traceCount) {
                try {
                    traceTable.putInt(traceIndex, gatherIndex, 0);
                    if (guard == null) {
                        return (traceIndex % 100000L) != 0;
                    }
                    // Reports progress only on every 100000th row; for row 200000 of 1000000 that
                    // gives 100.0 * 200000 / 1000000 = 20.0.
                    if ((traceIndex % 100000L) == 0) {
                        double val = 100.0 * traceIndex / traceCount;
                        progressMonitor.setPercentDone(val);
                    }
                }
                catch (Exception e) {
                    // propagate returns the same exception, so it reaches the outer catch, which
                    // records it and returns false.
                    throw propagate(e);
                }
                traceIndex++;
                if (guard == null) break;
            }
            // Saving happens only after the loop completes, so a failing row leaves this save
            // unrun.
            traceTable.saveCurrentSection();
            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    private static Exception propagate(Exception exception) {
        return exception;
    }
    /**
     * Two entries, read as the action title and the trace-table column name.
     */
    private static final String[] columnNames;
    
    static {
        // packed is split into chunks: the first is 13 chars long ('\r'), and each later chunk is
        // preceded by one char giving its length, which offset + 1 skips. Each char is XORed with
        // 45 ^ mask, mask cycling by index mod 7; at index 0 that is 45 ^ 3 = 46.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int offset = -1;
        char chunkLength = '\r';
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        l0: while (true) {
            offset = offset + 1;
            int end = offset + chunkLength;
            String chunk = packed.substring(offset, end);
            char[] chars = chunk.toCharArray();
            int length = chars.length;
            int index = 0;
            int key = 45;
            while (index < length) {
                char current = chars[index];
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 2;
                }
                chars[index] = (char) (current ^ (key ^ mask));
                index++;
            }
            chunk = new String(chars).intern();
            decoded[count++] = chunk;
            offset = offset + chunkLength;
            if (offset >= packedLength) break l0;
            chunkLength = packed.charAt(offset);
        }
        // Final strings.
        columnNames = decoded;
    }

}
