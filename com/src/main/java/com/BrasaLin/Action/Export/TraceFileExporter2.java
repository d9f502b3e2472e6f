package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceFileExporter2 extends ActionBase {

    public String columnName = "";
    public String outputPath = "";
    protected String rowFormat;
    protected String valueFormat;
    protected String footerFormat;
    protected String emptyFormat;
    private static final String[] STRINGS;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[33];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u001f';
        int position = -1;
        int baseKey = 93;
        boolean lastBlock = false;
        if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (baseKey ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u000b';
            position = -1;
            baseKey = 64;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    public TraceFileExporter2() {
        rowFormat = STRINGS[32];
        valueFormat = STRINGS[6];
        footerFormat = STRINGS[22];
        emptyFormat = "";
        enabled = true;
        actionName = STRINGS[27];
        selected = false;
        defaultSize = 512;
    }

    protected BufferedWriter openOutputWriter() {
        BufferedWriter outputWriter = null;

        try {
            Date now = new Date();
            String timestamp = now.toString();

            String formattedLine = String.format(STRINGS[2], columnName);
            outputWriter = new BufferedWriter(new FileWriter(outputPath));

            outputWriter.write(STRINGS[28]);
            outputWriter.newLine();
            outputWriter.write(STRINGS[19]);
            outputWriter.newLine();

            outputWriter.write(STRINGS[11] + timestamp);
            outputWriter.newLine();
            outputWriter.write("");
            outputWriter.newLine();
            outputWriter.write(STRINGS[3]);
            outputWriter.newLine();
            outputWriter.write(STRINGS[18]);
            outputWriter.newLine();
            outputWriter.write("");
            outputWriter.newLine();

            outputWriter.write("");
            outputWriter.newLine();
            outputWriter.write(STRINGS[30]);
            outputWriter.newLine();
            outputWriter.write(STRINGS[0]);
            outputWriter.newLine();
            outputWriter.write(STRINGS[7]);
            outputWriter.newLine();
            outputWriter.write("");
            outputWriter.newLine();
            outputWriter.write(STRINGS[21]);
            outputWriter.newLine();
            outputWriter.write(formattedLine);
            outputWriter.newLine();
            outputWriter.write("");
            outputWriter.newLine();
            outputWriter.write(STRINGS[29]);
            outputWriter.newLine();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            outputWriter = null;
        }

        return outputWriter;
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        int[] sharedBuffer = ShotEnsembleExporter.getSharedIntBuffer();

        try {
            String name = STRINGS[17];

            // Check required header entries exist.
            if (!RefractionHelper.getInstance().getTraceTableWrapper().traceTable().column_exists(STRINGS[10])) {
                hasError = true;
                errorMessage = STRINGS[26];
                return false;
            }

            if (!RefractionHelper.getInstance().getTraceTableWrapper().traceTable().column_exists(columnName)) {
                hasError = true;
                errorMessage = STRINGS[20];
                return false;
            }

            DataType columnType = RefractionHelper.getInstance().getTraceTableWrapper().traceTable().column_type(RefractionHelper.getInstance().getTraceTableWrapper().traceTable().column_indexOfColumn(columnName));
            boolean isIntegerColumn = (columnType == DataType.Int || columnType == DataType.Short);

            // Get minimum and maximum offsets.
            int offsetMin = RefractionHelper.getInstance().getParameters().int_get(STRINGS[13], -99999);
            int offsetMax = RefractionHelper.getInstance().getParameters().int_get(STRINGS[15], -99999);

            if (offsetMin >= offsetMax) {
                hasError = true;
                errorMessage = STRINGS[16];
                return false;
            }

            Table_Abstract table = RefractionHelper.getInstance().getDatabase().loadTable(STRINGS[14], name, 2000000);

            int shot_id_ci = table.column_indexOfColumn(STRINGS[23]);
            int r_Id_ci = table.column_indexOfColumn(STRINGS[4]);
            int ldpe_ci = table.column_indexOfColumn(STRINGS[31]);
            int avg_v_ci = table.column_indexOfColumn(STRINGS[24]);

            Ensemble ensemble = new Ensemble();
            BufferedWriter outputWriter = openOutputWriter();
            for (int row = 0; row < table.row_count(); row++) {
                int shot_id = table.getInt(row, shot_id_ci);
                int r_Id = table.getInt(row, r_Id_ci);
                table.getInt(row, ldpe_ci);
                int avg_v = table.getInt(row, avg_v_ci);
                // populate ensemble
                ensemble.clearTraces(false);

                RefractionHelper.getInstance().getTraceTableWrapper().populateEnsemble(
                        ensemble,
                        STRINGS[12],
                        avg_v,
                        avg_v
                );

                HashMap_Integer traceByOffset = new HashMap_Integer();
                int OffsetHeaderAddress = ensemble.dictionary().getEntryIndex(
                        STRINGS[8],
                        STRINGS[9]
                );

                int valueHeaderIndex = ensemble.dictionary().getEntryIndex(
                        STRINGS[25],
                        columnName
                );

                int flagHeaderIndex = -9999;

                boolean hasFlagEntry = ensemble.dictionary().containsEntry(STRINGS[25], STRINGS[1]);
                if (sharedBuffer == null) {
                    return hasFlagEntry;
                }
                if (hasFlagEntry) {

                    flagHeaderIndex
                            = ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[5]);

                }

                // Write ensemble header.
                outputWriter.write(
                        String.format(
                                rowFormat,
                                r_Id,
                                shot_id
                        )
                );
                outputWriter.newLine();

                // Map offsets to trace indices.
                for (int i = 0; i < ensemble.traceCount(); i++) {
                    int offset = ensemble.trace(i).header().getInt(OffsetHeaderAddress);
                    traceByOffset.put(offset, i);
                }

                // Write one line per offset.
                for (int currentOffset = offsetMin; currentOffset <= offsetMax; currentOffset++) {
                    boolean written = false;

                    if (traceByOffset.containsKey(currentOffset)) {

                        // Skip traces whose flag header is set.
                        boolean flagged = false;

                        int traceIndex = traceByOffset.get(currentOffset);

                        EnsembleTrace trace = ensemble.trace(traceIndex);

                        if (flagHeaderIndex >= 0) {

                            flagged = trace.header().getBool(flagHeaderIndex);
                        }
                        // Otherwise write the value if it is valid.

                        if (!flagged) {

                            int value = ensemble.trace(traceIndex).header().getInt(valueHeaderIndex);

                            if (value > -9998) {

                                outputWriter.write(
                                        String.format(valueFormat, Integer.toString(value))
                                );
                                outputWriter.newLine();
                                written = true;

                            }
                        }
                    }

                    if (!written) {
                        outputWriter.write(String.format(emptyFormat));
                        outputWriter.newLine();
                    }

                }
                progressMonitor.setPercentDone(100.0 * row / table.row_count());
            }
            outputWriter.close();
            return true;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
            return false;
        }
    }

    @Override
    protected void prepare() {
    }
}
