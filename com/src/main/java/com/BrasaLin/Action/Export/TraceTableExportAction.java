/*
 * Writes the active dataset's trace table to a text file in a subdirectory of the project. The
 * file holds one header line, naming each column with a suffix for its data type, then one line
 * per row built from each cell's string form. The file name comes from an action parameter plus a
 * fixed ending. Progress goes to the monitor every 1000 rows. Any exception is recorded, stored in
 * errorMessage with hasError set, and turns into a false result.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExportAction extends ActionBase {
    /**
     * Positional text table, filled once when the class loads by the same chunked XOR loop as the
     * synthetic export.
     */
    private static final String[] STRINGS;

    static {
        //Decode the string table: two encoded parts, each a series of length-prefixed chunks
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 4;
        int position = -1;
        int key = 101;
        boolean lastPart = false;
        if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); } else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart)
                break;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 2;
            position = -1;
            key = 91;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Requires a project because execute reads the active dataset and the project path.
     */
    public TraceTableExportAction() {
        requiresProject = true;
        menuPath = STRINGS[6];
        modifiesData = false;
        taskNumber = 512;
    }

    @Override
    protected void prepare() {}

    @Override
    public boolean execute(IProgressMonitor ipm) {
        int[] buffer = ShotEnsembleExporter.getSharedIntBuffer();

        try {
            // Name of the output file, taken from the action's parameters.
            String tableName = actionParameters.string_get(STRINGS[0], STRINGS[4]);

            RefractionHelper refHelper = RefractionHelper.getInstance();
            ITraceTable tt = refHelper.activeDataset().traceTable();

            // Makes sure the subdirectory exists under the project path, then builds the file path
            // from the returned directory, the table name and a fixed ending.
            String outputFile = Tools_FileSystem.confirmSubDirectoryExists(refHelper.projectPath(), STRINGS[5]) +
                    "" + tableName + STRINGS[3];

            ipm.setMessage_Level1(STRINGS[1]);
            BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));

            String str;
            for (int i = 0; i < tt.column_count(); i++) {
                if (buffer != null) {
                    // Written before each column after the first, so it falls between neighbouring
                    // names.
                    if (i >= 1) {
                        out.write("");
                    }

                    //Names
                    str = tt.column_name(i);
                    // Only Int, Float, Double and Long columns get a type suffix; columns of any
                    // other type keep the bare name.
                    if (tt.column_type(i) == DataType.Int)
                        str += STRINGS[8];

                    if (tt.column_type(i) == DataType.Float)
                        str += STRINGS[2];

                    if (tt.column_type(i) == DataType.Double)
                        str += STRINGS[7];

                    if (tt.column_type(i) == DataType.Long)
                        str += STRINGS[9];

                    out.write(str);
                }
            }
            out.newLine();

            //Rows
            for (long t = 0; t < tt.rowCount(); t++) {
                for (int i = 0; i < tt.column_count(); i++) {
                    if (buffer != null) {
                        if (i >= 1) {
                            out.write("");
                        }
                        // Each cell is written in the table's own string form, with no quoting or
                        // escaping.
                        out.write(tt.getString(t, i));
                    }
                }

                out.newLine();

                // With 4999 rows, t = 1000 gives 100.0 * 1000 / 5000 = 20.0. The +1 keeps the
                // value below 100, and 100.0 forces floating-point division.
                if (t % 1000 == 0)
                    ipm.setPercentDone(100.0 * t / (tt.rowCount() + 1));
            }

            // Closing the writer flushes its buffer. On the error path this line is skipped.
            out.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            hasError = true;
            return false;
        }

        return true;
    }
}
